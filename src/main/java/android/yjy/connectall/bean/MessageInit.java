/*
 * Outgoing chat-service login payload with a preset type, carrying the user's uid, the client
 * message counter and the login randcode.
 */
package android.yjy.connectall.bean;

/**
 * 聊天服务初始化消息，连接后发送，服务器回复 sreply_init
 */
public class MessageInit {
    public String type = "init";
    public long uid;
    //客户端消息编号，初始化为0
    public long cmsg_code;
    public String randcode;

    public MessageInit(long uid, long cmsg_code, String randcode) {
        this.uid = uid;
        this.cmsg_code = cmsg_code;
        this.randcode = randcode;
    }
}
