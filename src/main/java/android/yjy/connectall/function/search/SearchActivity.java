/*
 * A search screen that swaps a tips fragment and a results fragment in one container. Queries come
 * from the input view's search action, the right-hand button, or a hot word or history tap. Each
 * one goes through doSearchUser, which posts a request and on success either installs the results
 * fragment or refreshes it. Back, from the key or the left icon, returns from results to tips and
 * otherwise closes the screen. Analytics events are sent for some actions, and session tracking
 * follows onResume and onPause.
 */
package android.yjy.connectall.function.search;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.yjy.connectall.R;
import android.yjy.connectall.base.JxlRequestUtil;
import android.yjy.connectall.function.search.fragments.SearchUserResultFragment;
import android.yjy.connectall.function.search.fragments.SearchUserTipsFragment;
import android.yjy.connectall.function.search.request.SearchUserRequest;
import android.yjy.connectall.function.search.view.SearchInputView;

import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.sylanor.netmodule.callback.CallBackListener;

public class SearchActivity extends FragmentActivity implements SearchInputView.SearchInputViewEnentListener, View.OnClickListener, SearchUserTipsFragment.OnTipsClickListener {

    private ImageView mIvBack;
    private TextView mTvRight;
    private SearchInputView mSearchView;

    private SearchUserTipsFragment mTipsFragment;
    private SearchUserResultFragment mSearchResultFragment;

    private JxlRequestUtil mRequestUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);

        // Both fragments are created once and reused on every swap, so the tips listener set here,
        // and any state the results fragment keeps, survive switching back and forth.
        mTipsFragment = new SearchUserTipsFragment();
        mSearchResultFragment = new SearchUserResultFragment();

        mTipsFragment.setListener(this);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, mTipsFragment)
                .commit();

        mIvBack = (ImageView) findViewById(R.id.iv_left);
        mIvBack.setOnClickListener(this);

        mTvRight = (TextView) findViewById(R.id.tv_right);
        mTvRight.setText(R.string.search);
        mTvRight.setOnClickListener(this);

        mSearchView = (SearchInputView) findViewById(R.id.siv_search);
        mSearchView.setListener(this);

        mRequestUtil = new JxlRequestUtil(this);
    }

    @Override
    public void onQueryCleared() {
        MobclickAgent.onEvent(this, "1003");
    }

    @Override
    public void onQueryChanged(String newQeury) {

    }

    @Override
    public void toSelectCity() {
        MobclickAgent.onEvent(this, "1004");
    }

    /**
     * This path sends the query as given, with no empty-text check.
     */
    @Override
    public void onActionSearch(String query) {
        doSearchUser(query);
    }

    /**
     * Errors are ignored: a failed request leaves the shown fragment unchanged and shows no
     * message.
     */
    private void doSearchUser(String keyword) {
        mRequestUtil.post(new CallBackListener<String>() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onSuccessResponse(String response) {
                // The first result replaces the tips and passes the raw response string as the
                // "userList" argument. Arguments are only set while the fragment is not visible.
                // Once it is shown, later results go through refresh() instead. A result that comes
                // after the screen was left or saved is shown without saving it in that state.
                if (!mSearchResultFragment.isVisible()) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("userList", response);
                    mSearchResultFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fl_content, mSearchResultFragment)
                            .commitAllowingStateLoss();
                } else {
                    mSearchResultFragment.refresh(response);
                }
            }
        }, new SearchUserRequest(keyword));
    }

    @Override
    public void onClick(View v) {
        // An empty query only shows a hint toast and sends no request; the analytics event is sent
        // in both cases.
        if (v == mTvRight) {
            if (TextUtils.isEmpty(mSearchView.getQueryText())) {
                Toast.makeText(this, R.string.please_input_search_word, Toast.LENGTH_SHORT).show();
            } else {
                doSearchUser(mSearchView.getQueryText());
            }
            MobclickAgent.onEvent(this, "1005");
        } else if (v == mIvBack) {
            goback();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, so the default handling never runs; goback decides whether
        // to swap to tips or finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goback() {
        // Visibility is checked instead of the back stack, because the replace transactions are
        // never added to it; while results are shown, back swaps the tips fragment in again.
        if (mSearchResultFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_content, mTipsFragment)
                    .commit();
        } else {
            finish();
        }
    }

    @Override
    public void onHotwordClick(String hotword) {
        // Filling the input first keeps the shown text in line with the query that was sent.
        mSearchView.setQueryText(hotword);
        doSearchUser(hotword);
    }

    @Override
    public void onHistoryClick(String history) {
        mSearchView.setQueryText(history);
        doSearchUser(history);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
