/*
 * Exercises the launcher, login, register and reset-password screens against the backend server,
 * filling each screen's fields and clicking, then waiting on toasts or on the activity finishing
 * with until. login, forgetLogin and httpAnswers come from ServerTest. httpAnswers makes the
 * server answer a named call with a fixed body. Each test uses it only after its normal path, to
 * feed an HTML error page where an answer is expected.
 */
package android.yjy.connectall.function.login;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;
import android.yjy.connectall.LauncherActivity;
import android.yjy.connectall.MainActivity;
import android.yjy.connectall.R;
import android.yjy.connectall.Robo;
import android.yjy.connectall.ServerTest;
import android.yjy.connectall.application.MApplication;
import android.yjy.connectall.config.SpConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launching with a stored login, logging in, registering and resetting the password, against the backend stand-in. */
public class AccountTest extends ServerTest {

    /**
     * Sent with status 200, so the failure comes from reading the body rather than from the HTTP
     * status.
     */
    private static final String ERROR_PAGE = "<html><body>502 Bad Gateway</body></html>";

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Only the latest toast is compared, so an earlier toast with the same text would satisfy the
     * wait at once.
     */
    private static void toast(final String text) {
        until("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Builds the activity with no intent extras and runs it through setup before returning it.
     */
    private static <T extends Activity> T launch(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    @Test
    public void loginWrongThenRightPasswordOpensMainWithCards() throws Exception {
        LoginActivity activity = launch(LoginActivity.class);
        type(activity, R.id.login_username, "13800000001");
        type(activity, R.id.login_password, "654321");
        activity.findViewById(R.id.login_btn).performClick();
        // The wrong password gets the server's own error text.
        toast("密码错误");

        final MainActivity main = login("张伟", "123456");
        // After login the application holds uid 1 and the card of 张伟.
        assertEquals(1, MApplication.getMineUid());
        assertEquals("张伟", MApplication.getmCardInfo().user_info.name);
        until("cards", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) main.findViewById(R.id.app_recyclerview);
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });

        // an error page instead of the answer: the login fails with a toast
        httpAnswers("login", 200, ERROR_PAGE);
        // The right password now fails because the answer can't be read; the network error string
        // shows and the screen stays open.
        LoginActivity again = launch(LoginActivity.class);
        type(again, R.id.login_username, "13800000001");
        type(again, R.id.login_password, "123456");
        again.findViewById(R.id.login_btn).performClick();
        toast(context.getString(R.string.login_error_neterror));
        assertFalse(again.isFinishing());
    }

    @Test
    public void storedLoginOpensMainAndABrokenOneTheLoginScreen() {
        // login leaves a stored login id, which the launcher reads to go straight to MainActivity.
        login("13900000005", "123456");
        final LauncherActivity launcher = launch(LauncherActivity.class);
        until("main screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return launcher.isFinishing();
            }
        });
        assertTrue(Robo.follow(launcher) instanceof MainActivity);
        assertEquals("刘洋", MApplication.getmCardInfo().user_info.name);

