/*
 * Outgoing chat-socket payload; type is preset, so callers supply only the server message code.
 */
package android.yjy.connectall.bean;

/**
 * 离线消息已经全部收到
 */
public class GetAllOfflineMessageInfo {
    public String type = "unread_msg_end";
    public long smsg_code;

    public GetAllOfflineMessageInfo(long smsg_code) {
        this.smsg_code = smsg_code;
    }
}
