/*
 * Common fields of one chat message: time, sender and receiver uid, the other party's avatar and
 * name, and a status. Subclasses add the content and supply getViewType, which the chat adapter
 * uses to pick a row layout.
 */
package android.yjy.connectall.function.message.messagebeans;

import java.util.Date;

/**
 * 聊天界面消息的基类
 * 时间、发送者、接收者、头像、名字、状态
 *
 */
public abstract class BaseMessage implements IMessage, IRecyclerViewMessage {
    //消息时间
    private Date date;
    //发送者uid
    private Long fromUid;
    //接收者uid
    private Long toUid;
    //对方头像地址
    private String headUrl;
    //对方名字
    private String name;
    //消息状态 MessageStatus
    private int status;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * May be null; TextMessage checks for null before comparing it with the current user.
     */
    public Long getFromUid() {
        return fromUid;
    }

    public void setFromUid(Long fromUid) {
        this.fromUid = fromUid;
    }

    public Long getToUid() {
        return toUid;
    }

    public void setToUid(Long toUid) {
        this.toUid = toUid;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Used for logging; unset fields appear as "null".
        return "date:" + date + " from:" + fromUid + " to:" + toUid + " name:" + name + " head:" + headUrl + " status:" + status;
    }
}
