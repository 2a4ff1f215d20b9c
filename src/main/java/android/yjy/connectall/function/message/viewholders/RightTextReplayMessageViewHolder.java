/*
 * Binds a post-reply notice into the right-hand chat row. The text comes from a string resource
 * formatted with the replier's name and the post content ptl. The name part is tinted and opens
 * the replier's contact page, and the ptl part opens the post detail page. Binding rejects any
 * message that is not a ReplayMessage.
 */
package android.yjy.connectall.function.message.viewholders;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.yjy.connectall.R;
import android.yjy.connectall.function.contact.ContactInfoActivity;
import android.yjy.connectall.function.discovery.PostDetailActivity;
import android.yjy.connectall.function.message.adapter.ChatMessageViewHolder;
import android.yjy.connectall.function.message.messagebeans.BaseMessage;
import android.yjy.connectall.function.message.messagebeans.ReplayMessage;

import java.util.List;

/**
 * 右边帖子回复消息
 */
public class RightTextReplayMessageViewHolder extends ChatMessageViewHolder {
    private TextView mTvTextMessage;

    public RightTextReplayMessageViewHolder(View itemView) {
        super(itemView);
        mTvTextMessage = (TextView) itemView.findViewById(R.id.tv_message);
    }

    @Override
    public void onBindViewHolder(List<BaseMessage> messageList, int currentPosition) {
        super.onBindViewHolder(messageList, currentPosition);
        BaseMessage message = messageList.get(currentPosition);
        if (message instanceof ReplayMessage) {
            mTvTextMessage.setClickable(true);
            mTvTextMessage.setMovementMethod(LinkMovementMethod.getInstance());
            mTvTextMessage.setText(getClickableSpan((ReplayMessage) message));
        } else {
            throw new IllegalArgumentException("该ViewHolder只能帖子回复消息");
        }
    }

    private SpannableString getClickableSpan(final ReplayMessage message) {
        // The spans assume the resource puts the name at the very start and ptl at the very end.
        // Any other order would tint and link the wrong characters.
        String msg =
                itemView.getContext().getString(R.string.message_replay, message.getName(), message.ptl);
        SpannableString spanableInfo = new SpannableString(msg);
        int start = 0;
        int end = message.getName().length();
        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                ContactInfoActivity.show(itemView.getContext(), message.uid, Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#5392EF")), start, end, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        // The ptl span is found from the end: a 20-character message with a 6-character ptl gives
        // a clickable range of 14 to 20. Unlike the name, it gets no color span.
        end = msg.length();
        start = msg.length() - message.ptl.length();
        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Uses the same NEW_TASK flag as the name link, since the row's context is the
                // application context.
                PostDetailActivity.show(itemView.getContext(), message.pid, Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanableInfo;
    }
}
