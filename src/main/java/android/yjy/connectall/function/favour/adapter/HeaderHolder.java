/*
 * Holds the TextView of one header row, found by R.id.name, which FavourAdapter fills with the
 * header key.
 */
package android.yjy.connectall.function.favour.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.yjy.connectall.R;

public class HeaderHolder extends RecyclerView.ViewHolder {
    public TextView key;

    public HeaderHolder(View view) {
        super(view);
        key = (TextView) itemView.findViewById(R.id.name);
    }
}
