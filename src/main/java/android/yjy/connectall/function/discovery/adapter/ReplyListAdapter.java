/*
 * ListView adapter for post replies: each row shows the avatar, author, time and content of one
 * ReplyData. It keeps the caller's list reference rather than a copy. Rows reuse recycled views
 * through a holder stored in the view tag.
 */
package android.yjy.connectall.function.discovery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.yjy.connectall.R;
import android.yjy.connectall.bean.ReplyData;
import android.yjy.connectall.util.IconLoader;

import java.util.List;

/**
 * 帖子回复列表，直接使用调用者的列表，数据变化后由调用者通知刷新
 */
public class ReplyListAdapter extends BaseAdapter {

    private Context mContext;
    private List<ReplyData> mDataList;
    private LayoutInflater inflater;

    public ReplyListAdapter(Context context, List<ReplyData> dataList) {
        mContext = context;
        mDataList = dataList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem and getView are not called for it.
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the caller inserts or removes
        // replies.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReplyHolder holder;
        // A new row is inflated once and its four child views are cached in the tag; recycled rows
        // take the holder from the tag and skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_reply_item, parent, false);
            holder = new ReplyHolder();
            holder.head = (ImageView) convertView.findViewById(R.id.reply_head);
            holder.author = (TextView) convertView.findViewById(R.id.reply_author);
            holder.time = (TextView) convertView.findViewById(R.id.reply_time);
            holder.content = (TextView) convertView.findViewById(R.id.reply_content);
            convertView.setTag(holder);
        } else {
            holder = (ReplyHolder) convertView.getTag();
        }
        // Every field is set on each bind, because a recycled row still shows the content of the
        // position it last held.
        ReplyData data = mDataList.get(position);
        holder.author.setText(data.author);
        holder.time.setText(data.created_time);
        holder.content.setText(data.content);
        IconLoader.loadImage(mContext, holder.head, data.userhead);
        return convertView;
    }

    static class ReplyHolder {
        ImageView head;
        TextView author;
        TextView time;
        TextView content;
    }
}
