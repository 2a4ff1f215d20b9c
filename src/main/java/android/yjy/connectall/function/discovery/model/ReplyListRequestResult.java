/*
 * Carries a reply-list result: a status code and an Info wrapping the list of ReplyData entries.
 */
package android.yjy.connectall.function.discovery.model;

import android.yjy.connectall.bean.ReplyData;

import java.util.List;

public class ReplyListRequestResult {
    public int status;

    public Info info;

    public class Info{
        public List<ReplyData> list;
    }
}
