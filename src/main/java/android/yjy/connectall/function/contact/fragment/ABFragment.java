/*
 * Shows one party's contact cards in a two-column staggered grid and loads them from the server 20
 * at a time. requestData posts a ContactRequestParam starting at currentItemIndex; its reply
 * replaces the adapter's items when that offset is 0 and appends them otherwise, then advances the
 * offset by the number received. Pull-to-refresh resets the offset to 0, and scrolling down near
 * the end asks for the next page. isrefreshing is true while a request is outstanding, so the
 * refresh and scroll paths do not start a second one.
 */
package android.yjy.connectall.function.contact.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.yjy.connectall.R;
import android.yjy.connectall.base.JxlRequestUtil;
import android.yjy.connectall.bean.Contact;
import android.yjy.connectall.function.contact.ContactInfoActivity;
import android.yjy.connectall.function.contact.adapter.SimpleRecyclerCardAdapter;
import android.yjy.connectall.function.contact.model.ContactRequestResult;
import android.yjy.connectall.function.contact.request.ContactRequestParam;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.sylanor.netmodule.callback.CallBackListener;

import org.greenrobot.eventbus.EventBus;

public final class ABFragment extends Fragment {
    private int party;
    private StaggeredGridLayoutManager layoutManager;
    private RecyclerView mRecyclerView;
    private SimpleRecyclerCardAdapter mSimpleRecyclerAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    private JxlRequestUtil requestUtil;
    /**
     * True from the start of requestData until its success or error callback runs.
     */
    private boolean isrefreshing;
    /**
     * Offset of the next page to ask for, equal to the number of items loaded since the last reset
     * to 0.
     */
    private int currentItemIndex = 0;

    /**
     * Creates the fragment for one party; onCreate reads it back under the same "party" key, so
     * the two keys must match.
     */
    public static ABFragment newInstance(int party) {
        ABFragment fragment = new ABFragment();
        Bundle args = new Bundle();
        args.putInt("party", party);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in the arguments, so a fragment the system rebuilds asks for the same party.
        party = getArguments().getInt("party");
        requestUtil = new JxlRequestUtil(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_a, null);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.app_recyclerview);
        // A rebuilt view gets a new adapter, so the one of the earlier view stops receiving events.
        if (mSimpleRecyclerAdapter != null) {
            EventBus.getDefault().unregister(mSimpleRecyclerAdapter);
        }
        mSimpleRecyclerAdapter = new SimpleRecyclerCardAdapter(getActivity());
        mRecyclerView.setAdapter(mSimpleRecyclerAdapter);
        // The adapter receives CollectionStatusChangedEvent. The last one is unregistered in onDestroy.
        EventBus.getDefault().register(mSimpleRecyclerAdapter);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // A tap opens ContactInfoActivity for the contact at that position; a long press only
        // shows a toast and returns false, so the event is not reported as consumed.
        mSimpleRecyclerAdapter.setOnItemActionListener(new SimpleRecyclerCardAdapter.OnItemActionListener() {
            @Override
            public boolean onItemLongClickListener(View v, int pos) {
                Toast.makeText(getContext(), "-长按-" + pos, Toast.LENGTH_SHORT).show();
                return false;
            }

            @Override
            public void onItemClickListener(View v, int pos) {
                ContactInfoActivity.show(getContext(), mSimpleRecyclerAdapter.getDataSource().get(pos).id);
            }
        });
        // A pull while a request is outstanding is only logged; otherwise the offset is reset to 0
        // so the reply replaces the list instead of being appended.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isrefreshing) {
                    Log.d("contact", "ignore manually update!");
                } else {
                    currentItemIndex = 0;
                    requestData();
                }
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // With two spans the layout manager returns one last-visible position per column,
                // and the larger one is the furthest item on screen.
                int[] visibleItems = layoutManager.findLastVisibleItemPositions(null);
                int lastitem = Math.max(visibleItems[0], visibleItems[1]);
                Log.d("contact", "visibleItems =" + visibleItems);
                Log.d("contact", "lastitem =" + lastitem);
                Log.d("contact", "adapter.getItemCount() =" + mSimpleRecyclerAdapter.getItemCount());
                // Loads more only when scrolling down, when the last visible position is past the
                // item count minus 5, and when no request is outstanding. With 20 items, that
                // means position 16 or beyond.
                if (dy > 0 && lastitem > mSimpleRecyclerAdapter.getItemCount() - 5 && !isrefreshing) {
                    Log.d("contact", "will loadNewFeeds");
                    requestData();
                }
            }
        });
        // The new adapter is empty, so a rebuilt view loads the first page again.
        currentItemIndex = 0;
        requestData();
        return view;
    }

    /**
     * The flag and the spinner are set before posting, and the page start is read from
     * currentItemIndex when the parameter object is built, so the request carries the offset as it
     * was at that moment.
     */
    private void requestData() {
        isrefreshing = true;
        swipeRefreshLayout.setRefreshing(true);
        requestUtil.post(new CallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                Log.v("contact", "success:" + response);
                Gson gson = new Gson();
                // Parses the whole reply into ContactRequestResult with Gson and uses info.list as
                // the page.
                ContactRequestResult result = gson.fromJson(response, ContactRequestResult.class);
                result.print();
                // An offset of 0 means a first load or a refresh, so the existing cards are
                // dropped; any other offset adds the page after them.
                if (currentItemIndex == 0) {
                    mSimpleRecyclerAdapter.initItem(result.info.list);
                } else {
                    mSimpleRecyclerAdapter.appendItem(result.info.list);
                }
                // An offset of 20 and a page of 20 contacts gives 40, the start of the next
                // request.
                currentItemIndex += result.info.list.size();
                isrefreshing = false;
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("contact", "error:" + error.toString());
                isrefreshing = false;
                swipeRefreshLayout.setRefreshing(false);
            }
        }, new ContactRequestParam(party, currentItemIndex, 20));
    }

    /**
     * Saves nothing extra: party comes back from the arguments and the list reloads in
     * onCreateView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing starts here and ends in onPause, so each visible period of the
        // fragment is recorded once.
        MobclickAgent.onPageStart(ABFragment.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ABFragment.class.getSimpleName());
    }

    @Override
    public void onDestroy() {
        // the adapter is the registered subscriber, not the fragment
        if (mSimpleRecyclerAdapter != null) {
            EventBus.getDefault().unregister(mSimpleRecyclerAdapter);
        }
        super.onDestroy();
    }
}
