/*
 * load first checks an in-memory LruCache keyed by URL; on a miss it hands the download to a fixed
 * thread pool, where the bytes are decoded and shrunk by decode, cached on success and posted to
 * the main thread. The cache and the pool are built lazily from cacheParams under the object lock,
 * so setCacheParams must come before the first load for its thread count to apply.
 */
package com.lanvotec.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.lanvotec.util.KTLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads pictures, scales them down to fit the maximum size, and keeps the latest ones in
 * memory by URL. Listeners are told on the main thread.
 */
public class BitmapLoader
{
    /**
     * The defaults are 10 bitmaps and 2 download threads.
     */
    private BitmapCacheParams cacheParams = new BitmapCacheParams(10, 2);

    private LruCache<String, Bitmap> cache;

    private ExecutorService executor;

    /**
     * MAX_VALUE means no limit, so decode neither samples nor scales.
     */
    private int maxWidth = Integer.MAX_VALUE;

    private int maxHeight = Integer.MAX_VALUE;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public synchronized void setCacheParams(BitmapCacheParams cacheParams) {
        this.cacheParams = cacheParams;
        // Only the cache is rebuilt on next use, dropping what it held; a pool that already exists
        // keeps its thread count.
        cache = null;
    }

    public void setMaxImageSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    private synchronized LruCache<String, Bitmap> getCache() {
        if (cache == null) {
            cache = new LruCache<String, Bitmap>(cacheParams.memoryCacheCount);
        }
        return cache;
    }

    private synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(cacheParams.loadThreads);
        }
        return executor;
    }

    public Bitmap getCached(String url) {
        // LruCache rejects null keys, hence the check.
        return url != null ? getCache().get(url) : null;
    }

    public void load(final String url, final BitmapLoadListener listener) {
        // onStart runs on the caller's thread, before the lookup.
        listener.onStart();
        Bitmap cached = getCached(url);
        if (cached != null) {
            // A hit completes synchronously on the caller's thread, with nothing posted.
            listener.onComplete(cached);
            return;
        }
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap != null) {
                    // Only successes are cached, so a failing URL is fetched again on every load.
                    getCache().put(url, bitmap);
                }
                // Posted on failure too, so the listener still hears back.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(bitmap);
                    }
                });
            }
        });
    }

    private Bitmap download(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            // getInputStream throws for an HTTP error status, which the catch turns into null.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            connection.disconnect();
            // The whole body is buffered because decode reads it twice.
            return decode(out.toByteArray());
        } catch (Exception e) {
            KTLog.d("BitmapLoader", "load failed: " + url, e);
            return null;
        }
    }

    /**
     * Decodes at the largest power-of-two reduction that still covers the maximum size, then
     * scales to fit it, keeping the aspect ratio.
     */
    private Bitmap decode(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        // Doubles while the next reduction still covers the box in both dimensions. For example,
        // 4000x3000 with a maximum of 1000x700 halves to 2000x1500 and again to 1000x750, both of
        // which cover it; 500x375 does not, so the sample is 4.
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // Null means the bytes are not a decodable image.
        if (bitmap == null || bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight) {
            return bitmap;
        }
        // The smaller ratio makes the tighter side fit exactly, so the 1000x750 above scales by
        // 700/750 to 933x700.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // max(1, ...) keeps a very thin image from rounding a side to zero, which
        // createScaledBitmap rejects.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** Drops the cached bitmaps and stops the downloads. */
    public synchronized void release() {
        if (cache != null) {
            cache.evictAll();
        }
        if (executor != null) {
            // Interrupts running downloads and drops queued ones; nulling the field lets the next
            // load build a fresh pool.
            executor.shutdownNow();
            executor = null;
        }
    }
}
