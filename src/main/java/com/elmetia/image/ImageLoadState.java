/*
 * Tracks one picture's load through a listener and two flags. The state counts as live only while
 * a callback is set, so release() stops both cache use and new requests at once.
 */
package com.elmetia.image;

import com.lanvotec.util.bitmap.BitmapLoadListener;

/**
 * Where one picture's load stands: under way, done, or let go.
 */
class ImageLoadState {
    private BitmapLoadListener callback;
    private boolean loading;
    private boolean loaded;

    void setCallback(BitmapLoadListener callback) {
        this.callback = callback;
    }

    BitmapLoadListener getCallback() {
        return callback;
    }

    void setLoading(boolean loading) {
        this.loading = loading;
    }

    void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /** A picture in memory may be shown until the state is let go. */
    boolean canUseCache() {
        return callback != null;
    }

    /** One request at a time. */
    boolean canRequest() {
        // Needs setLoading(true) before each request and setLoading(false) after it, or every
        // later request is refused.
        return callback != null && !loading;
    }

    void release() {
        callback = null;
    }
}
