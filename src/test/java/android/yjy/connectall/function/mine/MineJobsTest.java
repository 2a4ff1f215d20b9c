/*
 * Drives the "mine" tab of MainActivity under Robolectric after logging in through ServerTest. It
 * reads the loaded card, opens the edit and relations screens, and picks a new head that is
 * uploaded and shown again. It also shares the page, and edits and saves the card. The helpers
 * open the tab and poll with until until the fragment shows the account's name, then read text
 * views, wait for toasts and send raw taps. MApplication.getmCardInfo() holds the loaded card, and
 * the test reads it after the upload and after the save. Native graphics mode makes bitmap
 * encoding and pixel reads produce real values.
 */
package android.yjy.connectall.function.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.yjy.connectall.MainActivity;
import android.yjy.connectall.R;
import android.yjy.connectall.Robo;
import android.yjy.connectall.ServerTest;
import android.yjy.connectall.application.MApplication;
import android.yjy.connectall.function.contact.ContactMapActivity;
import android.yjy.connectall.share.ShareUtils;
import android.yjy.connectall.view.SixImageLinearLayout;

import com.umeng.socialize.ShareAction;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My card, sharing it and editing it: tab 5 of the main screen, against the backend stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes and encodes the picked head for real
public class MineJobsTest extends ServerTest {

    /** Opens tab 5 (logged in as 张伟, uid 1) and returns its view once the card has loaded. */
    private View myCard(MainActivity main) {
        // The fragment can exist before its card is filled, so the wait also needs the name of the
        // logged-in account.
        main.findViewById(R.id.maintab_mine).performClick();
        until("my card", () -> mine(main) != null && "张伟".equals(text(mine(main).getView(), R.id.mine_name)));
        return mine(main).getView();
    }

