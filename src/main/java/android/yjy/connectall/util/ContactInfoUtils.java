/*
 * Toggles a contact's favourite state on the server and announces the new state on the default
 * EventBus. The status passed in is the current one: collected sends a cancel request, and any
 * other value sends a collect request. The event is posted only after a successful response;
 * failures are ignored, so listeners see no change.
 */
package android.yjy.connectall.util;

import android.yjy.connectall.application.MApplication;
import android.yjy.connectall.bean.Contact;
import android.yjy.connectall.event.CollectionStatusChangedEvent;
import android.yjy.connectall.function.contact.request.CancelCollectRequestParam;
import android.yjy.connectall.function.contact.request.CollectRequestParam;

import com.android.volley.VolleyError;
import com.sylanor.netmodule.callback.CallBackListener;

import org.greenrobot.eventbus.EventBus;

public class ContactInfoUtils {

    public static final int COLLECT_STATUS_UNCOLLECTED = 0;
    public static final int COLLECT_STATUS_COLLECTED = 1;

    public static void changeCollect(Contact contact) {
        changeCollect(contact.id, contact.coll_status);
    }

    /**
     * For example, uid 7 with status 1 posts CancelCollectRequestParam(7) and, on success,
     * CollectionStatusChangedEvent(0, 7). Status 0 or 2 posts CollectRequestParam(7) and then an
     * event with status 1.
     */
    public static void changeCollect(final long uid, int status) {
        if (status == COLLECT_STATUS_COLLECTED) {
            MApplication.mRequestUtils.post(new CallBackListener<String>() {
                @Override
                public void onSuccessResponse(String s) {
                    EventBus.getDefault().post(new CollectionStatusChangedEvent(COLLECT_STATUS_UNCOLLECTED, uid));
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            }, new CancelCollectRequestParam(uid));
        } else {
            MApplication.mRequestUtils.post(new CallBackListener<String>() {
                @Override
                public void onSuccessResponse(String s) {
                    EventBus.getDefault().post(new CollectionStatusChangedEvent(COLLECT_STATUS_COLLECTED, uid));
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            }, new CollectRequestParam(uid));
        }
    }
}
