/*
 * Shows a paged two-column staggered grid of a user's relations, requesting 20 items per page and
 * fetching the next page as the user scrolls near the end. currentItemIndex is the offset of the
 * next page, and isRefreshing blocks a second request while one is in flight. A response replaces
 * the list when the offset is 0 and appends otherwise. Tapping an item opens ContactInfoActivity
 * for that item's id. The adapter itself is registered on the event bus for the activity's
 * lifetime, and the analytics agent is told of resume and pause.
 */
package android.yjy.connectall.function.contact;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.yjy.connectall.R;
import android.yjy.connectall.base.JxlRequestUtil;
import android.yjy.connectall.function.contact.adapter.SimpleRecyclerCardAdapter;
import android.yjy.connectall.function.contact.model.ContactRequestResult;
import android.yjy.connectall.function.contact.request.ContactMapRequestParam;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.sylanor.netmodule.callback.CallBackListener;

import org.greenrobot.eventbus.EventBus;

public class ContactMapActivity extends FragmentActivity {

    JxlRequestUtil requestUtil;
    RecyclerView contactView;
    Context mContext;
    ImageView leftImage;
    ImageView rightImage;
    TextView titleText;

    StaggeredGridLayoutManager layoutManager;
    SimpleRecyclerCardAdapter mSimpleRecyclerCardAdapter;

    /**
     * True from the moment a request is posted until its success or error callback runs.
     */
    boolean isRefreshing;
    /**
     * Offset sent with the next request, equal to the number of items received so far: 0, then 20,
     * then 40 when full pages of 20 come back.
     */
    int currentItemIndex = 0;
    /**
     * -1 when the intent carries no uid; sent as-is in each request.
     */
    long uid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        uid = getIntent().getLongExtra("uid", -1);
        setContentView(R.layout.activity_contact_map);
        requestUtil = new JxlRequestUtil(this);
        initView();
    }

    private void initView() {
        leftImage = (ImageView) findViewById(R.id.leftbtn);
        rightImage = (ImageView) findViewById(R.id.rightbtn);
        titleText = (TextView) findViewById(R.id.title);

        contactView = (RecyclerView) findViewById(R.id.contact_recycler_view);
        mSimpleRecyclerCardAdapter = new SimpleRecyclerCardAdapter(this);
        // Two spans, which the scroll listener relies on when it reads exactly two last-visible
        // positions.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        contactView.setAdapter(mSimpleRecyclerCardAdapter);
        contactView.setLayoutManager(layoutManager);


        leftImage.setImageResource(R.drawable.back);
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightImage.setVisibility(View.GONE);
        titleText.setText(R.string.mine_relation);

        // Registers the adapter, not the activity, so bus events go straight to it; onDestroy
        // unregisters the same object.
        EventBus.getDefault().register(mSimpleRecyclerCardAdapter);

        mSimpleRecyclerCardAdapter.setOnItemActionListener(new SimpleRecyclerCardAdapter.OnItemActionListener() {
            @Override
            public boolean onItemLongClickListener(View v, int pos) {
                return false;
            }

            @Override
            public void onItemClickListener(View v, int pos) {
                // pos indexes the adapter's current data source, the list built by initItem and
                // appendItem.
                ContactInfoActivity.show(mContext, mSimpleRecyclerCardAdapter.getDataSource().get(pos).id);
            }
        });
        contactView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Passing null lets the manager allocate an array with one entry per span, here
                // two.
                int[] visibleItems = layoutManager.findLastVisibleItemPositions(null);
                // The larger of the two column ends is the furthest item shown.
                int lastitem = Math.max(visibleItems[0], visibleItems[1]);
                Log.d("contact", "visibleItems =" + visibleItems);
                Log.d("contact", "lastitem =" + lastitem);
                Log.d("contact", "adapter.getItemCount() =" + mSimpleRecyclerCardAdapter.getItemCount());
                // load the next page when scrolling down near the end of the list
                if (dy > 0 && (lastitem > mSimpleRecyclerCardAdapter.getItemCount() - 5) && !isRefreshing) {
                    // Example: with 20 items loaded the threshold is 15, so showing item 16 while
                    // scrolling down fires the next request.
                    Log.d("contact", "will loadNewFeeds");
                    requestData();
                }
            }
        });

        requestData();
    }

    private void requestData() {
        // Set before posting, so a scroll during the request cannot start another one.
        isRefreshing = true;
        requestUtil.post(new CallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                // Cleared before parsing, so the next page can be requested once this callback has
                // run.
                isRefreshing = false;
                Log.v("contact", "success:" + response);
                Gson gson = new Gson();
                ContactRequestResult result = gson.fromJson(response, ContactRequestResult.class);
                result.print();
                // Offset 0 means this is the first page, so the adapter's list is replaced rather
                // than extended.
                if (currentItemIndex == 0) {
                    mSimpleRecyclerCardAdapter.initItem(result.info.list);
                } else {
                    mSimpleRecyclerCardAdapter.appendItem(result.info.list);
                }
                // Advances by the count actually returned; an empty page leaves the offset
                // unchanged.
                currentItemIndex += result.info.list.size();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("contact", "error:" + error.toString());
                // Clearing the flag lets the next scroll retry the same offset, since
                // currentItemIndex is unchanged on error.
                isRefreshing = false;
            }
        }, new ContactMapRequestParam(uid, currentItemIndex, 20));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so the analytics agent can track this activity's sessions.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(mSimpleRecyclerCardAdapter);
    }
}
