/*
 * Conversation list with one row per Person. setPersonList copies the list, sorts it by each
 * person's latest message (newest first, people with no messages last) and redraws. Each row shows
 * the newer of the last received and last sent message, with the received one winning a tie, plus
 * a count of received messages whose read flag is 0. Every Person must be attached to a DAO
 * session, because getReceive_messages and getSend_messages throw DaoException otherwise.
 */
package android.yjy.connectall.function.message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.yjy.connectall.R;
import android.yjy.connectall.database.MessageReceive;
import android.yjy.connectall.database.MessageSend;
import android.yjy.connectall.database.Person;
import android.yjy.connectall.function.message.ChatActivity;
import android.yjy.connectall.function.message.messagebeans.FavourMessageBean;
import android.yjy.connectall.function.message.messagebeans.ReplayMessage;
import android.yjy.connectall.function.message.utils.MessageTimeUtils;
import android.yjy.connectall.util.IconLoader;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 消息列表：每个联系人一行，显示最后一条消息和未读数，最近的会话在前
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.ViewHolder> {
    private final Context mContext;
    /**
     * The adapter owns this list; setPersonList replaces its contents, so the caller's list is
     * never sorted or kept.
     */
    private final List<Person> mPersonList = new ArrayList<>();
    private final Gson gson = new Gson();

    public MessageListAdapter(Context context) {
        mContext = context;
    }

    public void setPersonList(List<Person> list) {
        mPersonList.clear();
        mPersonList.addAll(list);
        // Example: lhs last at 10:00 and rhs at 09:00 gives r.compareTo(l) < 0, so lhs comes
        // first. A person with no messages returns 1 against one with messages and sinks to the
        // end; two such people compare equal.
        Collections.sort(mPersonList, new Comparator<Person>() {
            @Override
            public int compare(Person lhs, Person rhs) {
                // Each comparison scans both message lists of both people, so the sort costs more
                // as the message history grows.
                Date l = getLastDate(lhs);
                Date r = getLastDate(rhs);
                if (l == null || r == null) {
                    return l == null ? (r == null ? 0 : 1) : -1;
                }
                return r.compareTo(l);
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_message_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Person person = mPersonList.get(position);
        holder.name.setText(person.getName());
        IconLoader.loadImage(mContext, holder.head, person.getIcon_url(), R.drawable.head, R.drawable.head);
        MessageReceive lastReceive = getLastReceive(person);
        MessageSend lastSend = getLastSend(person);
        // If both last messages share the same time, before() is false and the received message is
        // shown.
        if (lastReceive != null && (lastSend == null || !lastReceive.getDate().before(lastSend.getDate()))) {
            holder.lastMessage.setText(getReceiveText(person, lastReceive));
            holder.time.setText(MessageTimeUtils.getNotificationTime(lastReceive.getDate()));
        } else if (lastSend != null) {
            holder.lastMessage.setText(lastSend.getText());
            holder.time.setText(MessageTimeUtils.getNotificationTime(lastSend.getDate()));
        } else {
            // Both fields are cleared because a recycled holder would otherwise keep the previous
            // person's text.
            holder.lastMessage.setText(null);
            holder.time.setText(null);
        }
        int unread = 0;
        // Only a read value of exactly 0 counts as unread; any other value counts as read.
        for (MessageReceive r : person.getReceive_messages()) {
            if (r.getRead() == 0) {
                unread++;
            }
        }
        if (unread > 0) {
            holder.unread.setVisibility(View.VISIBLE);
            holder.unread.setText(String.valueOf(unread));
        } else {
            holder.unread.setVisibility(View.GONE);
        }
        // person is final so each row's listener opens the chat for that row's own person.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.show(mContext, person.getUid(), person.getName(), person.getIcon_url());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPersonList.size();
    }

    //收藏消息和回复消息的内容是json，转成显示的文字
    private String getReceiveText(Person person, MessageReceive message) {
        // Type 5 text is JSON for a favour notice, shown as name directly followed by text. Type 6
        // is JSON for a reply, formatted with this person's name and the ptl field. Every other
        // type is shown as stored.
        if (message.getType() == 5) {
            FavourMessageBean bean = gson.fromJson(message.getText(), FavourMessageBean.class);
            return bean.name + bean.text;
        } else if (message.getType() == 6) {
            ReplayMessage replay = gson.fromJson(message.getText(), ReplayMessage.class);
            return mContext.getString(R.string.message_replay, person.getName(), replay.ptl);
        }
        return message.getText();
    }

    private static MessageReceive getLastReceive(Person person) {
        MessageReceive last = null;
        for (MessageReceive r : person.getReceive_messages()) {
            // Because the test is "not before", a later element with an equal time replaces the
            // current one, so among equal times the last in list order wins.
            if (last == null || !r.getDate().before(last.getDate())) {
                last = r;
            }
        }
        return last;
    }

    private static MessageSend getLastSend(Person person) {
        MessageSend last = null;
        for (MessageSend s : person.getSend_messages()) {
            if (last == null || !s.getDate().before(last.getDate())) {
                last = s;
            }
        }
        return last;
    }

    private static Date getLastDate(Person person) {
        MessageReceive r = getLastReceive(person);
        MessageSend s = getLastSend(person);
        if (r == null) {
            return s == null ? null : s.getDate();
        }
        // Received wins only when strictly later; on equal times the send date is returned, which
        // is the same value.
        if (s == null || r.getDate().after(s.getDate())) {
            return r.getDate();
        }
        return s.getDate();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView head;
        TextView name;
        TextView time;
        TextView lastMessage;
        TextView unread;

        ViewHolder(View itemView) {
            super(itemView);
            head = (ImageView) itemView.findViewById(R.id.iv_head);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            lastMessage = (TextView) itemView.findViewById(R.id.tv_last_message);
            unread = (TextView) itemView.findViewById(R.id.tv_unread);
        }
    }
}
