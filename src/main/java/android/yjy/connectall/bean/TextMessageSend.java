/*
 * Outgoing text chat payload with a preset type, the local message id, the receiver uid and the
 * text.
 */
package android.yjy.connectall.bean;

/**
 * 发送的文本聊天消息
 */
public class TextMessageSend {
    public String type = "chat";
    //本地消息id
    public long id;
    //接收者uid
    public long uid_recv;
    public String content;

    public TextMessageSend(long id, long uid_recv, String content) {
        this.id = id;
        this.uid_recv = uid_recv;
        this.content = content;
    }
}
