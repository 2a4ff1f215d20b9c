/*
 * Adapter for the chat screen that owns its own message list. Each message's getViewType selects
 * the row type, ChatViewType builds the matching holder, and binding passes the whole list so the
 * holder can compare a message with the one before it.
 */
package android.yjy.connectall.function.message.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.yjy.connectall.function.message.messagebeans.BaseMessage;
import android.yjy.connectall.function.message.messagebeans.ChatViewType;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面的消息列表
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatMessageViewHolder> {
    private final List<BaseMessage> mMessageList = new ArrayList<>();

    /**
     * 追加消息，由调用者刷新列表
     */
    public void appendMessage(List<BaseMessage> messageList) {
        // Only the references are copied into the internal list, so later changes to the caller's
        // list have no effect here.
        mMessageList.addAll(messageList);
    }

    public void appendMessage(BaseMessage message) {
        mMessageList.add(message);
    }

    @Override
    public int getItemViewType(int position) {
        return mMessageList.get(position).getViewType();
    }

    @Override
    public ChatMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ChatViewType.createMessageViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ChatMessageViewHolder holder, int position) {
        // The whole list is passed instead of one message because the time label depends on the
        // message at position - 1.
        holder.onBindViewHolder(mMessageList, position);
    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }
}
