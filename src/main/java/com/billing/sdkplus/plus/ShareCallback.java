/*
 * Maps the share result to an outcome code. Unlike the other errno checks here, it accepts a
 * pending answer as well as a finished one.
 */
package com.billing.sdkplus.plus;

import com.billing.sdkplus.callback.ResultCallback;
import com.billing.sdkplus.util.Logger;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

/**
 * Share answer: errno 0 or 1, done or pending (isErrnoSuccessOrPending), is success.
 */
final class ShareCallback implements IDispatcherCallback {
    private ResultCallback cb;

    private SdkBridge sdkBridge;

    ShareCallback(SdkBridge sdkBridge, ResultCallback resultCallback) {
        this.sdkBridge = sdkBridge;
        cb = resultCallback;
    }

    @Override
    public final void onFinished(String result) {
        Logger.log(SdkBridge.TAG, result);
        // A share still pending counts as done, so the game cannot tell these two outcomes apart.
        if (SdkBridge.isErrnoSuccessOrPending(result)) {
            Logger.log(SdkBridge.TAG, "shared");
            cb.onResult("3");
        } else {
            Logger.log(SdkBridge.TAG, "share failed");
            cb.onResult("4");
        }
    }
}
