/*
 * Plain text chat message that is placed on the right when its sender is the current user and on
 * the left otherwise.
 */
package android.yjy.connectall.function.message.messagebeans;

import android.yjy.connectall.application.MApplication;

/**
 * 文本消息
 *
 */
public class TextMessage extends BaseMessage {
    //消息文本
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * 自己发送的消息在右边，别人发来的在左边
     */
    @Override
    public int getViewType() {
        // A null sender falls through to the left layout; longValue() makes the comparison by
        // value, not by Long identity.
        if (getFromUid() != null && getFromUid().longValue() == MApplication.getMineUid()) {
            return ChatViewType.CHAT_VIEWTYPE_RIGHT_TEXT;
        }
        return ChatViewType.CHAT_VIEWTYPE_LEFT_TEXT;
    }

    @Override
    public String toString() {
        return "text:" + text + " " + super.toString();
    }
}
