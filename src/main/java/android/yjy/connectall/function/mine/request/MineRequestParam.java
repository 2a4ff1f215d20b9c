/*
 * Builds the request that loads a user's card: getAction names the action, and getData returns a
 * payload holding only the uid given to the constructor.
 */
package android.yjy.connectall.function.mine.request;

import android.yjy.connectall.base.BaseRequestParam;

public class MineRequestParam extends BaseRequestParam {
    @SuppressWarnings("unused")
    class Data {
        public long uid;
    }

    public MineRequestParam.Data data = new MineRequestParam.Data();

    public MineRequestParam(long uid) {
        data.uid = uid;
    }

    @Override
    public String getAction() {
        return "card_info_load";
    }

    @Override
    public Object getData() {
        return data;
    }
}
