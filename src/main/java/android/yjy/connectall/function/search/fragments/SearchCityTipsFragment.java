/*
 * Inflates the city tips layout and keeps references to its recent and location labels and its
 * hot-city and city lists, but fills none of them yet. Like the other search pages, it brackets
 * its time on screen with analytics page start and end calls keyed by its simple class name.
 */
package android.yjy.connectall.function.search.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.yjy.connectall.R;

import com.umeng.analytics.MobclickAgent;

public class SearchCityTipsFragment extends Fragment {

    private TextView mTvRecently;
    private TextView mTvLocation;
    private RecyclerView mRvHotCity;
    private RecyclerView mRvCitys;


    public SearchCityTipsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout params from the XML root are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.fragment_search_city_tips, null);
        mTvRecently = (TextView) view.findViewById(R.id.tv_recently);
        mTvLocation = (TextView) view.findViewById(R.id.tv_location);
        mRvHotCity = (RecyclerView) view.findViewById(R.id.rv_hot_city);
        mRvCitys = (RecyclerView) view.findViewById(R.id.rv_city);
        // TODO: 热门城市和城市列表
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(SearchCityTipsFragment.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must use the same name passed to onPageStart so the analytics start and end calls pair
        // up.
        MobclickAgent.onPageEnd(SearchCityTipsFragment.class.getSimpleName());
    }
}
