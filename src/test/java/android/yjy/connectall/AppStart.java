/*
 * Starts the backend on the ports parsed from the api_url and chat_url resources, then loops: idle
 * the main looper, grant any new permission request, fill in the login form once if asked, or move
 * to the next started activity. The loop ends when no next activity comes back. The server is
 * stopped in finally, so a failing step still frees its ports.
 */
package android.yjy.connectall;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (see README): the backend stand-in on this machine (on the ports of the app's
 * settings), then LauncherActivity as a
 * phone launches it. It goes through the guide, grants the permissions asked for, follows each
 * started activity until the screen settles, prints the screen's texts and saves target/start.png.
 * -Dstart.login=NAME:PASSWORD logs in on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.start(Uri.parse(context.getString(R.string.api_url)).getPort(),
                Uri.parse(context.getString(R.string.chat_url)).getPort());
        try {
            Activity current = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            ViewPager guide = (ViewPager) current.findViewById(R.id.launcher_pager);
            if (guide != null) {
                // Jumps to the guide's last page and lets the pager settle before clicking
                // start_button.
                guide.setCurrentItem(guide.getAdapter().getCount() - 1);
                Robo.idle(1000);
                current.findViewById(R.id.start_button).performClick();
            }
            String login = System.getProperty("start.login");
            ShadowActivity.PermissionsRequest answered = null;
            while (true) {
                Robo.idle(3000);
                ShadowActivity shadow = shadowOf(current);
                ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
                // After it is answered the same request stays the last requested one, so comparing
                // with answered keeps it from being handled twice.
                if (request != null && request != answered) {
                    answered = request;
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                    // A new int array is all zeros, which is PackageManager.PERMISSION_GRANTED, so
                    // every permission is reported as granted.
                    int[] granted = new int[request.requestedPermissions.length];
                    current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                    continue;
                }
                if (login != null && current.findViewById(R.id.login_btn) != null) {
                    // The limit of 2 keeps any further colons in the password.
                    String[] parts = login.split(":", 2);
                    ((EditText) current.findViewById(R.id.login_username)).setText(parts[0]);
                    ((EditText) current.findViewById(R.id.login_password)).setText(parts[1]);
                    current.findViewById(R.id.login_btn).performClick();
                    // Cleared so the login is tried only once, even if the login screen stays up.
                    login = null;
                    continue;
                }
                Activity next = Robo.follow(current);
                // A null next ends the loop, and the current activity is the one reported and
                // captured.
                if (next == null) {
                    break;
                }
                current = next;
            }
            System.out.println("SCREEN: " + current.getClass().getName());
            System.out.println(Robo.visibleTexts(current.getWindow().getDecorView()));
            File png = Robo.screenshot(current, "target/start.png");
            System.out.println("SCREENSHOT: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
