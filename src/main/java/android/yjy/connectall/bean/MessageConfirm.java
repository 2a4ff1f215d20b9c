/*
 * Outgoing reply payload whose type is preset; the constructor takes only the code being
 * acknowledged.
 */
package android.yjy.connectall.bean;

/**
 * 收到聊天消息后的应答，服务器回复 sreply_chat_reply
 */
public class MessageConfirm {
    public String type = "chat_reply";
    //服务器消息编号
    public long smsg_code;

    public MessageConfirm(long smsg_code) {
        this.smsg_code = smsg_code;
    }
}
