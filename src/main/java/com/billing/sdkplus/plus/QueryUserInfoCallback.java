/*
 * Maps the user-by-id query result to an outcome code by checking the status inside the answer's
 * data. The raw answer is logged first. The user data itself is not passed on, only "3" or "4".
 */
package com.billing.sdkplus.plus;

import com.billing.sdkplus.callback.ResultCallback;
import com.billing.sdkplus.util.Logger;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

/**
 * User-by-id answer: data.status "1" (isUserInfoSuccess) is success.
 */
final class QueryUserInfoCallback implements IDispatcherCallback {
    private ResultCallback cb;

    private SdkBridge sdkBridge;

    QueryUserInfoCallback(SdkBridge sdkBridge, ResultCallback resultCallback) {
        this.sdkBridge = sdkBridge;
        cb = resultCallback;
    }

    @Override
    public final void onFinished(String result) {
        Logger.log(SdkBridge.TAG, result);
        // Any other status, or an answer without one, is reported as "4".
        if (SdkBridge.isUserInfoSuccess(result)) {
            Logger.log(SdkBridge.TAG, "user info fetched");
            cb.onResult("3");
        } else {
            Logger.log(SdkBridge.TAG, "user info not fetched");
            cb.onResult("4");
        }
    }
}
