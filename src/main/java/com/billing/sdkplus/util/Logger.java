/*
 * Sends debug lines under the caller's tag and error lines under one fixed tag.
 */
package com.billing.sdkplus.util;

import android.util.Log;

public class Logger {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logError(String message) {
        Log.e("sdkplus", message);
    }
}
