/*
 * Reads the bridge's settings from the SDK's shared preference file through PreferenceUtils.
 */
package com.billing.sdkplus.util;

import android.content.Context;

import com.lanvotec.util.PreferenceUtils;

/**
 * The bridge's settings, which the game keeps in the SDK's preference file.
 */
public class PrefsReader {
    private final Context context;

    public PrefsReader(Context context) {
        this.context = context;
    }

    /** "1" turns the game-center screens' screen_orientation flag off; unset is null. */
    public String getOrientation() {
        // A missing value comes back as null, not an empty string.
        return PreferenceUtils.getPreferences(context).getString("sdkplus_orientation", null);
    }
}
