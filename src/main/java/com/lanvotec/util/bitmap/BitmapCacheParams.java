/*
 * Immutable settings that BitmapLoader reads when it first builds its memory cache and thread
 * pool.
 */
package com.lanvotec.util.bitmap;

/**
 * How many bitmaps a loader keeps in memory, and how many it downloads at once.
 */
public class BitmapCacheParams
{
    /**
     * Used as an LruCache size, which counts entries, not bytes.
     */
    final int memoryCacheCount;

    final int loadThreads;

    public BitmapCacheParams(int memoryCacheCount, int loadThreads) {
        this.memoryCacheCount = memoryCacheCount;
        this.loadThreads = loadThreads;
    }
}
