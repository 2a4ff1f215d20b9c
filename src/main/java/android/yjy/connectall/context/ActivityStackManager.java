/*
 * Keeps a static list of live activities, newest first, so that finishAllActivity can close every
 * tracked activity at once.
 */
package android.yjy.connectall.context;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStackManager {
    private static List<Activity> mActivities = new ArrayList<>();

    public static void onCreate(Activity activity) {
        // Inserting at index 0 keeps the most recently created activity at the front.
        mActivities.add(0, activity);
    }

    public static void onDestroy(Activity activity) {
        mActivities.remove(activity);
    }

    public static void finishAllActivity() {
        for (Activity activity : mActivities)
            activity.finish();
        mActivities.clear();
    }
}
