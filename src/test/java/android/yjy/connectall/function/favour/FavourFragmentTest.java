/*
 * Checks the favourites tab against the backend server. It collects six more contacts for 张伟
 * through direct API calls, logs in, and compares headers and names, in order, read from the
 * adapter's private favourItems list. It then jumps with the side bar, rebuilds the tab's view,
 * and toggles favourites from contact cards opened separately, expecting the tab to follow each
 * change without being reopened.
 */
package android.yjy.connectall.function.favour;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.yjy.connectall.MainActivity;
import android.yjy.connectall.R;
import android.yjy.connectall.Robo;
import android.yjy.connectall.ServerTest;
import android.yjy.connectall.function.contact.ContactInfoActivity;
import android.yjy.connectall.function.favour.model.FavourItem;
import android.yjy.connectall.view.SideBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The favourites tab: my favourites under pinyin headers, the side bar, un-collecting and collecting elsewhere. */
public class FavourFragmentTest extends ServerTest {

    @Test
    public void favouritesUnderPinyinHeadersFollowCollecting() throws Exception {
        // 张伟 has 刘洋 and 陈静 from the seed
        JSONObject me = api(null, "login", "{username:'张伟',password:'e14fcd72fc01736928c70c08a0328de5'}");
        // The login_id from the direct login authorises the collection calls; status 1 collects
        // the six uids, which with the two from the seed makes 8 contacts under 6 letters, 14 rows
        // in all.
        for (int uid : new int[]{3, 4, 7, 8, 9, 10}) {
            api(me.getString("login_id"), "collection", "{uid:" + uid + ",status:1}");
        }
        MainActivity main = login("张伟", "123456");
        main.findViewById(R.id.maintab_favour).performClick();
        final RecyclerView first = (RecyclerView) main.findViewById(R.id.recyclerview);
        until("favourites", () -> first.getAdapter().getItemCount() == 14);
        assertEquals("C 陈静 L 刘洋 S 孙悦 W 王强 吴磊 Y 杨帆 Z 赵敏 周婷", rows(first));
        Robo.idle(300);

        SideBar sideBar = (SideBar) main.findViewById(R.id.sidebar);
        // y is 18.5/27 of the side bar's height, the point that touches its S entry.
        float y = sideBar.getHeight() * 18.5f / 27; // S
        long t = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        Robo.idle(200);
        assertEquals("S", ((TextView) main.findViewById(R.id.text_dialog)).getText().toString());
        // Row 4 is the S header, after C, 陈静, L and 刘洋.
        assertEquals(4, ((LinearLayoutManager) first.getLayoutManager()).findFirstVisibleItemPosition());
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
        Robo.idle(100);
        // Lifting the finger hides the letter dialog again.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.text_dialog).getVisibility());

        // the tab's view rebuilt (detached and attached again) loads the list and still follows collecting
        Fragment tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The loop keeps the last FavourFragment found; tab stays null if there is none, and
            // the detach would then throw.
            tab = f instanceof FavourFragment ? f : tab;
        }
        main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        final RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.recyclerview);
        until("favourites again", () -> list.getAdapter().getItemCount() == 14);

        // un-collecting on a card: the row goes, and the header with it when it was the last
        toggleOnCard(6);
        until("陈静 removed", () -> rows(list).equals("L 刘洋 S 孙悦 W 王强 吴磊 Y 杨帆 Z 赵敏 周婷"));
        toggleOnCard(9);
        until("吴磊 removed", () -> rows(list).equals("L 刘洋 S 孙悦 W 王强 Y 杨帆 Z 赵敏 周婷"));
        // collecting reloads the list from the server
        toggleOnCard(6);
        until("陈静 back", () -> rows(list).equals("C 陈静 L 刘洋 S 孙悦 W 王强 Y 杨帆 Z 赵敏 周婷"));
    }

    /**
     * Waits until the card shows a name, so its favour state is loaded before the tap toggles it,
     * then idles for the request and finishes the card.
     */
    private void toggleOnCard(long uid) {
        Intent intent = new Intent(context, ContactInfoActivity.class).putExtra("uid", uid);
        final ContactInfoActivity card = Robolectric.buildActivity(ContactInfoActivity.class, intent).setup().get();
        until("card", () -> ((TextView) card.findViewById(R.id.mine_name)).length() > 0);
        card.findViewById(R.id.favour_rl).performClick();
        Robo.idle(500);
        card.finish();
    }

    /** The headers and names of the list, in order. */
    @SuppressWarnings("unchecked")
    private static String rows(RecyclerView list) throws Exception {
        // Reads the adapter's private favourItems by reflection and joins header keys and contact
        // names with single spaces.
        Field f = list.getAdapter().getClass().getDeclaredField("favourItems");
        f.setAccessible(true);
        StringBuilder sb = new StringBuilder();
        for (FavourItem item : (List<FavourItem>) f.get(list.getAdapter())) {
            sb.append(sb.length() > 0 ? " " : "").append(item.type == FavourItem.TYPE_HEADER ? item.key : item.contact.name);
        }
        return sb.toString();
    }
}
