/*
 * Shows the keys of a string-keyed map as text rows in first-insertion order, with each key's
 * value set as that row's tag. mTextList holds the keys in row order and mDatas maps keys to
 * values, so the two stay the same size as long as appendData is the only writer.
 */
package android.yjy.connectall.function.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.yjy.connectall.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SimpleTextAdapter extends RecyclerView.Adapter<SimpleTextAdapter.SimpleTextViewHolder> {

    private Context mContext;

    private LinkedHashMap<String, Object> mDatas;
    private List<String> mTextList;

    public SimpleTextAdapter(Context context) {
        mContext = context;
    }

    /**
     * Appends without notifying the adapter. A key that already exists keeps its row and gets its
     * value replaced by putAll. The collections are created on the first call.
     */
    public void appendData(Map<String, Object> data) {
        if (mDatas == null) {
            mDatas = new LinkedHashMap<>();
        }

        if (mTextList == null) {
            mTextList = new ArrayList<>();
        }

        // The key list is extended before putAll, because after putAll every key would already be
        // present and none would be added. Example: with a and b present, appending b and c adds
        // only c as a row, giving a, b, c.
        for (String key : data.keySet()) {
            if (!mDatas.containsKey(key)) {
                mTextList.add(key);
            }
        }
        mDatas.putAll(data);
    }

    @Override
    public SimpleTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(mContext).inflate(R.layout.item_simple_text, null);
        SimpleTextViewHolder viewHolder = new SimpleTextViewHolder(root);
        viewHolder.setIsRecyclable(true);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SimpleTextViewHolder holder, int position) {
        holder.mTvText.setText(mTextList.get(position));
        holder.itemView.setTag(mDatas.get(mTextList.get(position)));
    }

    @Override
    public int getItemCount() {
        // The count comes from the map, which matches the key list's size because both receive the
        // same distinct keys.
        return mDatas == null ? 0 : mDatas.size();
    }

    public class SimpleTextViewHolder extends RecyclerView.ViewHolder {

        public TextView mTvText;

        public SimpleTextViewHolder(View itemView) {
            super(itemView);
            mTvText = (TextView) itemView.findViewById(R.id.tv_text);
        }
    }
}
