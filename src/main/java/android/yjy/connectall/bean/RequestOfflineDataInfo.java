package android.yjy.connectall.bean;

/**
 * 请求下一页离线消息，同时告诉服务器 start_id 到 end_id 的消息已经收到。
 * 服务器回复 unread_msg 或 no_unread_msg
 */
public class RequestOfflineDataInfo {
    public String type = "get_unread_msg";
    //第几次请求
    public int count;
    public long smsg_code;
    //上一页已收到消息的最小id
    public long start_id;
    //上一页已收到消息的最大id
    public long end_id;

    public RequestOfflineDataInfo(int count, long smsg_code, long start_id, long end_id) {
        this.count = count;
        this.smsg_code = smsg_code;
        this.start_id = start_id;
        this.end_id = end_id;
    }
}
