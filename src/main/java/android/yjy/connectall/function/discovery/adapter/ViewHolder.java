/*
 * RecyclerView holder for one post row; it looks up the title, summary, author, time and cover
 * views once when the row is built, so binding code only has to set their content.
 */
package android.yjy.connectall.function.discovery.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.yjy.connectall.R;

/**
 * 帖子列表的一行
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public TextView summary;
    public TextView author;
    public TextView time;
    public ImageView cover;

    public ViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.post_title);
        summary = (TextView) itemView.findViewById(R.id.post_summary);
        author = (TextView) itemView.findViewById(R.id.post_author);
        time = (TextView) itemView.findViewById(R.id.post_time);
        cover = (ImageView) itemView.findViewById(R.id.post_cover);
    }
}
