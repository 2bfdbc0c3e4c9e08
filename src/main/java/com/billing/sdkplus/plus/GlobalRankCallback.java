/*
 * Maps the global-rank query result to an outcome code through SdkBridge.isQueryOk. The raw answer
 * is logged before deciding. Only "3" or "4" is ever sent, and the callback must not be null.
 */
package com.billing.sdkplus.plus;

import com.billing.sdkplus.callback.ResultCallback;
import com.billing.sdkplus.util.Logger;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

/**
 * Global-rank answer: errno 0 (isQueryOk) is success.
 */
final class GlobalRankCallback implements IDispatcherCallback {
    private ResultCallback cb;

    private SdkBridge sdkBridge;

    GlobalRankCallback(SdkBridge sdkBridge, ResultCallback resultCallback) {
        this.sdkBridge = sdkBridge;
        cb = resultCallback;
    }

    @Override
    public final void onFinished(String result) {
        Logger.log(SdkBridge.TAG, result);
        // Any answer that isQueryOk rejects, including one that cannot be read, is reported as
        // "4".
        if (SdkBridge.isQueryOk(result)) {
            Logger.log(SdkBridge.TAG, "global rank fetched");
            cb.onResult("3");
        } else {
            Logger.log(SdkBridge.TAG, "global rank not fetched");
            cb.onResult("4");
        }
    }
}
