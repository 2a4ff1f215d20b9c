/*
 * Lazy singleton facade that drives ChatClientService with startService intents carrying an
 * "action" extra, and that the service calls back through to post EventBus events and
 * notifications.
 */
package android.yjy.connectall.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.yjy.connectall.application.MApplication;
import android.yjy.connectall.database.MessageReceive;
import android.yjy.connectall.database.MessageSend;
import android.yjy.connectall.database.Person;
import android.yjy.connectall.event.ReceiveMessageEvent;
import android.yjy.connectall.event.ReloadMessageListEvent;
import android.yjy.connectall.event.UnreadCountChangedEvent;
import android.yjy.connectall.function.message.utils.MessageNotification;

import org.greenrobot.eventbus.EventBus;

public class ChatServiceHolder {
  /**
   * Created on first use, with no synchronization.
   */
  private static ChatServiceHolder holder;

  public static ChatServiceHolder getHolder() {
    if (holder == null) {
      holder = new ChatServiceHolder();
    }
    return holder;
  }

  /**
   * If the service is not running, onCreate connects before the init action is seen, so the action
   * only starts a connection when none is up.
   */
  public void startWebService() {
    Context context = MApplication.applicationContext;
    Intent intent = new Intent();
    intent.putExtra(ChatClientService.KEY_ACTION, ChatClientService.ACTION_INIT);
    intent.setClass(context, ChatClientService.class);
    context.startService(intent);
  }

  public void stopWebService() {
    Context context = MApplication.applicationContext;
    Intent intent = new Intent();
    intent.setClass(context, ChatClientService.class);
    // Stopping runs onDestroy, which disconnects and stops further retries.
    context.stopService(intent);
  }

  public void loadContactPersonList() {
    Context context = MApplication.applicationContext;
    Intent intent = new Intent();
    intent.putExtra(ChatClientService.KEY_ACTION, ChatClientService.ACTION_LOADCONTACT);
    intent.setClass(context, ChatClientService.class);
    context.startService(intent);
  }

  /**
   * Person and MessageSend go through the Bundle as Serializable, under the keys that
   * onStartCommand reads back.
   */
  public void sendMessage(Person person, MessageSend messageSend) {
    Context context = MApplication.applicationContext;
    Intent intent = new Intent();
    intent.putExtra(ChatClientService.KEY_ACTION, ChatClientService.ACTION_SEND_MESSAGE);
    intent.setClass(context, ChatClientService.class);
    Bundle bundle = new Bundle();
    bundle.putSerializable("person", person);
    bundle.putSerializable("message", messageSend);
    intent.putExtras(bundle);
    context.startService(intent);
  }

  public void updateReceiveMessage(MessageReceive msg) {
    EventBus.getDefault().post(new ReceiveMessageEvent(msg));
    // Each call both posts a ReceiveMessageEvent and shows a notification.
    MessageNotification.notifyReceiveMessage(msg);
  }

  public void updateMessageList() {
    EventBus.getDefault().post(new ReloadMessageListEvent());
  }

  public void checkConnection() {
    Intent intent = new Intent();
    intent.putExtra(ChatClientService.KEY_ACTION, ChatClientService.ACTION_CHECK_CONNECTION);
    intent.setClass(MApplication.applicationContext, ChatClientService.class);
    // The answer arrives later as a ConnectionStatusEvent, not as a return value.
    MApplication.applicationContext.startService(intent);
  }

  public void updateUnreadCount() {
    EventBus.getDefault().post(new UnreadCountChangedEvent());
  }
}
