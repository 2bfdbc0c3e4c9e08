/*
 * Static helpers that read app state through ActivityHolder's context: text length in code points,
 * a manifest meta-data string, and a per-user preference.
 */
package com.elmetia.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.elmetia.core.ActivityHolder;
import com.elmetia.login.LoginManager;
import com.lanvotec.util.PreferenceUtils;

/**
 * Small helpers the pages share.
 */
public class Tools {
    /** The length of a name or password as the player sees it: in characters, not UTF-16 units. */
    public static int getTextLength(String text) {
        // text must not be null. For example, an emoji outside the Basic Multilingual Plane has
        // length() 2 but counts as 1 here.
        return text.codePointCount(0, text.length());
    }

    /**
     * The game's own head picture for the restyled login pages, named in its manifest's
     * meta-data "elmetia_login_head"; null when it names none.
     */
    public static String getHeadResource() {
        Context context = ActivityHolder.getContext();
        try {
            // Without GET_META_DATA the metaData bundle stays null. The lookup is for this app's
            // own package.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null ? info.metaData.getString("elmetia_login_head") : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The email the logged-in user last asked to bind (AccountEditPage keeps it); null when none. */
    public static String getBindingInfo() {
        // The key is "binding_info" plus the current user's userId, so each account keeps its own
        // entry. A user must be logged in, since userId is read from getCurrentUser() directly.
        return PreferenceUtils.getPreferences(ActivityHolder.getContext()).getString("binding_info" + LoginManager.getCurrentUser().userId, null);
    }
}
