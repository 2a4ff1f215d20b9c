/*
 * The wheel's state is mCurrentItem plus mScrollingOffset, and every drag, fling or settle passes
 * through doScroll, which trades whole row heights of offset for item steps and notifies
 * listeners. Flings and settles run on mScroller and are advanced in computeScroll; when one
 * finishes, a fling leads to justify and a justify clears the offset. onDraw rebuilds a
 * LinearLayout of rows around the current item on each frame, reusing row views, and paints it
 * shifted by the offset under the shadows and lines. The row height is measured once from the
 * adapter and cached until the adapter or its data changes.
 */
package android.yjy.connectall.view.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.yjy.connectall.view.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel. Shows visibleItems rows of the adapter with the current item in the
 * middle row, between two lines; the rows above and below fade out. Dragging or flinging scrolls
 * the items; whenever the middle row changes, the changing listeners are told. When the wheel
 * stops it settles on the row in the middle. A tap on a row above or below selects that row.
 */
public class WheelView extends View
{
    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int DEFAULT_ITEM_HEIGHT_DP = 40;
    /**
     * Only the first 50 items decide the width in onMeasure, however many the adapter has.
     */
    private static final int MAX_MEASURED_ITEMS = 50;
    /**
     * Milliseconds the settle animation takes.
     */
    private static final int JUSTIFY_DURATION = 200;
    private static final int[] SHADOW_COLORS = new int[]{0xEEFFFFFF, 0x66FFFFFF};

    private WheelViewAdapter mViewAdapter;
    private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
    private int mCurrentItem = 0;
    /** Pixels the items are moved down from their settled place; within half an item. */
    private int mScrollingOffset = 0;
    /**
     * Cached row height in pixels; 0 means not measured, and getItemHeight then measures again.
     */
    private int mItemHeight = 0;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();

    private final LinearLayout mItemsLayout;
    /**
     * Row views taken out of the layout by buildItems and handed back to the adapter as
     * convertView.
     */
    private final List<View> mRecycledViews = new ArrayList<>();

    private final Scroller mScroller;
    /**
     * Last scroller Y seen by computeScroll; every scroller run starts at 0, so differences give
     * the pixels to scroll each frame.
     */
    private int mLastScrollY;
    /**
     * True while the scroller runs a settle rather than a fling; decides what computeScroll does
     * when the run ends, and lets doScroll stop a fling but not a settle at an end.
     */
    private boolean mJustifying;
    private VelocityTracker mVelocityTracker;
    private float mDownY;
    private float mLastTouchY;
    private boolean mMoved;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;

    private final Paint mLinePaint = new Paint();
    private final GradientDrawable mTopShadow;
    private final GradientDrawable mBottomShadow;

