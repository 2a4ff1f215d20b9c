/*
 * Builds the user search tips page. It has a flow of hot-word tags and a list of past searches,
 * each filled from its own request sent while the view is created, plus a label that clears the
 * history. Taps on a tag or a history row go to the OnTipsClickListener given to setListener,
 * along with an analytics event; with no listener set, taps do nothing. The JxlRequestUtil created
 * in initData is shared with onClick, so the clear request depends on initData having run first.
 */
package android.yjy.connectall.function.search.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.yjy.connectall.R;
import android.yjy.connectall.application.MApplication;
import android.yjy.connectall.base.JxlRequestUtil;
import android.yjy.connectall.function.search.adapter.SearchHistoryUserAdapter;
import android.yjy.connectall.function.search.model.HotwordModel;
import android.yjy.connectall.function.search.model.SearchHistoryModel;
import android.yjy.connectall.function.search.request.ClearSearchHistoryRequest;
import android.yjy.connectall.function.search.request.HotwordRequest;
import android.yjy.connectall.function.search.request.SearchHistoryRequest;
import android.yjy.connectall.view.FlowLayout;
import android.yjy.connectall.view.OnItemClickListener;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.sylanor.netmodule.callback.CallBackListener;

import java.util.List;

public class SearchUserTipsFragment extends Fragment implements View.OnClickListener {

    /**
     * Receives one TextView per hot word when the hot-word response arrives.
     */
    private FlowLayout mFlHotword;
    private RecyclerView mRvSearchHistory;
    private JxlRequestUtil mRequestUtil;
    private TextView mTvClearHistory;
    /**
     * Read at tap time, so it may be set after the view is built; null means taps are ignored.
     */
    private OnTipsClickListener mListener;
    /**
     * Starts as the empty adapter from initView and is replaced by a filled one when the history
     * response arrives.
     */
    private SearchHistoryUserAdapter mAdapter;

    public SearchUserTipsFragment() {
    }

    public void setListener(OnTipsClickListener listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_tips, null);
        initView(view);
        initData();
        return view;
    }

    /**
     * Attaches an empty adapter and a vertical layout to the history list, and routes taps on the
     * clear label to this fragment's onClick.
     */
    private void initView(View view) {
        mFlHotword = (FlowLayout) view.findViewById(R.id.fl_hotword);
        mAdapter = new SearchHistoryUserAdapter(getContext());
        mRvSearchHistory = (RecyclerView) view.findViewById(R.id.rv_search_history);
        mRvSearchHistory.setAdapter(mAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvSearchHistory.setHasFixedSize(true);
        mRvSearchHistory.setLayoutManager(layoutManager);

        mTvClearHistory = (TextView) view.findViewById(R.id.tv_clear_search_history);
        mTvClearHistory.setOnClickListener(this);
    }

    /**
     * Sends the hot-word request and then the history request on one JxlRequestUtil, which onClick
     * later reuses for the clear request.
     */
    private void initData() {
        mRequestUtil = new JxlRequestUtil(getContext());
        mRequestUtil.post(new CallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                // A fragment the user has already left has no resources to build tags with.
                if (!isAdded())
                    return;
                Gson gson = new Gson();
                HotwordModel hotwordModel = gson.fromJson(response, HotwordModel.class);
                // A response with no info or list adds no tags, so the flow stays empty.
                if (hotwordModel.getInfo() == null || hotwordModel.getInfo().getList() == null)
                    return;

                List<HotwordModel.Hotword> hotwords = hotwordModel.getInfo().getList();
                // Each hot word becomes a rounded-rectangle TextView with the Hotword as its tag.
                // Its margins come from normalPadding, and its padding from dimen_10 horizontally
                // and dimen_5 vertically.
                for (final HotwordModel.Hotword hotword : hotwords) {
                    TextView tvHotword = new TextView(getActivity());
                    tvHotword.setText(hotword.getKeyword());
                    tvHotword.setBackground(getResources().getDrawable(R.drawable.round_rect));
                    tvHotword.setTag(hotword);
                    FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.normalPadding);
                    layoutParams.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.normalPadding);
                    tvHotword.setLayoutParams(layoutParams);

                    int paddingLeftRight = getResources().getDimensionPixelSize(R.dimen.dimen_10);
                    int paddingTopBottom = getResources().getDimensionPixelSize(R.dimen.dimen_5);
                    tvHotword.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
                    // The captured final hotword, not the view's tag, supplies the keyword passed
                    // to the listener.
                    tvHotword.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null) {
                                mListener.onHotwordClick(hotword.getKeyword());
                                MobclickAgent.onEvent(getActivity(), "1006");
                            }
                        }
                    });
                    mFlHotword.addView(tvHotword);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, new HotwordRequest());


        mRequestUtil.post(new CallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                Gson gson = new Gson();
                SearchHistoryModel historyModel = gson.fromJson(response, SearchHistoryModel.class);
                // No info or list leaves the empty placeholder, as for the hot words.
                if (historyModel.getInfo() == null || historyModel.getInfo().getList() == null)
                    return;

                // Builds a new adapter holding the returned users and sets it on the list, instead
                // of filling the one from initView.
                mAdapter = new SearchHistoryUserAdapter(getContext());
                mAdapter.appendUser(historyModel.getInfo().getList());
                mAdapter.notifyDataSetChanged();
                mAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, int position) {
                        if (mListener != null) {
                            // The history text is the row view's tag converted with toString, so
                            // every row must carry a non-null tag.
                            mListener.onHistoryClick(itemView.getTag().toString());
                            MobclickAgent.onEvent(getActivity(), "1007");
                        }
                    }
                });
                mRvSearchHistory.setAdapter(mAdapter);
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, new SearchHistoryRequest());
    }

    /**
     * Handles taps on the clear-history label. It sends a clear request with the current uid and
     * randcode from MApplication, and on success detaches the adapter so the list shows nothing.
     */
    @Override
    public void onClick(View v) {
        mRequestUtil.post(new CallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                mRvSearchHistory.setAdapter(null);
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, new ClearSearchHistoryRequest(MApplication.getMineUid(), MApplication.getMineRandcode()));
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(SearchUserTipsFragment.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(SearchUserTipsFragment.class.getSimpleName());
    }

    /**
     * Lets the host react to a tapped history entry or hot word, each passed as its text.
     */
    public interface OnTipsClickListener {
        void onHistoryClick(String history);

        void onHotwordClick(String hotword);
    }
}
