/*
 * Keeps one WebSocket chat connection alive inside an Android started service and routes its
 * traffic; the URL comes from app resources. Commands arrive as intents keyed by the "action"
 * extra. start() connects, onOpen sends the init message and starts a ping loop, and a successful
 * init reply begins paging through offline messages. Incoming chat and offline messages are stored
 * through DbService, unknown senders are first fetched over HTTP, and results go out through
 * ChatServiceHolder and EventBus. The flags initFlag, isConnected and noOfflineMsg are shared by
 * socket callbacks, the ping thread and delayed handler tasks, and a closed socket is retried
 * after a growing delay.
 */
package android.yjy.connectall.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.yjy.connectall.R;
import android.yjy.connectall.application.MApplication;
import android.yjy.connectall.base.JxlRequestUtil;
import android.yjy.connectall.bean.GetAllOfflineMessageInfo;
import android.yjy.connectall.bean.MessageConfirm;
import android.yjy.connectall.bean.MessageInit;
import android.yjy.connectall.bean.MessagePing;
import android.yjy.connectall.bean.OfflineTextMessageReceive;
import android.yjy.connectall.bean.RequestOfflineDataInfo;
import android.yjy.connectall.bean.TextMessageReceive;
import android.yjy.connectall.bean.TextMessageSend;
import android.yjy.connectall.database.MessageReceive;
import android.yjy.connectall.database.MessageSend;
import android.yjy.connectall.database.Person;
import android.yjy.connectall.database.util.DbService;
import android.yjy.connectall.event.ConnectionStatusEvent;
import android.yjy.connectall.event.LoadContactEvent;
import android.yjy.connectall.event.ReceiveMessageEvent;
import android.yjy.connectall.function.mine.model.MineCardRequestResult;
import android.yjy.connectall.function.mine.request.MineRequestParam;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.sylanor.netmodule.callback.CallBackListener;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatClientService extends Service {
  /**
   * retryConnection increments retryCount only while it is at most this value, so the count stops
   * at 6 and the longest retry delay is 1000 * (6 + 1) = 7000 ms.
   */
  private static final int RETRY_LIMIT = 5;
  /**
   * Created in onCreate and used for the init, ping, confirm and outgoing chat messages; the
   * offline and chat parsers build their own Gson with a date format.
   */
  private Gson gson;
  /**
   * Reconnect attempt counter; it sets the delay in retryConnection.
   */
  private int retryCount;
  public static final String TAG = "ChatClientService";
  public static final String KEY_ACTION = "action";
  public static final String ACTION_INIT = "init_service";
  public static final String ACTION_LOADCONTACT = "load_contact";
  public static final String ACTION_LOADMESSAGE = "load_message";
  public static final String ACTION_CHECK_CONNECTION = "check_connection";
  public static final String ACTION_SEND_MESSAGE = "send_message";
  public static final String SUCCESS_CONNECTION_INIT_SUCCESS = "聊天服务初始化成功";
  public static final String ERROR_CONNECTION_INIT_ERROR = "聊天服务初始化失败";
  private boolean initFlag = false; //初始化全局变量，初始化已经被调用
  private boolean isConnected = false; //连接成功
  private boolean noOfflineMsg = false; //没有离线消息
  private int offlineRequestCount = 0; //查询离线请求次数

  /**
   * Volatile because the ping thread and delayed retry runnables read it while onCreate and
   * onDestroy write it.
   */
  private volatile boolean serviceAlive;
  /**
   * Bound to the thread that constructs the service, so delayed retries and offline page requests
   * run on that thread.
   */
  private Handler mHandler = new Handler();
  /**
   * A single connection object is reused by every call to start().
   */
  private final WebSocketConnection mConnection = new WebSocketConnection();
  /**
   * Read when the service object is constructed, so MApplication.applicationContext must already
   * be set by then.
   */
  private String wsuri = MApplication.applicationContext.getString(R.string.chat_url);

  @Override
  public void onDestroy() {
    // serviceAlive is cleared before disconnecting, so the ping loop ends and any retry runnable
    // posted by the resulting onClose finds the flag false and does not reconnect.
    super.onDestroy();
    serviceAlive = false;
    mConnection.disconnect();
    Log.v(TAG, "service onDestroy");
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.v(TAG, "onStartCommand");
    if (intent != null) {
      Log.v(TAG, "onStartCommand action " + intent.getStringExtra(KEY_ACTION));
      String action = intent.getStringExtra(KEY_ACTION);
      if (ACTION_INIT.equals(action)) { //初始化，连接服务器
        // initFlag is set by onOpen or any text message and cleared by onClose or a connect
        // exception, so this skips a second connect once the socket is up.
        if (!initFlag) {
          start();
        }
      } else if (ACTION_LOADCONTACT.equals(action)) { //加载联系人列表
        Log.v(TAG, "post ACTION_LOADCONTACT uid:" + MApplication.getMineUid());
        List<Person> list = DbService.getInstance(getApplicationContext()).loadAllPerson();
        Log.v(TAG, "post ACTION_LOADCONTACT list:" + list.size());
        for (Person p : list) {
          Log.v(TAG, " ACTION_LOADCONTACT:" + p.getName());
          // The cached message lists are reset and the person refreshed, so the size logged below
          // comes from a fresh load.
          p.resetReceive_messages();
          p.resetSend_messages();
          p.refresh();
          Log.v(TAG, " after refresh msg size:" + p.getReceive_messages().size());
        }
        EventBus.getDefault().post(new LoadContactEvent(list));
        // After the contact list is posted, listeners are told to recompute unread counts.
        ChatServiceHolder.getHolder().updateUnreadCount();
      } else if (ACTION_LOADMESSAGE.equals(action)) {
        MessageReceive receive = DbService.getInstance(getApplicationContext()).loadLastReceiveMessage();
        Log.v(TAG, "post messageEvent");
        EventBus.getDefault().post(new ReceiveMessageEvent(receive));
      } else if (ACTION_CHECK_CONNECTION.equals(action)) {
        Log.v(TAG, "post checkEvent");
        // Answers from the isConnected flag, which the init reply can also set false even while
        // the socket is open.
        if (isConnected) {
          EventBus.getDefault().post(new ConnectionStatusEvent(true, SUCCESS_CONNECTION_INIT_SUCCESS));
        } else {
          EventBus.getDefault().post(new ConnectionStatusEvent(false, ERROR_CONNECTION_INIT_ERROR));
        }
      } else if (ACTION_SEND_MESSAGE.equals(action)) { //发送消息，未连接时也先保存，再重连
        // The keys "person" and "message" match those put by ChatServiceHolder.sendMessage.
        Bundle bundle = intent.getExtras();
        Person person = (Person) bundle.getSerializable("person");
        MessageSend msg = (MessageSend) bundle.getSerializable("message");
        sendMessage(person, msg);
      }
    }
    return super.onStartCommand(intent, Service.START_FLAG_REDELIVERY, startId);
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    gson = new Gson();
    Log.v(TAG, "onCreate start connect");
    // start() runs before serviceAlive is set, but a failed connect only schedules a retry at
    // least 1 s later, when the flag is already true.
    start();
    serviceAlive = true;
    Log.v(TAG, "onCreate");
  }

  private void start() {
    Log.v(TAG, "start connect url:" + wsuri);
    try {
      mConnection.connect(wsuri, new WebSocket.ConnectionHandler() {
        @Override
        public void onOpen() {
          Log.d(TAG, "onOpen Status: Connected to " + wsuri);
          // Only the first open after a close does this work, because onClose is the one place
          // that clears isConnected.
          if (!isConnected) {
            initFlag = true;
            isConnected = true;
            // Reset so offline paging can run again after a reconnect.
            noOfflineMsg = false;
            EventBus.getDefault().post(new ConnectionStatusEvent(true, SUCCESS_CONNECTION_INIT_SUCCESS));
            // The init message goes before pings, and the server's reply to it is what triggers
            // the first offline request.
            sendInitMessage();
            startPingThread();
          }
        }

        @Override
        public void onTextMessage(String payload) {
          // Any incoming text marks the service initialized, which makes ACTION_INIT skip start().
          initFlag = true;
          try {
            // Messages are dispatched by their "type" field; unknown types are ignored, and
            // payloads that are not JSON are only logged.
            JSONObject jsonObject = new JSONObject(payload);
            if ("sreply_init".equals(jsonObject.optString("type"))) {
              dellWithInitReply(payload); //收到initReply,处理
            } else if ("pong".equals(jsonObject.optString("type")) || "sreply_chat_reply".equals(jsonObject.optString("type"))) { //pong 命令和 reply 命令不处理
            } else if ("chat_msg".equals(jsonObject.optString("type"))) {
              dellWithChatMessage(payload); //聊天消息
            } else if ("unread_msg".equals(jsonObject.optString("type"))) {
              dellWithOfflineMessage(payload);//离线消息
            } else if ("no_unread_msg".equals(jsonObject.optString("type"))) { //服务器告诉没有离线消息了， 结束查询离线
              stopRequestOfflineMsg(payload);
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onRawTextMessage(byte[] payload) {
        }

        @Override
        public void onBinaryMessage(byte[] payload) {
        }

        @Override
        public void onClose(int code, String reason) {
          // Clears both flags so the next onOpen runs its setup again, then schedules a reconnect.
          initFlag = false;
          isConnected = false;
          retryConnection();
          EventBus.getDefault().post(new ConnectionStatusEvent(false, ERROR_CONNECTION_INIT_ERROR));
          Log.d(TAG, "onClose Connection lost." + " reason:" + reason + " code:" + code);
        }
      });
    } catch (WebSocketException e) {
      // A connect exception leaves isConnected as it was and schedules a retry.
      initFlag = false;
      retryConnection();
      Log.d(TAG, e.toString());
    }
  }

  /**
   * Reconnects only while a user uid is set (>= 0) and the socket is down. Delay example: the
   * first call raises retryCount from 0 to 1 and waits 2000 ms, the next waits 3000 ms, and so on
   * up to 7000 ms. sendTextMessage also calls this on a failed send, so each failed send schedules
   * another start().
   */
  private void retryConnection() {
    Log.v(TAG, "connection close, retryCount:" + retryCount);
    if (MApplication.getMineUid() >= 0 && !mConnection.isConnected()) {
      if (retryCount <= RETRY_LIMIT) {
        retryCount++;
      }
      mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          Log.v(TAG, "retryConnection start connect");
          if (serviceAlive) { //服务已销毁则不再重连
            start();
          }
        }
      }, 1000 * (retryCount + 1));
    }
  }

  /**
   * Marks that there are no more offline messages, which stops the paging loop in
   * dellWithOfflineMessage, then answers with GetAllOfflineMessageInfo carrying the smsg_code from
   * this payload.
   */
  private void stopRequestOfflineMsg(String payload) {
    Log.v(TAG, "no offline msg at all:" + payload);
    try {
      JSONObject jsonObject = new JSONObject(payload);
      long smsg_code = jsonObject.optLong("smsg_code");
      noOfflineMsg = true; ///服务器告诉没有离线消息，干脆不再请求
      GetAllOfflineMessageInfo all = new GetAllOfflineMessageInfo(smsg_code);
      Gson gson = new Gson();
      String jginfo = gson.toJson(all);
      sendTextMessage(jginfo);
    } catch (JSONException e) {   
       e.printStackTrace();
    }
  }

  /**
   * When the socket is not connected the text is not queued; it is dropped and a reconnect is
   * scheduled. sendMessage saves the outgoing message to the database before reaching here.
   */
  private void sendTextMessage(String jsonMessage) {
    if (mConnection != null && mConnection.isConnected()) {
      mConnection.sendTextMessage(jsonMessage);
    } else {
      Log.v(TAG, "send text message error !! retry init");
      retryConnection();
    }
  }


  /**
   * Handles one page of offline messages. It parses the dates in "yyyy-MM-dd HH:mm:ss" form,
   * groups messages by sender uid so each sender is looked up once, saves them, and after 500 ms
   * requests the next page. The loop continues until a no_unread_msg reply sets noOfflineMsg.
   */
  private void dellWithOfflineMessage(String payload) {
    Log.v(TAG, "dell with offline message:" + payload);
    Gson gson2 = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();
    final OfflineTextMessageReceive offlineTextMessageReceive = gson2.fromJson(payload, OfflineTextMessageReceive.class);
    Log.v(TAG, "receive offline messages smsg_code:" + offlineTextMessageReceive.smsg_code);
    // Counts every page received, even when paging has stopped; the count is sent with each
    // request.
    offlineRequestCount++;
    if (!noOfflineMsg) {
      final long end_id = offlineTextMessageReceive.data.msg.get(0).id; //离线消息数组中id最大
      final long start_id = offlineTextMessageReceive.data.msg.get(offlineTextMessageReceive.data.msg.size() - 1).id; //离线消息数组中id最小
      HashMap<Long, List<TextMessageReceive.Data>> map = new HashMap<Long, List<TextMessageReceive.Data>>();
      for (TextMessageReceive.Data msg : offlineTextMessageReceive.data.msg) {
        Log.v(TAG, "    offline msg:" + msg.id + " " + msg.content);
        if (map.containsKey(msg.uid_send)) {
          List<TextMessageReceive.Data> l = map.get(msg.uid_send);
          if (l == null) {
            l = new ArrayList<>();
          }
          l.add(msg);
        } else {
          List<TextMessageReceive.Data> l = new ArrayList<>();
          l.add(msg);
          map.put(msg.uid_send, l);
        }
      }
      Set<Map.Entry<Long, List<TextMessageReceive.Data>>> set = map.entrySet();
      for (Map.Entry<Long, List<TextMessageReceive.Data>> entry : set) {
        long uid = entry.getKey();
        final List<TextMessageReceive.Data> msgList = entry.getValue();
        Person p = DbService.getInstance(getApplicationContext()).loadPerson(uid);
        if (p == null) { //如果离线消息中发现新联系人，先去服务器查询该用户信息
          // The lookup completes asynchronously, so this sender's messages are saved only when the
          // callback runs; a failed lookup still calls back with a bare Person.
          getPersonFromServer(uid, new GetPersonListener() {
            @Override
            public void getPerson(Person person) {
              Log.v(TAG, "save person:" + person.getName());
              DbService.getInstance(getApplicationContext()).savePerson(person);
              List<Person> list = DbService.getInstance(getApplicationContext()).loadAllPerson();
              Log.v(TAG, "aftersave list:" + list.size());
              for (Person p : list) {
                Log.v(TAG, " person:" + p.getName());
                p.resetReceive_messages();
                p.refresh();
              }
              for (TextMessageReceive.Data msg : msgList) {
                MessageReceive messageReceive = new MessageReceive();
                messageReceive.setType(msg.type);
                messageReceive.setText(msg.content);
                Log.v("time", "receive:" + msg.created_time);
                messageReceive.setDate(msg.created_time);
                // An smsg_code of 0 makes insertReceive2DB skip the per-message confirm.
                messageReceive.setSmsg_code(0);
                messageReceive.setRead(0);
                messageReceive.setUid_from(msg.uid_send);
                messageReceive.setPerson(person);
                insertReceive2DB(-1, messageReceive);
              }
              ChatServiceHolder.getHolder().updateMessageList();
            }
          });
        } else { //如果已经有该联系人，直接保存离线消息
          for (TextMessageReceive.Data msg : msgList) {
            MessageReceive messageReceive = new MessageReceive();
            messageReceive.setType(msg.type);
            messageReceive.setText(msg.content);
            Log.v("time", "receive:" + msg.created_time);
            messageReceive.setDate(msg.created_time);
            messageReceive.setSmsg_code(0);
            messageReceive.setRead(0);
            messageReceive.setUid_from(msg.uid_send);
            messageReceive.setPerson(p);
            insertReceive2DB(-1, messageReceive); //同一请求保存的离线消息不需要应答，
          }
          ChatServiceHolder.getHolder().updateMessageList();

        }
      }
      // The runnable reads offlineRequestCount when it runs, so it sends the count as of that
      // moment, together with this page's smsg_code and id range.
      mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          //  请求下一页离线消息，沿用原来的smsg_code
          requestOfflineMessage(offlineRequestCount, offlineTextMessageReceive.smsg_code, start_id, end_id);
        }
      }, 500);
    } else {
      Log.v(TAG, "no offline msg at all,do not request");
    }
    // Posted once per page, possibly before the asynchronous sender lookups have saved their
    // messages.
    ChatServiceHolder.getHolder().updateUnreadCount();
  }

  private void dellWithInitReply(String payload) {
    Log.d(TAG, "dellWithInitReply:" + payload);
    try {
      JSONObject jsonObject = new JSONObject(payload);
      // Only data.status == 1 counts as a successful login; any other status sets isConnected
      // false.
      int status = jsonObject.optJSONObject("data").optInt("status");
      isConnected = (status == 1) ? true : false;
      if (status == 1) {
        initSuccess();
      }
    } catch (JSONException e) {
    }
  }

  private void initSuccess() {
    // The first request passes zero for smsg_code and both ids, with no earlier page to refer to.
    requestOfflineMessage(offlineRequestCount, 0, 0, 0); //刚init  可能有离线消息，请求离线消息。
  }

  private void requestOfflineMessage(int count, long smsg_code, long start_id, long end_id) {
    Gson gson = new Gson();
    String jginfo = gson.toJson(new RequestOfflineDataInfo(count, smsg_code, start_id, end_id));
    Log.v(TAG, "request offline message:" + jginfo);
    sendTextMessage(jginfo);
  }

  /**
   * The person and the message are saved first, so the message is stored even if the socket is
   * down; its database id is sent in the outgoing JSON.
   */
  public void sendMessage(Person person, MessageSend messageSend) {
    Log.v(TAG, " Send Message to " + person.getUid() + " text:" + messageSend.getText());
    DbService.getInstance(getApplicationContext()).savePerson(person);
    DbService.getInstance(getApplicationContext()).saveSendMessage(messageSend);
    String jginfo = gson.toJson(new TextMessageSend(messageSend.getId().longValue(), person.getUid(), messageSend.getText()));
    Log.v(TAG, "send json:" + jginfo);
    sendTextMessage(jginfo);
  }

  /**
   * Unlike offline messages, each live message keeps the server smsg_code, so insertReceive2DB
   * sends a confirm for it when the code is positive.
   */
  private void dellWithChatMessage(String payload) {
    Log.d(TAG, "receive chat message " + payload);
    Gson gson2 = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();
    final TextMessageReceive textMessageReceive = gson2.fromJson(payload, TextMessageReceive.class);
    final MessageReceive messageReceive = new MessageReceive();
    messageReceive.setType(textMessageReceive.data.type);
    messageReceive.setText(textMessageReceive.data.content);
    Log.v("time", "receive:" + textMessageReceive.data.created_time);
    messageReceive.setDate(textMessageReceive.data.created_time);
    messageReceive.setSmsg_code(textMessageReceive.smsg_code);
    messageReceive.setRead(0);
    messageReceive.setUid_from(textMessageReceive.data.uid_send);
    Person p = DbService.getInstance(getApplicationContext()).loadPerson(messageReceive.getUid_from());
    if (p == null) { //如果发现新联系人，先去服务器查询该用户信息
      Log.v(TAG, "receive msg:" + messageReceive.getText() + " person not exist, create Person!!!");
      getPersonFromServer(messageReceive.getUid_from(), new GetPersonListener() {
        @Override
        public void getPerson(Person person) {
          DbService.getInstance(getApplicationContext()).savePerson(person);
          messageReceive.setPerson(person);
          insertReceive2DB(textMessageReceive.smsg_code, messageReceive);
          ChatServiceHolder.getHolder().updateReceiveMessage(messageReceive);
          ChatServiceHolder.getHolder().updateMessageList();
        }
      });
    } else { //如果已经有该联系人，直接保存消息
      insertReceive2DB(textMessageReceive.smsg_code, messageReceive);
      ChatServiceHolder.getHolder().updateReceiveMessage(messageReceive);
      ChatServiceHolder.getHolder().updateMessageList();
    }
    // Runs right away, even when the sender lookup is still pending.
    ChatServiceHolder.getHolder().updateUnreadCount();
  }

  /**
   * Looks up a user over HTTP with MineRequestParam(uid_from) and builds a Person from
   * info.user_info. A body that is not JSON goes to onErrorResponse, so the listener is called on
   * success and on failure alike, and incoming messages are still saved.
   */
  private void getPersonFromServer(final long uid_from, final GetPersonListener listener) {
    JxlRequestUtil util = new JxlRequestUtil(getApplicationContext());
    util.post(new CallBackListener<String>() {
      @Override
      public void onSuccessResponse(String string) {
        Log.v("receive", "query sendMessage person:" + string);
        Gson gson = new Gson();
        MineCardRequestResult result;
        try {
          result = gson.fromJson(string, MineCardRequestResult.class);
        } catch (JsonSyntaxException e) { //不是 JSON（如错误页），按查询失败处理
          onErrorResponse(new ParseError(e));
          return;
        }
        Person person = new Person();
        person.setUid(result.info.user_info.id);
        person.setName(result.info.user_info.name);
        person.setIcon_url(result.info.user_info.head);
        if (listener != null) {
          listener.getPerson(person);
        }

      }

      @Override
      public void onErrorResponse(VolleyError volleyError) {
        //查询失败时只用 uid 建联系人（名字、头像留空），消息照常保存和应答
        if (listener != null) {
          listener.getPerson(new Person(uid_from, "", ""));
        }
      }
    }, new MineRequestParam(uid_from));
  }

  /**
   * Saves the message, then confirms it to the server only for smsg_code > 0; callers pass -1 or 0
   * for offline messages to skip the confirm.
   */
  private void insertReceive2DB(long smsg_code, MessageReceive messageReceive) {
    Log.v("receive", "save receive message:" + messageReceive.getText());
    DbService.getInstance(getApplicationContext()).saveReceiveMessage(messageReceive);
    if (smsg_code > 0) {
      replayMessageReceive(smsg_code, messageReceive);
    }
  }

  /**
   * Callback that receives the Person once the server lookup finishes or fails.
   */
  public interface GetPersonListener {
    void getPerson(Person person);
  }

  private void sendInitMessage() {
    // The init message carries the current uid, a 0 and the user's randcode.
    String json = gson.toJson(new MessageInit(MApplication.getMineUid(), 0, MApplication.getMineRandcode()));
    sendTextMessage(json);
  }

  private void replayMessageReceive(long smsg_code, MessageReceive messageReceive) {
    String json = gson.toJson(new MessageConfirm(smsg_code));
    Log.d(TAG, "send replay message receive message " + json);
    sendTextMessage(json);
  }

  /**
   * Pings every 3 s on its own thread while the service is alive and the socket is connected; the
   * loop ends on disconnect, and each fresh onOpen starts a new thread.
   */
  private void startPingThread() {
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        while (serviceAlive && mConnection != null && mConnection.isConnected()) {
          ping();
          try {
            Thread.sleep(3000);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      }
    });
    thread.start();
  }

  private void ping() {
    Log.d(TAG, "ping " + wsuri);
    String json = gson.toJson(new MessagePing());
    sendTextMessage(json);
  }


}
