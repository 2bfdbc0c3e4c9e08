/*
 * Both optimizeBitmap overloads decode twice: a bounds-only pass reads the size, sampleSize picks
 * a power-of-two reduction, and a second pass decodes at that reduction. No scaling follows, so
 * the result is at least the requested size unless the source is smaller.
 */
package com.lanvotec.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Pictures to upload: encoded as JPEG, and decoded no larger than needed.
 */
public class BitmapUtil {
    /** The bitmap as JPEG bytes at the quality given (0 to 100). */
    public static byte[] bitmapToJpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG keeps no alpha, and a quality outside 0 to 100 makes compress throw.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /** The picture in the bytes, shrunk by halves while it stays at least width x height; null if none. */
    public static Bitmap optimizeBitmap(byte[] data, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options, width, height);
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /** The same for the picture file at the path. */
    public static Bitmap optimizeBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, width, height);
        return BitmapFactory.decodeFile(path, options);
    }

    /** Also ends the bounds-only decode the options were used for. */
    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        options.inJustDecodeBounds = false;
        int size = 1;
        // For example, 3000x2000 asked for 800x600: 1500x1000 still covers the request but 750x500
        // does not, so the size is 2.
        while (options.outWidth / (size * 2) >= width && options.outHeight / (size * 2) >= height) {
            size *= 2;
        }
        return size;
    }
}
