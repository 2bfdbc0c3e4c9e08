/*
 * Static routing state shared by the SDK's pages. dispatch(Intent) records the intent, clears the
 * consumed actions and starts PageHostActivity, which registers itself through setHost. Pages read
 * the root intent and mark actions consumed so that each acts once per dispatch. current,
 * showLoading and hideLoading reach the registered host and do nothing when none is registered.
 */
package com.elmetia.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elmetia.core.ActivityHolder;
import com.elmetia.widget.PageStack;
import com.lanvotec.event.NotificationCenter;

import java.util.HashSet;

/**
 * Opens the SDK's pages: an intent names the module ("target-module") and may carry an action for
 * it ("action"), which a page consumes once it has acted on it. The page host shows the loading
 * overlay for the pages.
 */
public class ModuleRouter {
    private static Intent rootIntent = new Intent();
    private static final HashSet<String> consumedActions = new HashSet<String>();
    private static PageHostActivity host;

    public static synchronized void dispatch(Intent intent) {
        rootIntent = intent;
        // A new dispatch makes every action usable again for the pages it opens.
        consumedActions.clear();
        Activity activity = ActivityHolder.getActivity();
        Context context = activity != null ? activity : ActivityHolder.getContext();
        Intent start = new Intent(context, PageHostActivity.class);
        // The caller's extras, such as target-module, are copied onto the start intent for
        // PageHostActivity to read.
        start.putExtras(intent);
        if (activity == null) {
            // Without a current activity the held application context starts the host, which needs
            // a new task.
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(start);
    }

    /** Tells whoever observes it (the game) that a page did this action, as a notification. */
    public static void dispatch(String action) {
        NotificationCenter.post(action);
    }

    /** The intent the pages were last opened with. */
    public static Intent getRootIntent() {
        return rootIntent;
    }

    public static synchronized boolean isActionConsumed(String action) {
        return consumedActions.contains(action);
    }

    public static synchronized void consumeAction(String action) {
        consumedActions.add(action);
    }

    /** The page stack of the page host now showing, or null. */
    public static PageStack current() {
        return host != null ? host.getPageStack() : null;
    }

    static void setHost(PageHostActivity activity) {
        host = activity;
    }

    static PageHostActivity getHost() {
        return host;
    }

    public static void showLoading() {
        if (host != null) {
            host.setLoadingVisible(true);
        }
    }

    public static void hideLoading() {
        if (host != null) {
            host.setLoadingVisible(false);
        }
    }
}
