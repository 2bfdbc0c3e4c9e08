/*
 * Shows toast messages with the context from ActivityHolder.getContext(). Every path skips null or
 * empty text, and the resource overload resolves its string before that check.
 */
package com.elmetia.tools;

import android.text.TextUtils;
import android.widget.Toast;

import com.elmetia.core.ActivityHolder;

/**
 * Short messages to the player.
 */
public class ToastUtil {
    /** Empty text shows nothing. */
    public static void show(String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(ActivityHolder.getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /** A long one; empty text shows nothing. */
    public static void showLongToast(String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(ActivityHolder.getContext(), text, Toast.LENGTH_LONG).show();
        }
    }

    public static void show(int textRes) {
        // Goes through show(String), so a resource that resolves to empty text also shows nothing.
        show(ActivityHolder.getContext().getString(textRes));
    }
}
