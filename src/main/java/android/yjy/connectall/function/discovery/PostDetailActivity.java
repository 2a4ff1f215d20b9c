/*
 * Shows one post with its replies loaded page by page, and lets the user send a reply. onCreate
 * reads the post id from the launching intent, builds the views and requests the post detail. The
 * first reply page is requested only after that detail arrives, and scrolling to the end of the
 * list fetches later pages through loadMore. The fields currentStart, loading and hasMore are
 * shared by the reply loaders and the scroll listener: they keep a single page request in flight
 * and stop paging once a short page arrives. After a successful reply the list is cleared and
 * reloaded from the first page.
 */
package android.yjy.connectall.function.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.yjy.connectall.R;
import android.yjy.connectall.base.JxlRequestUtil;
import android.yjy.connectall.bean.PostDetailInfo;
import android.yjy.connectall.bean.ReplyData;
import android.yjy.connectall.function.contact.ContactInfoActivity;
import android.yjy.connectall.function.discovery.adapter.ReplyListAdapter;
import android.yjy.connectall.function.discovery.model.PostDetailRequestResult;
import android.yjy.connectall.function.discovery.model.PostReplyRequestResult;
import android.yjy.connectall.function.discovery.model.ReplyListRequestResult;
import android.yjy.connectall.function.discovery.request.PostDetailRequestParam;
import android.yjy.connectall.function.discovery.request.PostReplyRequestParam;
import android.yjy.connectall.function.discovery.request.ReplyListRequestParam;
import android.yjy.connectall.util.IconLoader;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.sylanor.netmodule.callback.CallBackListener;

import java.util.ArrayList;
import java.util.List;

public class PostDetailActivity extends Activity {

    /**
     * Number of replies asked for per request; a page shorter than this marks the end. Example:
     * pages of 3 and then 2 replies leave currentStart at 5 and hasMore false.
     */
    static final int PAGE_SIZE = 3;

    JxlRequestUtil requestUtil;
    /**
     * Post id from the "post_id" extra, or 0 if it is absent; it is sent with every detail,
     * reply-list and reply request.
     */
    long id;
    /**
     * Offset of the next reply page, equal to the number of replies appended since the last reset;
     * a value of 0 also tells loadMore that the first page has not arrived yet.
     */
    int currentStart;

    ListView replyListView;
    View listHeaderView;

    /**
     * Backing list shared with the adapter, so adding to it and then calling notifyDataSetChanged
     * refreshes the list view.
     */
    List<ReplyData> replyDataList;
    ReplyListAdapter replyListAdapter;

    EditText replyText;
    Button replyButton;

    ImageView goTopButton;

