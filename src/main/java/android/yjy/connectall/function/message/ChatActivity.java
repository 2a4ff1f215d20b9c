/*
 * Chat screen for one contact, identified by the uid extra that show puts in the Intent. On create
 * it registers for EventBus events and asks ChatServiceHolder to check its connection. It then
 * finds or saves the contact's Person row and loads the stored history: received and sent messages
 * become display objects, received ones are marked read, and all are sorted by date and given to
 * ChatAdapter. Later messages from this contact arrive as ReceiveMessageEvent and are appended,
 * and the user's own messages are appended as soon as they are handed to the service. The
 * lifecycle callbacks track visibility and record the open contact in
 * MApplication.mCurrentChatUser.
 */
package android.yjy.connectall.function.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.yjy.connectall.R;
import android.yjy.connectall.application.JLogger;
import android.yjy.connectall.application.MApplication;
import android.yjy.connectall.database.MessageReceive;
import android.yjy.connectall.database.MessageSend;
import android.yjy.connectall.database.Person;
import android.yjy.connectall.database.util.DbService;
import android.yjy.connectall.event.ConnectionStatusEvent;
import android.yjy.connectall.event.ReceiveMessageEvent;
import android.yjy.connectall.function.contact.ContactInfoActivity;
import android.yjy.connectall.function.message.adapter.ChatAdapter;
import android.yjy.connectall.function.message.messagebeans.BaseMessage;
import android.yjy.connectall.function.message.messagebeans.FavourMessage;
import android.yjy.connectall.function.message.messagebeans.FavourMessageBean;
import android.yjy.connectall.function.message.messagebeans.MessageStatus;
import android.yjy.connectall.function.message.messagebeans.ReplayMessage;
import android.yjy.connectall.function.message.messagebeans.TextMessage;
import android.yjy.connectall.function.message.utils.MessageNotification;
import android.yjy.connectall.service.ChatServiceHolder;
import android.yjy.connectall.view.decoration.SpaceItemDecoration;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChatActivity extends Activity {

    public final static String TAG = "ChatActivity";

    private RecyclerView      mRvMessage;
    private ChatAdapter       mChatAdapter;
    private ImageView         mIvUser;
    private TextView          mTvName;
    private EditText          chatEdit;
    private TextView mTvStatus;
    private ImageView         mIvBack;
    /**
     * True between onResume and onPause. Its value at arrival is passed as the status flag for
     * live plain-text messages.
     */
    private boolean           isActivityShowing;
    private long uid;
    private String name;
    private  String head_url;
    private Person person;
    /**
     * Holds only the history built by loadPreMessages; later messages go straight into the
     * adapter.
     */
    private List<BaseMessage> messageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Registered here and unregistered only in onDestroy, so events are still handled while
        // the screen is paused.
        EventBus.getDefault().register(this);
        //确保服务在链接
        ChatServiceHolder.getHolder().checkConnection();
        // getLongExtra yields 0 when no uid extra was passed.
        uid = getIntent().getLongExtra("uid",0);
        if(uid == 0){//参数错误关闭page
            Toast.makeText(this, "参数错误", Toast.LENGTH_LONG).show();
            finish();
        }
        name = getIntent().getStringExtra("name");
        head_url = getIntent().getStringExtra("head");
        // Must run before loadPreMessages, which reads both message lists from person.
        checkPersonExist();
        initView();
        loadPreMessages();
    }

    //数据库确认联系数据
    private void checkPersonExist(){
        // Reuses the stored contact if there is one. Otherwise it builds one from the name and
        // head extras and saves it; a negative result from savePerson counts as failure.
        person = DbService.getInstance(this).loadPerson(uid);
        if(person == null){
            person = new Person(uid,name,head_url);
            if(DbService.getInstance(this).savePerson(person) < 0){
                Toast.makeText(this, "保存联系人错误", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    //初始化控件
    private void initView() {
        JLogger.logV(TAG, "initView");
        mRvMessage = (RecyclerView) findViewById(R.id.rv_chat);
        int divide = getResources().getDimensionPixelSize(R.dimen.dimen_10);
        SpaceItemDecoration decoration = new SpaceItemDecoration(0, divide, 0, 0);
        mRvMessage.addItemDecoration(decoration);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvMessage.setLayoutManager(layoutManager);
        mRvMessage.setHasFixedSize(false);
        mChatAdapter = new ChatAdapter();
        mRvMessage.setAdapter(mChatAdapter);
        chatEdit = (EditText) findViewById(R.id.msg);
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input is not sent, but the box is cleared either way.
                if(!TextUtils.isEmpty(chatEdit.getText().toString())){
                    sendMessage(chatEdit.getText().toString());
                }
                chatEdit.setText(null);
            }
        });
        mTvStatus = (TextView) findViewById(R.id.connect_status);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mIvUser = (ImageView) findViewById(R.id.iv_user);

        //用户信息点击
        mIvUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactInfoActivity.show(ChatActivity.this, uid);
            }
        });
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvName.setText(name);
    }

    //加载所有消息
    private void loadPreMessages(){
        // The lists are reset and person is refreshed before reading, so the lists reflect the
        // rows stored now.
        person.resetReceive_messages();
        person.resetSend_messages();
        person.refresh();
        messageList = new ArrayList<>();
        List<MessageReceive> receiveList = person.getReceive_messages();
        for(MessageReceive r:receiveList){
            //点赞消息
            if(r.getType() == 5){
                messageList.add(createFavourMessage(r));
            }
            //回复消息
            else if(r.getType() == 6){
                messageList.add(createReplayMessage(r));
            }
            //一般消息
            else {
                JLogger.logV(TAG,"createBaseMessage");
                messageList.add(createBaseMessage(r));
            }
        }
        // Sent messages are always built as text messages, whatever their type.
        List<MessageSend> sendList = person.getSend_messages();
        for(MessageSend s:sendList){
            messageList.add(createBaseMessage(s));
        }
        // Sorts ascending by date, oldest first, so the scroll to the last position lands on the
        // newest. Collections.sort is stable, so messages with equal dates keep
        // received-before-sent order.
        Collections.sort(messageList, new Comparator<BaseMessage>() {//消息按时间排序
            @Override
            public int compare(BaseMessage lhs, BaseMessage rhs) {
                return lhs.getDate().compareTo(rhs.getDate());
            }
        });
        mChatAdapter.appendMessage(messageList);
        refreshChatRecyclerView();
        // Runs after every received message above has been marked read and saved.
        ChatServiceHolder.getHolder().updateUnreadCount();
    }


    //从接收消息创建消息
    private BaseMessage createBaseMessage(MessageReceive m){
        BaseMessage base;
        JLogger.logV(TAG, "create set read 1");
        // Marking and saving here means that opening the chat sets every loaded received message
        // to read.
        m.setRead(1);
        DbService.getInstance(getApplicationContext()).saveReceiveMessage(m);
        base = new TextMessage();
        ((TextMessage) base).setText(m.getText());
        base.setDate(m.getDate());
        base.setFromUid(m.getUid_from());
        base.setHeadUrl(m.getPerson().getIcon_url());
        base.setName(m.getPerson().getName());
        // A received message is always addressed to the current user.
        base.setToUid(Long.valueOf(MApplication.getMineUid()));
        JLogger.logV(TAG, "接收消息;"+base.toString());
        return base;
    }

    //从发送消息创建消息
    private BaseMessage createBaseMessage(MessageSend m){
        BaseMessage base;
        base = new TextMessage();
        ((TextMessage)base).setText(m.getText());
        base.setDate(m.getDate());
        // A sent message always comes from the current user; toUid is the contact.
        base.setFromUid(Long.valueOf(MApplication.getMineUid()));
        base.setName(m.getPerson().getName());
        base.setHeadUrl(m.getPerson().getIcon_url());
        base.setToUid(m.getUid_to());
        JLogger.logV(TAG,"发送消息;"+base.toString());
        return base;
    }

    /**
     * Used for live messages. It delegates to the one-argument overload, then sets the status:
     * true gives STATUS_UNREAD and false gives STATUS_READ. The caller passes isActivityShowing.
     */
    private BaseMessage createBaseMessage(MessageReceive message,boolean unRead) {
        message.setRead(1);
        DbService.getInstance(getApplicationContext()).saveReceiveMessage(message);
        BaseMessage baseMessage = createBaseMessage(message);
        baseMessage.setStatus(unRead ? MessageStatus.STATUS_UNREAD : MessageStatus.STATUS_READ);
        return baseMessage;
    }

    //点赞消息
    private BaseMessage createFavourMessage(MessageReceive message) {
        message.setRead(1);
        DbService.getInstance(getApplicationContext()).saveReceiveMessage(message);
        FavourMessage base = new FavourMessage();
        Gson gson = new Gson();
        // The message text is a JSON object whose text, name and uid are copied. Date, sender,
        // avatar and display name come from the stored row and its Person.
        FavourMessageBean messageBean = gson.fromJson(message.getText(), FavourMessageBean.class);
        base.text = messageBean.text;
        base.name = messageBean.name;
        base.uid = messageBean.uid;
        base.setDate(message.getDate());
        base.setFromUid(message.getUid_from());
        base.setHeadUrl(message.getPerson().getIcon_url());
        base.setName(message.getPerson().getName());
        base.setToUid(Long.valueOf(MApplication.getMineUid()));

        return base;
    }

    //回复消息
    private BaseMessage createReplayMessage(MessageReceive message){
        message.setRead(1);
        DbService.getInstance(getApplicationContext()).saveReceiveMessage(message);
        Gson gson = new Gson();
        // Unlike the favour case, the whole ReplayMessage is built from the JSON text. Its date,
        // sender, avatar, name and recipient are then overwritten from the stored row.
        ReplayMessage base = gson.fromJson(message.getText(),ReplayMessage.class);
        base.setDate(message.getDate());
        base.setFromUid(message.getUid_from());
        base.setHeadUrl(message.getPerson().getIcon_url());
        base.setName(message.getPerson().getName());
        base.setToUid(Long.valueOf(MApplication.getMineUid()));
        return base;
    }


    private void sendMessage(String message) {
        // Builds a row of type 0 and status 0 for the current contact. person is attached so that
        // createBaseMessage(MessageSend) can read its name and icon.
        MessageSend messageSend = new MessageSend();
        messageSend.setDate(new Date());
        messageSend.setUid_to(uid);
        messageSend.setText(message);
        messageSend.setType(0);
        messageSend.setStatus(0);
        messageSend.setPerson(person);
        // Handed to the service, then appended to the list at once without waiting for any result.
        ChatServiceHolder.getHolder().sendMessage(person, messageSend);
        mChatAdapter.appendMessage(createBaseMessage(messageSend));
        refreshChatRecyclerView();

    }


    //刷新聊天列表
    private void refreshChatRecyclerView() {
        // Rebinds everything, then scrolls to the last item; with 3 items that is position 2.
        mChatAdapter.notifyDataSetChanged();
        mRvMessage.scrollToPosition(mChatAdapter.getItemCount() - 1);
    }

    //打开聊天界面
    public static void show(final Context context, final long uid , String name,String head_url) {
        // The extra keys uid, name and head must match the ones read in onCreate.
        Intent intent = new Intent();
        intent.setClass(context, ChatActivity.class);
        intent.putExtra("uid",uid);
        intent.putExtra("name",name);
        intent.putExtra("head", head_url);
        context.startActivity(intent);
    }

    //接收消息
    @Subscribe
    public void onEvent(ReceiveMessageEvent event) {
        Log.v(TAG, "EventBus ChatActivity receive message " + event.message.toString());
        // Messages from any other contact are ignored by this screen.
        if (event.message.getUid_from() != uid) {
            return;
        }
        if (event.message.getType() == 5) {
            mChatAdapter.appendMessage(createFavourMessage(event.message));
        } else if (event.message.getType() == 6) {
            mChatAdapter.appendMessage(createReplayMessage(event.message));
        } else {
            // The visibility at arrival decides which status the message gets.
            mChatAdapter.appendMessage(createBaseMessage(event.message,isActivityShowing));
        }
        refreshChatRecyclerView();
    }

    //网络状态消息监听
    @Subscribe
    public void onEvent(ConnectionStatusEvent event){
        // When connected, the banner is hidden and its click handler removed. When disconnected,
        // it shows event.msg, and a tap calls startWebService.
        if (event.isConnect) {
            mTvStatus.setVisibility(View.GONE);
            mTvStatus.setText(event.msg);
            mTvStatus.setOnClickListener(null);
        } else {
            mTvStatus.setVisibility(View.VISIBLE);
            mTvStatus.setText(event.msg);
            mTvStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatServiceHolder.getHolder().startWebService();
                }
            });
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        isActivityShowing = true;
        // Marks this contact as the open chat while the screen is visible; onPause resets it to
        // -1.
        MApplication.mCurrentChatUser = uid;
        // 移除与此用户相关的所有通知
        MessageNotification.cancelSingleUserNotifiycation(uid);
        // Umeng page and session tracking, paired with the matching calls in onPause.
        MobclickAgent.onPageStart(ChatActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        isActivityShowing = false;
        MApplication.mCurrentChatUser = -1;
        MobclickAgent.onPageEnd(ChatActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so that no event handler runs against a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
