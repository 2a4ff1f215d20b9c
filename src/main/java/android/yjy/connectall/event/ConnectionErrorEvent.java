/*
 * Event carrying a connection error message in a public, mutable field.
 */
package android.yjy.connectall.event;

public class ConnectionErrorEvent {
    public String msg;

    public ConnectionErrorEvent(String msg){
        this.msg = msg;
    }
}
