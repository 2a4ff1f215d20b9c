package android.yjy.connectall.view.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 */
public interface WheelViewAdapter
{

    /**
     * Gets items count
     *
     * @return The count of wheel items
     */
    int getItemsCount();

    /**
     * Gets the view of the item at the given index.
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Gets the view of an empty item.
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     *
     * @param observer the object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered.
     *
     * @param observer the object to unregister.
     */
    void unregisterDataSetObserver(DataSetObserver observer);

}
