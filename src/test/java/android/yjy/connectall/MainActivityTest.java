package android.yjy.connectall;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.yjy.connectall.function.contact.ContactFragment;
import android.yjy.connectall.function.discovery.fragment.DiscoveryFragment;
import android.yjy.connectall.function.favour.FavourFragment;
import android.yjy.connectall.function.message.MessageFragment;
import android.yjy.connectall.function.mine.MineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The main screen: the five pages and the tab bar. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final int[] TABS = {R.id.maintab_contact, R.id.maintab_favour, R.id.maintab_msg,
            R.id.maintab_discovery, R.id.maintab_mine};

    @Test
    public void fivePagesAndTheTabBarFollowsSwipesAndClicks() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.main_vp);
        MainPagerAdapter adapter = (MainPagerAdapter) pager.getAdapter();
        assertEquals(5, adapter.getCount());
        Class<?>[] pages = {ContactFragment.class, FavourFragment.class, MessageFragment.class,
                DiscoveryFragment.class, MineFragment.class};
        for (int i = 0; i < pages.length; i++) {
            assertTrue(pages[i].isInstance(adapter.getItem(i)));
        }
        assertTrue(tab(activity, 0).isChecked());

        pager.setCurrentItem(3);
        assertTrue(tab(activity, 3).isChecked());
        assertEquals(false, tab(activity, 0).isChecked());

        tab(activity, 1).performClick();
        Robo.idle(300);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tab(activity, 1).isChecked());
    }

    private static RadioButton tab(MainActivity activity, int index) {
        return (RadioButton) activity.findViewById(TABS[index]);
    }
}
