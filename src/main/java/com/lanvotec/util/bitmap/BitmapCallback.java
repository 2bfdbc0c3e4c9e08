/*
 * Adapts the two-method listener into success and failure callbacks and ignores onStart.
 */
package com.lanvotec.util.bitmap;

import android.graphics.Bitmap;

/**
 * A load listener that only wants the outcome.
 */
public abstract class BitmapCallback
    implements
    BitmapLoadListener
{
    public abstract void onLoaded(Bitmap bmp);

    public abstract void onLoadFailed();

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(Bitmap bitmap) {
        // Null means the download or the decode failed, so onLoadFailed gets no reason.
        if (bitmap != null) {
            onLoaded(bitmap);
        } else {
            onLoadFailed();
        }
    }
}
