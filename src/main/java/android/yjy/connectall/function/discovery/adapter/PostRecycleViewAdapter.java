/*
 * RecyclerView adapter that keeps its own list of posts, replaced through initItem or extended
 * through appendItem. It binds each post's title, summary, author, time and cover image into a row
 * inflated from layout_post_item. Row clicks are passed, with the position captured at bind time,
 * to an optional listener.
 */
package android.yjy.connectall.function.discovery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.yjy.connectall.R;
import android.yjy.connectall.bean.PostsData;
import android.yjy.connectall.util.IconLoader;

import java.util.ArrayList;
import java.util.List;

public class PostRecycleViewAdapter extends RecyclerView.Adapter<ViewHolder> {

	/**
	 * List owned by the adapter; getData returns this same instance, so changes made through that
	 * reference are not announced to the RecyclerView.
	 */
	private List<PostsData> mDataSource = new ArrayList<PostsData>(); // 绑定数据
	private Context mContext;
	private LayoutInflater inflater;

	private OnItemClickListener mOnItemClickListener;

	public PostRecycleViewAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Adds the posts after the existing items and redraws everything with notifyDataSetChanged.
	 */
	public void appendItem(List<PostsData> dataList ){
		mDataSource.addAll(dataList);
		notifyDataSetChanged();
	}
	/**
	 * Replaces the contents in place, keeping the same list instance that getData returns.
	 */
	public void initItem(List<PostsData> dataList ){
		mDataSource.clear();
		mDataSource.addAll(dataList);
		notifyDataSetChanged();
	}
	public List<PostsData> getData(){
		return  mDataSource;
	}
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflate the layout view you have created for the list rows here
		View view = inflater.inflate(R.layout.layout_post_item, parent, false);
		ViewHolder vh = new ViewHolder(view);

		// 设置 view holder 可以回收及循环使用
		vh.setIsRecyclable(true);
		return vh;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		final PostsData data = mDataSource.get(position);
		
		holder.title.setText(data.title);
		holder.summary.setText(data.summary);
		holder.author.setText(data.author);
		holder.time.setText(data.created_time);
		// The listener is read at click time, so one set after binding still receives clicks; the
		// position passed is the one captured when the row was bound.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onClick(holder.itemView, position);
				}
			}
		});
		IconLoader.loadImage(mContext, holder.cover, data.cover, R.mipmap.ic_launcher, R.mipmap.ic_launcher);
	}

	@Override
	public int getItemCount() {
		return mDataSource != null ? mDataSource.size() : 0;
	}

	// 点击接口
	public static interface OnItemClickListener {
		public void onClick(View view, int position);
	}

	/**
	 * 设置 item 点击事件
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

}
