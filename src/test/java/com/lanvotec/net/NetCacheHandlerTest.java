/*
 * Tests how NetCacheHandler trims its cache once it holds more than ten entries. The fake store
 * lets a loaded entry leave `stored`, and puts each persisted entry back there, so a later fetch
 * can still reach it. `answer` puts a response into the cache through onResponse, and `storeEntry`
 * puts an entry only in the store. A cleared `persisted` list lets each test count exactly what a
 * trim saved.
 */
package com.lanvotec.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The response cache's trimming, with a store that hands entries back as they were persisted.
 */
@RunWith(RobolectricTestRunner.class)
public class NetCacheHandlerTest {

    private final HashMap<String, NetCacheHandler.CacheEntry> stored = new HashMap<String, NetCacheHandler.CacheEntry>();
    private final ArrayList<String> persisted = new ArrayList<String>();
    private NetCacheHandler cache;

    @Before
    public void emptyCache() throws Exception {
        // The cache map is static, since it is read with get(null), so it outlives every
        // NetCacheHandler. Clearing it keeps one test's entries out of the next.
        Field entries = NetCacheHandler.class.getDeclaredField("entries");
        entries.setAccessible(true);
        ((Map<?, ?>) entries.get(null)).clear();
        cache = new NetCacheHandler(new NetCacheHandler.CacheStore() {
            @Override
            public NetCacheHandler.CacheEntry loadEntry(String key) {
                // Uses remove rather than get, so an entry leaves the store once loaded and
                // returns only through persist.
                return stored.remove(key);
            }

            @Override
            public boolean persist(ArrayList<NetCacheHandler.CacheEntry> evicted) {
                for (NetCacheHandler.CacheEntry entry : evicted) {
                    persisted.add(entry.key);
                    // Putting the entry back lets a later loadEntry hand it out exactly as it was
                    // persisted.
                    stored.put(entry.key, entry);
                }
                return true;
            }
        });
    }

    private static CacheableRequest request(int n) {
        CacheableRequest request = new CacheableRequest(1, 60000);
        request.setUrl("http://cache.test/page" + n);
        return request;
    }

    private void answer(int n) {
        NetResponse response = new NetResponse();
        response.setBody(("body" + n).getBytes());
        cache.onResponse(request(n), response, null, true, null, null);
    }

    private void storeEntry(int n, boolean stale) {
        NetCacheHandler.CacheEntry entry = cache.new CacheEntry();
        entry.key = request(n).getFullUrl();
        entry.data = ("body" + n).getBytes();
        entry.expiresAt = System.currentTimeMillis() + 60000;
        entry.stale = stale;
        stored.put(entry.key, entry);
    }

    @Test
    public void aStaleEntryReloadedFromTheStoreGoesFirstWhenTheCacheIsFull() {
        // Entry 0 comes in stale from the store, then answers 1 to 9 bring the cache to ten
        // entries.
        storeEntry(0, true);
        assertNotNull(cache.fetch(request(0)));
        for (int n = 1; n < 10; n++) {
            answer(n);
        }

        // The eleventh entry should push out only the stale entry 0, without persisting it. That
        // leaves `persisted` empty, and since the load removed entry 0 from `stored`, it can no
        // longer be fetched.
        answer(10);
        assertNotNull(cache.fetch(request(10)));
        assertNotNull(cache.fetch(request(1)));
        assertEquals(0, persisted.size());
        assertNull(cache.fetch(request(0)));
    }

    @Test
    public void aReloadPastTenEntriesIsTrimmedAtTheNextAnswer() {
        // Ten answers fill the cache, and loading entry 10 from the store makes eleven without a
        // trim.
        for (int n = 0; n < 10; n++) {
            answer(n);
        }
        storeEntry(10, false);
        assertNotNull(cache.fetch(request(10)));

        // Only this answer trims, and five entries are expected to be persisted. Entry 0 can still
        // be fetched, perhaps back through `stored`.
        answer(11);
        assertEquals(5, persisted.size());
        assertNotNull(cache.fetch(request(11)));
        assertNotNull(cache.fetch(request(0)));
    }
}
