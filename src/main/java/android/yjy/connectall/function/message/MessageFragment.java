/*
 * Message tab that lists conversations. onResume and each ReloadMessageListEvent ask
 * ChatServiceHolder to load the contact list. The result comes back as a LoadContactEvent on the
 * main thread and goes to the adapter, which sorts it and shows the empty text when the list is
 * empty. The EventBus subscription lives exactly as long as the view: it is registered in
 * onCreateView and unregistered in onDestroyView, so events only touch views that exist. Page
 * timing is reported to Umeng between onResume and onPause.
 */
package android.yjy.connectall.function.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.yjy.connectall.R;
import android.yjy.connectall.event.LoadContactEvent;
import android.yjy.connectall.event.ReloadMessageListEvent;
import android.yjy.connectall.function.message.adapter.MessageListAdapter;
import android.yjy.connectall.service.ChatServiceHolder;
import android.yjy.connectall.view.decoration.RecyclerDecoration;

import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 消息列表页：本地数据库中的会话（联系人、最后一条消息、未读数）
 * 联系人列表由聊天服务读出后通过 LoadContactEvent 送来
 */
public class MessageFragment extends Fragment {
    private static final String TAG = "MessageFragment";

    private RecyclerView mRvMessageList;
    private TextView mTvEmpty;
    private MessageListAdapter mAdapter;

    public MessageFragment() {
    }

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        // Neither title-bar button has an action on this tab.
        view.findViewById(R.id.leftbtn).setVisibility(View.GONE);
        view.findViewById(R.id.rightbtn).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.message_title);
        mTvEmpty = (TextView) view.findViewById(R.id.tv_message_empty);
        mRvMessageList = (RecyclerView) view.findViewById(R.id.rv_message_list);
        mRvMessageList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRvMessageList.addItemDecoration(new RecyclerDecoration(getContext()));
        mAdapter = new MessageListAdapter(getContext());
        mRvMessageList.setAdapter(mAdapter);
        // Registering here pairs with the unregister in onDestroyView; each new view registers
        // once, which avoids EventBus's error on a second registration of the same subscriber.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //从聊天界面返回时未读数可能已变，重新加载
        ChatServiceHolder.getHolder().loadContactPersonList();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view goes away stops later events from touching mAdapter and
        // mTvEmpty.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    //聊天服务读出的联系人列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoadContactEvent event) {
        // The handler expects a non-null personList.
        Log.v(TAG, "load contact list:" + event.personList.size());
        // The adapter copies the list, sorts it and redraws it.
        mAdapter.setPersonList(event.personList);
        mTvEmpty.setVisibility(event.personList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    //收到新消息，重新加载联系人列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ReloadMessageListEvent event) {
        // The list is not changed here; the reload goes through the chat service and comes back as
        // a LoadContactEvent.
        ChatServiceHolder.getHolder().loadContactPersonList();
    }
}
