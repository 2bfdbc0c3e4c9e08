/*
 * Turns the game center's exit-screen result string into an outcome code for the game. The raw
 * result is always logged first. Then SdkBridge.isResultOk decides between "3" and "4". The bridge
 * reference is kept but not read here.
 */
package com.billing.sdkplus.plus;

import com.billing.sdkplus.callback.ResultCallback;
import com.billing.sdkplus.util.Logger;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

/**
 * Exit screen answer: errno 0 (isResultOk) is success. exitApp passes the game's callback as it
 * is, so a null one is told nothing.
 */
final class ExitCallback implements IDispatcherCallback {
    private ResultCallback cb;

    private SdkBridge sdkBridge;

    ExitCallback(SdkBridge sdkBridge, ResultCallback resultCallback) {
        this.sdkBridge = sdkBridge;
        cb = resultCallback;
    }

    @Override
    public final void onFinished(String result) {
        Logger.log(SdkBridge.TAG, result);
        // The null check comes first, so an exit with no game callback is only logged and never
        // throws.
        if (cb == null) {
            Logger.log(SdkBridge.TAG, "exit: no callback");
        } else if (SdkBridge.isResultOk(result)) {
            Logger.log(SdkBridge.TAG, "exit confirmed");
            cb.onResult("3");
        } else {
            Logger.log(SdkBridge.TAG, "exit cancelled or failed");
            cb.onResult("4");
        }
    }
}
