/*
 * Launches the system content picker for images, then decodes the chosen photo and gives it to the
 * callback a page left in PhotoCallbackHolder. The callback is taken out of the holder before
 * anything else, so it is used at most once. The activity finishes after every result, whether a
 * photo came back or not.
 */
package com.elmetia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.lanvotec.util.KTLog;

import java.io.InputStream;

/**
 * Lets the player pick a photo from the device and hands it to PhotoCallbackHolder.callback; with
 * the extra "need_crop" the photo is cut to its centre square.
 */
public class GetPhotoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation, so a recreated activity, for example after rotation, does not
        // open a second picker.
        if (savedInstanceState == null) {
            // The request code is not checked again in onActivityResult.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PhotoCallback callback = PhotoCallbackHolder.callback;
        // Cleared before use, so a later pick never reaches a stale page's callback.
        PhotoCallbackHolder.callback = null;
        Uri uri = data != null ? data.getData() : null;
        // Cancelled picks, missing URIs or no waiting callback all skip straight to finish, and no
        // one is told.
        if (resultCode == RESULT_OK && uri != null && callback != null) {
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                Bitmap bmp = BitmapFactory.decodeStream(in);
                if (bmp != null && getIntent().getBooleanExtra("need_crop", false)) {
                    // For example, an 800x600 photo gives side 600 and offsets 100 and 0, keeping
                    // the middle 600x600.
                    int side = Math.min(bmp.getWidth(), bmp.getHeight());
                    bmp = Bitmap.createBitmap(bmp, (bmp.getWidth() - side) / 2, (bmp.getHeight() - side) / 2, side, side);
                }
                // bmp may be null when the stream is not a decodable image, and the callback is
                // still told.
                callback.onPhotoPicked(bmp, uri.toString());
            } catch (Exception e) {
                // A read failure only logs; the callback is not called.
                KTLog.e("GetPhotoActivity", "photo unreadable", e);
            }
        }
        finish();
    }
}
