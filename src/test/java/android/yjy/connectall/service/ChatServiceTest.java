/*
 * Tests ChatClientService as MainActivity starts it after a chat login, with peers sending over
 * the chat socket. Offline messages arrive in pages into the database and the unread badge. Live
 * ones raise one notification per sender and post EventBus events, which onEvent collects. After a
 * server drop the service reconnects, keeps a message sent while down and receives nothing twice.
 * The test also opens a chat from its notification, handles senders whose card cannot be loaded,
 * and destroys the service while it is disconnected.
 */
package android.yjy.connectall.service;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.yjy.connectall.ChatServerTest;
import android.yjy.connectall.MainActivity;
import android.yjy.connectall.R;
import android.yjy.connectall.Robo;
import android.yjy.connectall.database.MessageReceive;
import android.yjy.connectall.database.MessageSend;
import android.yjy.connectall.database.util.DbService;
import android.yjy.connectall.event.ReceiveMessageEvent;
import android.yjy.connectall.function.message.ChatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ChatClientService as MainActivity starts it, for 张伟 (1), with 李娜 (2) and 王强 (3) on the chat socket. */
public class ChatServiceTest extends ChatServerTest {

    /**
     * Collects the text of each ReceiveMessageEvent; filled only while this test is registered.
     */
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onEvent(ReceiveMessageEvent event) {
        events.add(event.message.getText());
    }

    @After
    public void unregister() {
        // Unregisters after each test so the default bus does not keep posting to this instance.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void offlinePagesLiveMessagesNotificationsAndReconnection() throws Exception {
        Peer li = new Peer("13800000002");
        // Sent before 张伟 logs in, so all 25 arrive as offline messages.
        for (int i = 1; i <= 25; i++) {
            li.say(1, "离线" + i); // 张伟 is offline: two pages
        }
        MainActivity main = loginToChat("13800000001");
        // Registered after login, so the events list below holds only the three live messages.
        EventBus.getDefault().register(this);
        final TextView badge = (TextView) main.findViewById(R.id.unread_count);
        final DbService db = DbService.getInstance(context);
        await("offline pages", () -> db.loadAllReceiveMessage().size() == 25 && "25".equals(badge.getText().toString()));
        Set<String> texts = new HashSet<>();
        for (MessageReceive m : db.loadAllReceiveMessage()) {
            texts.add(m.getText());
        }
        // Twenty-five distinct texts show that no message was stored twice across pages.
        assertEquals(25, texts.size());
        assertEquals("李娜", db.loadPerson(2).getName()); // the unknown sender's card is loaded first
        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // Offline messages raise no notification.
        assertEquals(0, notifications.size());
        Robo.idle(1500); // the last page is acknowledged by the next request, 500 ms later

        li.say(1, "你好");
        await("live", () -> notification(2) != null);
        assertTrue(notification(2), notification(2).startsWith("李娜\n你好\n"));
        li.say(1, "在吗");
        // A second message from the same sender updates that sender's notification with a count of
        // 2 and the latest text.
        await("second", () -> notification(2).contains("[2条] 在吗"));
        Peer wang = new Peer("13800000003");
        wang.say(1, "我是王强");
        // The badge is 25 offline plus 3 live, which makes 28.
        await("unknown sender", () -> notification(3) != null && "28".equals(badge.getText().toString()));
        assertTrue(notification(3).startsWith("王强\n我是王强\n"));
        // One notification per sender, so two in all.
        assertEquals(2, notifications.size());
        assertEquals("[你好, 在吗, 我是王强]", events.toString());
        assertTrue(ShadowLog.getLogsForTag(ChatClientService.TAG).toString().contains("ping ws://"));

        // dropped by the server: reconnects, and what was confirmed does not come again
        dropChat(1);
        await("dropped", () -> !connection.open);
        // a message sent while the connection is down is kept
        ChatServiceHolder.getHolder().sendMessage(db.loadPerson(2), new MessageSend(null, 2L, "断线时", 0, 0, new Date()));
        await("reconnected", () -> connection.open);
        assertEquals(1, db.loadAllSendMessage().size());
        Robo.idle(1000);
        li.say(1, "回来了");
        // 28 earlier plus 回来了 makes 29; after a further idle the count must stay 29, showing
        // confirmed messages are not delivered again.
        await("after reconnection", () -> db.loadAllReceiveMessage().size() == 29);
        Robo.idle(1000);
        assertEquals(29, db.loadAllReceiveMessage().size());

        // the notification opens the chat; the open chat is read and gets no notification
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(notifications.getNotification("2", 1).contentIntent).getSavedIntent()).setup();
        assertEquals("李娜", ((TextView) chat.get().findViewById(R.id.tv_name)).getText().toString());
        final RecyclerView list = (RecyclerView) chat.get().findViewById(R.id.rv_chat);
        assertEquals(29, list.getAdapter().getItemCount()); // 28 received, 1 sent
        // Opening the chat removes that sender's notification, and a message into the open chat
        // raises none.
        assertNull(notification(2));
        li.say(1, "看到了");
        await("in the open chat", () -> list.getAdapter().getItemCount() == 30 && "1".equals(badge.getText().toString()));
        assertNull(notification(2));
        chat.pause().stop().destroy();

        // the card of an unknown sender cannot be loaded: the message is kept all the same
        Peer zhao = new Peer("13800000004");
        // The card request fails with status 500, yet the message is stored and person 4 is saved.
        httpAnswers("card_info_load", 500, "");
        zhao.say(1, "我是赵敏");
        await("sender without a card", () -> db.loadAllReceiveMessage().size() == 31 && db.loadPerson(4) != null);
        Peer liu = new Peer("13900000005");
        // The card request answers 200 with an HTML body, and the message and person 5 are still
        // stored.
        httpAnswers("card_info_load", 200, "<html><body>502 Bad Gateway</body></html>");
        liu.say(1, "我是刘洋");
        await("sender with an error page for a card", () -> db.loadAllReceiveMessage().size() == 32 && db.loadPerson(5) != null);

        // dropped, and the service destroyed before it reconnects: it stays off
        dropChat(1);
        await("dropped again", () -> !connection.open);
        service.destroy();
        service = null;
        // Thirty seconds on the main looper gives any reconnect delay time to run; the connection
        // must stay closed after the service is destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Robo.idle(1000);
        assertFalse(connection.open);
    }
}
