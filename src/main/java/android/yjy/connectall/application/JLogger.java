/*
 * Thin static wrapper that forwards verbose messages to Android's Log.
 */
package android.yjy.connectall.application;

import android.util.Log;

public class JLogger {

    public static void logV(String tag, String msg) {
        Log.v(tag, msg);
    }
}
