/*
 * Converts sp to whole pixels using scaledDensity, rounding half up for positive values: 14sp at
 * 1.5 gives 21.
 */
package android.yjy.connectall.util;

import android.content.Context;

public class DisplayUtil {

    public static int sp2px(Context context, float spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
