/*
 * Maps the score-upload result to an outcome code through SdkBridge.isSubmitOk. The raw answer is
 * logged first, and "3" or "4" follows.
 */
package com.billing.sdkplus.plus;

import com.billing.sdkplus.callback.ResultCallback;
import com.billing.sdkplus.util.Logger;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

/**
 * Score upload answer: errno 0 (isSubmitOk) is success.
 */
final class UploadScoreCallback implements IDispatcherCallback {
    private ResultCallback cb;

    private SdkBridge sdkBridge;

    UploadScoreCallback(SdkBridge sdkBridge, ResultCallback resultCallback) {
        this.sdkBridge = sdkBridge;
        cb = resultCallback;
    }

    @Override
    public final void onFinished(String result) {
        Logger.log(SdkBridge.TAG, result);
        // A rejected or unreadable answer is reported as "4"; the score is not retried here.
        if (SdkBridge.isSubmitOk(result)) {
            Logger.log(SdkBridge.TAG, "score uploaded");
            cb.onResult("3");
        } else {
            Logger.log(SdkBridge.TAG, "score upload failed");
            cb.onResult("4");
        }
    }
}