        // a login the server does not know: status -101
        SpConfig.setLoginId(context, "5_expired");
        // With a stored id the server doesn't know, the launcher shows the local error toast and
        // opens the login screen instead.
        final LauncherActivity again = launch(LauncherActivity.class);
        until("login screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again.isFinishing();
            }
        });
        assertEquals(context.getString(R.string.login_error_localerror), ShadowToast.getTextOfLatestToast());
        assertTrue(Robo.follow(again) instanceof LoginActivity);
    }

    @Test
    public void registerChecksThenNewAccountLogsIn() throws Exception {
        RegisterActivity activity = launch(RegisterActivity.class);
        // Each check runs before any request and toasts at once, so each toast is asserted right
        // after its click without waiting: the party first, then the phone number, then whether
        // the two passwords match.
        activity.findViewById(R.id.register_button).performClick();
        assertEquals(activity.getString(R.string.party_int_not_set), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.party_b).performClick();
        // Seven digits are rejected; the eleven-digit number passes.
        type(activity, R.id.phone_number_et, "1390000");
        activity.findViewById(R.id.register_button).performClick();
        assertEquals(activity.getString(R.string.phone_int_invalidate), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.phone_number_et, "13912345678");
        type(activity, R.id.password_et, "abc123");
        type(activity, R.id.confirm_password_et, "abc12");
        activity.findViewById(R.id.register_button).performClick();
        assertEquals(activity.getString(R.string.password_not_same), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.confirm_password_et, "abc123");
        type(activity, R.id.name_et, "钱进");
        type(activity, R.id.company_et, "新城集团");
        // With every field valid the request goes out, and on success the screen finishes into
        // MainActivity with a login id stored.
        activity.findViewById(R.id.register_button).performClick();
        until("registered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertTrue(Robo.follow(activity) instanceof MainActivity);
        assertNotNull(SpConfig.getLoginId(context));

        // Forgetting the stored login, then logging in with the new phone and password, brings
        // back the name given at registration.
        forgetLogin();
        login("13912345678", "abc123");
        assertEquals("钱进", MApplication.getmCardInfo().user_info.name);

        // an error page instead of the answer: a toast, and the screen stays
        httpAnswers("register", 200, ERROR_PAGE);
        RegisterActivity failed = launch(RegisterActivity.class);
        failed.findViewById(R.id.party_b).performClick();
        type(failed, R.id.phone_number_et, "13912345679");
        type(failed, R.id.password_et, "abc123");
        type(failed, R.id.confirm_password_et, "abc123");
        type(failed, R.id.name_et, "孙进");
        type(failed, R.id.company_et, "新城集团");
        // The failure toast's text is not asserted, so the count is taken first and any new toast
        // after the click counts.
        final int toasts = ShadowToast.shownToastCount();
        failed.findViewById(R.id.register_button).performClick();
        until("toast", () -> ShadowToast.shownToastCount() > toasts);
        assertFalse(failed.isFinishing());
    }

    @Test
    public void resetPasswordWithTheSmsCode() throws Exception {
        final ResetPasswordActivity activity = launch(ResetPasswordActivity.class);
        type(activity, R.id.phone_number_et, "13800000002");
        // Asking for a code starts a countdown on the button; 31 s of main-looper time runs it out
        // and the label returns to get_code.
        activity.findViewById(R.id.get_code_bt).performClick();
        toast("验证码已发送");
        TextView getCode = (TextView) activity.findViewById(R.id.get_code_bt);
        assertTrue(getCode.getText().toString().endsWith("秒后重新获取"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(activity.getString(R.string.get_code), getCode.getText().toString());
        // lastSmsCode gives the code the server generated for that phone.
        type(activity, R.id.code_et, BackendServer.lastSmsCode("13800000002"));
        type(activity, R.id.password_et, "new654");
        type(activity, R.id.confirm_password_et, "new654");
        activity.findViewById(R.id.submit).performClick();
        toast("密码重置成功");

        // The old password is now refused and the new one logs in as uid 2.
        LoginActivity old = launch(LoginActivity.class);
        type(old, R.id.login_username, "13800000002");
        type(old, R.id.login_password, "123456");
        old.findViewById(R.id.login_btn).performClick();
        toast("密码错误");
        login("13800000002", "new654");
        assertEquals(2, MApplication.getMineUid());

        // error pages instead of the answers: a toast each, and a code can be asked for again at once
        httpAnswers("sms_send_resetpwd", 200, ERROR_PAGE);
        ResetPasswordActivity again = launch(ResetPasswordActivity.class);
        type(again, R.id.phone_number_et, "13800000002");
        again.findViewById(R.id.get_code_bt).performClick();
        toast("验证码发送失败");
        // The label staying get_code shows the failed request started no countdown.
        assertEquals(again.getString(R.string.get_code), ((TextView) again.findViewById(R.id.get_code_bt)).getText().toString());
        httpAnswers("reset_password", 200, ERROR_PAGE);
        type(again, R.id.password_et, "new987");
        type(again, R.id.confirm_password_et, "new987");
        again.findViewById(R.id.submit).performClick();
        // With reset_password failing as well, submitting gets the failure toast and the screen
        // stays open.
        toast("密码重置失败");
        assertFalse(again.isFinishing());
    }
}
