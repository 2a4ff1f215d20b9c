/*
 * Builds the "collection" request that collects a card, with the card id as uid and status fixed
 * at 1.
 */
package android.yjy.connectall.function.contact.request;

import android.yjy.connectall.base.BaseRequestParam;

public class CollectRequestParam extends BaseRequestParam {
    // uid 名片id
    // status 收藏状态 1收藏 0删除收藏

    public Data data = new Data();

    public CollectRequestParam(long uid) {
        this.data.uid = uid;
        // No method here changes the status after the constructor, so every instance asks to
        // collect.
        this.data.status = 1;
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
