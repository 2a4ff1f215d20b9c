/*
 * Feeds a RecyclerView a flat list of FavourItem rows, where each row is either a header holding a
 * key string or a single contact. setFavourItems copies the given rows into the adapter's own list
 * and redraws everything. getItemViewType reports each row's type, onCreateViewHolder inflates a
 * matching holder for it, and onBindViewHolder casts the holder back by that same type.
 * getHeaderPosition lets a caller find the index of a header row by its key. Tapping a contact row
 * opens ContactInfoActivity for that contact's id.
 */
package android.yjy.connectall.function.favour.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.yjy.connectall.R;
import android.yjy.connectall.bean.Contact;
import android.yjy.connectall.function.contact.ContactInfoActivity;
import android.yjy.connectall.function.favour.model.FavourItem;
import android.yjy.connectall.util.IconLoader;

import java.util.ArrayList;
import java.util.List;

public class FavourAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context context;
	/**
	 * Owned by the adapter: callers' lists are copied in by reference, so later changes to a
	 * caller's list do not change what is shown until setFavourItems runs again.
	 */
	private List<FavourItem> favourItems;
	private LayoutInflater inflater;

	public FavourAdapter(Context context) {
		this.context = context;
		favourItems = new ArrayList<FavourItem>();
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 传进相识联系人List
	 */
	public void setFavourItems(List<FavourItem> favourItems) {
		// The list is emptied before the copy, so a null argument throws at addAll with the list
		// already cleared.
		this.favourItems.clear();
		this.favourItems.addAll(favourItems);
		notifyDataSetChanged();
	}

	/**
	 * 重载方法决定getItemView返回类型是什么
	 */
	@Override
	public int getItemViewType(int position) {
		// The value returned here is the viewType that onCreateViewHolder receives, so TYPE_HEADER
		// (1) gets item_header and TYPE_CONTACT (2) gets item_favour.
		return favourItems.get(position).type;
	}

	/**
	 * 重载方法，在这里获取到view，通过view来初始化ViewHolder
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		Log.v("contact", "onCreateViewHolder viewType:" + viewType);
		// Any type other than the two constants falls through to the favour layout.
		switch (viewType) {
		case FavourItem.TYPE_HEADER:
			holder = new HeaderHolder(inflater.inflate(R.layout.item_header, parent, false));
			break;
		case FavourItem.TYPE_CONTACT:
			holder = new FavourHolder(inflater.inflate(R.layout.item_favour, parent, false));
			break;
		default:
			holder = new FavourHolder(inflater.inflate(R.layout.item_favour, parent, false));
		}
		Log.v("contact", "onCreateViewHolder return " + ((holder == null) ? "null" : "not null"));
		return holder;
	}

	/**
	 * 绑定viewholder
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		FavourItem favourItem = favourItems.get(position);
		// Rows whose type is neither constant are left unbound.
		switch (favourItem.type) {
		case FavourItem.TYPE_HEADER:
			bindHeaderView(favourItem.key, holder);
			break;
		case FavourItem.TYPE_CONTACT:
			bindContactView(favourItem.contact, holder);
			break;
		}
	}

	/**
	 * header view的view 绑定
	 */
	private void bindHeaderView(String key, RecyclerView.ViewHolder holder) {
		// The cast holds only because onCreateViewHolder built a HeaderHolder for the TYPE_HEADER
		// type of this same position.
		HeaderHolder headerHolder = (HeaderHolder) holder;
		headerHolder.key.setText(key);
	}

	/**
	 * contact的view 绑定
	 */
	private void bindContactView(final Contact contact, RecyclerView.ViewHolder holder) {
		FavourHolder contactHolder = (FavourHolder) holder;
		// R.drawable.head is passed for both fallback drawable arguments.
		IconLoader.loadImage(context, contactHolder.icon, contact.head, R.drawable.head, R.drawable.head);
		contactHolder.name.setText(contact.name);
		contactHolder.telephone.setText(contact.phone);
		contactHolder.company.setText(contact.company);
		// The count is turned into a String because TextView.setText(int) would read an int as a
		// string resource id.
		contactHolder.count.setText(String.valueOf(contact.collected_num));
		// The listener is set again on every bind because holders are recycled across rows, and
		// the captured final contact ties each click to the row it was bound for.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ContactInfoActivity.show(context, contact.id);
			}
		});
	}

	/**
	 * 重写方法，返回对应的view个数
	 */
	@Override
	public int getItemCount() {
		return favourItems.size();
	}

	/**
	 * 返回位置
	 */
	public int getHeaderPosition(String letter) {
		// The scan returns the first header whose key equals letter, or -1 if there is none; e.g.
		// rows [header "A", contact, header "B"] with letter "B" give 2.
		for (int i = 0; i < favourItems.size(); i++) {
			FavourItem favourItem = favourItems.get(i);
			if (favourItem.type == FavourItem.TYPE_HEADER) {
				if (favourItem.key.equals(letter)) {
					return i;
				}
			}
		}
		return -1;
	}
}
