/*
 * A TextWatcher and onFocusChanged both put the icon in the right compound drawable slot when the
 * field is focused and not empty, and clear the slot otherwise. onTouchEvent reads a finger lift
 * in that slot as an icon tap, only while the icon is shown.
 */
package android.yjy.connectall.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.yjy.connectall.R;

/**
 * EditText with an icon on the right, shown while the field has focus and text. Tapping the icon
 * clears the text, unless a listener was set with setOnIconClickListener: then the listener gets
 * the tap instead. The icon is the drawableRight of the layout, or the clear icon when none is set.
 */
public class ClearEditText extends EditText
{
    private Drawable mIconDrawable;
    private OnIconClickListener mIconClickListener;

    public interface OnIconClickListener
    {
        void onRightClick();
    }

    public ClearEditText(Context context)
    {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        // Index 2 is the right drawable, so an icon given in the layout is kept and reused.
        mIconDrawable = getCompoundDrawables()[2];
        if (mIconDrawable == null)
        {
            mIconDrawable = getResources().getDrawable(R.drawable.edit_clear);
        }
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its intrinsic
        // size once here.
        mIconDrawable.setBounds(0, 0, mIconDrawable.getIntrinsicWidth(), mIconDrawable.getIntrinsicHeight());
        // Hidden at start; the watcher below only runs on later text changes.
        setIconVisible(false);
        addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                setIconVisible(hasFocus() && s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    public void setOnIconClickListener(OnIconClickListener listener)
    {
        mIconClickListener = listener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (mIconDrawable != null)
        {
            // mIconDrawable is unset until init runs, so focus changes before that leave the
            // drawables alone.
            setIconVisible(focused && getText().length() > 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null)
        {
            float x = event.getX();
            // The icon column lies between the right padding and the total right padding, which
            // adds the drawable and its padding.
            boolean onIcon = x > getWidth() - getTotalPaddingRight() && x < getWidth() - getPaddingRight();
            if (onIcon)
            {
                if (mIconClickListener != null)
                {
                    mIconClickListener.onRightClick();
                }
                else
                {
                    // Clearing the text fires the watcher, which hides the icon again.
                    setText("");
                }
            }
        }
        // The event still reaches EditText so the cursor and focus handling keep working.
        return super.onTouchEvent(event);
    }

    private void setIconVisible(boolean visible)
    {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? mIconDrawable : null, drawables[3]);
    }

    /**
     * Shakes the field sideways, e.g. to point at an empty input.
     */
    public void setShakeAnimation()
    {
        TranslateAnimation animation = new TranslateAnimation(0, 10, 0, 0);
        // CycleInterpolator(5) swings the 10 px offset back and forth five times, from -10 to +10
        // px, in 1000 ms, so each swing takes 200 ms.
        animation.setInterpolator(new CycleInterpolator(5));
        animation.setDuration(1000);
        startAnimation(animation);
    }
}
