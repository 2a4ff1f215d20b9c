/*
 * Holds the card item's views, looking each one up once when the holder is created so binding can
 * set them directly. SimpleRecyclerCardAdapter inflates the layout, creates these holders and
 * fills the public fields for each contact.
 */
package android.yjy.connectall.function.contact.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.yjy.connectall.R;

class SimpleCardViewHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public ImageView collection;
    public TextView name;
    public TextView count;
    public TextView job;
    public TextView telephone;
    public TextView company;

    /**
     * Every id must exist in the inflated layout; a missing one leaves its field null, and binding
     * that field then throws.
     */
    public SimpleCardViewHolder(View layout) {
        super(layout);
        icon = (ImageView) layout.findViewById(R.id.icon);
        collection = (ImageView) layout.findViewById(R.id.collection);
        name = (TextView) layout.findViewById(R.id.name);
        count = (TextView) layout.findViewById(R.id.count);
        job = (TextView) layout.findViewById(R.id.job);
        telephone = (TextView) layout.findViewById(R.id.telephone);
        company = (TextView) layout.findViewById(R.id.company);
    }
}
