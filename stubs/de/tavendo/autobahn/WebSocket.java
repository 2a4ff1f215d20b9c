// Stand-in replacement for the Autobahn Android WebSocket client (de.tavendo.autobahn), which no
// registry serves: a small working client built on Java-WebSocket (org.java_websocket), holding only
// the members the chat service uses.
package de.tavendo.autobahn;

/**
 * A WebSocket connection. The handler's callbacks arrive on the main looper.
 */
public interface WebSocket {

    /**
     * Callbacks of one connection.
     */
    interface ConnectionHandler {

        /** The connection is open. */
        void onOpen();

        /** The connection is closed, or could not be opened. */
        void onClose(int code, String reason);

        /** A text message arrived. */
        void onTextMessage(String payload);

        /** A text message as raw UTF-8; this client delivers text through onTextMessage only. */
        void onRawTextMessage(byte[] payload);

        /** A binary message arrived. */
        void onBinaryMessage(byte[] payload);
    }

    /**
     * Opens a connection to wsUri. Throws when the address is not a valid URI or when a connection
     * is already open or opening.
     */
    void connect(String wsUri, ConnectionHandler wsHandler) throws WebSocketException;

    /** Closes the connection; no callback follows. */
    void disconnect();

    boolean isConnected();

    void sendTextMessage(String payload);
}
