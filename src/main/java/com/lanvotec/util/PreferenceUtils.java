/*
 * Gives every SDK class the same private preference file and commits edits synchronously.
 */
package com.lanvotec.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one preference file.
 */
public class PreferenceUtils
{
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("elmetia_sdk", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    public static boolean commit(SharedPreferences.Editor editor) {
        // commit writes to disk before returning and reports success, unlike apply.
        return editor.commit();
    }
}
