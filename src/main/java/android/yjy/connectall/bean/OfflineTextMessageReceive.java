/*
 * Parsed page of offline messages whose entries reuse TextMessageReceive.Data, so each carries the
 * chat message fields.
 */
package android.yjy.connectall.bean;

import java.util.List;

/**
 * 收到的一页离线消息 unread_msg，新的在前
 */
public class OfflineTextMessageReceive {
    public String type;
    public long smsg_code;
    public Data data;

    public static class Data {
        public List<TextMessageReceive.Data> msg;
    }
}
