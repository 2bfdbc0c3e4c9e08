/*
 * Base class for one list row. AdapterHelper attaches itself to each item, and the item uses that
 * link to ask for a redraw. Pictures load through a DefaultImageLoader created the first time one
 * is needed. release detaches the item and drops its loader, after which loadImage starts a fresh
 * one.
 */
package com.elmetia.core;

import android.content.Context;
import android.view.View;

import com.elmetia.image.DefaultImageLoader;
import com.elmetia.imagecache.ImageCache;

/**
 * One row of a list: it makes its own view from its data and answers taps on it.
 */
public abstract class ListItem {
    private AdapterHelper adapter;
    private DefaultImageLoader imageLoader;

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
        // The whole list is redrawn, not just this row; a detached item changes nothing.
        if (adapter != null) {
            adapter.refresh();
        }
    }

    /** Shows the row's picture from url in view: the placeholder until it has loaded. */
    protected void loadImage(String url, View view) {
        if (imageLoader == null) {
            // Created on first use only, so rows without pictures never create a loader.
            imageLoader = new DefaultImageLoader(this, ImageCache.getThumbnailLoader());
        }
        imageLoader.load(url, view);
    }

    /** The list let go of this row: its picture load stops. */
    public void release() {
        if (imageLoader != null) {
            imageLoader.release();
            // Set to null so a later loadImage makes a new loader instead of using a released one.
            imageLoader = null;
        }
        // Detached, so a notifyChanged after release does nothing.
        adapter = null;
    }
}
