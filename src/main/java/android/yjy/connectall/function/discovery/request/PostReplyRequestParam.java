/*
 * Builds the "post_reply" request. It carries the post id, the reply text and the reply_to id in
 * the payload that getData hands back with the action name.
 */
package android.yjy.connectall.function.discovery.request;

import android.yjy.connectall.base.BaseRequestParam;

public class PostReplyRequestParam extends BaseRequestParam{
    String action = "post_reply";

    class Data {
        long pid;
        String content;
        long reply_to;
    }

    Data data = new Data();

    public PostReplyRequestParam(long pid, String content, long reply_to){
        data.pid = pid;
        data.content = content;
        data.reply_to = reply_to;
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