    private final DataSetObserver mDataObserver = new DataSetObserver()
    {
        @Override
        public void onChanged()
        {
            // New data may have a different row height, so the cache is cleared and layout
            // requested before the next draw.
            mItemHeight = 0;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated()
        {
            onChanged();
        }
    };

    public WheelView(Context context)
    {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mItemsLayout = new LinearLayout(context);
        mItemsLayout.setOrientation(LinearLayout.VERTICAL);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mLinePaint.setColor(0xFF3F7FBF);
        // Line width in pixels, one dp but never under 1.
        mLinePaint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density));
        mTopShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOW_COLORS);
        mBottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOW_COLORS);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter)
    {
        if (mViewAdapter != null)
        {
            mViewAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mViewAdapter = viewAdapter;
        if (mViewAdapter != null)
        {
            mViewAdapter.registerDataSetObserver(mDataObserver);
        }
        // Stops any fling and clamps the current item to the new adapter: with 3 items and
        // mCurrentItem 7 it becomes 2, with an empty adapter 0; listeners are not told of this.
        mScroller.forceFinished(true);
        mScrollingOffset = 0;
        if (mCurrentItem >= getItemsCount())
        {
            mCurrentItem = Math.max(0, getItemsCount() - 1);
        }
        mItemHeight = 0;
        // Row views from the previous adapter are dropped rather than handed to the new one.
        mRecycledViews.clear();
        mItemsLayout.removeAllViews();
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count)
    {
        mVisibleItems = count;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener)
    {
        mChangingListeners.add(listener);
    }

    public int getCurrentItem()
    {
        return mCurrentItem;
    }

    /**
     * Makes index the current item and tells the changing listeners, also when index is already
     * the current item (a new adapter gets its selection this way). An index outside the adapter
     * is ignored.
     */
    public void setCurrentItem(int index)
    {
        if (index < 0 || index >= getItemsCount())
        {
            return;
        }
        mScroller.forceFinished(true);
        mScrollingOffset = 0;
        int old = mCurrentItem;
        mCurrentItem = index;
        notifyChangingListeners(old, index);
        invalidate();
    }

    private void notifyChangingListeners(int oldValue, int newValue)
    {
        // Iterates a copy so a listener may add listeners while being notified.
        for (OnWheelChangedListener listener : new ArrayList<>(mChangingListeners))
        {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private int getItemsCount()
    {
        return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
    }

    private int getItemHeight()
    {
        if (mItemHeight > 0)
        {
            return mItemHeight;
        }
        // Measures one row, item 0 or the empty item, with no limits and caches its height; if the
        // adapter gives no view or a zero height, 40 dp is used, 80px at density 2.
        View view = null;
        if (mViewAdapter != null)
        {
            view = getItemsCount() > 0 ? mViewAdapter.getItem(0, null, mItemsLayout)
                    : mViewAdapter.getEmptyItem(null, mItemsLayout);
        }
        if (view != null)
        {
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mItemHeight = view.getMeasuredHeight();
        }
        if (mItemHeight <= 0)
        {
            mItemHeight = (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
        }
        return mItemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Height is a whole number of rows: 5 rows of 80px with 10px padding top and bottom asks
        // for 420px, then resolveSize applies the parent's limit.
        int height = getItemHeight() * mVisibleItems + getPaddingTop() + getPaddingBottom();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An exact width is taken as given; otherwise the widest measured item plus padding is
        // used, capped by the AT_MOST size.
        if (widthMode != MeasureSpec.EXACTLY)
        {
            int maxWidth = 0;
            View view = null;
            int count = Math.min(getItemsCount(), MAX_MEASURED_ITEMS);
            for (int i = 0; i < count; i++)
            {
                // Asked with no convertView, so each measured item is a fresh view that is not
                // kept.
                view = mViewAdapter.getItem(i, null, mItemsLayout);
                if (view == null)
                {
                    continue;
                }
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
            }
            int wanted = maxWidth + getPaddingLeft() + getPaddingRight();
            width = widthMode == MeasureSpec.AT_MOST ? Math.min(wanted, width) : wanted;
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    /**
     * Fills the items layout with the rows around the current item: half the visible rows plus
     * one on each side, empty items beyond the adapter's ends.
     */
    private void buildItems(int half)
    {
        // Every current row goes to the recycled pool before the layout is emptied, so the rebuild
        // below reuses them instead of creating views.
        for (int i = 0; i < mItemsLayout.getChildCount(); i++)
        {
            mRecycledViews.add(mItemsLayout.getChildAt(i));
        }
        mItemsLayout.removeAllViews();
        int count = getItemsCount();
        // Builds 2*half+1 rows; with 5 visible rows half is 3, so for current item 1 the indexes
        // run from -2 to 4 and the negative ones get empty items.
        for (int index = mCurrentItem - half; index <= mCurrentItem + half; index++)
        {
            View convertView = mRecycledViews.isEmpty() ? null : mRecycledViews.remove(mRecycledViews.size() - 1);
            View view = index >= 0 && index < count ? mViewAdapter.getItem(index, convertView, mItemsLayout)
                    : mViewAdapter.getEmptyItem(convertView, mItemsLayout);
            if (view == null)
            {
                view = new View(getContext());
            }
            // Each row is forced to the cached height so the offsets worked out from mItemHeight
            // match what is drawn.
            mItemsLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
        }
    }

    private int getCenterTop()
    {
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Top of the middle row: with 400px of content and 80px rows it is the top padding plus
        // 160.
        return getPaddingTop() + (contentHeight - getItemHeight()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (getItemsCount() == 0)
        {
            return;
        }
        int itemHeight = getItemHeight();
        // One more than half the visible rows, so a row is ready beyond each edge while the rows
        // are shifted by up to half a row.
        int half = mVisibleItems / 2 + 1;
        buildItems(half);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        mItemsLayout.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Laid out at the origin; its place on screen comes from the canvas translate below.
        mItemsLayout.layout(0, 0, right - left, mItemsLayout.getMeasuredHeight());

        int centerTop = getCenterTop();
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        // The current item is row number half in the layout, so moving up half rows puts it at
        // centerTop, and the offset moves every row with the drag; with half 3, 80px rows and
        // centerTop 170 the layout's top is at -70 plus the offset.
        canvas.translate(left, centerTop - half * itemHeight + mScrollingOffset);
        mItemsLayout.draw(canvas);
        canvas.restore();

        // The shadows cover everything above and below the middle row, and the two lines mark its
        // edges.
        mTopShadow.setBounds(left, top, right, centerTop);
        mTopShadow.draw(canvas);
        mBottomShadow.setBounds(left, centerTop + itemHeight, right, bottom);
        mBottomShadow.draw(canvas);
        canvas.drawLine(left, centerTop, right, centerTop, mLinePaint);
        canvas.drawLine(left, centerTop + itemHeight, right, centerTop + itemHeight, mLinePaint);
    }

    /**
     * Moves the items by dy pixels, changing the current item each time a row passes the middle.
     * The first and last items do not move past the middle.
     */
    private void doScroll(int dy)
    {
        int itemHeight = getItemHeight();
        int count = getItemsCount();
        int old = mCurrentItem;
        mScrollingOffset += dy;
        // Each loop trades a row of offset for one item step once the offset passes half a row:
        // with 80px rows an offset of 130 is over 40, so the item goes back one and the offset
        // becomes 50, which is over 40 again, so another step leaves -30.
        while (mScrollingOffset > itemHeight / 2 && mCurrentItem > 0)
        {
            mCurrentItem--;
            mScrollingOffset -= itemHeight;
        }
        while (mScrollingOffset < -itemHeight / 2 && mCurrentItem < count - 1)
        {
            mCurrentItem++;
            mScrollingOffset += itemHeight;
        }
        // At the first item the rows may not move down and at the last not up; the offset is
        // zeroed there and a fling is stopped, while a running settle is left to finish.
        if ((mCurrentItem == 0 && mScrollingOffset > 0) || (mCurrentItem == count - 1 && mScrollingOffset < 0))
        {
            mScrollingOffset = 0;
            if (!mJustifying)
            {
                mScroller.forceFinished(true);
            }
        }
        if (old != mCurrentItem)
        {
            notifyChangingListeners(old, mCurrentItem);
        }
        invalidate();
    }

    private void justify()
    {
        // Already aligned, so no scroll is started and computeScroll has nothing to do.
        if (mScrollingOffset == 0)
        {
            return;
        }
        mJustifying = true;
        mLastScrollY = 0;
        // Runs the scroller from 0 to -offset, so the deltas computeScroll passes to doScroll add
        // up to cancelling the offset; an offset of 30 runs it to -30.
        mScroller.startScroll(0, 0, 0, -mScrollingOffset, JUSTIFY_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll()
    {
        // Returns false when no fling or settle is running.
        if (!mScroller.computeScrollOffset())
        {
            return;
        }
        int y = mScroller.getCurrY();
        int delta = y - mLastScrollY;
        mLastScrollY = y;
        if (delta != 0)
        {
            doScroll(delta);
        }
        // A finished settle clears any remainder left by rounding; a finished fling starts a
        // settle so the wheel always comes to rest on a row.
        if (mScroller.isFinished())
        {
            if (mJustifying)
            {
                mJustifying = false;
                mScrollingOffset = 0;
                invalidate();
            }
            else
            {
                justify();
            }
        }
        else
        {
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!isEnabled() || getItemsCount() == 0)
        {
            return super.onTouchEvent(event);
        }
        if (mVelocityTracker == null)
        {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null)
                {
                    // Keeps a scrolling parent from taking the gesture away once the wheel has the
                    // down event.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // A touch stops any fling or settle where it is.
                mScroller.forceFinished(true);
                mJustifying = false;
                mDownY = mLastTouchY = event.getY();
                mMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // Scrolling starts only once the finger passes the touch slop; from then on the
                // delta is cut to whole pixels and mLastTouchY advances by that same amount, so
                // the dropped fractions carry into the next move.
                if (!mMoved && Math.abs(y - mDownY) > mTouchSlop)
                {
                    mMoved = true;
                }
                if (mMoved)
                {
                    int delta = (int) (y - mLastTouchY);
                    mLastTouchY += delta;
                    doScroll(delta);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mMoved)
                {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    int velocity = (int) mVelocityTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity)
                    {
                        mJustifying = false;
                        mLastScrollY = 0;
                        // Flings from 0 with Y limits too wide to reach; the ends are kept by
                        // doScroll, which stops the fling at the first or last item.
                        mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                        invalidate();
                    }
                    else
                    {
                        justify();
                    }
                }
                else
                {
                    // Which row was tapped, counted from the middle row: its centre is centerTop
                    // plus half a row, so with 80px rows, centerTop 160 and a tap at y 290 this is
                    // round(90/80) = 1, the row below.
                    int rows = Math.round((event.getY() - getCenterTop() - getItemHeight() / 2f) / getItemHeight());
                    // Clamped to the adapter, so a tap on an empty row past an end selects the end
                    // item, or nothing if that is already current.
                    int target = Math.max(0, Math.min(getItemsCount() - 1, mCurrentItem + rows));
                    if (rows != 0 && target != mCurrentItem)
                    {
                        setCurrentItem(target);
                    }
                    else
                    {
                        justify();
                    }
                }
                // The tracker is released at the end of every gesture; the next down obtains a new
                // one.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                justify();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return true;
    }
}
