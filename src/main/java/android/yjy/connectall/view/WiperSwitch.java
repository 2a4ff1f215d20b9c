/*
 * Sizes itself to 50 by 28 dp plus padding unless the parent fixes the size, then paints from
 * mChecked each time it is invalidated. mChecked changes in two places, setChecked and a finger-up
 * inside the bounds, and both invalidate so onDraw repaints. Only the touch path calls the
 * listener, so code that sets the state itself must also update whatever the listener would have
 * updated.
 */
package android.yjy.connectall.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch drawn on the canvas: a rounded track, coloured when on, with a round knob at the
 * right (on) or left (off) end. A tap toggles it and tells the OnChangedListener; setChecked only
 * sets the state.
 */
public class WiperSwitch extends View
{
    public interface OnChangedListener
    {
        void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
    }

    private boolean mChecked;
    private OnChangedListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Pixels per dp, read once at construction; used for the default size and for the knob's
     * inset.
     */
    private final float mDensity;

    public WiperSwitch(Context context)
    {
        this(context, null);
    }

    public WiperSwitch(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public WiperSwitch(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mDensity = context.getResources().getDisplayMetrics().density;
        // A clickable view also has its touches consumed by View.onTouchEvent when disabled, so a
        // disabled switch still swallows taps without toggling.
        setClickable(true);
    }

    public void setChecked(boolean checked)
    {
        mChecked = checked;
        invalidate();
    }

    public void setOnChangedListener(OnChangedListener listener)
    {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // resolveSize keeps the wanted size under UNSPECIFIED, caps it under AT_MOST and takes the
        // given size under EXACTLY; at density 2 with 4px padding on each side the switch wants
        // 108px wide.
        int width = resolveSize((int) (50 * mDensity) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (28 * mDensity) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // Half the content height, so the track's ends are semicircles and the knob fits the
        // height; a 56px tall content area gives a radius of 28.
        float radius = (bottom - top) / 2;
        mRect.set(left, top, right, bottom);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mChecked ? 0xFF4CD964 : 0xFFDDDDDD);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        float gap = 2 * mDensity;
        // The knob's centre sits one radius in from the end it rests at, and the knob is drawn gap
        // (2 dp) smaller than that radius so a rim of track shows around it.
        float cx = mChecked ? right - radius : left + radius;
        mPaint.setColor(0xFFFFFFFF);
        canvas.drawCircle(cx, top + radius, radius - gap, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!isEnabled())
        {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            float x = event.getX();
            float y = event.getY();
            // Only a release that ends inside the view toggles, so sliding off before lifting does
            // nothing; DOWN and MOVE are consumed without any change.
            if (x >= 0 && x <= getWidth() && y >= 0 && y <= getHeight())
            {
                mChecked = !mChecked;
                invalidate();
                if (mListener != null)
                {
                    mListener.OnChanged(this, mChecked);
                }
            }
        }
        return true;
    }
}
