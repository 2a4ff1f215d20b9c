package android.yjy.connectall.bean;

import java.util.Date;

/**
 * 收到的聊天消息 chat_msg
 */
public class TextMessageReceive {
    public String type;
    //服务器消息编号，应答时带回
    public long smsg_code;
    public Data data;

    public static class Data {
        //服务器消息id
        public long id;
        //消息类型 5 收藏 6 帖子回复 其他为文本
        public int type;
        public String content;
        //yyyy-MM-dd HH:mm:ss
        public Date created_time;
        //发送者uid
        public long uid_send;
    }
}
