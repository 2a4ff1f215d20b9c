package android.yjy.connectall.update;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.yjy.connectall.MainActivity;
import android.yjy.connectall.R;
import android.yjy.connectall.Robo;
import android.yjy.connectall.ServerTest;
import android.yjy.connectall.application.PreferenceKeys;
import android.yjy.connectall.update.bean.CheckUpdateResult;
import android.yjy.connectall.update.dialog.DialogBuilder;
import android.yjy.connectall.update.dialog.UpdateProgressDialog;
import android.yjy.connectall.util.MD5;
import android.yjy.connectall.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's update check, the dialog of each update type, and the download. The app
 * downloads to the fixed path /sdcard/jxl_VERSION.apk, here on the host's own file system: the test
 * removes the file (and /sdcard when it made it).
 */
public class UpdateJobTest extends ServerTest {

    private static final File SDCARD = new File("/sdcard");
    private static final File APK = new File(SDCARD, "jxl_3.apk");
    private boolean madeSdcard;

    @Before
    public void noSdcardFile() {
        madeSdcard = !SDCARD.exists();
    }

    @After
    public void removeSdcardFile() {
        APK.delete();
        if (madeSdcard) {
            SDCARD.delete();
        }
    }

    private static Dialog offered(final Dialog before) {
        until("update dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    private static Intent install() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(next.getAction())) {
                return next;
            }
        }
        return null;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void updateTypesSkipAndDownload() throws Exception {
        // 1: forced. Back does nothing, cancel leaves the app
        server.setUpdate(2, 1);
        MainActivity main = login("张伟", "123456");
        Dialog dialog = offered(null);
        assertEquals("退出", ((TextView) dialog.findViewById(R.id.dialog_cancel)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_pass).getVisibility());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        assertFalse(main.isFinishing());
        click(dialog, R.id.dialog_cancel);
        assertTrue(main.isFinishing());

        // 2: cancel only closes the dialog; no skip
        server.setUpdate(2, 2);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog = offered(dialog);
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_pass).getVisibility());
        click(dialog, R.id.dialog_cancel);
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        // 3: skip stores the version, and the next check for it stays quiet
        server.setUpdate(2, 3);
        Robolectric.buildActivity(MainActivity.class).setup();
        dialog = offered(dialog);
        click(dialog, R.id.dialog_pass);
        assertFalse(dialog.isShowing());
        assertEquals(2, PreferenceUtils.getPrefInt(context, PreferenceKeys.UPDATE_PASS_VERSION, 0));
        Robolectric.buildActivity(MainActivity.class).setup();
        Robo.idle(2000);
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // a newer version: update downloads it, checks it and asks to install it
        server.setUpdate(3, 3);
        Robolectric.buildActivity(MainActivity.class).setup();
        dialog = offered(dialog);
        assertNull(install());
        click(dialog, R.id.dialog_do);
        until("install", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                && ShadowDialog.getLatestDialog() instanceof UpdateProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing());
        // the progress dialog went to 100% and was closed
        assertEquals("100%", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_progress)).getText().toString());
        // shown again to measure it: its bar spans more than half the screen
        Dialog progress = ShadowDialog.getLatestDialog();
        progress.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(progress.findViewById(R.id.pb).getWidth() > main.getResources().getDisplayMetrics().widthPixels / 2);
        progress.dismiss();
        // the builder's progress dialog, once shown, holds the bar
        Dialog built = new DialogBuilder(main).showUpdateProgressDialog();
        built.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(built.findViewById(R.id.pb).isShown());
        built.dismiss();
        Intent install = install();
        assertEquals(Uri.fromFile(APK), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(MD5.getFileMD5(new File("stubs/backend/files/connectall-2.apk")), MD5.getFileMD5(APK));

        // a package that does not match its hash is not installed
        Field uploads = server.getClass().getDeclaredField("uploads");
        uploads.setAccessible(true);
        ((Map<String, byte[]>) uploads.get(server)).put("files/connectall-2.apk", "not the package".getBytes());
        Robolectric.buildActivity(MainActivity.class).setup();
        dialog = offered(dialog);
        click(dialog, R.id.dialog_do);
        until("invalid package toast", () -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(install());

        // an error page instead of the check's answer reads as no result
        httpAnswers("check_update", 200, "<html><body>502 Bad Gateway</body></html>");
        final CheckUpdateResult[] result = {new CheckUpdateResult()};
        UpdateManager.getManager().checkUpdate(main, answer -> result[0] = answer);
        until("no result", () -> result[0] == null);
    }
}
