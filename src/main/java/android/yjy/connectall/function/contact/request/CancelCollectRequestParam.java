/*
 * Builds the "collection" request that removes a card from the collection, with the card id as uid
 * and status fixed at 0.
 */
package android.yjy.connectall.function.contact.request;

import android.yjy.connectall.base.BaseRequestParam;

public class CancelCollectRequestParam extends BaseRequestParam {
    // uid 名片id
    // status 收藏状态 1收藏 0删除收藏

    public Data data = new Data();

    public CancelCollectRequestParam(long uid) {
        this.data.uid = uid;
        // Status 0 is the one value that sets this request apart from CollectRequestParam.
        this.data.status = 0;
    }

    @Override
    public String getAction() {
        return "collection";
    }

    @Override
    public Object getData() {
        return data;
    }

    class Data {
        private long uid;
        private int status;
    }
}
