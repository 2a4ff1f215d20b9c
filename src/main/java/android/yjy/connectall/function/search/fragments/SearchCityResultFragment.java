/*
 * Reports how long this empty city result page is on screen to analytics: onResume starts a page
 * timer under the class's simple name and onPause ends it.
 */
package android.yjy.connectall.function.search.fragments;

import android.app.Fragment;

import com.umeng.analytics.MobclickAgent;

public class SearchCityResultFragment extends Fragment {

    public SearchCityResultFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(SearchCityResultFragment.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(SearchCityResultFragment.class.getSimpleName());
    }
}
