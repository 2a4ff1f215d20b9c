/*
 * Callback for a click on the view at a given position.
 */
package android.yjy.connectall.view;

import android.view.View;

public interface OnItemClickListener {
	public void onItemClick(View view, int position);

}
