/*
 * Event carrying a collection status code and the uid it applies to; both are set only in the
 * constructor.
 */
package android.yjy.connectall.event;

public class CollectionStatusChangedEvent {
    private int status;
    private long uid;

    public CollectionStatusChangedEvent(int status, long uid){
        this.status = status;
        this.uid = uid;
    }

    public int getCollectedStatus(){
        return status;
    }

    public long getUid(){
        return uid;
    }
}
