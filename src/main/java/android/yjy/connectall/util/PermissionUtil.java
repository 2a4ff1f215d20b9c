/*
 * Runtime permission helpers for Android M and later. filterNotGrantedPermissions finds which of
 * the given permissions are missing. requirePermissions asks only for those, and
 * isPermissionsGranted reports whether none are missing. On older systems, and for null or empty
 * arrays, nothing counts as missing. Request results arrive in the activity's
 * onRequestPermissionsResult with the request code passed in.
 */
package android.yjy.connectall.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    public static final String[] REQUIRED_PERMISSIONS = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.GET_ACCOUNTS"
    };

    public static final int REQUEST_CODE = 520;

    /**
     * Does nothing when every permission is already granted, so no system prompt appears.
     */
    public static void requirePermissions(Activity context, String[] permissions, int requestCode) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> requirePermissions = filterNotGrantedPermissions(context, permissions);

            if (requirePermissions.size() > 0) {
                ActivityCompat.requestPermissions(context, requirePermissions.toArray(new String[requirePermissions.size()]), requestCode);
            }
        }
    }

    /**
     * Below M, or for a null or empty array, the filter returns an empty list, so this returns
     * true.
     */
    public static boolean isPermissionsGranted(Context context, String[] permissions) {
        List<String> requirePermissions = filterNotGrantedPermissions(context, permissions);

        if (requirePermissions.size() > 0) {
            return false;
        }

        return true;
    }

    /**
     * Keeps the input order and any duplicates; for example, location granted and phone state
     * denied gives [READ_PHONE_STATE].
     */
    public static List<String> filterNotGrantedPermissions(Context context, String[] permissions) {

        List<String> requirePermissions = new ArrayList<>();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions == null || permissions.length == 0) {
            return requirePermissions;
        }

        for (int i = 0; i < permissions.length; i++) {

            int permissionCheck = ContextCompat.checkSelfPermission(context, permissions[i]);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requirePermissions.add(permissions[i]);
            }

        }
        return requirePermissions;
    }

    public static List<PermissionInfo> getApplicationPermissionInfo(Context context, String[] permissions) {

        List<PermissionInfo> permissionInfo = new ArrayList<>();
        if (permissions == null || permissions.length == 0) {
            return permissionInfo;
        }

        // One unknown name ends the loop: the infos found before it are returned and the rest are
        // skipped.
        try {
            PackageManager pm = context.getPackageManager();
            for (String s : permissions) {
                PermissionInfo info = pm.getPermissionInfo(s, 0);
                permissionInfo.add(info);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return permissionInfo;
    }

    /**
     * 判断是否显示问询框
     *
     * @param context
     * @param permission
     * @return boolean
     */
    public static boolean shouldShowRequestPermissionRationale(Activity context, String[] permission) {
        boolean shouldShow = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permission == null || permission.length == 0) {
            return shouldShow;
        }
        // Becomes true as soon as any permission wants a rationale, and the later ones are not
        // checked.
        for (String permis : permission) {
            shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(context, permis);
            if (shouldShow) {
                break;
            }
        }
        return shouldShow;
    }
}
