/*
 * Shows user search results, which arrive as a JSON string under the "userList" argument.
 * onCreateView builds the vertical list, registers the adapter with the default EventBus, and then
 * parses the argument through refresh. refresh can be called again later with new JSON, and it
 * switches between the result list and a no-data panel. The adapter stays registered until
 * onDestroy unregisters it, and page time is reported to analytics on resume and pause.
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
import android.widget.RelativeLayout;
import android.yjy.connectall.R;
import android.yjy.connectall.bean.Contact;
import android.yjy.connectall.function.search.adapter.SearchUserResultAdapter;
import android.yjy.connectall.function.search.model.SearchedUserModel;
import android.yjy.connectall.view.decoration.SpaceItemDecoration;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchUserResultFragment extends Fragment {

    private RecyclerView mRvResult;
    private RelativeLayout mRlNoData;
    private List<Contact> mContacts;
    private LinearLayoutManager mLayoutManager;
    private SearchUserResultAdapter mAdapter;
    private View mRoot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_search_user_result, null);
        mRlNoData = (RelativeLayout) mRoot.findViewById(R.id.rl_nodata);

        mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        int normalPadding = getContext().getResources().getDimensionPixelSize(R.dimen.dimen_10);
        // Passes the same pixel size, from the dimen_10 resource, as all four values of the
        // decoration.
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration(
                normalPadding, normalPadding, normalPadding, normalPadding
        );

        mAdapter = new SearchUserResultAdapter(getContext());
        // The adapter, not the fragment, is the EventBus subscriber, so onDestroy must unregister
        // this same object.
        EventBus.getDefault().register(mAdapter);

        mRvResult = (RecyclerView) mRoot.findViewById(R.id.rv_search_result);
        mRvResult.setLayoutManager(mLayoutManager);
        mRvResult.setHasFixedSize(true);
        mRvResult.addItemDecoration(itemDecoration);
        mRvResult.setAdapter(mAdapter);
        // Reading the arguments here means the fragment must be created with a bundle holding
        // "userList". refresh runs only after the adapter, list and no-data views exist, because
        // it uses all three.
        String userListStr = getArguments().getString("userList");
        refresh(userListStr);
        return mRoot;
    }


    /**
     * Parses userListStr as a SearchedUserModel. A missing info object or list shows the no-data
     * panel and hides the list; otherwise the adapter gets the list and the list is shown. The
     * views from onCreateView must already exist.
     */
    public void refresh(String userListStr) {
        Gson gson = new Gson();
        SearchedUserModel searchedUserModel = gson.fromJson(userListStr, SearchedUserModel.class);
        if (searchedUserModel.getInfo() == null || searchedUserModel.getInfo().getList() == null) {
            mRlNoData.setVisibility(View.VISIBLE);
            mRvResult.setVisibility(View.GONE);
        } else {
            mAdapter.setContacts(searchedUserModel.getInfo().getList());
            mAdapter.notifyDataSetChanged();
            mRlNoData.setVisibility(View.GONE);
            mRvResult.setVisibility(View.VISIBLE);
            // Posting the scroll lets it run after the list has taken the new data, so a reused
            // list lands at position 0 with offset 0 instead of where earlier results were
            // scrolled.
            mRvResult.post(new Runnable() {
                @Override
                public void run() {
                    mLayoutManager.scrollToPositionWithOffset(0, 0);
                }
            });
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(SearchUserResultFragment.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(SearchUserResultFragment.class.getSimpleName());
    }

    @Override
    public void onDestroy() {
        // mAdapter stays null if onCreateView never ran, and then nothing was registered.
        if (mAdapter != null) {
            EventBus.getDefault().unregister(mAdapter);
        }
        super.onDestroy();
    }
}
