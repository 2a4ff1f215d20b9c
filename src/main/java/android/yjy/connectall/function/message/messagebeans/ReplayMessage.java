/*
 * Carries a received post reply, with sender uid, post pid and post content ptl, and reports the
 * replay view type.
 */
package android.yjy.connectall.function.message.messagebeans;

/**
 * 接受到的回复消息的实体，用于调用
 *
 */
public class ReplayMessage extends BaseMessage {
    //用户的UID
    public long uid;
    //帖子的pid
    public long pid;
    //帖子的内容
    public String ptl;

    @Override
    public int getViewType() {
        return ChatViewType.CHAT_VIEWTYPE_RIGHT_REPLAY_TEXT;
    }

    @Override
    public String toString() {
        return "" + super.toString();
    }
}
