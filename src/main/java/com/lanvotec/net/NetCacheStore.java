/*
 * In-memory map from each evicted entry's key to the entry, behind the CacheStore interface.
 */
package com.lanvotec.net;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Second level of the response cache: keeps the entries trimmed from memory until they are asked
 * for again.
 */
class NetCacheStore
    implements
    NetCacheHandler.CacheStore
{
    private final HashMap<String, NetCacheHandler.CacheEntry> entries = new HashMap<String, NetCacheHandler.CacheEntry>();

    @Override
    public synchronized NetCacheHandler.CacheEntry loadEntry(String key) {
        // The entry is removed, not just read, so each stored entry comes back only once; it is
        // marked not stale on the way out.
        NetCacheHandler.CacheEntry entry = entries.remove(key);
        if (entry != null) {
            entry.stale = false;
        }
        return entry;
    }

    @Override
    public synchronized boolean persist(ArrayList<NetCacheHandler.CacheEntry> evicted) {
        for (NetCacheHandler.CacheEntry entry : evicted) {
            // A later entry with the same key replaces the earlier one, and the result is always
            // true.
            entries.put(entry.key, entry);
        }
        return true;
    }
}
