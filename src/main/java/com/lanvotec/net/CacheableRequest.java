/*
 * NetRequest subclass that holds two fixed cache settings. Caching counts as on only for a
 * positive duration, so 0 or a negative value turns it off.
 */
package com.lanvotec.net;

/**
 * A request whose response the dispatcher's cache keeps under its full URL for the given time.
 * Policy bit 1 keeps successful responses only.
 */
public class CacheableRequest extends NetRequest
{
    private final int cachePolicy;

    private final long cacheDuration;

    public CacheableRequest(int cachePolicy, long cacheDuration) {
        this.cachePolicy = cachePolicy;
        this.cacheDuration = cacheDuration;
    }

    public boolean isCacheEnabled() {
        return cacheDuration > 0;
    }

    public boolean isCacheBypassed() {
        // Always false here; this class never asks to bypass the cache.
        return false;
    }

    public int getCachePolicy() {
        return cachePolicy;
    }

    public long getCacheDuration() {
        return cacheDuration;
    }
}
