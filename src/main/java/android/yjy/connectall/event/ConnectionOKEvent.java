/*
 * Carries no data, so receivers can react only to its type.
 */
package android.yjy.connectall.event;

public class ConnectionOKEvent {
    public ConnectionOKEvent(){
    }
}
