/*
 * Shows contact cards in a RecyclerView from a list the adapter owns, and keeps each card's
 * collect icon and count in step with collect changes. A caller fills the list with initItem or
 * appendItem. onBindViewHolder copies one contact into a SimpleCardViewHolder, wires the collect
 * icon to ContactInfoUtils.changeCollect and forwards item clicks to an OnItemActionListener. The
 * adapter changes a contact's collect state only in onEvent, so it must be registered with
 * EventBus to see a CollectionStatusChangedEvent.
 */
package android.yjy.connectall.function.contact.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.yjy.connectall.R;
import android.yjy.connectall.base.JxlRequestUtil;
import android.yjy.connectall.bean.Contact;
import android.yjy.connectall.event.CollectionStatusChangedEvent;
import android.yjy.connectall.util.ContactInfoUtils;
import android.yjy.connectall.util.IconLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class SimpleRecyclerCardAdapter extends RecyclerView.Adapter<SimpleCardViewHolder> {
    /**
     * The single backing list; it is final so getDataSource always hands out the same list the
     * adapter binds from.
     */
    private final List<Contact> mDataSource = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mCtx;
    private OnItemActionListener mOnItemActionListener;
    private JxlRequestUtil requestUtil;

    public SimpleRecyclerCardAdapter(Context context) {
        this.mCtx = context;
        this.mInflater = LayoutInflater.from(context);
        requestUtil = new JxlRequestUtil(context);
    }

    /**
     * Adds a page after the current items, so 20 loaded plus 20 gives 40, then redraws every row.
     */
    public void appendItem(List<Contact> list) {
        mDataSource.addAll(list);
        this.notifyDataSetChanged();
    }

    /**
     * Replaces all items, so a first page or a refresh does not keep stale cards.
     */
    public void initItem(List<Contact> list) {
        mDataSource.clear();
        mDataSource.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataSource.size();
    }

    /**
     * A recycled holder comes back with the views of an earlier contact, so every field and the
     * icon are set again here.
     */
    @Override
    public void onBindViewHolder(final SimpleCardViewHolder viewHolder, int i) {
        final Contact contact = mDataSource.get(i);
        viewHolder.name.setText(contact.name);
        viewHolder.count.setText(String.valueOf(contact.collected_num));
        viewHolder.job.setText(contact.job);
        viewHolder.telephone.setText(mCtx.getString(R.string.telephone_prefix, contact.phone));
        viewHolder.company.setText(contact.company);
        // The click only passes on the contact's id and current status; this card's icon and count
        // change later, when onEvent receives the resulting event.
        viewHolder.collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactInfoUtils.changeCollect(contact.id, contact.coll_status);
            }
        });
        IconLoader.loadImage(mCtx, viewHolder.icon, contact.head, R.drawable.head, R.drawable.head);
        // Any status other than the uncollected constant shows the filled icon.
        if (contact.coll_status == ContactInfoUtils.COLLECT_STATUS_UNCOLLECTED) {
            viewHolder.collection.setImageResource(R.drawable.collection_no);
        } else {
            viewHolder.collection.setImageResource(R.drawable.collection);
        }
        // Listeners are attached at bind time, so a listener set after a row was bound reaches
        // that row only when it is bound again.
        if (mOnItemActionListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's position is read at click time rather than the bound index i,
                    // so the reported position follows the holder.
                    mOnItemActionListener.onItemClickListener(v, viewHolder.getPosition());
                }
            });
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return mOnItemActionListener.onItemLongClickListener(v, viewHolder.getPosition());
                }
            });
        }
    }

    /**
     * Finds the first contact whose id matches the event's uid, stores the new status and moves
     * the count by one: 5 becomes 4 when the status is uncollected and 6 otherwise. All rows are
     * then redrawn and the search stops, so a later duplicate id stays unchanged; an unknown uid
     * changes nothing.
     */
    @Subscribe
    public void onEvent(CollectionStatusChangedEvent event) {
        for (Contact contact : mDataSource) {
            if (contact.id == event.getUid()) {
                contact.coll_status = event.getCollectedStatus();
                if (event.getCollectedStatus() == ContactInfoUtils.COLLECT_STATUS_UNCOLLECTED) {
                    contact.collected_num--;
                } else {
                    contact.collected_num++;
                }
                SimpleRecyclerCardAdapter.this.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public SimpleCardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false gives the card the RecyclerView's layout
        // params while letting RecyclerView attach the view itself.
        View view = mInflater.inflate(R.layout.simple_card_item, viewGroup, false);
        SimpleCardViewHolder simpleViewHolder = new SimpleCardViewHolder(view);
        simpleViewHolder.setIsRecyclable(true);
        return simpleViewHolder;
    }

    public void setOnItemActionListener(OnItemActionListener onItemActionListener) {
        mOnItemActionListener = onItemActionListener;
    }

    /**
     * Returns the live list, not a copy, so a position reported by a click indexes it directly.
     */
    public List<Contact> getDataSource() {
        return mDataSource;
    }

    public interface OnItemActionListener {
        void onItemClickListener(View v, int pos);

        boolean onItemLongClickListener(View v, int pos);
    }

}
