/*
 * Base binding for every chat row. It sets the time label and the avatar; subclasses bind the
 * message content. Position 0 always gets a full date label. Each later position asks
 * MessageTimeUtils whether it is far enough from the previous message, and an empty answer hides
 * the label.
 */
package android.yjy.connectall.function.message.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.yjy.connectall.R;
import android.yjy.connectall.function.message.messagebeans.BaseMessage;
import android.yjy.connectall.function.message.utils.MessageTimeUtils;
import android.yjy.connectall.util.IconLoader;

import java.util.List;

/**
 * 聊天消息的ViewHolder基类
 * 绑定时间标签和头像，子类绑定消息内容
 */
public class ChatMessageViewHolder extends RecyclerView.ViewHolder {
    private TextView mTvTime;
    private ImageView mIvHead;

    public ChatMessageViewHolder(View itemView) {
        super(itemView);
        mTvTime = (TextView) itemView.findViewById(R.id.tv_time);
        mIvHead = (ImageView) itemView.findViewById(R.id.iv_head);
    }

    /**
     * 第一条消息总是显示时间，之后的消息与上一条相隔够久才显示时间
     */
    public void onBindViewHolder(List<BaseMessage> messageList, int currentPosition) {
        BaseMessage message = messageList.get(currentPosition);
        String time;
        if (currentPosition == 0) {
            time = MessageTimeUtils.getMessageDateFormat(message);
        } else {
            time = MessageTimeUtils.getMessageTime(message, messageList.get(currentPosition - 1));
        }
        // GONE also removes the label's space, so consecutive close messages sit together.
        if (TextUtils.isEmpty(time)) {
            mTvTime.setVisibility(View.GONE);
        } else {
            // Visibility is set back explicitly because a recycled holder may have hidden the
            // label for an earlier position.
            mTvTime.setVisibility(View.VISIBLE);
            mTvTime.setText(time);
        }
        // The same default head drawable is passed for both fallback arguments.
        IconLoader.loadImage(itemView.getContext(), mIvHead, message.getHeadUrl(), R.drawable.head, R.drawable.head);
    }
}
