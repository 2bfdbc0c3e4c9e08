/*
 * Caches response bodies in memory, keyed by the request's full URL, backed by a CacheStore that
 * reloads missed entries and receives evicted ones. fetch answers cacheable requests from an
 * unexpired entry, and onResponse writes each eligible response back with its time to live. The
 * map and the store are static, so every instance shares one cache, and each new instance replaces
 * the store used by all.
 */
package com.lanvotec.net;

import com.lanvotec.util.KTLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

class NetCacheHandler
    implements
        RequestHandler,
        ResponseObserver
{

    /**
     * Insertion order stands for recency: a hit is moved to the end, so the first keys are the
     * least recently used.
     */
    private static LinkedHashMap<String, CacheEntry> entries = new LinkedHashMap<String, CacheEntry>();

    private static CacheStore store;

    NetCacheHandler(CacheStore store) {
        NetCacheHandler.store = store;
    }

    private CacheEntry readFromStore(String id){       
        return  store.loadEntry(id);                
    }

    /**
     * A memory hit is removed and put back to move it to the end. On a miss with checkStore set,
     * the store's entry is added to memory without a trim.
     */
    private CacheEntry getEntry(String key, boolean checkStore) {
        if (key != null) {
            CacheEntry entry = entries.get(key);
            if (entry != null) {
                entries.remove(key);
                entries.put(key, entry);
                return entry;
            } else {
                if (checkStore) {
                    entry = readFromStore(key);
                    if (entry != null) {
                        entries.put(key, entry);
                        return entry;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Acts when 10 or more entries are held, that is, before a put that would make an 11th; a
     * reload from the store may have added more. Stale entries go first. If 10 or more are still
     * held, the 5 oldest are evicted.
     */
    private void trim() {
        if (entries.size() >= 10) {
            Iterator<CacheEntry> staleCheck = entries.values().iterator();
            while (staleCheck.hasNext()) {
                if (staleCheck.next().stale) {
                    staleCheck.remove();
                }
            }

            if (entries.size() >= 10) {
                // LRU
                int count = 0;
                Iterator<String> iterator = entries.keySet().iterator();
                ArrayList<CacheEntry> evicted = new ArrayList<CacheEntry>();
                // The first 5 keys are the least recently used ones; they leave, and with 10
                // entries 5 remain.
                while (iterator.hasNext() && count < 5) {
                    String key = iterator.next();
                    CacheEntry evictedEntry = entries.get(key);
                    evicted.add(evictedEntry);
                    evictedEntry.stale = true;
                    iterator.remove();
                    count++;
                }
                persistEntries(evicted);
            }
        }
    }

    private boolean putEntry(CacheEntry entry) {
        if (entry != null) {
            // Trimming before the put means the entry being written is never evicted by it.
            trim();
            entries.put(entry.key, entry);
            return true;
        }

        return false;
    }

    private boolean putData(String key, byte[] data, long ttl) {
        boolean result = false;
        if (key != null && data != null) {
            // Only memory is looked up here; an existing entry object is reused and overwritten.
            // With ttl 60000 written at time t, the entry expires at t + 60000 ms.
            CacheEntry entry = getEntry(key, false);
            if (entry == null) {
                entry = new CacheEntry();
            }

            entry.data = data;
            entry.key = key;
            entry.expiresAt = System.currentTimeMillis() + ttl;
            entry.stale = false;
            result = putEntry(entry);
        }
        return result;
    }

    private boolean persistEntries(ArrayList<CacheEntry> evicted) {
        return store.persist(evicted);
    }

    /**
     * A hit that has not expired yields a response that carries only the cached body. Null lets
     * the dispatcher fall through to the network.
     */
    @Override
    public NetResponse fetch(NetRequest request) {

        // The key is the full URL with its query rebuilt from params, so the same params added in
        // another order give a different key.
        if (request instanceof CacheableRequest) {
            CacheableRequest cacheableRequest = (CacheableRequest) request;
            if (cacheableRequest.isCacheEnabled() && !cacheableRequest.isCacheBypassed()) {
                CacheEntry entry = getEntry(request.getFullUrl(), true);
                // An expired entry gives a miss but stays held until trimmed or overwritten.
                if (entry != null && System.currentTimeMillis() < entry.expiresAt) {
                    NetResponse response = new NetResponse();
                    response.setBody(entry.data);
                    KTLog.d("KTNetCacheHandler", "Use cache for " + request.getUrl());
                    return response;
                }
            }
        }
        return null;
    }

    @Override
    public void onResponse(NetRequest request, NetResponse response, Object parsedResult, boolean success, Object result, Object error) {
        if (request instanceof CacheableRequest) {
            CacheableRequest cacheableRequest = (CacheableRequest) request;
            if (cacheableRequest.isCacheEnabled()) {
                int cachePolicy = cacheableRequest.getCachePolicy();
                // Bit 1 of the policy limits caching to successful responses; without it, failures
                // are cached too. For example policy 0 caches any response with a body, policy 1
                // or 3 only successful ones.
                boolean successOnly = (cachePolicy & 1) != 0;
                if (!successOnly || successOnly && success) {
                    // A null body, such as the connector gives for a non-2xx status, stores
                    // nothing because putData needs data.
                    putData(request.getFullUrl(), response.getBody(), cacheableRequest.getCacheDuration());
                }
            }
        }
    }

    interface CacheStore
    {
        CacheEntry loadEntry(String key);

        boolean persist(ArrayList<CacheEntry> evicted);
    }

    class CacheEntry
    {
        byte[] data;
        long expiresAt;
        String key;
        /**
         * Set when trim evicts the entry before it is persisted; entries held with it set are the
         * first ones trim drops.
         */
        boolean stale;
    }
}
