/*
 * Tests the login screen with the plain Robolectric runner and no backend: blank fields are
 * rejected before any request, and the icon at the right of the password field toggles whether the
 * password is masked.
 */
package android.yjy.connectall.function.login;

import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.widget.EditText;
import android.yjy.connectall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in without a server: the empty-field checks and the password eye. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void emptyFieldsShakeAndToastWithoutARequest() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText user = (EditText) activity.findViewById(R.id.login_username);
        EditText password = (EditText) activity.findViewById(R.id.login_password);

        // With both fields empty the username is checked first: its toast shows, and the field
        // gets an animation.
        activity.findViewById(R.id.login_btn).performClick();
        assertEquals(activity.getString(R.string.login_username_null), ShadowToast.getTextOfLatestToast());
        assertNotNull(user.getAnimation());

        // Once a username is set, the password is checked the same way; neither case starts an
        // activity.
        user.setText("张伟");
        activity.findViewById(R.id.login_btn).performClick();
        assertEquals(activity.getString(R.string.login_password_null), ShadowToast.getTextOfLatestToast());
        assertNotNull(password.getAnimation());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void eyeIconTogglesPlainPassword() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = (EditText) activity.findViewById(R.id.login_password);
        password.setText("123456");
        password.requestFocus();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        tapIcon(password);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        tapIcon(password);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    private static void tapIcon(EditText field) {
        // x is 2 px left of the right padding, where a right-hand compound drawable sits, and y is
        // vertically centred; DOWN then UP at the same point makes a tap.
        float x = field.getWidth() - field.getPaddingRight() - 2;
        float y = field.getHeight() / 2f;
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }
}
