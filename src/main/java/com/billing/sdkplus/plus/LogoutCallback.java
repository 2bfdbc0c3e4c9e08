/*
 * Maps the logout result to an outcome code and keeps the bridge's login state in step with it.
 * The raw answer is logged first. Only a result that isResultOk accepts clears the bridge's user.
 */
package com.billing.sdkplus.plus;

import com.billing.sdkplus.callback.ResultCallback;
import com.billing.sdkplus.util.Logger;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

/**
 * Logout answer: errno 0 (isResultOk) logs the user out of the bridge too.
 */
final class LogoutCallback implements IDispatcherCallback {
    private ResultCallback cb;

    private SdkBridge sdkBridge;

    LogoutCallback(SdkBridge sdkBridge, ResultCallback resultCallback) {
        this.sdkBridge = sdkBridge;
        cb = resultCallback;
    }

    @Override
    public final void onFinished(String result) {
        Logger.log(SdkBridge.TAG, result);
        if (SdkBridge.isResultOk(result)) {
            Logger.log(SdkBridge.TAG, "logged out");
            // Cleared before the game is told "3", so code run from the callback already sees no
            // user; a failed logout keeps the user.
            sdkBridge.userInfo = null;
            cb.onResult("3");
        } else {
            Logger.log(SdkBridge.TAG, "logout failed");
            cb.onResult("4");
        }
    }
}
