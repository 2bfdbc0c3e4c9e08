/*
 * Holds the SDK's static configuration and starts its other parts. start must run before anything
 * reads these getters, since every field stays null until then. It also restores saved state: base
 * info, then the logged-in user, then package registration. autoUpdateBaseInfo refreshes the base
 * info from the server and saves it for the next start.
 */
package com.elmetia.core;

import android.app.Activity;
import android.content.Context;

import com.lanvotec.net.NetRequest;
import com.lanvotec.net.RequestCallback;
import com.elmetia.core.game.GameApi;
import com.elmetia.login.LoginManager;
import com.elmetia.model.BaseInfo;
import com.elmetia.pkgregistry.PackageRegistry;

/**
 * The SDK's start, and what every part reads of it: the game's activity and context, its app key
 * and secret, and the server's base URL. Reward lists are signed with the app secret too.
 */
public class ActivityHolder {
    /**
     * Static and shared by the whole process; a second start overwrites all five.
     */
    private static Activity activity;
    private static Context context;
    private static String appKey;
    private static String appSecret;
    private static String baseUrl;

    /**
     * The one call the game makes: stores its settings, reads back the saved base info and user,
     * and registers the game's package.
     */
    public static synchronized void start(Activity activity, String appKey, String appSecret, String baseUrl) {
        ActivityHolder.activity = activity;
        // The application context is kept for long-lived use, while activity stays the one passed
        // in.
        ActivityHolder.context = activity.getApplicationContext();
        ActivityHolder.appKey = appKey;
        ActivityHolder.appSecret = appSecret;
        ActivityHolder.baseUrl = baseUrl;
        // Runs after the fields are set, so these loaders can already read context and settings
        // through this class.
        BaseInfo.load(context);
        LoginManager.loadUser(context);
        PackageRegistry.register(context);
    }

    public static Activity getActivity() {
        return activity;
    }

    public static Context getContext() {
        return context;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    /**
     * Returns the same value as getAppSecret.
     */
    public static String getSigningKey() {
        return appSecret;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Fetches the base info, parses and saves it, then tells the callback; success means the base
     * info is loaded.
     */
    public static void autoUpdateBaseInfo(final Context context, final RequestCallback callback) {
        GameApi.getGameBaseInfo(new RequestCallback() {
            @Override
            public void onComplete(NetRequest request, boolean success, Object result, Object error) {
                if (success) {
                    // result.toString() is parsed as the base info; the save happens right after,
                    // so the next start can load it.
                    BaseInfo.parseBaseInfo(result.toString());
                    BaseInfo.save(context);
                    // A request that succeeded but left base info unloaded is passed on as a
                    // failure.
                    success = BaseInfo.isLoaded();
                }
                // The callback is optional; without it the refresh still updates and saves the
                // base info.
                if (callback != null) {
                    callback.onComplete(request, success, result, error);
                }
            }
        });
    }
}
