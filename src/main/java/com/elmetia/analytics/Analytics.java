/*
 * Thin wrappers around AnalyticsAgent that pick one of two keys held in BaseInfo:
 * analyticsKeyForKt for endSession, trackEvent and trackEventPrimary, and analyticsKeyForGame for
 * the three secondary methods. Each wrapper first checks its key with TextUtils.isEmpty, so a null
 * or empty key makes the call a no-op instead of reaching AnalyticsAgent. The keys are read anew
 * on every call, so a key set later applies to the calls after it.
 */
package com.elmetia.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.lanvotec.analytics.AnalyticsAgent;
import com.elmetia.model.BaseInfo;

import java.util.Map;

public class Analytics {

    public static void endSession(Context context) {
        if (!TextUtils.isEmpty(BaseInfo.analyticsKeyForKt)) {
            AnalyticsAgent.endSession(context, BaseInfo.analyticsKeyForKt);
        }
    }

    public static void logEvent(Context context, String eventDesc) {

    }

    /**
     * Makes exactly the same call as trackEventPrimary.
     */
    public static void trackEvent(Context context, String category, Map<String, String> params) {
        if (!TextUtils.isEmpty(BaseInfo.analyticsKeyForKt)) {
            AnalyticsAgent.trackEvent(context, BaseInfo.analyticsKeyForKt, category, params);
        }
    }

    public static void startSecondarySession(Context context) {
        if (!TextUtils.isEmpty(BaseInfo.analyticsKeyForGame)) {
            AnalyticsAgent.startSession(context, BaseInfo.analyticsKeyForGame);
        }
    }

    public static void trackEventPrimary(Context context, String category, Map<String, String> params) {
        if (!TextUtils.isEmpty(BaseInfo.analyticsKeyForKt)) {
            AnalyticsAgent.trackEvent(context, BaseInfo.analyticsKeyForKt, category, params);
        }
    }

    public static void endSecondarySession(Context context) {
        if (!TextUtils.isEmpty(BaseInfo.analyticsKeyForGame)) {
            AnalyticsAgent.endSession(context, BaseInfo.analyticsKeyForGame);
        }
    }

    public static void trackSecondaryEvent(Context context, String category, Map<String, String> params) {
        if (!TextUtils.isEmpty(BaseInfo.analyticsKeyForGame)) {
            AnalyticsAgent.trackEvent(context, BaseInfo.analyticsKeyForGame, category, params);
        }
    }
}
