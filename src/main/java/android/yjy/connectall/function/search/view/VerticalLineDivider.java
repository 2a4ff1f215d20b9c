/*
 * Declares a View subclass that adds no drawing or measuring; each constructor only passes its
 * arguments to View, so its look comes from layout attributes.
 */
package android.yjy.connectall.function.search.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class VerticalLineDivider extends View {


    public VerticalLineDivider(Context context) {
        super(context);
    }

    public VerticalLineDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalLineDivider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument View constructor needs API 21, which the annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VerticalLineDivider(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }
}
