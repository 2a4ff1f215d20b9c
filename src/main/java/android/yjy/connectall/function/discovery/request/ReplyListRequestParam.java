/*
 * Builds the "post_reply_load" request for one page of replies to a post. The constructor fills
 * pid, start and count into the payload returned by getData.
 */
package android.yjy.connectall.function.discovery.request;

import android.yjy.connectall.base.BaseRequestParam;

public class ReplyListRequestParam extends BaseRequestParam {
    String action = "post_reply_load";

    class Data {
        long pid;
        int start;
        int count;
    }

    Data data = new Data();

    public ReplyListRequestParam(long pid, int start, int count){
        data.pid = pid;
        data.start = start;
        data.count = count;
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
