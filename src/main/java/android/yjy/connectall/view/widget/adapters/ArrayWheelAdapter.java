/*
 * WheelView asks getItem for each row inside the array and getEmptyItem for rows past either end,
 * passing earlier rows back as convertView. Both go through getTextView, which reuses any TextView
 * it gets and builds a styled one otherwise, so a row view can move between being an item and
 * being blank. The observable holds the observers WheelView registers through setViewAdapter.
 */
package android.yjy.connectall.view.widget.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over an array: each item is a centred TextView showing the element's toString().
 *
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter
{
    private static final int TEXT_COLOR = 0xFF333333;
    private static final int TEXT_SIZE_SP = 16;
    private static final int PADDING_DP = 10;

    private final Context context;
    private final T[] items;
    private final DataSetObservable dataSetObservable = new DataSetObservable();

    public ArrayWheelAdapter(Context context, T[] items)
    {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemsCount()
    {
        return items.length;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent)
    {
        // Out-of-range indexes give null; WheelView then draws a plain View in that row.
        if (index < 0 || index >= items.length)
        {
            return null;
        }
        TextView textView = getTextView(convertView);
        T item = items[index];
        // A null element shows as empty text.
        textView.setText(item == null ? "" : item.toString());
        return textView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent)
    {
        TextView textView = getTextView(convertView);
        textView.setText("");
        return textView;
    }

    private TextView getTextView(View convertView)
    {
        // Any TextView passed in is reused as it is and only its text is replaced; its styling is
        // what an earlier call set.
        if (convertView instanceof TextView)
        {
            return (TextView) convertView;
        }
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(TEXT_COLOR);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        // One line and 10 dp of padding on every side; the padding is part of the row height
        // WheelView measures, 20px on each side at density 2.
        textView.setLines(1);
        int padding = (int) (PADDING_DP * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer)
    {
        dataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
        dataSetObservable.unregisterObserver(observer);
    }
}
