/*
 * Event with no fields; receivers learn only that it was posted, not any new count.
 */
package android.yjy.connectall.event;

public class UnreadCountChangedEvent {
    public UnreadCountChangedEvent(){

    }
}
