/*
 * Reuses the login handling unchanged for a switch-account answer; only the class differs.
 */
package com.billing.sdkplus.plus;

import android.content.Context;

import com.billing.sdkplus.callback.ResultCallback;

/**
 * Switch-account answer: as a login, the new account's data.access_token (extractAccessToken) goes
 * on to requestUserInfo; no token is "4" and keeps the current user.
 */
final class SwitchAccountCallback extends LoginCallback {
    SwitchAccountCallback(SdkBridge sdkBridge, ResultCallback resultCallback, Context context) {
        super(sdkBridge, resultCallback, context);
    }
}
