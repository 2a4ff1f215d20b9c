/*
 * Reads and writes ints in the app's private SharedPreferences file named connectall.
 */
package android.yjy.connectall.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("connectall", Context.MODE_PRIVATE);
    }

    public static int getPrefInt(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void setPrefInt(Context context, String key, int value) {
        // apply writes to disk in the background; the new value is visible to the next getPrefInt
        // at once.
        getPreferences(context).edit().putInt(key, value).apply();
    }
}
