/*
 * Builds the "post_list_load" request for one page of posts in a party. The constructor fills the
 * start offset, the count and the party into the Data payload returned by getData.
 */
package android.yjy.connectall.function.discovery.request;

import android.yjy.connectall.base.BaseRequestParam;

public class LoadPostListRequestParam extends BaseRequestParam {
    String action = "post_list_load";

    class Data{
        private int party;
        private int start;
        private int count;
    }

    Data data = new Data();

    public LoadPostListRequestParam(int party, int start, int count){
        data.party = party;
        data.count = count;
        data.start = start;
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
