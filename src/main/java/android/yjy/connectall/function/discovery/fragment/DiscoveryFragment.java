/*
 * Builds the discovery screen: a banner of title pages above three post lists. The lists are
 * ContentFragments of types 3, 1 and 2, held in a ViewPager. A three-button RadioGroup and the
 * pager keep each other in step: checking a button moves the pager, and selecting a page checks
 * the matching button and widens it. The banner pages come from a title request that depends on
 * the user's party value. On failure or an empty reply, a static image replaces the banner pager.
 * mHandler rotates the banner pages while the banner has more than one page.
 */
package android.yjy.connectall.function.discovery.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.yjy.connectall.R;
import android.yjy.connectall.application.JLogger;
import android.yjy.connectall.application.MApplication;
import android.yjy.connectall.base.JxlRequestUtil;
import android.yjy.connectall.function.discovery.model.TitleRequestResult;
import android.yjy.connectall.function.discovery.request.DiscoverTitleRequestParam;
import android.yjy.connectall.view.CirclePageIndicator;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.sylanor.netmodule.callback.CallBackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现页Fragment
 */

public class DiscoveryFragment extends Fragment {

    ViewPager mViewPager;
    DiscoveryFragmentPagerAdapter pagerAdapter;

    /**
     * The banner pager only gets an adapter after a successful title request, so before that it
     * has none.
     */
    ViewPager mTitlePager;
    DiscoveryFragmentPagerAdapter titleAdapter;
    CirclePageIndicator titleIndicator;

    RadioGroup rg;

    /**
     * The three list pages, recreated on each onCreateView.
     */
    Fragment newsFragment, projectFragment, brandFragment;
    ImageView title_img;

    public static DiscoveryFragment newInstance(){
        DiscoveryFragment fragment = new DiscoveryFragment();
        return fragment;
    }

    FragmentManager mFragmentManager;
    FragmentTransaction mFragmentTransaction;
    JxlRequestUtil requestUtil;
    /**
     * The adapters hold these list objects themselves, so clearing or adding to a list changes
     * what its adapter reports.
     */
    List<Fragment> mainFragmentList, titleFragmentList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainFragmentList = new ArrayList<>();
        titleFragmentList = new ArrayList<>();
        requestUtil = new JxlRequestUtil(this.getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending rotation messages are removed so the handler does not keep moving the banner
        // after the fragment is destroyed.
        if (mHandler != null) {
            mHandler.removeMessages(0);
        }
    }

