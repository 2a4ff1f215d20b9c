/*
 * Posts and clears status-bar notifications for incoming chat messages, one per sender.
 * notifyReceiveMessage ignores messages from the user whose chat is open and bumps a per-sender
 * unread count kept in a static map. It then builds a custom view with name, time, text and
 * avatar, and posts it with the sender's uid as tag and id 1, so each new message replaces that
 * sender's previous notification. The cancel methods remove notifications by the same tag and id
 * and reset the counts the next notification reads.
 */
package android.yjy.connectall.function.message.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.yjy.connectall.R;
import android.yjy.connectall.application.MApplication;
import android.yjy.connectall.database.MessageReceive;
import android.yjy.connectall.function.message.ChatActivity;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.sylanor.netmodule.JxlVolley;

import java.util.HashMap;

public class MessageNotification {
    /**
     * Unread count per sender uid since that sender's notification was last cancelled. A zero
     * entry acts like a missing one, because the next message stores 0 + 1 = 1.
     */
    private static final HashMap<Long, Integer> unreadMessageUidMap = new HashMap<>();
    /**
     * Time of the last notification that played a sound; starting at 0 makes the first
     * notification audible.
     */
    private static long lastSoundTime = 0;
    //间隔时间不够长就没有声音
    private static final long DURATION = 5 * 1000;

    /**
     * Message的状态通知
     * @param messageReceive
     */
    public static void notifyReceiveMessage(MessageReceive messageReceive) {
        //消息是否是当前窗口的
        if (messageReceive.getUid_from().longValue() != MApplication.mCurrentChatUser){
            //未读消息计数
            if (unreadMessageUidMap.get(messageReceive.getUid_from()) != null) {
                unreadMessageUidMap.put(messageReceive.getUid_from(), unreadMessageUidMap.get(messageReceive.getUid_from()) + 1);
            } else {
                unreadMessageUidMap.put(messageReceive.getUid_from(), 1);
            }
            NotificationManager manager = (NotificationManager) MApplication.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(MApplication.applicationContext);
            //点击后打开的activity
            Intent chatIntent = new Intent(MApplication.applicationContext, ChatActivity.class);
            chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //存入参数
            chatIntent.putExtra("uid", messageReceive.getUid_from());
            chatIntent.putExtra("name", messageReceive.getPerson().getName());
            //intent的unique根据用户
            PendingIntent contentIntent = PendingIntent.getActivity(MApplication.applicationContext, messageReceive.getUid_from().hashCode(), chatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            //获得自定的通知栏视图
            RemoteViews contentView = new RemoteViews(MApplication.applicationContext.getPackageName(), R.layout.notification_message_receive);
            //名称设置
            contentView.setTextViewText(R.id.tv_title, messageReceive.getPerson().getName());
            //时间设置
            contentView.setTextViewText(R.id.tv_time, MessageTimeUtils.getNotificationTime(messageReceive.getDate()));
            //内容设置
            if (unreadMessageUidMap.get(messageReceive.getUid_from()) > 1) {
                // With more than one unread message, the text comes from a format string given the
                // count and the latest text. A single unread message shows its text as is.
                contentView.setTextViewText(R.id.tv_content, MApplication.applicationContext.getResources().getString(R.string.notifycation_unread_message, unreadMessageUidMap.get(messageReceive.getUid_from()), messageReceive.getText()));
            } else {
                contentView.setTextViewText(R.id.tv_content, messageReceive.getText());
            }
            //设置默认头像
            contentView.setImageViewResource(R.id.iv_head, R.drawable.head);
            builder.setContent(contentView);
            builder.setContentIntent(contentIntent);
            builder.setTicker(messageReceive.getText());
            //声音的设置
            if (System.currentTimeMillis() - lastSoundTime > DURATION) {
                // Sound plays only when more than DURATION (5000 ms) has passed since the last
                // audible notification. Messages at 0 ms and 6000 ms both ring, one at 3000 ms
                // stays silent, and a silent one does not move lastSoundTime.
                lastSoundTime = System.currentTimeMillis();
                builder.setSound(Uri.parse("android.resource://" + MApplication.applicationContext.getPackageName() + "/" + R.raw.message));
            }
            builder.setSmallIcon(R.drawable.notification_ticker_icon);
            builder.setWhen(System.currentTimeMillis());
            final Notification notification = builder.build();
            //头像已缓存时直接使用
            if (JxlVolley.imageLoader != null && JxlVolley.imageLoader.isCached(messageReceive.getPerson().getIcon_url(), 0, 0)) {
                // The bitmap is read at once from the loader's cache, so the empty listener
                // callbacks are not relied on. It is set on the same RemoteViews instance given to
                // setContent.
                contentView.setImageViewBitmap(R.id.iv_head, JxlVolley.imageLoader.get(messageReceive.getPerson().getIcon_url(), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }).getBitmap());
                // Both branches post with the sender's uid as tag and id 1, the pair that
                // cancelSingleUserNotifiycation cancels.
                manager.notify(String.valueOf(messageReceive.getUid_from()), 1, notification);
            } else {
                manager.notify(String.valueOf(messageReceive.getUid_from()), 1, notification);
            }
        }
    }

    /**
     * Cancels one sender's notification and sets its count to 0, so that sender's next message
     * shows as a single unread one.
     */
    public static void cancelSingleUserNotifiycation(Long uid){
        NotificationManager manager = (NotificationManager)MApplication.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(String.valueOf(uid),1);
        unreadMessageUidMap.put(uid,0);
    }
    /**
     * Cancels every notification this app has posted and forgets all unread counts.
     */
    public static void cancelAllMessageNotification(){
        NotificationManager manager = (NotificationManager) MApplication.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        unreadMessageUidMap.clear();
    }
}
