/*
 * Receives the picked bitmap, possibly cropped or null, along with the source URI as a string.
 */
package com.elmetia.activity;

import android.graphics.Bitmap;

/**
 * Told the photo the player picked in GetPhotoActivity, and where it came from.
 */
public interface PhotoCallback {
    void onPhotoPicked(Bitmap bmp, String path);
}
