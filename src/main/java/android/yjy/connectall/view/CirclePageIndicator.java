/*
 * Reads the dot count from the attached pager's adapter on each measure and draw, and tracks the
 * selected page in mCurrentPage, which onPageSelected and setCurrentItem update before redrawing.
 * Until setViewPager is called the count is zero, so nothing is drawn and the view measures to its
 * padding plus one pixel.
 */
package android.yjy.connectall.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots, one per page of a ViewPager. The current page's dot is filled, the others are
 * drawn pale. Page change callbacks of the pager are passed on to the listener set with
 * setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator
{
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;

    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private float mGap;

    public CirclePageIndicator(Context context)
    {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        // Radius 3 dp and gap 6 dp in pixels: at density 2 that is 6 and 12.
        mRadius = 3 * density;
        mGap = 6 * density;
        mPaintPage.setStyle(Paint.Style.FILL);
        mPaintPage.setColor(0x88FFFFFF);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(0xFFFFFFFF);
    }

    private int getCount()
    {
        if (mViewPager == null)
        {
            return 0;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0)
        {
            return;
        }
        // Centres the row: at density 2 with 3 pages and a 200 px wide unpadded view, total is
        // 3*12 + 2*12 = 60, left is 70 and the centres fall at 76, 100 and 124.
        float step = mRadius * 2 + mGap;
        float total = count * mRadius * 2 + (count - 1) * mGap;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++)
        {
            float cx = left + mRadius + i * step;
            canvas.drawCircle(cx, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int count = getCount();
        // Same width as onDraw's total; max keeps a zero count from subtracting a gap, and the
        // added 1 offsets the truncating cast.
        int wantWidth = (int) (getPaddingLeft() + getPaddingRight() + count * mRadius * 2
                + Math.max(0, count - 1) * mGap + 1);
        int wantHeight = (int) (getPaddingTop() + getPaddingBottom() + mRadius * 2 + 1);
        setMeasuredDimension(resolveSize(wantWidth, widthMeasureSpec), resolveSize(wantHeight, heightMeasureSpec));
    }

    @Override
    public void setViewPager(ViewPager view)
    {
        // Returning early for the same pager keeps this view from being added as its listener
        // twice.
        if (mViewPager == view)
        {
            return;
        }
        if (mViewPager != null)
        {
            // Detaches from the old pager so it stops sending page events here.
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        // Starts from the pager's own page, replacing any index set earlier through
        // setCurrentItem.
        mCurrentPage = mViewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition)
    {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item)
    {
        // Without a pager the index is only stored; with one, the pager also reports
        // onPageSelected when the page actually changes.
        if (mViewPager != null)
        {
            mViewPager.setCurrentItem(item);
        }
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
    {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged()
    {
        // The page count may have changed, so the width is measured again as well as redrawn.
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // Scroll progress is only forwarded; the filled dot jumps on selection instead of sliding.
        if (mListener != null)
        {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position)
    {
        mCurrentPage = position;
        invalidate();
        if (mListener != null)
        {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        if (mListener != null)
        {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
