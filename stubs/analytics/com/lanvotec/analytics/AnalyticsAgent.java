// Stand-in for the analytics service's client library, which can't be had here: it keeps the
// sessions and events it is given in memory, by app key, and logs them. Nothing is sent anywhere.
package com.lanvotec.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AnalyticsAgent {
    /** The app keys whose session is open. */
    public static final Set<String> openSessions = new HashSet<String>();

    /** Every tracked event, as "appKey category params". */
    public static final List<String> events = new ArrayList<String>();

    public static synchronized void startSession(Context context, String appKey) {
        openSessions.add(appKey);
        Log.i("AnalyticsAgent", "session started: " + appKey);
    }

    public static synchronized void endSession(Context context, String appKey) {
        openSessions.remove(appKey);
        Log.i("AnalyticsAgent", "session ended: " + appKey);
    }

    public static synchronized void trackEvent(Context context, String appKey, String category, Map<String, String> params) {
        String event = appKey + " " + category + " " + params;
        events.add(event);
        Log.i("AnalyticsAgent", "event: " + event);
    }
}
