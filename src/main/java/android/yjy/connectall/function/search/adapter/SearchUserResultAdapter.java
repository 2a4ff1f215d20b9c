/*
 * Shows contact search results; each row has a name, collected count, region, company, job, head
 * image and collect icon. Tapping the icon passes the contact to ContactInfoUtils.changeCollect,
 * and tapping the row opens the contact's detail screen by id. onEvent is an EventBus subscriber
 * that updates the collect status of the contact whose id matches a CollectionStatusChangedEvent;
 * it runs only if some owner registers this adapter with EventBus.
 */
package android.yjy.connectall.function.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.yjy.connectall.R;
import android.yjy.connectall.base.JxlRequestUtil;
import android.yjy.connectall.bean.Contact;
import android.yjy.connectall.event.CollectionStatusChangedEvent;
import android.yjy.connectall.function.contact.ContactInfoActivity;
import android.yjy.connectall.util.ContactInfoUtils;
import android.yjy.connectall.util.IconLoader;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class SearchUserResultAdapter extends RecyclerView.Adapter<SearchUserResultAdapter.SearchUserResultViewHolder> {

    private Context mContext;

    private List<Contact> mContacts;

    private JxlRequestUtil mRequestUtil;

    public SearchUserResultAdapter(Context context) {
        mContext = context;
        mRequestUtil = new JxlRequestUtil(mContext);
    }

    /**
     * The list is kept by reference and the adapter is not notified, so the caller refreshes the
     * view after setting it; null gives a count of zero.
     */
    public void setContacts(List<Contact> contacts) {
        this.mContacts = contacts;
    }

    @Override
    public SearchUserResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(mContext).inflate(R.layout.item_search_user_result, null);
        SearchUserResultViewHolder viewHolder = new SearchUserResultViewHolder(root);
        viewHolder.setIsRecyclable(true);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return mContacts == null ? 0 : mContacts.size();
    }

    @Override
    public void onBindViewHolder(SearchUserResultViewHolder holder, int position) {
        final Contact contact = mContacts.get(position);
        holder.mTvName.setText(contact.name);
        // Prepending an empty string turns the number into text; setText with a bare int would be
        // taken as a string resource id.
        holder.mTvCollectCount.setText("" + contact.collected_num);
        holder.mTvCity.setText(contact.region);
        holder.mTvCompany.setText(contact.company);
        holder.mTvTitle.setText(contact.job);
        // Any status other than the collected constant shows the not-collected icon.
        holder.mIvCollect.setImageResource(contact.coll_status == ContactInfoUtils.COLLECT_STATUS_COLLECTED ? R.drawable.collection : R.drawable.collection_no);

        IconLoader.loadImage(mContext, holder.mIvHead, contact.head, R.drawable.head, R.drawable.head);

        holder.mIvCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is not updated here; a new image appears only after a rebind, for
                // example once onEvent matches this contact.
                ContactInfoUtils.changeCollect(contact);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactInfoActivity.show(mContext,contact.id);
            }
        });
    }


    @Subscribe
    public void onEvent(CollectionStatusChangedEvent event) {
        for (Contact contact : mContacts) {
            if (contact.id == event.getUid()) {
                contact.coll_status = event.getCollectedStatus();
                notifyDataSetChanged();
                break;
            }
        }
    }

    public static class SearchUserResultViewHolder extends RecyclerView.ViewHolder {

        public ImageView mIvHead;
        public ImageView mIvCollect;
        public TextView mTvName;
        public TextView mTvTitle;
        public TextView mTvCompany;
        public TextView mTvCollectCount;
        public TextView mTvCity;

        public SearchUserResultViewHolder(View itemView) {
            super(itemView);
            mIvHead = (ImageView) itemView.findViewById(R.id.iv_head);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mTvCity = (TextView) itemView.findViewById(R.id.tv_city);
            mTvCollectCount = (TextView) itemView.findViewById(R.id.tv_collect_count);
            mTvCompany = (TextView) itemView.findViewById(R.id.tv_company);

            mIvCollect = (ImageView) itemView.findViewById(R.id.iv_collect);
        }
    }
}
