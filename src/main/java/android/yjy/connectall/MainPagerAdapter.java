/*
 * Maps each main-screen pager position to a newly built fragment; FragmentPagerAdapter calls
 * getItem only when it holds no fragment for that position yet, and getCount bounds the positions
 * it asks for.
 */
package android.yjy.connectall;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.yjy.connectall.application.MApplication;
import android.yjy.connectall.function.contact.ContactFragment;
import android.yjy.connectall.function.discovery.fragment.DiscoveryFragment;
import android.yjy.connectall.function.favour.FavourFragment;
import android.yjy.connectall.function.message.MessageFragment;
import android.yjy.connectall.function.mine.MineFragment;

/**
 * The five pages of the main screen, in the order of the tabs in FragmentIndicator:
 * contacts, favourites, messages, discovery, mine.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Must equal the number of pages getItem tells apart; a larger value would send each extra
     * position to the default branch and show another mine page.
     */
    private static final int PAGE_COUNT = 5;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return ContactFragment.newInstance();
            case 1:
                return FavourFragment.newInstance();
            case 2:
                return new MessageFragment();
            case 3:
                return DiscoveryFragment.newInstance();
            default:
                // Position 4 and any other unmatched value land here; the mine page gets the
                // stored login uid, which is -1 when nobody is logged in.
                return MineFragment.newInstance(MApplication.getMineUid(), true);
        }
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
