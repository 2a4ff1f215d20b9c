/*
 * getItemOffsets reserves one pixel below each item, and onDraw paints into that strip for every
 * attached child, across the RecyclerView's width inside its padding. Both use DIVIDER_HEIGHT, so
 * the line fills exactly the reserved gap instead of covering the next item.
 */
package android.yjy.connectall.view.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A 1px grey divider under every item of a vertical RecyclerView.
 */
public class RecyclerDecoration extends RecyclerView.ItemDecoration
{
    private static final int DIVIDER_HEIGHT = 1;
    private final Paint mPaint = new Paint();

    public RecyclerDecoration(Context context)
    {
        mPaint.setColor(0xFFE0E0E0);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        outRect.set(0, 0, 0, DIVIDER_HEIGHT);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adds the bottom margin and the child's translationY so the line stays under items
            // that are offset or being animated.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + DIVIDER_HEIGHT, mPaint);
        }
    }
}
