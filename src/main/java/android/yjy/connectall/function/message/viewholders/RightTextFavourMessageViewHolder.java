/*
 * Binds a follow notice into the right-hand chat row as one string: the follower's name followed
 * by the notice text. The name is tinted and clickable and opens that user's contact page. Binding
 * rejects any message that is not a FavourMessage.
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
import android.yjy.connectall.function.message.adapter.ChatMessageViewHolder;
import android.yjy.connectall.function.message.messagebeans.BaseMessage;
import android.yjy.connectall.function.message.messagebeans.FavourMessage;

import java.util.List;

/**
 * 右边关注消息
 */
public class RightTextFavourMessageViewHolder extends ChatMessageViewHolder {
    private TextView mTvTextMessage;

    public RightTextFavourMessageViewHolder(View itemView) {
        super(itemView);
        mTvTextMessage = (TextView) itemView.findViewById(R.id.tv_message);
    }

    @Override
    public void onBindViewHolder(List<BaseMessage> messageList, int currentPosition) {
        super.onBindViewHolder(messageList, currentPosition);
        BaseMessage message = messageList.get(currentPosition);
        if (message instanceof FavourMessage) {
            mTvTextMessage.setClickable(true);
            // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
            mTvTextMessage.setMovementMethod(LinkMovementMethod.getInstance());
            mTvTextMessage.setText(getClickableSpan((FavourMessage) message));
        } else {
            throw new IllegalArgumentException("该ViewHolder只能绑定关注消息");
        }
    }

    /**
     * The span runs from 0 to the name's length because the name comes first. For example, name
     * "Ann" and text " liked you" give a 13-character string with characters 0 to 3 clickable.
     */
    private SpannableString getClickableSpan(final FavourMessage message) {
        SpannableString spanableInfo = new SpannableString(message.name + message.text);
        int start = 0;
        int end = message.name.length();
        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The row was inflated from the application context, so its context needs
                // FLAG_ACTIVITY_NEW_TASK to start an activity.
                ContactInfoActivity.show(itemView.getContext(), message.uid, Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#5392EF")), start, end, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }
}
