/*
 * Drives the discovery tab and the post detail screen under Robolectric against the backend server
 * held in `server`, arranging data by reaching into its private fields with reflection and then
 * waiting on the UI with `until`. The first test seeds extra project posts, logs in, and then
 * checks banner rotation, the three post lists, tab syncing, paging, pull-to-refresh, opening a
 * post and the no-banner fallback. These steps run in one sequence, so each depends on what the
 * earlier ones left. The second test rebuilds and recreates the tab and expects its lists back.
 * The third covers the detail header, reply paging and replying on a short screen.
 */
package android.yjy.connectall.function.discovery;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.yjy.connectall.MainActivity;
import android.yjy.connectall.R;
import android.yjy.connectall.Robo;
import android.yjy.connectall.ServerTest;
import android.yjy.connectall.bean.PostsData;
import android.yjy.connectall.bean.ReplyData;
import android.yjy.connectall.function.contact.ContactInfoActivity;
import android.yjy.connectall.function.contact.ContactJobsTest;
import android.yjy.connectall.function.discovery.adapter.PostRecycleViewAdapter;
import android.yjy.connectall.function.discovery.fragment.ContentFragment;
import android.yjy.connectall.function.discovery.fragment.DiscoveryFragment;
import android.yjy.connectall.view.CirclePageIndicator;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The discovery tab, and a post with its replies, against the backend stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscoveryJobsTest extends ServerTest {

    /** A field of the stand-in's state or of a view, read to arrange or observe what has no API. */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // Only the owner's own class is searched, not its superclasses, so a field declared in a
        // parent throws NoSuchFieldException; the unchecked cast lets callers assign the value
        // straight to the type they expect.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /**
     * Parses a JSON literal with Gson into the server's nested Post class, loaded by name, and
     * appends it to the server's own posts list, so the next list request returns it; the title
     * goes inside single quotes as it is, so it must not contain a quote.
     */
    private void addPost(long id, int party, String title, String time) throws Exception {
        List<Object> posts = field(server, "posts");
        posts.add(new Gson().fromJson("{id:" + id + ",party:" + party + ",created_by:1,title:'" + title
                + "',created_time:'" + time + "'}", Class.forName("backend.BackendServer$Post")));
    }

    /**
     * Reads the adapter behind the post_list RecyclerView of the fragment the pager adapter gives
     * for that page; if that fragment has no view yet, getView is null and the lookup throws.
     */
    private static PostRecycleViewAdapter list(ViewPager lists, int page) {
        View view = ((FragmentPagerAdapter) lists.getAdapter()).getItem(page).getView();
        return (PostRecycleViewAdapter) ((RecyclerView) view.findViewById(R.id.post_list)).getAdapter();
    }

    /**
     * Each title is followed by a space, so an empty adapter gives an empty string and an exact
     * comparison must end in a space.
     */
    private static String titles(PostRecycleViewAdapter adapter) {
        StringBuilder sb = new StringBuilder();
        for (PostsData post : adapter.getData()) {
            sb.append(post.title).append(' ');
        }
        return sb.toString();
    }

    /**
     * Ten MOVE events each cover a tenth of the distance, 10 ms apart, with the UP at 120 ms; from
     * 20 to 400 the moves land at 58, 96, and so on up to 400, so views that track motion see a
     * gradual drag rather than one jump.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void discoveryTabBannersListsAndPostClick() throws Exception {
        // 23 projects: a page of 20 and a second one
        for (int i = 10; i < 32; i++) {
            // Titles 项目10 to 项目31 carry times ending :10 to :31, so newest first the project list
            // runs 万象城朝阳店招商启动, a 2024 post, then 项目31 down to 项目10, the last three of which only
            // come with the second page.
            addPost(100 + i, 1, "项目" + i, "2023-01-01 00:" + i);
        }
        // login returns the MainActivity it ends on; page 3 of main_vp holds the discovery tab
        // whose banner pager is looked up next.
        final MainActivity main = login("张伟", "123456");
        ((ViewPager) main.findViewById(R.id.main_vp)).setCurrentItem(3);
        final ViewPager banner = (ViewPager) main.findViewById(R.id.title_pager);
        // The banners arrive asynchronously, and the rotation is timed from the load, so the timed
        // checks start only once both are in.
        until("banners", () -> banner.getAdapter() != null && banner.getAdapter().getCount() == 2);

        // the banner turns 2 s after it loads, then every 3 s, wrapping; the dots follow
        CirclePageIndicator dots = (CirclePageIndicator) main.findViewById(R.id.title_indicator);
        assertEquals(0, banner.getCurrentItem());
        // 2100 ms passes the first turn at 2 s with a margin; 3000 more brings the total to 5100,
        // past the second turn at 5 s, which wraps from the last of two pages back to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(1, banner.getCurrentItem());
        // The indicator keeps its page in a private field, read by reflection.
        assertEquals(1, (int) field(dots, "mCurrentPage"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(0, banner.getCurrentItem());

        final ViewPager lists = (ViewPager) main.findViewById(R.id.content_pager);
        // Each list loads on its own, so all three counts are awaited before checking titles: 3
        // news, the first 20 of 23 projects, and 2 brands.
        until("lists", () -> list(lists, 0).getItemCount() == 3 && list(lists, 1).getItemCount() == 20
                && list(lists, 2).getItemCount() == 2);

        // news (3), project (1) and brand (2) lists
        assertTrue(titles(list(lists, 0)).startsWith("连锁品牌开店数据发布 社区商业的新机会"));
        assertTrue(titles(list(lists, 1)).startsWith("万象城朝阳店招商启动 项目31"));
        assertEquals("海底捞西南拓展计划 星巴克华东新店选址需求 ", titles(list(lists, 2)));

        // the tabs follow swipes, the pager follows the tabs
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.tab_group);
        lists.setCurrentItem(2);
        assertEquals(R.id.radio_brand, tabs.getCheckedRadioButtonId());
        main.findViewById(R.id.radio_project).performClick();
        assertEquals(1, lists.getCurrentItem());

        // scrolling to the end loads the next page, once
        final RecyclerView projects = (RecyclerView) ((FragmentPagerAdapter) lists.getAdapter()).getItem(1)
                .getView().findViewById(R.id.post_list);
        // Position 19 is the last row of the first page; bringing it into view requests page two,
        // which adds the remaining 3.
        projects.scrollToPosition(19);
        until("second page", () -> list(lists, 1).getItemCount() == 23);
        // Scrolling to the new end and idling a second must not request again, since nothing is
        // left, so the count stays at 23.
        projects.scrollToPosition(22);
        Robo.idle(1000);
        assertEquals(23, list(lists, 1).getItemCount());
        assertTrue(titles(list(lists, 1)).endsWith("项目12 项目11 项目10 "));

        // pulling the news list down reloads it from the start
        addPost(200, 3, "新开业购物中心盘点", "2024-06-01 08:00");
        // The party 3 post dated 2024-06-01 is newer than every news post, so after the refresh it
        // leads the list; it is added before the pull to show that the list is fetched again from
        // the first page.
        lists.setCurrentItem(0);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) ((FragmentPagerAdapter) lists.getAdapter()).getItem(0)
                .getView().findViewById(R.id.swipe_layout);
        // Idling first lets the news page lay out; the drag from y 20 to 400 is long enough to
        // start the spinner.
        Robo.idle(500);
        drag(swipe, 20, 400);
        assertTrue(swipe.isRefreshing());
        // The spinner tells its listener from View.onAnimationEnd, which Robolectric's stepping of
        // view animations never calls: the listener is called as the finished spinner would.
        ((SwipeRefreshLayout.OnRefreshListener) field(swipe, "mListener")).onRefresh();
        // The count going from 3 to 4 shows the list was replaced rather than appended to;
        // isRefreshing being false shows the reload also stops the spinner.
        until("refreshed", () -> list(lists, 0).getItemCount() == 4);
        assertTrue(titles(list(lists, 0)).startsWith("新开业购物中心盘点 连锁品牌开店数据发布"));
        assertEquals(false, swipe.isRefreshing());

        // a post opens its detail
        RecyclerView news = (RecyclerView) swipe.findViewById(R.id.post_list);
        Robo.idle(300);
        // After the refresh, position 1 holds 连锁品牌开店数据发布, whose id 3 the intent must carry.
        news.findViewHolderForAdapterPosition(1).itemView.performClick();
        // getNextStartedActivity returns the launch intent without running the screen, so the
        // detail is checked only by class and extra.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getLongExtra("post_id", 0));

        // no banners: the default image
        ((List<?>) field(server, "banners")).clear();
        // A fresh MainActivity is built after the banner list was emptied, so its banner request
        // returns none and the static image replaces the pager.
        final MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) again.findViewById(R.id.main_vp)).setCurrentItem(3);
        until("default image", () -> again.findViewById(R.id.title_img).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(R.id.title_pager).getVisibility());
    }

    /** The first titles of the shown post lists of the discovery tab, sorted. */
    private static String firstTitles(Fragment discovery) {
        // Takes the first title of each ContentFragment that has a view, using "" for an empty
        // list, and sorts them so the result does not depend on fragment order; three lists give
        // "[a, b, c]".
        List<String> firsts = new ArrayList<>();
        for (Fragment f : discovery.getChildFragmentManager().getFragments()) {
            if (f instanceof ContentFragment && f.getView() != null) {
                List<PostsData> data = ((PostRecycleViewAdapter) ((RecyclerView) f.getView().findViewById(R.id.post_list)).getAdapter()).getData();
                firsts.add(data.isEmpty() ? "" : data.get(0).title);
            }
        }
        Collections.sort(firsts);
        return firsts.toString();
    }

    /**
     * Returns the first DiscoveryFragment in the activity's fragment manager and fails the test if
     * there is none.
     */
    private static Fragment discoveryTab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DiscoveryFragment) {
                return f;
            }
        }
        throw new AssertionError("no discovery tab");
    }

    @Test
    public void rebuiltAndRotatedTabsKeepTheirLists() throws Exception {
        // These are the sorted first titles of the project, brand and news lists.
        final String kinds = "[万象城朝阳店招商启动, 海底捞西南拓展计划, 连锁品牌开店数据发布]";
        login("张伟", "123456");
        // The activity is kept in a controller so it can be recreated later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final Fragment discovery = discoveryTab(controller.get());
        until("lists", () -> firstTitles(discovery).equals(kinds));

        // the discovery tab's view rebuilt (detached and attached again): three pages, two banners
        controller.get().getSupportFragmentManager().beginTransaction().detach(discovery).commitNow();
        controller.get().getSupportFragmentManager().beginTransaction().attach(discovery).commitNow();
        ViewPager lists = (ViewPager) discovery.getView().findViewById(R.id.content_pager);
        assertEquals(3, lists.getAdapter().getCount());
        lists.setCurrentItem(2);
        final ViewPager banner = (ViewPager) discovery.getView().findViewById(R.id.title_pager);
        until("banners", () -> banner.getAdapter() != null && banner.getAdapter().getCount() == 2);
        until("lists again", () -> firstTitles(discovery).equals(kinds));

        // the screen rotated: the restored lists keep their party and kind, the banners show
        controller.recreate();
        // The contacts list of party 1 coming back with its three contacts, 李娜 among them, shows
        // that the other tab restored correctly too.
        final RecyclerView partyA = ContactJobsTest.list(controller.get(), 1);
        until("party 1", () -> partyA.getAdapter().getItemCount() == 3);
        assertTrue(Robo.visibleTexts(partyA).contains("李娜"));
        final Fragment restored = discoveryTab(controller.get());
        until("restored lists", () -> firstTitles(restored).equals(kinds));
        final ViewPager restoredBanner = (ViewPager) restored.getView().findViewById(R.id.title_pager);
        until("restored banners", () -> restoredBanner.getAdapter() != null && restoredBanner.getAdapter().getCount() == 2);
    }

    /**
     * Position 0 is the post header, so it is skipped; each reply's content is followed by a
     * space.
     */
    private static String replies(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            sb.append(((ReplyData) list.getAdapter().getItem(i)).content).append(' ');
        }
        return sb.toString();
    }

    /** A short screen: the first page of replies does not reach the end of the list. */
    @Test
    @Config(qualifiers = "h340dp")
    public void postDetailHeaderRepliesAndReplying() throws Exception {
        login("刘洋", "123456");
        // The post id goes in as a long extra, the same form the list click sends.
        final PostDetailActivity activity = Robolectric.buildActivity(PostDetailActivity.class,
                new Intent().putExtra("post_id", 4L)).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.reply_list);
        // three a page: the next page once the end of the list scrolls into view
        until("first page", () -> list.getAdapter().getCount() == 4);
        // A count of 4 is the header plus three replies; idling half a second without scrolling
        // must not bring a second page.
        Robo.idle(500);
        assertEquals(4, list.getAdapter().getCount());
        // Dragging up from 200 to 10 scrolls the end into view, which loads the fourth and last
        // reply.
        drag(list, 200, 10);
        until("second page", () -> list.getAdapter().getCount() == 5);
        assertEquals("可以帮忙对接品牌。 餐饮区的排烟条件如何？ 优衣库有兴趣，已私信。 请问一层还有临街铺位吗？ ", replies(list));

        // getView(0) builds a fresh header from the adapter, so its fields are read whether or not
        // it is on screen.
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("万象城朝阳店招商启动", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("万象城朝阳店招商启动", ((TextView) header.findViewById(R.id.title)).getText().toString());
        assertEquals("张伟", ((TextView) header.findViewById(R.id.author)).getText().toString());
        assertEquals("2024-05-06 11:00", ((TextView) header.findViewById(R.id.time)).getText().toString());
        // the HTML goes to the WebView as written, not read as URL-encoded data
        String html = shadowOf((WebView) header.findViewById(R.id.content)).getLastLoadDataWithBaseURL().data;
        // Passing html as the message shows the whole page text if the check fails.
        assertTrue(html, html.startsWith("<p>万象城朝阳店二期招商正式启动。</p>"));
        // Tapping the author's avatar opens the card of uid 1, the author 张伟.
        header.findViewById(R.id.avatar).performClick();
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactInfoActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(1, card.getLongExtra("uid", 0));

        // a reply appears first; an empty one is refused
        ((EditText) activity.findViewById(R.id.reply_text)).setText("我们对二层感兴趣");
        activity.findViewById(R.id.reply_button).performClick();
        until("reply shown", () -> replies(list).startsWith("我们对二层感兴趣 可以帮忙对接品牌。"));
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        // A successful reply clears the input, so the next click sends empty text and gets the
        // failure toast.
        assertEquals("", ((EditText) activity.findViewById(R.id.reply_text)).getText().toString());
        activity.findViewById(R.id.reply_button).performClick();
        until("refused", () -> "回复失败".equals(ShadowToast.getTextOfLatestToast()));

        // the go-top button shows once the header has scrolled off and brings it back
        final View goTop = activity.findViewById(R.id.go_top_button);
        assertEquals(View.GONE, goTop.getVisibility());
        // Dragging again scrolls the header off, and reaching the end also loads the rest: the
        // header, four replies and the new one make 6.
        drag(list, 200, 10);
        until("scrolled", () -> list.getFirstVisiblePosition() > 0 && goTop.getVisibility() == View.VISIBLE);
        until("all replies", () -> list.getAdapter().getCount() == 6);
        goTop.performClick();
        until("back at the top", () -> list.getFirstVisiblePosition() == 0 && goTop.getVisibility() == View.GONE);
    }
}
