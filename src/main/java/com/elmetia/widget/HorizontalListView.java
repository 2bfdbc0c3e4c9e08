/*
 * Horizontal strip that lays out every adapter item in one LinearLayout inside the scroll view.
 * setListAdapter moves the data-set observer from the old adapter to the new one and fills the
 * row. Each onChanged after that rebuilds every item view. The click listener is read at tap time,
 * so it may be set before or after the adapter.
 */
package com.elmetia.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of an adapter's views that scrolls sideways; a tap on one tells the item click listener
 * (with no parent view).
 */
public class HorizontalListView extends HorizontalScrollView {
    private final LinearLayout row;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only onChanged is handled; onInvalidated leaves the row as it is.
            fill();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    public ListAdapter getListAdapter() {
        return adapter;
    }

    public void setListAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fill();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    private void fill() {
        row.removeAllViews();
        // A null adapter leaves the row empty. Views are never recycled, since getView always gets
        // a null convertView.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final int position = i;
            View view = adapter.getView(i, null, row);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // position is captured per item, and the id is taken from whatever adapter
                        // is set when the tap happens.
                        itemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
                    }
                }
            });
            row.addView(view);
        }
    }
}