    /**
     * Returns the first MineFragment among the support manager's fragments, or null before the tab
     * has added one; the until conditions treat null as not ready.
     */
    private static MineFragment mine(MainActivity main) {
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return (MineFragment) f;
            }
        }
        return null;
    }

    /**
     * Assumes the view with that id exists and is a TextView; otherwise the cast or the lookup
     * throws and fails the test.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Only the latest toast counts, so an earlier toast with the same text does not satisfy a
     * later wait.
     */
    private static void toast(String text) {
        until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Both events share the down time t and are 50 ms apart, forming one gesture for views that
     * react to touch rather than to performClick.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Thresholds leave room for re-encoding loss: pure green (0,255,0) may drift a little after
     * JPEG and still pass.
     */
    private static boolean isGreen(int pixel) {
        return Color.green(pixel) > 200 && Color.red(pixel) < 60 && Color.blue(pixel) < 60;
    }

    @Test
    public void myCardOpensEditAndRelationsAndTakesANewHead() throws Exception {
        // Logs in by phone number and password; the account is uid 1, as the relations extra
        // checks below.
        MainActivity main = login("13800000001", "123456");
        View card = myCard(main);
        assertEquals("我的名片", text(card, R.id.title));
        assertEquals("招商总监", text(card, R.id.mine_job));
        assertEquals("万象城朝阳店招商", text(card, R.id.mine_brief));
        // The row of relation heads on the card has four children.
        assertEquals(4, ((SixImageLinearLayout) card.findViewById(R.id.mine_relation_heads)).getChildCount());
        // a row of heads measured once, as on its first layout: squares of a sixth of the row less
        // five gaps, and the row as tall as one
        SixImageLinearLayout row = new SixImageLinearLayout(main);
        // Each child asks for the dimen size, but the measure below overrides it with a square
        // derived from the row width.
        int size = context.getResources().getDimensionPixelSize(R.dimen.mine_relation_head_size);
        for (int i = 0; i < 6; i++) {
            row.addView(new ImageView(main), new LinearLayout.LayoutParams(size, size));
        }
        row.measure(MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Worked example: if dimen_3 were 3 px, the square is (600 - 15) / 6 = 97 after integer
        // division, and each of the six children and the row height must equal it.
        int square = (600 - 5 * context.getResources().getDimensionPixelSize(R.dimen.dimen_3)) / 6;
        assertEquals(square, row.getChildAt(5).getMeasuredWidth());
        assertEquals(square, row.getChildAt(5).getMeasuredHeight());
        assertEquals(square, row.getMeasuredHeight());

        card.findViewById(R.id.mine_edit).performClick();
        // The edit button starts MineEditActivity.
        assertTrue(Robo.follow(main) instanceof MineEditActivity);
        card.findViewById(R.id.mine_relation_layout).performClick();
        // Relations are started with a plain start, not for result; uid 1 must match the logged-in
        // user, and the default -1 would fail the check.
        Intent relations = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactMapActivity.class.getName(), relations.getComponent().getClassName());
        assertEquals(1, relations.getLongExtra("uid", -1));

        card.findViewById(R.id.mine_head).performClick();
        // Tapping the head starts a content picker for result, asking for any image type.
        IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        // A 16x16 green PNG is registered at a content URI, so reading the picked URI through the
        // resolver yields these bytes.
        Bitmap green = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        green.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // Returning RESULT_OK with the URI as data hands the picked image back to the activity.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // Polls until the stored head path carries the uploaded file's prefix for uid 1.
        until("new head path", () -> MApplication.getmCardInfo().user_info.head.startsWith("files/u1_"));
        String head = MApplication.getmCardInfo().user_info.head;
        try (InputStream in = new URL(context.getString(R.string.image_url) + head).openStream()) {
            // FF D8 is the JPEG start marker, so the served file is JPEG although a PNG was
            // picked.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        // The check samples the centre pixel (8, 8) of the 16x16 image.
        ImageView headView = (ImageView) card.findViewById(R.id.mine_head);
        // the card reload shows the head served from the new path
        until("new head shown", () -> headView.getDrawable() instanceof BitmapDrawable
                && isGreen(((BitmapDrawable) headView.getDrawable()).getBitmap().getPixel(8, 8)));
    }

    @Test
    public void shareMyPageShowsTheResult() {
        MainActivity main = login("13800000001", "123456");
        View card = myCard(main);
        // The title bar's right button opens the share with text, title, target URL and a bitmap.
        card.findViewById(R.id.rightbtn).performClick();
        ShareAction share = ShareAction.getLastOpened();
        assertEquals(context.getString(R.string.shared_homepage_content), share.getText());
        assertEquals(context.getString(R.string.shared_title), share.getTitle());
        assertEquals(ShareUtils.JXL_USERPAGE, share.getTargetUrl());
        assertNotNull(share.getMedia().getBitmap());
        // The share result is reported by toast.
        toast("分享成功");
    }

    @Test
    public void editMyCardSavesAndTab5ShowsIt() throws Exception {
        MainActivity main = login("13800000001", "123456");
        View card = myCard(main);
        card.findViewById(R.id.mine_edit).performClick();
        MineEditActivity edit = Robo.follow(main);
        // Each edit row contains an EditText with id msg, so a field is reached by its row id and
        // then msg.
        EditText name = (EditText) edit.findViewById(R.id.name).findViewById(R.id.msg);
        assertEquals("张伟", name.getText().toString());
        // Saving with an empty name shows a toast and keeps the screen open.
        name.setText("");
        edit.findViewById(R.id.edit_save).performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        name.setText("张大伟");
        ((EditText) edit.findViewById(R.id.job).findViewById(R.id.msg)).setText("招商副总");
        // The sex row opens a dialog; choosing woman shows 女 and, once saved, stores sex 2.
        edit.findViewById(R.id.sex).findViewById(R.id.msg).performClick();
        Dialog sex = ShadowDialog.getLatestDialog();
        sex.findViewById(R.id.sex_woman).performClick();
        assertEquals("女", text(edit.findViewById(R.id.sex), R.id.msg));
        // The phone row's switcher gets a touch tap at its centre; after the save, show_flag reads
        // 0.
        View switcher = edit.findViewById(R.id.phone).findViewById(R.id.switcher);
        tap(switcher, switcher.getWidth() / 2f, switcher.getHeight() / 2f);

        // region: 广东省 is two rows below the first province
        edit.findViewById(R.id.region).findViewById(R.id.msg).performClick();
        // Idles so the region picker is laid out before the tap below, which uses the wheel's
        // height.
        Robo.idle(100);
        View province = edit.findViewById(R.id.id_province);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.city_layout).getVisibility());
        // Treats the wheel as seven rows high: the tap lands two rows below centre. For example, a
        // 700 px wheel is tapped at 350 + 200 = 550.
        tap(province, province.getWidth() / 2f, province.getHeight() / 2f + 2 * province.getHeight() / 7f);
        // the names are drawn inside the wheel: dark opaque pixels (its lines are blue, its shades white)
        Bitmap wheel = Bitmap.createBitmap(province.getWidth(), province.getHeight(), Bitmap.Config.ARGB_8888);
        province.draw(new Canvas(wheel));
        int[] pixels = new int[wheel.getWidth() * wheel.getHeight()];
        wheel.getPixels(pixels, 0, wheel.getWidth(), 0, 0, wheel.getWidth(), wheel.getHeight());
        assertTrue(Arrays.stream(pixels).anyMatch(pixel -> Color.alpha(pixel) > 0x80 && Color.blue(pixel) < 0x80));
        edit.findViewById(R.id.confirm).performClick();
        // The region reads as province, a space, city, a comma, district.
        assertEquals("广东省 广州市,越秀区", text(edit.findViewById(R.id.region), R.id.msg));

        // the 项目简介 row edits the brand in MessageEditActivity
        edit.findViewById(R.id.brief).findViewById(R.id.msg).performClick();
        // The brief row starts MessageEditActivity for result. The test builds that activity from
        // the same intent, saves there, and passes its result code and intent back to the edit
        // screen.
        IntentForResult brandEdit = shadowOf(edit).getNextStartedActivityForResult();
        MessageEditActivity message = Robolectric.buildActivity(MessageEditActivity.class, brandEdit.intent).setup().get();
        ((EditText) message.findViewById(R.id.msg_edit)).setText("万象城二期");
        message.findViewById(R.id.rightText).performClick();
        assertTrue(message.isFinishing());
        shadowOf(edit).receiveResult(brandEdit.intent, shadowOf(message).getResultCode(), shadowOf(message).getResultIntent());

        // A valid save shows a toast and finishes the edit screen.
        edit.findViewById(R.id.edit_save).performClick();
        toast("保存成功");
        assertTrue(edit.isFinishing());
        // back on the main screen: tab 5 reloads the saved card
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        until("saved card on tab 5", () -> "张大伟".equals(text(card, R.id.mine_name)));
        assertEquals("招商副总", text(card, R.id.mine_job));
        assertEquals("广东省 广州市,越秀区", text(card, R.id.mine_region));
        assertEquals("万象城二期", text(card, R.id.mine_brand));
        assertEquals(2, MApplication.getmCardInfo().user_info.sex);
        assertEquals(0, MApplication.getmCardInfo().user_info.show_flag);

        // back closes an open region picker first, then asks before leaving: cancel stays, exit leaves
        card.findViewById(R.id.mine_edit).performClick();
        MineEditActivity again = Robo.follow(main);
        again.findViewById(R.id.region).findViewById(R.id.msg).performClick();
        // The first back only hides the open picker and shows no confirm dialog.
        again.onBackPressed();
        assertEquals(View.GONE, again.findViewById(R.id.city_layout).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Cancel first: the next loop pass checks that the screen is still open. Then exit, which
        // finishes it. Idling the main looper lets the dismiss take effect before isShowing is
        // checked.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            assertFalse(again.isFinishing());
            again.onBackPressed();
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("放弃本次编辑？", shadowOf(ask).getMessage().toString());
            ask.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(ask.isShowing());
        }
        assertTrue(again.isFinishing());
    }
}
