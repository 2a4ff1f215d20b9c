/*
 * Shows one paged list of posts for a single list type and keeps it filled from the server. Each
 * load asks for 20 posts starting at currentItemIndex. A success at offset 0 replaces the
 * adapter's items, and a success at any other offset appends them. Pull-to-refresh resets the
 * offset to 0, and scrolling to the last row loads the next page. The isRefreshing flag is shared
 * by both triggers and blocks them while a request is pending. Tapping a row opens that post's
 * detail screen.
 */
package android.yjy.connectall.function.discovery.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.yjy.connectall.R;
import android.yjy.connectall.base.JxlRequestUtil;
import android.yjy.connectall.function.discovery.PostDetailActivity;
import android.yjy.connectall.function.discovery.adapter.PostRecycleViewAdapter;
import android.yjy.connectall.function.discovery.model.PostListRequestResult;
import android.yjy.connectall.function.discovery.request.LoadPostListRequestParam;
import android.yjy.connectall.view.decoration.SpaceItemDecoration;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.sylanor.netmodule.callback.CallBackListener;

/**
 * 发现页列表
 */
public class ContentFragment extends Fragment {

    /**
     * Read from the arguments that newInstance sets, so an instance the system rebuilds through
     * the empty constructor keeps its type. The value is sent as the list type of every request.
     */
    int type;

    /**
     * onCreate reads the type from the arguments without a null check, so the fragment has to be
     * created through this method.
     */
    public static ContentFragment newInstance(int type) {
        ContentFragment fragment = new ContentFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    PostRecycleViewAdapter postRecycleViewAdapter;
    LinearLayoutManager layoutManager;

    /**
     * Set by loadData and cleared by both of its callbacks. The refresh and scroll listeners both
     * test it before starting a load.
     */
    boolean isRefreshing;
    JxlRequestUtil requestUtil;

    /**
     * The system uses this empty constructor when it rebuilds the fragment; the type comes back
     * through the arguments.
     */
    public ContentFragment() {
        currentItemIndex = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt("type");
        requestUtil = new JxlRequestUtil(this.getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent is passed to the inflater, so layout params declared on the layout's root are
        // not applied.
        View view = inflater.inflate(R.layout.fragment_discovery_content, null);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.post_list);
        int padding =  getResources().getDimensionPixelSize(R.dimen.dimen_5);
        // Every item gets the same 5-unit dimension as spacing on all four sides.
        recyclerView.addItemDecoration(new SpaceItemDecoration(padding, padding, padding, padding));

        layoutManager = new LinearLayoutManager(getContext());
        postRecycleViewAdapter = new PostRecycleViewAdapter(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(postRecycleViewAdapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during a pending load starts nothing, and the pending request's callback
                // stops the spinner when it finishes.
                if(!isRefreshing) {
                    currentItemIndex = 0;
                    loadData();
                }
            }
        });
        postRecycleViewAdapter.setOnItemClickListener(new PostRecycleViewAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                // The position indexes the adapter's own data, so it matches the row that was
                // drawn.
                long postId =  postRecycleViewAdapter.getData().get(position).id;
                PostDetailActivity.show(getContext(), postId);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The condition holds once the last item is visible. With 20 items, 20 - 2 = 18,
                // so a load starts when the last visible index reaches 19. With an empty list the
                // call returns -1, and -1 > -2 also starts a load.
                int lastItemIndex = layoutManager.findLastVisibleItemPosition();
                if(lastItemIndex > postRecycleViewAdapter.getItemCount() - 2 && !isRefreshing) {
                    loadData();
                }

            }
        });
        // The new adapter is empty, so a rebuilt view loads the first page again.
        currentItemIndex = 0;
        loadData();
        return view;
    }
    /**
     * Holds the number of posts loaded so far and is used as the offset of the next request. 0
     * means the next success replaces the list.
     */
    int currentItemIndex;

    private void loadData() {
        // block further loads until this request has finished
        isRefreshing = true;
        requestUtil.post(new CallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                Log.d("ContentFragment", response);
                Gson gson = new Gson();
                PostListRequestResult result = gson.fromJson(response, PostListRequestResult.class);
                // Only status 1 with a list changes the list or the offset. An empty body or any
                // other reply leaves both as they were.
                if(result != null && result.status == 1 && result.info != null && result.info.list != null) {
                    if(currentItemIndex == 0) {
                        postRecycleViewAdapter.initItem(result.info.list);
                    } else {
                        postRecycleViewAdapter.appendItem(result.info.list);
                    }
                    // After a first page of 20 the offset becomes 20, so the next scroll load asks
                    // for posts from 20 onward.
                    currentItemIndex += result.info.list.size();
                }
                // Both callbacks clear the flag and the spinner, so a failed request does not
                // block later loads.
                isRefreshing = false;
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                isRefreshing = false;
                swipeRefreshLayout.setRefreshing(false);
            }
        }, new LoadPostListRequestParam(type, currentItemIndex, 20));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, and both use the class's simple name as the analytics
        // page name.
        MobclickAgent.onPageStart(ContentFragment.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ContentFragment.class.getSimpleName());
    }
}
