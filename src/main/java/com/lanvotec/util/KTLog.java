/*
 * Wraps android.util.Log behind one process-wide switch: verbose and debug calls pass through only
 * while it is on, and errors pass through regardless.
 */
package com.lanvotec.util;

import android.util.Log;

/**
 * Logging that is off unless switched on, by the package registry or the game.
 */
public class KTLog
{
    /**
     * Static, so every caller shares it, and it starts false.
     */
    private static boolean logOn;

    public static boolean isLogOn() {
        return logOn;
    }

    public static void setLogOn(boolean on) {
        logOn = on;
    }

    /**
     * The caller still builds the message even when it is dropped.
     */
    public static void v(String tag, String msg) {
        if (logOn) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (logOn) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (logOn) {
            Log.d(tag, msg, tr);
        }
    }

    /** Errors are always logged. */
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
