/*
 * RecyclerView holder for one favourite-contact row; it caches the icon, name, telephone, company
 * and count views once, so binding code only fills them in.
 */
package android.yjy.connectall.function.favour.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.yjy.connectall.R;

public class FavourHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView name;
    public TextView telephone;
    public TextView company;
    public TextView count;

    public FavourHolder(View view) {
        super(view);
        // itemView is set by the super constructor to the same view passed in.
        icon = (ImageView) itemView.findViewById(R.id.icon);
        name = (TextView) itemView.findViewById(R.id.name);
        telephone = (TextView) itemView.findViewById(R.id.telephone);
        company = (TextView) itemView.findViewById(R.id.company);
        count = (TextView) itemView.findViewById(R.id.count);
    }
}
