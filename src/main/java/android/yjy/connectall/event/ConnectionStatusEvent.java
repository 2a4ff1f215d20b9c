/*
 * Event pairing a connection flag with a message; the constructor takes the flag before the
 * message.
 */
package android.yjy.connectall.event;

public class ConnectionStatusEvent {

    public String msg;
    public boolean isConnect;

    public ConnectionStatusEvent(boolean isConnect, String msg){
        this.msg = msg;
        this.isConnect = isConnect;
    }

}
