/*
 * Subclasses log in with loginToChat, which clears the user's stored chat data and subscribes
 * connection to the EventBus, then drive the app through await, which hands every started service
 * intent to a single ChatClientService built from the first one. Peer objects log in through the
 * HTTP API and open their own chat socket, answering each chat_msg with a chat_reply; they are
 * kept in peers so stopChat can close them. After each test stopChat destroys the service,
 * unsubscribes connection and closes every peer.
 */
package android.yjy.connectall;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.yjy.connectall.database.util.DbService;
import android.yjy.connectall.event.ConnectionStatusEvent;
import android.yjy.connectall.function.message.utils.MessageNotification;
import android.yjy.connectall.service.ChatClientService;
import android.yjy.connectall.util.MD5;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the chat tests: the intents the app starts go to one ChatClientService, as on a phone;
 * other users speak to the backend stand-in over HTTP and the chat socket.
 */
public abstract class ChatServerTest extends ServerTest {

    protected ServiceController<ChatClientService> service;
    /**
     * Start id for startCommand, incremented before each intent so every call gets a new id.
     */
    private int startId;
    private final List<Peer> peers = new CopyOnWriteArrayList<>();
    protected final Connection connection = new Connection();

    /** The chat connection as the service last posted it. */
    public static class Connection {
        /**
         * Boxed so a test can tell no event yet (null) from a closed connection (false); volatile
         * so a write from a posting thread is seen by the test thread.
         */
        public volatile Boolean open;

        @Subscribe
        public void onEvent(ConnectionStatusEvent event) {
            open = event.isConnect;
        }
    }

    @After
    public void stopChat() throws Exception {
        if (service != null) {
            service.destroy();
        }
        EventBus.getDefault().unregister(connection);
        for (Peer peer : peers) {
            peer.closeBlocking();
        }
    }

    /** Logs in on the login screen, then empties this user's chat tables and notifications. */
    protected MainActivity loginToChat(String user) {
        MainActivity main = login(user, "123456");
        DbService db = DbService.getInstance(context);
        db.deleteAllReceiveMessage();
        db.deleteAllSendMessage();
        db.deleteAllPerson();
        MessageNotification.cancelAllMessageNotification();
        // Registered after the clearing, so connection reflects status events from here on.
        EventBus.getDefault().register(connection);
        return main;
    }

    /** Runs the main looper, and the service for the intents started, until the condition holds. */
    protected void await(String what, final Callable<Boolean> condition) {
        until(what, () -> {
            Intent intent;
            // Drains every queued start: the first intent builds and creates the service, then
            // each intent, that one included, is delivered through startCommand with the next
            // start id.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (service == null) {
                    service = Robolectric.buildService(ChatClientService.class, intent).create();
                }
                service.withIntent(intent).startCommand(0, ++startId);
            }
            // The condition is checked only after the pending intents have been handled.
            return condition.call();
        });
    }

    /** The texts of a sender's notification (title, content, time), null when there is none. */
    protected String notification(long uid) {
        // Notifications are looked up with the sender's uid as tag and id 1; the content view is
        // inflated into a throwaway FrameLayout so its texts can be read.
        Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(String.valueOf(uid), 1);
        return n == null ? null : Robo.visibleTexts(n.contentView.apply(context, new FrameLayout(context)));
    }

    /** The chat server closes this user's connections. */
    protected void dropChat(long uid) throws Exception {
        // Reads the backend's private chat field by reflection to get its WebSocketServer.
        Field chat = BackendServer.class.getDeclaredField("chat");
        chat.setAccessible(true);
        for (WebSocket conn : ((WebSocketServer) chat.get(server)).getConnections()) {
            // Matched by the uid stored as the connection's attachment; connections with no
            // attachment compare as not equal and stay open.
            if (Long.valueOf(uid).equals(conn.<Long>getAttachment())) {
                conn.close();
            }
        }
    }

    protected static JsonObject json(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        // Pairs of key and value: numbers stay numbers in the JSON and anything else is cast to
        // String, so another type throws ClassCastException and an odd count fails on the last
        // key's missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            if (v instanceof Number) {
                o.addProperty((String) keysAndValues[i], (Number) v);
            } else {
                o.addProperty((String) keysAndValues[i], (String) v);
            }
        }
        return o;
    }

    /** Another user, logged in over HTTP and on the chat socket; confirms what it receives. */
    public class Peer extends WebSocketClient {
        long uid;
        String randcode;
        final List<JsonObject> received = new CopyOnWriteArrayList<>();

        public Peer(String phone) throws Exception {
            super(URI.create(context.getString(R.string.chat_url)));
            // login_id comes back as uid and randcode joined by '_', so 42_abc gives uid 42 and
            // randcode abc; post sends the same pair joined again as its token.
            String[] login = api(null, "login", json("username", phone, "password", MD5.GetMD5Code("123456")).toString())
                    .getString("login_id").split("_");
            uid = Long.parseLong(login[0]);
            randcode = login[1];
            connectBlocking();
            // Added as soon as it is connected, so stopChat closes it even if no reply ever comes.
            peers.add(this);
            send(json("type", "init", "uid", uid, "randcode", randcode).toString());
            // Waits up to 100 times 20 ms, about 2 s, for the first message after init, and goes
            // on without one.
            for (int i = 0; i < 100 && received.isEmpty(); i++) {
                Thread.sleep(20);
            }
        }

        public void say(long to, String text) {
            // Every chat is sent with id 1, whatever was sent before.
            send(json("type", "chat", "id", 1, "uid_recv", to, "content", text).toString());
        }

        /** An action of the HTTP API as this user. */
        public void post(String action, JsonObject data) throws Exception {
            api(uid + "_" + randcode, action, data.toString());
        }

        /** The chat messages received, "sender:text" a line. */
        public String chats() {
            StringBuilder sb = new StringBuilder();
            for (JsonObject o : received) {
                // Only messages whose data has uid_send are counted; confirmations and other
                // replies are skipped.
                if (o.has("data") && o.getAsJsonObject("data").has("uid_send")) {
                    JsonObject d = o.getAsJsonObject("data");
                    sb.append(d.get("uid_send").getAsLong()).append(':').append(d.get("content").getAsString()).append('\n');
                }
            }
            return sb.toString();
        }

        @Override
        public void onMessage(String message) {
            JsonObject o = JsonParser.parseString(message).getAsJsonObject();
            received.add(o);
            if ("chat_msg".equals(o.get("type").getAsString())) {
                // Answers each chat_msg with a chat_reply carrying its smsg_code; other types are
                // only stored.
                send(json("type", "chat_reply", "smsg_code", o.get("smsg_code").getAsLong()).toString());
            }
        }

        /**
         * Only received messages are tracked, so the socket's open, close and error callbacks do
         * nothing.
         */
        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }
}
