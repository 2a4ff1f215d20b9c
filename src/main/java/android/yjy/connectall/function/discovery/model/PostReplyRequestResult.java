/*
 * Carries the result of posting a reply: a status, a message, and the new reply's id and parent
 * id.
 */
package android.yjy.connectall.function.discovery.model;

public class PostReplyRequestResult {
    public int status;

    public String msg;

    public Info info;

    public class Info{
        public long reply_id;
        public long parent_id;
    }
}
