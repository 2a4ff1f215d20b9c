/*
 * Lays out up to six children in one horizontal row as equal squares with a fixed gap between
 * them. onMeasure derives the square side from the available width, rewrites every child's layout
 * params to that size before the normal LinearLayout measure runs, and then sets its own height to
 * that side. Both overridden addView overloads drop children once six are present.
 */
package android.yjy.connectall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.yjy.connectall.R;

/**
 * 显示最多6张缩略图
 * 每张图之间留有间隙，每张图显示的大小一致
 */
public class SixImageLinearLayout extends LinearLayout
{

    private static final int MAX_CHILD_COUNT = 6; //显示的最大子图数目

    /**
     * Side of each child square in pixels, recomputed on every measure pass.
     */
    private int mChildWidth;
    /**
     * Gap in pixels placed before every child except the first.
     */
    private int padding;

    public SixImageLinearLayout(Context context)
    {
        super(context);
        init();
    }

    public SixImageLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public SixImageLinearLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SixImageLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * 水平排列，图片间距取自 dimen_3
     */
    private void init()
    {
        setOrientation(HORIZONTAL);
        padding = getResources().getDimensionPixelSize(R.dimen.dimen_3);
    }

    /**
     * 设定高度等于宽度。每张子图设定为同样大小：
     * width_child = (width_parent - padding * (MAX_CHILD_COUNT - 1)) / MAX_CHILD_COUNT
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Worked example: width 600 with padding 6 gives (600 - 30) / 6 = 95 per child, and six
        // children fill 6 * 95 + 30 = 600; integer division drops the remainder, so width 601
        // still gives 95.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        mChildWidth = (width - padding * (MAX_CHILD_COUNT - 1)) / MAX_CHILD_COUNT;
        // Forces every child to the square size before the children are measured. Only
        // margin-aware params get the gap, and the first child gets none.
        reMeasureChild();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is one child side whatever heightMeasureSpec asked for, so the row is always a
        // single square tall.
        setMeasuredDimension(width, mChildWidth);
    }

    /**
     * 计算每张子图的高度和宽度
     */
    private void reMeasureChild()
    {
        int count = getChildCount();
        for (int index = 0; index < count; index++)
        {
            View view = getChildAt(index);
            // Each child's params object is changed in place, so the new size stays with the child
            // across later passes.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = mChildWidth;
            params.height = mChildWidth;
            if (params instanceof MarginLayoutParams)
            {
                ((MarginLayoutParams) params).leftMargin = index == 0 ? 0 : padding;
            }
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params)
    {
        // Once six children exist, further children are dropped silently, with no error.
        if (getChildCount() < MAX_CHILD_COUNT)
        {
            super.addView(child, params);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params)
    {
        // Same cap for inserts at an index; ViewGroup's addView(View) and addView(View, int) also
        // reach this overload.
        if (getChildCount() < MAX_CHILD_COUNT)
        {
            super.addView(child, index, params);

        }
    }
}
