/*
 * Handles a login answer, and through its subclass a switch-account answer, by pulling the access
 * token out of it. With a token, the work passes to SdkBridge.requestUserInfo, which is handed the
 * game callback and context and reports the final code. Without one, "4" is reported here at once.
 * The class is left non-final so SwitchAccountCallback can reuse this path.
 */
package com.billing.sdkplus.plus;

import android.content.Context;
import android.text.TextUtils;

import com.billing.sdkplus.callback.ResultCallback;
import com.billing.sdkplus.util.Logger;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

/**
 * Login answer: its data.access_token (extractAccessToken) goes on to requestUserInfo, which reports
 * "3" once the game's app server names the user; no token is "4".
 */
class LoginCallback implements IDispatcherCallback {
    private ResultCallback cb;

    private SdkBridge sdkBridge;

    private Context context;

    LoginCallback(SdkBridge sdkBridge, ResultCallback resultCallback, Context context) {
        this.sdkBridge = sdkBridge;
        cb = resultCallback;
        this.context = context;
    }

    @Override
    public final void onFinished(String result) {
        Logger.log(SdkBridge.TAG, result);
        String accessToken = SdkBridge.extractAccessToken(result);
        // Both a null and an empty token count as no login.
        if (TextUtils.isEmpty(accessToken)) {
            Logger.log(SdkBridge.TAG, "no access token");
            cb.onResult("4");
        } else {
            // Nothing is reported here; the game hears only once requestUserInfo completes.
            sdkBridge.requestUserInfo(context, accessToken, cb);
        }
    }
}
