/*
 * A single-method callback with no arguments, for a page's completion.
 */
package com.elmetia.callback;

/**
 * Told when a page it was handed to has completed.
 */
public interface PageCallback {
    void onComplete();
}
