/*
 * Static helpers that read app and device facts from the Context and system services; only the
 * device id keeps state, in the shared preference file from PreferenceUtils.
 */
package com.lanvotec.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;
import java.util.UUID;

/**
 * Facts about the app and the device that every request carries.
 */
public class SysUtils
{
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        // loadLabel resolves the manifest label for the current locale.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // This is unexpected for the app's own package, but callers then get null.
            return null;
        }
    }

    /**
     * A random id made on first use and kept in the preferences, so it stays the same for this
     * installation.
     */
    public static synchronized String generateDeviceId(Context context) {
        // The method is synchronized so that two first calls on different threads cannot each
        // store a different id.
        SharedPreferences preferences = PreferenceUtils.getPreferences(context);
        String deviceId = preferences.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            // The id is committed synchronously, so it is stored before it is returned; clearing
            // app data yields a new one.
            PreferenceUtils.commit(preferences.edit().putString("device_id", deviceId));
        }
        return deviceId;
    }

    /**
     * The language as iOS names it: Chinese is zh-Hans or zh-Hant by script, others their language
     * code.
     */
    public static String iOSStyleLanguage(Context context) {
        // Reads the default locale, not the context's configuration.
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            String country = locale.getCountry();
            // Taiwan, Hong Kong and Macau give zh-Hant; any other Chinese country, or none at all,
            // gives zh-Hans, as zh_SG does.
            return "TW".equals(country) || "HK".equals(country) || "MO".equals(country) ? "zh-Hant" : "zh-Hans";
        }
        return language;
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // A missing manager or a missing active network counts as offline, and isConnected
        // excludes a network that is still connecting.
        return info != null && info.isConnected();
    }
}
