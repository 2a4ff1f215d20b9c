/*
 * Lists search keywords as rows. appendUser adds keywords to the end, and each row shows one
 * keyword, stores it as the row's tag and reports taps to an optional listener with the row view
 * and its position. The list is created on the first append, and the count stays zero until then.
 */
package android.yjy.connectall.function.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.yjy.connectall.R;
import android.yjy.connectall.function.search.model.SearchHistoryModel;
import android.yjy.connectall.view.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryUserAdapter extends RecyclerView.Adapter<SearchHistoryUserAdapter.SearchHistoryViewHolder> {

    private Context mContext;

    private List<SearchHistoryModel.KeyWord> mUserList;

    private OnItemClickListener onItemClickListener;

    public SearchHistoryUserAdapter(Context context) {
        mContext = context;
    }

    /**
     * Does not notify the adapter, so the caller must trigger a refresh for new rows to appear.
     * Duplicate keywords are kept as separate rows.
     */
    public void appendUser(List<SearchHistoryModel.KeyWord> users) {
        if (mUserList == null) {
            mUserList = new ArrayList<>();
        }

        mUserList.addAll(users);
    }

    @Override
    public SearchHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(mContext).inflate(R.layout.item_search_user_history, null);
        SearchHistoryViewHolder viewHolder = new SearchHistoryViewHolder(root);
        viewHolder.setIsRecyclable(true);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final SearchHistoryViewHolder holder, final int position) {
        holder.mTvUser.setText(mUserList.get(position).keyword);
        // The keyword is stored as the tag so a click listener can read it back from the view it
        // receives.
        holder.itemView.setTag(mUserList.get(position).keyword);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is the one captured at bind time; it matches the row only while
                    // rows are added solely at the end, and no method here removes or reorders
                    // them.
                    onItemClickListener.onItemClick(holder.itemView, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mUserList == null ? 0 : mUserList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public class SearchHistoryViewHolder extends RecyclerView.ViewHolder {

        public TextView mTvUser;

        public SearchHistoryViewHolder(View itemView) {
            super(itemView);
            mTvUser = (TextView) itemView.findViewById(R.id.tv_history_searched_user);
        }
    }
}
