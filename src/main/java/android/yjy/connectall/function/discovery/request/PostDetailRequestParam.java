/*
 * Builds the "post_detail_load" request for one post. The post's id is stored in the Data payload
 * that getData returns.
 */
package android.yjy.connectall.function.discovery.request;

import android.yjy.connectall.base.BaseRequestParam;

public class PostDetailRequestParam extends BaseRequestParam {
    String action = "post_detail_load";
    class Data{
        private long id;
    }

    Data data = new Data();

    public PostDetailRequestParam(long id){
        data.id = id;
    }

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public Object getData() {
        return data;
    }
}
