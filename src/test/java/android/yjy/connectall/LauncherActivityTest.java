package android.yjy.connectall;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.yjy.connectall.function.login.LoginActivity;
import android.yjy.connectall.util.PermissionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The app's launch from a fresh install: the guide, the permissions, then the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void guidePagesThenPermissionsThenLogin() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.launcher_pager);
        View start = activity.findViewById(R.id.start_button);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.GONE, start.getVisibility());
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, start.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.GONE, start.getVisibility());
        pager.setCurrentItem(3);

        start.performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Arrays.asList(PermissionUtil.REQUIRED_PERMISSIONS), Arrays.asList(request.requestedPermissions));
        shadow.getNextStartedActivity(); // the system's permission screen

        // refused: a toast, and the app stays
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1, -1, -1});
        assertEquals(activity.getString(R.string.login_error_permissionerror), ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());

        // granted, nobody logged in: the login screen
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.REQUIRED_PERMISSIONS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[4]);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
