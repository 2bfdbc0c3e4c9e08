/*
 * A single static slot, so only the most recently set callback is served.
 */
package com.elmetia.activity;

/**
 * Where a page leaves the callback for GetPhotoActivity, which takes it when the photo comes back.
 */
public class PhotoCallbackHolder {
    public static PhotoCallback callback;
}
