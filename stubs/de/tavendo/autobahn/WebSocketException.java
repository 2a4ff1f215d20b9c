// Stand-in replacement for the Autobahn Android WebSocket client (de.tavendo.autobahn), which no
// registry serves: a small working client built on Java-WebSocket (org.java_websocket).
package de.tavendo.autobahn;

/**
 * Thrown by {@link WebSocket#connect} when no connection can be started.
 */
public class WebSocketException extends Exception {

    public WebSocketException(String message) {
        super(message);
    }
}
