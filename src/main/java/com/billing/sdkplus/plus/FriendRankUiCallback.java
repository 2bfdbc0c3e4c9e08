/*
 * Maps the friend-rank screen's result string to an outcome code. Unlike most callbacks here, it
 * tests for failure instead of success. So any answer that isErrorResponse does not flag counts as
 * shown.
 */
package com.billing.sdkplus.plus;

import com.billing.sdkplus.callback.ResultCallback;
import com.billing.sdkplus.util.Logger;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

/**
 * Friend-rank screen answer: success unless it is an error answer (isErrorResponse: errno -1 or
 * none).
 */
final class FriendRankUiCallback implements IDispatcherCallback {
    private ResultCallback cb;

    private SdkBridge sdkBridge;

    FriendRankUiCallback(SdkBridge sdkBridge, ResultCallback resultCallback) {
        this.sdkBridge = sdkBridge;
        cb = resultCallback;
    }

    @Override
    public final void onFinished(String result) {
        Logger.log(SdkBridge.TAG, result);
        // An errno other than -1, such as 2, is still reported as "3" because only error answers
        // fail.
        if (!SdkBridge.isErrorResponse(result)) {
            Logger.log(SdkBridge.TAG, "friend rank shown");
            cb.onResult("3");
        } else {
            Logger.log(SdkBridge.TAG, "friend rank screen failed");
            cb.onResult("4");
        }
    }
}
