/*
 * Maps integer view types to chat message view holders for a list adapter. Each message's
 * getViewType returns one of these constants, and createMessageViewHolder inflates the layout for
 * that type and wraps it in the matching holder. That holder's bind method then rejects any
 * message of the wrong class. Only the left text type has its own layout; the three right-side
 * types share one layout and differ only in how their holder binds the text.
 */
package android.yjy.connectall.function.message.messagebeans;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.yjy.connectall.R;
import android.yjy.connectall.application.MApplication;
import android.yjy.connectall.function.message.adapter.ChatMessageViewHolder;
import android.yjy.connectall.function.message.viewholders.LeftTextMessageViewHolder;
import android.yjy.connectall.function.message.viewholders.RightTextFavourMessageViewHolder;
import android.yjy.connectall.function.message.viewholders.RightTextMessageViewHolder;
import android.yjy.connectall.function.message.viewholders.RightTextReplayMessageViewHolder;

/**
 * 聊天界面item消息的类别
 * 收到的文本
 * 发送的文本
 * 关注消息
 * 帖子回复消息
 *
 */
public class ChatViewType {
    /**
     * The four values are distinct so the adapter can tell holders apart, and 1 to 4 are the only
     * values the factory handles.
     */
    public static final int CHAT_VIEWTYPE_LEFT_TEXT             = 1;
    public static final int CHAT_VIEWTYPE_RIGHT_TEXT            = 2;
    public static final int CHAT_VIEWTYPE_RIGHT_FAVOUR_TEXT     = 3;
    public static final int CHAT_VIEWTYPE_RIGHT_REPLAY_TEXT     = 4;

    /**
     * A viewType outside the four constants matches no case, so the method returns null.
     */
    public static ChatMessageViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
        ChatMessageViewHolder holder = null;
        View itemView;
        switch (viewType) {
            case CHAT_VIEWTYPE_LEFT_TEXT:
                // Passing parent with attachToRoot false gives the row the parent's layout params
                // but leaves attaching it to the list. The application context used here is the
                // context every holder later gets from itemView.
                itemView = LayoutInflater.from(MApplication.applicationContext).inflate(R.layout.item_left_text_message, parent, false);
                holder = new LeftTextMessageViewHolder(itemView);
                break;
            case CHAT_VIEWTYPE_RIGHT_TEXT:
                itemView = LayoutInflater.from(MApplication.applicationContext).inflate(R.layout.item_right_text_message, parent, false);
                holder = new RightTextMessageViewHolder(itemView);
                break;
            case CHAT_VIEWTYPE_RIGHT_FAVOUR_TEXT:
                itemView = LayoutInflater.from(MApplication.applicationContext).inflate(R.layout.item_right_text_message, parent, false);
                holder = new RightTextFavourMessageViewHolder(itemView);
                break;
            case CHAT_VIEWTYPE_RIGHT_REPLAY_TEXT:
                itemView = LayoutInflater.from(MApplication.applicationContext).inflate(R.layout.item_right_text_message, parent, false);
                holder = new RightTextReplayMessageViewHolder(itemView);
                break;
        }
        return holder;
    }
}