    View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_discovery, null);
        initTitleHeight(contentView);
        // The child manager keeps the pages with this fragment; a rebuilt view gets them back by tag.
        mFragmentManager = this.getChildFragmentManager();
        // A rebuilt view fills the lists again from empty.
        mainFragmentList.clear();
        titleFragmentList.clear();
        // In tab order news, project and brand, the pages request list types 3, 1 and 2.
        newsFragment = ContentFragment.newInstance(3);
        projectFragment = ContentFragment.newInstance(1);
        brandFragment = ContentFragment.newInstance(2);
        title_img = (ImageView) contentView.findViewById(R.id.title_img);

        mainFragmentList.add(newsFragment);
        mainFragmentList.add(projectFragment);
        mainFragmentList.add(brandFragment);

        mViewPager = (ViewPager) contentView.findViewById(R.id.content_pager);
        pagerAdapter = new DiscoveryFragmentPagerAdapter(mFragmentManager, mainFragmentList);
        mViewPager.setAdapter(pagerAdapter);
        // With only three pages, a limit of 3 keeps each page alive once it has been created, so
        // swiping does not rebuild a list and lose what it has loaded.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setCurrentItem(0);

        mTitlePager = (ViewPager) contentView.findViewById(R.id.title_pager);
        titleIndicator = (CirclePageIndicator) contentView.findViewById(R.id.title_indicator);

        rg = (RadioGroup) contentView.findViewById(R.id.tab_group);
        // The button is checked before the listener is attached, so this initial check does not
        // call setCurrentItem.
        rg.check(R.id.radio_news);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // When the page changes, the page listener checks the same id back. RadioGroup
                // ignores a check of the id it already has, so the two listeners do not loop.
                switch (checkedId) {
                    case R.id.radio_news:
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.radio_project:
                        mViewPager.setCurrentItem(1);
                        break;
                    case R.id.radio_brand:
                        mViewPager.setCurrentItem(2);
                        break;
                }
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The page index is also the index into radioIds, and resetTabWidth reads
                // currentTabIndex.
                currentTabIndex = position;
                rg.check(radioIds[position]);
                resetTabWidth();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // If there is no card info or no user info, party stays 0 and the request is still sent.
        int party = 0;
        if(MApplication.getmCardInfo() != null && MApplication.getmCardInfo().user_info != null) {
            party = MApplication.getmCardInfo().user_info.party;
        }
        requestUtil.post(new CallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                JLogger.logV("title", "success" + response);
                Gson gson = new Gson();
                TitleRequestResult result = gson.fromJson(response, TitleRequestResult.class);
                if(result == null || result.status != 1 || result.info == null || result.info.list == null || result.info.list.size() <= 0) {
                    showDefaultTitle();
                } else {
                    // One banner page is made per title entry, in the order the server sent them.
                    for (TitleRequestResult.TitleInfo titleInfo: result.info.list) {
                        titleFragmentList.add(TitleFragment.newInstance(titleInfo));
                    }
                    // The banner adapter shares the child manager with the content pager.
                    // FragmentPagerAdapter tags each fragment by its pager's view id and position,
                    // so the two pagers' fragments stay apart.
                    titleAdapter = new DiscoveryFragmentPagerAdapter(mFragmentManager, titleFragmentList);
                    mTitlePager.setAdapter(titleAdapter);
                    titleIndicator.setViewPager(mTitlePager);
                    // The first rotation comes after 2 s. The handler then reschedules itself
                    // every 3 s; a chain of an earlier view is dropped first.
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessageDelayed(0, 2000);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showDefaultTitle();
            }
        }, new DiscoverTitleRequestParam(party));
        return contentView;
    }

    /**
     * 设置title高度
     */
    private void initTitleHeight(View contentView) {
        RelativeLayout title_rl = (RelativeLayout) contentView.findViewById(R.id.title_rl);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        ViewGroup.LayoutParams layoutParams = title_rl.getLayoutParams();
        // The banner height is 40% of the screen width; on a 1080-pixel-wide screen it is 432
        // pixels. The params object is changed in place before the view is attached, so the first
        // layout uses the new height.
        layoutParams.height = (int)(width * 0.4);
    }

    /**
     * Shows the static image and removes the banner pager from layout.
     */
    private void showDefaultTitle() {
        title_img.setVisibility(View.VISIBLE);
        mTitlePager.setVisibility(View.GONE);
    }

    /**
     * Entry i is the button for content page i.
     */
    int[] radioIds = new int[]{R.id.radio_news, R.id.radio_project, R.id.radio_brand};
    int currentTabIndex;

    public void resetTabWidth() {
        // Every button is reset to weight 1 and then the selected one is set to 2. With three
        // buttons, the selected one gets twice the share of each other button.
        for (int i = 0; i < radioIds.length; i++) {
            RadioButton button = (RadioButton)contentView.findViewById(radioIds[i]);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)button.getLayoutParams();
            params.weight = 1.0f;
            button.setLayoutParams(params);
        }
        RadioButton button = (RadioButton)contentView.findViewById(radioIds[currentTabIndex]);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)button.getLayoutParams();
        params.weight = 2.0f;
        button.setLayoutParams(params);
        rg.postInvalidate();
    }


    // rotates the title banner pages every few seconds
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (mTitlePager != null && mTitlePager.getAdapter() != null && mTitlePager.getAdapter().getCount() > 1)
            {
                // The last page wraps back to the first; with 3 pages the order is 0, 1, 2, 0.
                if (mTitlePager.getCurrentItem() == mTitlePager.getAdapter().getCount() - 1)
                {
                    mTitlePager.setCurrentItem(0);
                }
                else
                {
                    mTitlePager.setCurrentItem(mTitlePager.getCurrentItem() + 1);
                }
                mHandler.sendEmptyMessageDelayed(0, 3000);
            }
        };
    };

    /**
     * Pages are kept in the fragment manager. getItem is only asked for a position the manager
     * does not already hold.
     */
    class DiscoveryFragmentPagerAdapter extends FragmentPagerAdapter {

        List<Fragment> fragments;

        public DiscoveryFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // A null list or an out-of-range position yields null instead of throwing.
            return fragments != null && position < fragments.size() ? fragments.get(position) : null;
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(DiscoveryFragment.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd( DiscoveryFragment.class.getSimpleName() );
    }
}
