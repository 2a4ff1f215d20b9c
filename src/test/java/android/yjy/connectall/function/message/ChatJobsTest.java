/*
 * Tests chatting and the messages tab with ChatServerTest's chat socket. Peer objects log in as
 * other users to send chat lines and make API posts. The app's DbService database is read
 * directly. The first test opens a chat, sends and receives, shows favour and reply events as
 * clickable lines, reopens the chat from the database and reconnects after a drop. The second
 * follows conversation rows and the unread badge. Rows are compared as the visible texts of
 * freshly bound view holders.
 */
package android.yjy.connectall.function.message;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.yjy.connectall.ChatServerTest;
import android.yjy.connectall.MainActivity;
import android.yjy.connectall.R;
import android.yjy.connectall.Robo;
import android.yjy.connectall.database.MessageReceive;
import android.yjy.connectall.database.Person;
import android.yjy.connectall.database.util.DbService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat screen and the messages tab of 张伟 (1), with 李娜 (2) and 王强 (3) on the chat socket. */
public class ChatJobsTest extends ChatServerTest {

    /**
     * A time line such as 14:05 followed by a newline, the way a row shows its message time.
     */
    private static final String TIME = "\\d\\d:\\d\\d\n";

    /** One row of a list as its adapter binds it: the visible texts. */
    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The holder is created and bound outside layout, so rows off screen can be read too, and
        // clicks on it reach the adapter's listeners.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static String row(RecyclerView list, int position) {
        return Robo.visibleTexts(holder(list, position).itemView);
    }

    private static String types(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        // One digit per row, so "12134" reads as the view types of five rows.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            sb.append(list.getAdapter().getItemViewType(i));
        }
        return sb.toString();
    }

    private static void clickSpan(RecyclerView list, int position, int span) {
        // The text is bound fresh, and the span at the given index is clicked directly with that
        // TextView.
        TextView text = (TextView) holder(list, position).itemView.findViewById(R.id.tv_message);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[span].onClick(text);
    }

    private static ActivityController<ChatActivity> openChat(MainActivity from) {
        // Uses the intent the main activity last started, so ChatActivity.show must run first.
        return Robolectric.buildActivity(ChatActivity.class, shadowOf(from).getNextStartedActivity()).setup();
    }

    /** Received left, sent right, favour and reply messages as clickable text, in time order. */
    private static void assertChat(RecyclerView list) {
        // Rows 0 and 2 are received, row 1 sent, and rows 3 and 4 are the favour and reply events;
        // of the rows checked here, only row 1 starts with a time line.
        assertEquals("12134", types(list));
        assertTrue(row(list, 1).matches(TIME + "下午开会\n"));
        assertEquals("好的\n", row(list, 2));
        assertEquals("李娜收藏了你的名片\n", row(list, 3));
        assertEquals("李娜 回复了你的帖子：万象城朝阳店招商启动\n", row(list, 4));
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.msg)).setText(text);
        chat.findViewById(R.id.send).performClick();
    }

    @Test
    public void chatSendsReceivesMarksReadAndShowsFavourAndReplyMessages() throws Exception {
        final Peer li = new Peer("13800000002");
        MainActivity main = loginToChat("13800000001");
        final DbService db = DbService.getInstance(context);
        // Two hours old, so its time differs from the new messages; opening the chat leaves no
        // unread message.
        Date old = new Date(System.currentTimeMillis() - 2 * 3600 * 1000);
        db.savePerson(new Person(2L, "李娜", "files/head2.png"));
        db.saveReceiveMessage(new MessageReceive(null, 2L, 0, "上午好", old, 0, 0));
        await("connected", () -> connection.open == Boolean.TRUE);

        // show starts the chat for uid 2 from main; openChat then builds it from that intent.
        ChatActivity.show(main, 2, "李娜", "files/head2.png");
        ActivityController<ChatActivity> controller = openChat(main);
        final RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.rv_chat);
        assertEquals("李娜", ((TextView) controller.get().findViewById(R.id.tv_name)).getText().toString());
        assertEquals(new SimpleDateFormat("HH:mm").format(old) + "\n上午好\n", row(list, 0));
        assertEquals(0, db.queryUnreadReceiveCount());

        send(controller.get(), "下午开会");
        await("delivered", () -> li.chats().equals("1:下午开会\n"));
        assertEquals("下午开会", db.loadAllSendMessage().get(0).getText());
        Robo.idle(1100); // the server's times are whole seconds
        li.say(1, "好的");
        await("received", () -> list.getAdapter().getItemCount() == 3);
        Peer wang = new Peer("13800000003");
        wang.say(1, "打扰一下");
        // 王强's chat is not open, so his message raises a notification and stays out of this list;
        // 李娜, whose chat is open, gets none.
        await("another sender", () -> notification(3) != null);
        assertEquals(3, list.getAdapter().getItemCount()); // not in this chat, still unread
        assertEquals(1, db.queryUnreadReceiveCount());
        assertNull(notification(2));

        // These API calls by 李娜, a collection of uid 1 and a reply to post 4, each reach 张伟 as an
        // event row in her chat.
        li.post("collection", json("uid", 1, "status", 1));
        await("favour message", () -> list.getAdapter().getItemCount() == 4);
        li.post("post_reply", json("pid", 4, "content", "有兴趣"));
        await("reply message", () -> list.getAdapter().getItemCount() == 5);
        assertChat(list);
        // The chat is destroyed and opened again, so the same rows come from the database; 王强's
        // message is still the one unread.
        controller.pause().stop().destroy();
        ChatActivity.show(main, 2, "李娜", "files/head2.png");
        controller = openChat(main); // from the database
        RecyclerView shown = (RecyclerView) controller.get().findViewById(R.id.rv_chat);
        assertChat(shown);
        assertEquals(1, db.queryUnreadReceiveCount());
        // Span 0 of the favour row opens the card of uid 2; span 1 of the reply row opens post 4.
        clickSpan(shown, 3, 0);
        assertEquals(2, started().getLongExtra("uid", 0)); // the card
        clickSpan(shown, 4, 1);
        assertEquals(4, started().getLongExtra("post_id", 0)); // the post

        // dropped: the connection bar shows; a tap reconnects
        final TextView bar = (TextView) controller.get().findViewById(R.id.connect_status);
        // Closing user 1's socket shows the bar; tapping it reconnects, and sending works again.
        dropChat(1);
        await("bar", () -> bar.getVisibility() == View.VISIBLE);
        assertEquals("聊天服务初始化失败", bar.getText().toString());
        bar.performClick();
        await("reconnected", () -> bar.getVisibility() == View.GONE);
        send(controller.get(), "还在吗");
        await("delivered again", () -> li.chats().endsWith("1:还在吗\n"));
        controller.pause().stop().destroy();
    }

    @Test
    public void messagesTabListsConversationsAndTheBadgeCountsUnread() throws Exception {
        final Peer li = new Peer("13800000002");
        Peer wang = new Peer("13800000003");
        MainActivity main = loginToChat("13800000001");
        main.findViewById(R.id.maintab_msg).performClick();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_message_list);
        final TextView badge = (TextView) main.findViewById(R.id.unread_count);
        final View empty = main.findViewById(R.id.tv_message_empty);
        // Waits for the socket to open and for the empty view before any message arrives.
        await("empty list", () -> connection.open == Boolean.TRUE && empty.getVisibility() == View.VISIBLE);

        li.say(1, "你好");
        await("first conversation", () -> list.getAdapter().getItemCount() == 1);
        Robo.idle(1100); // the server's times are whole seconds
        wang.say(1, "在吗");
        wang.say(1, "看下我的名片");
        // The badge of 3 is 1 from 李娜 plus 2 from 王强; the conversation with the newest message
        // comes first, and each row ends with its unread count.
        await("conversations", () -> list.getAdapter().getItemCount() == 2 && "3".equals(badge.getText().toString())
                && row(list, 0).contains("看下我的名片"));
        assertTrue(row(list, 0), row(list, 0).matches("王强\n" + TIME + "看下我的名片\n2\n"));
        assertTrue(row(list, 1), row(list, 1).matches("李娜\n" + TIME + "你好\n1\n"));
        assertEquals(View.GONE, empty.getVisibility());

        holder(list, 1).itemView.performClick();
        ActivityController<ChatActivity> chat = openChat(main);
        send(chat.get(), "晚上见");
        // Opening 李娜's chat marks her one message read, so the badge drops to 2.
        await("read", () -> "2".equals(badge.getText().toString()) && li.chats().equals("1:晚上见\n"));
        chat.pause().stop().destroy();
        Robo.idle(1100);
        // 王强's favour event becomes his newest row and adds one unread, back to 3; 李娜's row now
        // shows the sent line and no count.
        wang.post("collection", json("uid", 1, "status", 1));
        await("refreshed", () -> row(list, 0).contains("收藏") && "3".equals(badge.getText().toString()));
        assertTrue(row(list, 0), row(list, 0).matches("王强\n" + TIME + "王强收藏了你的名片\n3\n"));
        assertTrue(row(list, 1), row(list, 1).matches("李娜\n" + TIME + "晚上见\n"));
    }
}
