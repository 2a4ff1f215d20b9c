// Stand-in replacement for the Autobahn Android WebSocket client (de.tavendo.autobahn), which no
// registry serves: a small working client built on Java-WebSocket (org.java_websocket), holding only
// the members the chat service uses.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;

/**
 * One WebSocket connection at a time. Each connect makes a new Java-WebSocket client (a client
 * cannot be reused); its events are handed to the ConnectionHandler on the main looper.
 */
public class WebSocketConnection implements WebSocket {

    private static final String TAG = "WebSocketConnection";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile Client mClient;

    @Override
    public void connect(String wsUri, ConnectionHandler wsHandler) throws WebSocketException {
        synchronized (this) {
            Client current = mClient;
            if (current != null && !current.closed) {
                throw new WebSocketException("already connected");
            }
            URI uri;
            try {
                uri = new URI(wsUri);
            } catch (URISyntaxException e) {
                throw new WebSocketException("invalid WebSocket URI: " + wsUri);
            }
            if (uri.getHost() == null || !("ws".equals(uri.getScheme()) || "wss".equals(uri.getScheme()))) {
                throw new WebSocketException("invalid WebSocket URI: " + wsUri);
            }
            Client client = new Client(uri, wsHandler);
            mClient = client;
            client.connect();
        }
    }

    @Override
    public void disconnect() {
        synchronized (this) {
            Client client = mClient;
            mClient = null;
            if (client != null) {
                client.handler = null;
                client.close();
            }
        }
    }

    @Override
    public boolean isConnected() {
        Client client = mClient;
        return client != null && client.isOpen();
    }

    @Override
    public void sendTextMessage(String payload) {
        Client client = mClient;
        if (client == null) {
            return;
        }
        try {
            client.send(payload);
        } catch (WebsocketNotConnectedException e) {
            Log.d(TAG, "send on a closed connection dropped");
        }
    }

    /**
     * Hands the socket thread's events to the handler on the main looper, until disconnect detaches
     * the handler.
     */
    private class Client extends WebSocketClient {
        volatile ConnectionHandler handler;
        volatile boolean closed;

        Client(URI uri, ConnectionHandler handler) {
            super(uri);
            this.handler = handler;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            if (handler == null) {
                // disconnect came while the connection was still opening
                close();
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ConnectionHandler h = handler;
                    if (h != null) {
                        h.onOpen();
                    }
                }
            });
        }

        @Override
        public void onMessage(final String message) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ConnectionHandler h = handler;
                    if (h != null) {
                        h.onTextMessage(message);
                    }
                }
            });
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            final byte[] payload = new byte[bytes.remaining()];
            bytes.get(payload);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ConnectionHandler h = handler;
                    if (h != null) {
                        h.onBinaryMessage(payload);
                    }
                }
            });
        }

        @Override
        public void onClose(final int code, final String reason, boolean remote) {
            closed = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ConnectionHandler h = handler;
                    if (h != null) {
                        h.onClose(code, reason);
                    }
                }
            });
        }

        @Override
        public void onError(Exception ex) {
            // A failed connect or a lost connection is followed by onClose.
            Log.d(TAG, "WebSocket error: " + ex);
        }
    }
}