    /**
     * Set while a reply-list request is pending so that scroll events don't start overlapping
     * requests; every success and error callback clears it.
     */
    boolean loading = false;
    /**
     * Cleared when a page returns fewer than PAGE_SIZE replies; only loadReplyList sets it back to
     * true.
     */
    boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_post_detail);
        requestUtil = new JxlRequestUtil(this);

        id = getIntent().getLongExtra("post_id", 0);
        replyDataList = new ArrayList<ReplyData>();

        // initView must run before loadPostDetail, because the request callbacks write into
        // listHeaderView and into the adapter that initView creates.
        initView();
        loadPostDetail();
    }
    private void initView() {
        initHeaderView();
        replyListView = (ListView) findViewById(R.id.reply_list);
        // The post body lives in a header row inflated against the list but not attached to it, so
        // it scrolls with the replies once it is added through addHeaderView.
        listHeaderView = LayoutInflater.from(this).inflate(R.layout.layout_post_detail_header, replyListView, false);
        replyListView.addHeaderView(listHeaderView);
        replyListAdapter = new ReplyListAdapter(this, replyDataList);
        replyListView.setAdapter(replyListAdapter);
        // This one scroll listener drives both the go-to-top button and the paging.
        replyListView.setOnScrollListener(listScrollListener);

        replyText = (EditText) findViewById(R.id.reply_text);
        replyButton = (Button) findViewById(R.id.reply_button);
        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postReply(replyText.getText().toString());
            }
        });

        goTopButton = (ImageView)findViewById(R.id.go_top_button);
        goTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyListView.smoothScrollToPosition(0);
            }
        });
    }

    /**
     * Sets up the activity's title bar: the back icon finishes the activity, the title shows the
     * discovery tab string, and the right button has a click handler with an empty body.
     */
    private void initHeaderView() {
        ImageView back = (ImageView)findViewById(R.id.leftbtn);
        TextView title = (TextView)findViewById(R.id.title);
        ImageView rightButton = (ImageView)findViewById(R.id.rightbtn);
        //设置返回按钮图标
        back.setImageResource(R.drawable.back);
        //返回
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //设置标题
        title.setText(R.string.tab_discovery);
        //fixme 更多操作
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
    /**
     * Fills the list header from the post detail, and the avatar opens the author's contact page
     * with data.created_by. Header views are found through listHeaderView, while mainTitle is
     * looked up from the activity instead; both are given the post title.
     */
    private void bindPostData(final PostDetailInfo data){
        TextView title = (TextView) listHeaderView.findViewById(R.id.title);

        ImageView avatar = (ImageView) listHeaderView.findViewById(R.id.avatar);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactInfoActivity.show(PostDetailActivity.this, data.created_by);
            }
        });

        TextView author = (TextView) listHeaderView.findViewById(R.id.author);
        TextView time = (TextView) listHeaderView.findViewById(R.id.time);
        WebView content = (WebView) listHeaderView.findViewById(R.id.content);
        TextView mainTitle = (TextView)findViewById(R.id.title);

        // The charset is given both here and to loadDataWithBaseURL so non-ASCII HTML content
        // renders correctly; the HTML is taken as written, so '%' and '#' stay as they are.
        content.getSettings().setDefaultTextEncodingName("UTF-8");
        content.loadDataWithBaseURL(null, data.content.content, "text/html; charset=UTF-8", "UTF-8", null);

        mainTitle.setText(data.title);
        title.setText(data.title);
        author.setText(data.author);
        time.setText(data.updated_time);

        // Loads the avatar from data.userhead, passing the launcher icon for both of the remaining
        // image arguments.
        IconLoader.loadImage(this, avatar, data.userhead,
                R.mipmap.ic_launcher, R.mipmap.ic_launcher);
    }
    /**
     * Requests the post detail; on success it binds the detail to the header and only then starts
     * the first reply page, so replies never load without the post. On error nothing is shown and
     * no replies are requested.
     */
    private void loadPostDetail(){
        requestUtil.post(new CallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                Log.d("PostDetailActivity", response);
                Gson gson = new Gson();
                PostDetailRequestResult result = gson.fromJson(response, PostDetailRequestResult.class);
                Log.d("PostDetailActivity", result.toString());
                bindPostData(result.info);

                loadReplyList();
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, new PostDetailRequestParam(id));
    }
    /**
     * Resets paging and requests the first page at offset 0. Results are appended, so any caller
     * that reloads must empty replyDataList first.
     */
    private void loadReplyList() {

        // Setting loading before the request blocks loadMore from the scroll listener until this
        // page lands.
        loading = true;
        currentStart = 0;
        hasMore = true;

        requestUtil.post(new CallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                Log.d("PostDetailActivity", "reply:"+response);
                Gson gson = new Gson();
                ReplyListRequestResult result = gson.fromJson(response, ReplyListRequestResult.class);
                replyDataList.addAll(result.info.list);
                replyListAdapter.notifyDataSetChanged();

                // A short page means there are no more replies; for example, 2 replies with a
                // PAGE_SIZE of 3 stops paging.
                if(result.info.list.size() < PAGE_SIZE){
                    hasMore = false;
                }
                // The offset advances by the number of replies actually returned, not by
                // PAGE_SIZE.
                currentStart += result.info.list.size();
                loading = false;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // After a failed first page currentStart stays 0, so loadMore will not retry; only
                // a new loadReplyList call can.
                loading = false;
            }
        }, new ReplyListRequestParam(id, 0, PAGE_SIZE));

    }
    /**
     * Fetches the next page at currentStart. It returns early when nothing is left, when a request
     * is pending, or when the first page has not been received yet.
     */
    private void loadMore() {
        Log.d("PostDetail", "loadMore " + currentStart);
        if(!hasMore || loading || currentStart == 0){
            return;
        }
        loading = true;
        requestUtil.post(new CallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                Log.d("PostDetailActivity", "reply:"+response);
                Gson gson = new Gson();
                ReplyListRequestResult result = gson.fromJson(response, ReplyListRequestResult.class);
                replyDataList.addAll(result.info.list);
                replyListAdapter.notifyDataSetChanged();

                if(result.info.list.size() < PAGE_SIZE){
                    hasMore = false;
                }
                currentStart += result.info.list.size();
                loading = false;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure keeps hasMore and currentStart as they were, so the next scroll to the
                // end asks for the same page again.
                loading = false;
            }
        }, new ReplyListRequestParam(id, currentStart, PAGE_SIZE));
    }
    private void postReply(String reply){
        requestUtil.post(new CallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                Log.d("postDetailActivity",response);
                Gson gson= new Gson();
                PostReplyRequestResult result = gson.fromJson(response, PostReplyRequestResult.class);
                String msg;
                // Status 1 means the reply was accepted: the keyboard is hidden, the list is
                // emptied and reloaded from offset 0, and the input is cleared. Any other status
                // only shows the failure toast and keeps the typed text.
                if (result.status == 1) {
                    msg = getString(R.string.reply_success);
                    hideKeyboard();
                    replyDataList.clear();
                    loadReplyList();
                    replyText.setText("");
                }else{
                    msg = getString(R.string.reply_fail);
                }
                Toast.makeText(PostDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, new PostReplyRequestParam(id, reply, 0));
    }

    /**
     * Hides the soft keyboard with the decor view's window token, so it does not depend on which
     * view has focus.
     */
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Starts this screen for a post id; the overload below also replaces the intent's flags with
     * flag.
     */
    public static void show(Context context, long postId) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra("post_id", postId);
        context.startActivity(intent);
    }

    public static void show(Context context, long postId, int flag) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra("post_id", postId);
        intent.setFlags(flag);
        context.startActivity(intent);
    }

    AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The go-to-top button is shown whenever the first visible row is past the header,
            // checked on each change of scroll state.
            if(view.getFirstVisiblePosition() > 0){
                goTopButton.setVisibility(View.VISIBLE);
            }else{
                goTopButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // This fires whenever the last item is visible, including while only the header is
            // shown at startup; the guards in loadMore filter out those calls.
            if(firstVisibleItem + visibleItemCount >= totalItemCount){
                loadMore();
            }
        }
    };

    /**
     * Each visible period is reported to MobclickAgent as a page named by this class's simple
     * name, with onPageStart and onPageEnd paired with onResume and onPause.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(PostDetailActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(PostDetailActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

}
