/*
 * Gets pictures for posts in two ways. pickImage starts the system picker and parks the callback
 * and shrink choice in static fields. onActivityResult takes them back, reads and decodes the
 * picture on a worker thread, and posts the result to the main thread. captureScreen draws a
 * window's decor view into a bitmap and answers at once on the calling thread.
 */
package com.elmetia.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.elmetia.core.ActivityHolder;
import com.lanvotec.util.KeyboardUtil;
import com.lanvotec.util.bitmap.BitmapUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Pictures for a post: one the player picks with the device's picture picker (its answer comes to
 * the page host's onActivityResult), or the screen captured. The callback hears on the main thread.
 */
public class ImagePicker {
    /** The picture (null when none came), its type (1 picked, 2 captured) and its address, if any. */
    public interface Callback {
        void onImageSelected(byte type, Bitmap bitmap, String path);
    }

    /**
     * The request code that onActivityResult matches to recognize this picker's answer.
     */
    static final int REQUEST_PICK = 0x1e1;
    /**
     * Only one pick can be outstanding: a second pickImage replaces the first callback, which then
     * never hears back.
     */
    private static Callback pending;
    /**
     * Stored next to the callback, because the shrink choice must last until the answer arrives.
     */
    private static boolean shrinkPending;

    /**
     * Opens the picture picker from the anchor's screen: shrink decodes the picture at most
     * 1024 x 1024, crop asks the picker to let the player crop it.
     */
    public static void pickImage(Activity activity, View anchor, boolean shrink, boolean crop, Callback callback) {
        KeyboardUtil.hideKeyboard(anchor);
        pending = callback;
        shrinkPending = shrink;
        // The crop flag goes as the string "true" or "false"; the picker that opens decides what
        // to do with it.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra("crop", String.valueOf(crop));
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    /** The picker's answer: the picture is read off the main thread; none came when it was cancelled. */
    public static void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        // Other request codes, or an answer with no pick outstanding, are left alone.
        if (requestCode != REQUEST_PICK || pending == null) {
            return;
        }
        final Callback callback = pending;
        final boolean shrink = shrinkPending;
        // Cleared before reading, so a repeated answer for the same pick is ignored.
        pending = null;
        // A cancelled pick or missing data gives a null uri, and the callback still runs with a
        // null picture.
        final Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        new Thread(() -> {
            Bitmap bitmap = null;
            if (uri != null) {
                try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    // The whole stream is read into memory before decoding; read returns -1 at the
                    // end, which stops the loop.
                    for (int n; (n = in.read(buffer)) > 0;) {
                        out.write(buffer, 0, n);
                    }
                    byte[] bytes = out.toByteArray();
                    bitmap = shrink ? BitmapUtil.optimizeBitmap(bytes, 1024, 1024) : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } catch (Exception e) {
                    bitmap = null;
                }
            }
            final Bitmap picked = bitmap;
            // Posted to the main looper so the callback can touch views; the address is the uri's
            // string form.
            new Handler(Looper.getMainLooper()).post(() -> callback.onImageSelected((byte) 1, picked, uri == null ? null : uri.toString()));
        }).start();
    }

    /**
     * Captures the game's screen under the page host, or with ownScreen the activity's own, as
     * it is drawn now; it has no address.
     */
    public static void captureScreen(Activity activity, boolean ownScreen, Callback callback) {
        // Falls back to the given activity when ActivityHolder has none.
        Activity shown = ownScreen || ActivityHolder.getActivity() == null ? activity : ActivityHolder.getActivity();
        View screen = shown.getWindow().getDecorView();
        Bitmap bitmap = null;
        // A view not laid out yet has zero size; then no bitmap is made and the callback gets
        // null.
        if (screen.getWidth() > 0 && screen.getHeight() > 0) {
            bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
        }
        // Answers synchronously on the calling thread, unlike the picker path.
        callback.onImageSelected((byte) 2, bitmap, null);
    }
}
