/*
 * A BaseAdapter over a mutable list of ListItems, which also acts as its view's click listener.
 * Each row draws itself, and rows are attached to the adapter so they can ask it to refresh.
 * Changes to the list (add, set, remove) show only after refresh, which redraws every row. getView
 * reuses a recycled view only when the same ListItem class made it, so different row layouts never
 * mix.
 */
package com.elmetia.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;

import com.elmetia.r.res.IdRes;

import java.util.ArrayList;

/**
 * The adapter of a list of {@link ListItem}s: each row comes from its item, and a tap goes to it.
 * The list given is the one shown, so items added to it show at the next refresh.
 */
public class AdapterHelper extends BaseAdapter implements AdapterView.OnItemClickListener {
    private final Context context;
    private ArrayList<ListItem> items;

    public AdapterHelper(Context context, AdapterView<?> adapterView, ArrayList<ListItem> items) {
        this.context = context;
        // A null list becomes an empty one, so getCount and iteration never see null.
        this.items = items != null ? items : new ArrayList<ListItem>();
        for (ListItem item : this.items) {
            // Attached first, so an item's notifyChanged can refresh this adapter.
            item.attachAdapter(this);
        }
        if (adapterView != null) {
            adapterView.setOnItemClickListener(this);
        }
    }

    /** The helper behind the view's adapter, or null. */
    public static AdapterHelper from(AdapterView<?> adapterView) {
        Adapter adapter = adapterView.getAdapter();
        // ListView wraps adapters in HeaderViewListAdapter when it has headers or footers;
        // unwrapping finds this helper anyway.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof AdapterHelper ? (AdapterHelper) adapter : null;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /** Adds rows after those shown; they show at the next refresh. */
    public void addItems(ArrayList<ListItem> more) {
        // Items are attached before being added, so no row in the list is ever without its
        // adapter.
        for (ListItem item : more) {
            item.attachAdapter(this);
            items.add(item);
        }
    }

    /** Shows the row whose data this is again. */
    public void updateItem(Object data) {
        for (ListItem item : items) {
            // Matches by identity, not equals; when found, the whole list is redrawn, and unknown
            // data does nothing.
            if (item.getData() == data) {
                refresh();
                return;
            }
        }
    }

    /** Shows these rows instead. */
    public void setItems(ArrayList<ListItem> items) {
        // The given list is kept as-is, not copied, so later edits to it change what is shown.
        this.items = items;
        for (ListItem item : items) {
            item.attachAdapter(this);
        }
    }

    /** Takes the row out and lets go of it; the list shows it at the next refresh. */
    public void removeItem(ListItem item) {
        // Only a row that was really in the list is released, so removing one twice releases it
        // once.
        if (items.remove(item)) {
            item.release();
        }
    }

    /** Lets go of every row. */
    public void release() {
        for (ListItem item : items) {
            item.release();
        }
        // Cleared and redrawn, so the view shows an empty list straight after.
        items.clear();
        refresh();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItem item = items.get(position);
        // The class tag is checked because one list can mix row types; a view of another class
        // would not fit, so null makes the item build a new one.
        View reusable = convertView != null && convertView.getTag(IdRes.rowItemClass) == item.getClass() ? convertView : null;
        View view = item.getView(context, reusable);
        // Tagged every time, so the next reuse check sees this view's current owner.
        view.setTag(IdRes.rowItemClass, item.getClass());
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition counts header rows, so positions from a list with headers still
        // resolve; headers are not ListItems and are ignored.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof ListItem) {
            ((ListItem) item).onClick(context);
        }
    }
}
