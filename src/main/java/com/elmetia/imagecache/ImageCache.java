/*
 * Lazily builds and hands out three process-wide bitmap loaders for thumbnails, medium and large
 * images, each with its own cache parameters and a square size cap of 180, 480 or 1280 pixels. The
 * loaders live in static fields, so every caller shares them, and the singleton instance only
 * carries the release methods. release drops the medium and large loaders and the instance itself,
 * leaving the thumbnail loader in place. Any getter called after a release builds a new loader
 * with the same settings.
 */
package com.elmetia.imagecache;

import com.lanvotec.util.bitmap.BitmapCacheParams;
import com.elmetia.core.ActivityHolder;
import com.elmetia.r.res.DimenRes;
import com.lanvotec.util.bitmap.BitmapLoader;

public class ImageCache {

    private static BitmapLoader thumbnailLoader;
    private static BitmapLoader mediumImageLoader;
    private static BitmapLoader largeImageLoader;

    private static ImageCache instance;

    private ImageCache() {}

    /**
     * Creates the instance on demand; release sets it back to null, so a later call yields a new
     * object that still sees the same static loaders.
     */
    public static ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * 获取缩略图用的 ImageLoader
     */
    public static BitmapLoader getThumbnailLoader() {
        if (thumbnailLoader == null) {
            thumbnailLoader = new BitmapLoader();
            thumbnailLoader.setCacheParams(new BitmapCacheParams(20, 10));
            thumbnailLoader.setMaxImageSize(180, 180);
        }
        return thumbnailLoader;
    }

    public static BitmapLoader getMediumImageLoader() {
        if (mediumImageLoader == null) {
            mediumImageLoader = new BitmapLoader();
            mediumImageLoader.setCacheParams(new BitmapCacheParams(3, 6));

            // 读取的尺寸未被使用，固定采用 480
            ActivityHolder.getContext().getResources().getDimensionPixelSize(DimenRes.mediumImageSize);

            mediumImageLoader.setMaxImageSize(480,
                    480);
        }
        return mediumImageLoader;
    }

    public static BitmapLoader getLargeImageLoader() {
        if (largeImageLoader == null) {
            largeImageLoader = new BitmapLoader();
            largeImageLoader.setCacheParams(new BitmapCacheParams(1, 2));

            // 读取的尺寸未被使用，固定采用 1280
            ActivityHolder.getContext().getResources().getDimensionPixelSize(DimenRes.largeImageSize);

            largeImageLoader.setMaxImageSize(1280,
                    1280);
        }
        return largeImageLoader;
    }

    /**
     * Goes through getInstance, so it works even when no instance exists yet, and ends with the
     * instance cleared again.
     */
    public static void releaseAll() {
        getInstance().release();
    }

    /**
     * Nulling the field after release makes the next getLargeImageLoader call build a fresh loader
     * rather than hand back a released one.
     */
    public void releaseLargeImages() {
        if (largeImageLoader != null) {
            largeImageLoader.release();
            largeImageLoader = null;
        }
    }

    public void release() {
        releaseLargeImages();
        if (mediumImageLoader != null) {
            mediumImageLoader.release();
            mediumImageLoader = null;
        }
        if (largeImageLoader != null) {
            largeImageLoader.release();
            largeImageLoader = null;
        }

        instance = null;
    }
}
