/*
 * Binds a sent text message into the right-hand chat row, setting its text on the row's message
 * view after the base holder has bound.
 */
package android.yjy.connectall.function.message.viewholders;

import android.view.View;
import android.widget.TextView;
import android.yjy.connectall.R;
import android.yjy.connectall.function.message.adapter.ChatMessageViewHolder;
import android.yjy.connectall.function.message.messagebeans.BaseMessage;
import android.yjy.connectall.function.message.messagebeans.TextMessage;

import java.util.List;

/**
 * 右边文本消息
 */
public class RightTextMessageViewHolder extends ChatMessageViewHolder {
    private TextView mTvTextMessage;

    public RightTextMessageViewHolder(View itemView) {
        super(itemView);
        // The view is looked up once per holder and reused by every bind.
        mTvTextMessage = (TextView) itemView.findViewById(R.id.tv_message);
    }

    @Override
    public void onBindViewHolder(List<BaseMessage> messageList, int currentPosition) {
        super.onBindViewHolder(messageList, currentPosition);
        BaseMessage message = messageList.get(currentPosition);
        // Any other message class throws IllegalArgumentException, so only TextMessage items may
        // report the right text view type.
        if (message instanceof TextMessage) {
            mTvTextMessage.setText(((TextMessage) message).getText());
        } else {
            throw new IllegalArgumentException("该ViewHolder只能绑定文本消息");
        }
    }
}
