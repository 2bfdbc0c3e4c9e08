/*
 * Shows a bitmap from a BitmapLoader in a view, taking it from the cache when loadState permits
 * and otherwise showing a placeholder and requesting it. Subclasses decide how a View becomes an
 * ImageView and how placeholder, bitmap and cache result are shown. Finished requests come back
 * through the listener built in initLoadCallback, which puts the bitmap into imageView, or, when
 * built with a ListItem, asks that item's adapter to update it. release clears the fields and
 * makes late callbacks be ignored.
 */
package com.elmetia.image;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lanvotec.util.bitmap.BitmapLoadListener;
import com.lanvotec.util.bitmap.BitmapLoader;
import com.elmetia.core.ListItem;
import com.elmetia.r.res.DrawableRes;

public abstract class ImageLoader {

    /**
     * Zero or below means no placeholder was chosen; getPlaceholder then substitutes
     * DrawableRes.placeholderImage.
     */
    protected int placeholderRes;

    /**
     * Set only by the ImageView constructor; it is where a finished request puts its bitmap,
     * separate from the view passed to loadImage.
     */
    protected ImageView imageView;

    /**
     * Checked first in both callback methods, so results arriving after release touch neither the
     * nulled loadState nor the views.
     */
    private boolean released = false;

    protected ImageLoadState loadState;

    private ListItem listItem;

    private boolean touchEnabled;

    private BitmapLoadListener loadCallback;

    private View.OnTouchListener touchListener;

    private BitmapLoader bitmapLoader;

    public ImageLoader(ImageView imageView, BitmapLoader bitmapLoader) {
        this.imageView = imageView;
        this.bitmapLoader = bitmapLoader;
        initLoadCallback();
    }

    public ImageLoader(ListItem listItem, BitmapLoader bitmapLoader) {
        this.listItem = listItem;
        this.bitmapLoader = bitmapLoader;
        initLoadCallback();
    }

    private void applyTouchListener(View view) {
        if (touchEnabled) {
            view.setOnTouchListener(createTouchListener());
        }
    }

    private void initLoadCallback() {
        loadState = new ImageLoadState();
        loadState.setCallback(new BitmapLoadListener() {
            @Override
            public void onStart() {
                if (!released) {
                    if (loadCallback != null) {
                        loadCallback.onStart();
                    }
                    loadState.setLoading(true);
                }
            }

            @Override
            public void onComplete(Bitmap bitmap) {
                if (!released) {
                    if (loadCallback != null) {
                        loadCallback.onComplete(bitmap);
                    }
                    // Loading is cleared even for a null bitmap, but loaded is set only when a
                    // bitmap arrived.
                    loadState.setLoading(false);
                    if (bitmap != null) {
                        loadState.setLoaded(true);
                        // In list mode the bitmap is not set directly; the adapter is asked to
                        // refresh the item's data, and onImageSet runs only when the item has an
                        // adapter.
                        if (listItem != null) {
                            if (listItem.getAdapter() != null) {
                                listItem.getAdapter().updateItem(listItem.getData());
                                onImageSet();
                            }
                        } else {
                            if (imageView != null) {
                                imageView.setImageBitmap(bitmap);
                                onImageSet();
                            }
                        }
                    }
                }
            }
        });
    }

    private View.OnTouchListener createTouchListener() {
        // One listener instance is created on first need and reused; it sets the drawable's alpha
        // to 128 on press and back to 255 on up, outside or cancel, and returns false so the touch
        // still reaches other handlers.
        if (touchListener == null) {
            touchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    ImageView imageView = getImageView(view);
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        imageView.getDrawable().setAlpha(128);
                        view.invalidate();
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_OUTSIDE
                            || action == MotionEvent.ACTION_CANCEL) {
                        imageView.getDrawable().setAlpha(255);
                        view.invalidate();
                    }
                    return false;
                }
            };
        }
        return touchListener;
    }

    protected int getPlaceholder() {
        // Example: after setPlaceholder(0), the first call stores and returns
        // DrawableRes.placeholderImage, and later calls return that stored id.
        if (placeholderRes <= 0) {
            placeholderRes = DrawableRes.placeholderImage;
        }
        return placeholderRes;
    }

    public void setPlaceholder(int placeholderRes) {
        this.placeholderRes = placeholderRes;
    }

    protected abstract ImageView getImageView(View imageView);

    protected abstract void showPlaceholder(View imageView);

    protected abstract void showBitmap(View imageView, Bitmap bitmap);

    protected abstract void onCacheChecked(View imageView, boolean isCacheHit);

    public boolean load(String url, View imageView) {
        // Same as loadImage with loadIfMissing true, so a miss starts a request whenever loadState
        // allows one.
        return loadImage(url, imageView, true);
    }

    public boolean loadImage(String url, View imageView, boolean loadIfMissing) {
        // onCacheChecked learns of the hit or miss before anything is shown.
        Bitmap cacheBmp = bitmapLoader.getCached(url);
        boolean isCacheHit = (cacheBmp != null);
        onCacheChecked(imageView, isCacheHit);
        applyTouchListener(imageView);
        // A cached bitmap is used only when loadState allows it. Otherwise the placeholder shows,
        // and a load starts only if loadIfMissing is true and loadState permits a request.
        if (loadState.canUseCache() && cacheBmp != null) {
            showBitmap(imageView, cacheBmp);
        } else {
            showPlaceholder(imageView);
            if (loadIfMissing && loadState.canRequest()) {
                bitmapLoader.load(url, loadState.getCallback());
            }
        }
        // Reports the raw cache lookup: a hit returns true even when canUseCache was false and the
        // placeholder was shown instead.
        return isCacheHit;
    }

    protected void onImageSet() {
        // 已显示图片
    }

    /**
     * Do not load after this. bitmapLoader and loadState become null, and loadImage dereferences
     * both.
     */
    public void release() {
        if (loadState != null) {
            loadState.release();
            loadState = null;
        }
        bitmapLoader = null;
        loadCallback = null;
        listItem = null;
        touchListener = null;
        imageView = null;
        released = true;
    }
}
