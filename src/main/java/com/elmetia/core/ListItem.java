package com.elmetia.core;

import android.content.Context;
import android.view.View;

/**
 * One row of a list: it makes its own view from its data and answers taps on it.
 */
public abstract class ListItem {
    private AdapterHelper adapter;

    public void attachAdapter(AdapterHelper adapter) {
        this.adapter = adapter;
    }

    public AdapterHelper getAdapter() {
        return adapter;
    }

    public abstract Object getData();

    /** The row's view: convertView, when given, is one this item's class made before. */
    public abstract View getView(Context context, View convertView);

    public void onClick(Context context) {
    }

    /**
     * The row's data changed (what, arg and data say how, for the items that show it): its list
     * shows it again.
     */
    public void notifyChanged(int what, int arg, Object data) {
        if (adapter != null) {
            adapter.refresh();
        }
    }

    /** The list let go of this row. */
    public void release() {
        adapter = null;
    }
}
