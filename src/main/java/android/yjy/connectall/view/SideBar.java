/*
 * onTouchEvent maps the finger's y position to one of 27 equal-height cells and stores it in
 * mChoose, and onDraw highlights that cell in blue and bold. A change of cell notifies the
 * listener and updates the text dialog; lifting or cancelling clears the choice and hides the
 * dialog.
 */
package android.yjy.connectall.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical bar of the letters A to Z and #. Touching or sliding over it reports the letter under
 * the finger to the OnTouchLetterChangedListener and shows it in the text dialog, if one is set.
 */
public class SideBar extends View
{
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchLetterChangedListener
    {
        void onLetterChanged(String letter);
    }

    private OnTouchLetterChangedListener mListener;
    private TextView mTextDialog;
    /**
     * -1 means no letter is chosen.
     */
    private int mChoose = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mMaxTextSize;

    public SideBar(Context context)
    {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mMaxTextSize = 12 * context.getResources().getDisplayMetrics().scaledDensity;
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextDialog(TextView textDialog)
    {
        mTextDialog = textDialog;
    }

    public void setLetterChangedListener(OnTouchLetterChangedListener listener)
    {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cellHeight = height / (float) LETTERS.length;
        // Text is 80% of a cell, but no more than 12 sp: at 540 px of height each of the 27 cells
        // is 20 px, so the size is 16 px unless 12 sp is smaller.
        mPaint.setTextSize(Math.min(mMaxTextSize, cellHeight * 0.8f));
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < LETTERS.length; i++)
        {
            mPaint.setColor(i == mChoose ? 0xFF3F7FBF : 0xFF888888);
            mPaint.setFakeBoldText(i == mChoose);
            // ascent is negative, so this baseline puts the middle of the glyph box at the middle
            // of the cell.
            float y = getPaddingTop() + cellHeight * i + (cellHeight - mPaint.ascent() - mPaint.descent()) / 2;
            canvas.drawText(LETTERS[i], x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: on a 540 px tall bar without padding, y = 105 gives 105 / 540 * 27 = 5.25, so
        // index 5, the letter F.
        int index = height <= 0 ? -1 : (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
        switch (event.getAction())
        {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                if (mTextDialog != null)
                {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                // Only a change of cell is reported, so sliding within one letter sends a single
                // callback; indices past the end from touches below the bar are ignored.
                if (index != mChoose && index >= 0 && index < LETTERS.length)
                {
                    mChoose = index;
                    if (mListener != null)
                    {
                        mListener.onLetterChanged(LETTERS[index]);
                    }
                    if (mTextDialog != null)
                    {
                        mTextDialog.setText(LETTERS[index]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // Consuming every event keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }
}
