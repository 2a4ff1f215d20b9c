/*
 * Event reporting one of three states, running, closed or error, through a public enum field.
 */
package android.yjy.connectall.event;

public class WebServiceStatusEvent {

    public enum STATUS {
        RUNNING,
        CLOSED,
        ERROR
    }

    public STATUS status;

    public WebServiceStatusEvent(STATUS status){
        this.status = status;
    }


}
