/*
 * Callback pair for BitmapLoader.load: onStart comes first, then onComplete with the result.
 */
package com.lanvotec.util.bitmap;

import android.graphics.Bitmap;

/**
 * Told on the main thread when a load starts and when it ends; the bitmap is null on failure.
 */
public interface BitmapLoadListener
{
    void onStart();

    void onComplete(Bitmap bitmap);
}
