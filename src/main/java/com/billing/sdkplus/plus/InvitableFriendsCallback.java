/*
 * Maps the invitable-contacts result to an outcome code with the same errno test that exit and
 * logout use. The raw answer is logged first. The callback must not be null.
 */
package com.billing.sdkplus.plus;

import com.billing.sdkplus.callback.ResultCallback;
import com.billing.sdkplus.util.Logger;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

/**
 * Invitable-contacts answer: errno 0 (isResultOk) is success.
 */
final class InvitableFriendsCallback implements IDispatcherCallback {
    private ResultCallback cb;

    private SdkBridge sdkBridge;

    InvitableFriendsCallback(SdkBridge sdkBridge, ResultCallback resultCallback) {
        this.sdkBridge = sdkBridge;
        cb = resultCallback;
    }

    @Override
    public final void onFinished(String result) {
        Logger.log(SdkBridge.TAG, result);
        // The contact list itself is not passed on; the game only learns whether the fetch
        // succeeded.
        if (SdkBridge.isResultOk(result)) {
            Logger.log(SdkBridge.TAG, "invitable friends fetched");
            cb.onResult("3");
        } else {
            Logger.log(SdkBridge.TAG, "invitable friends not fetched");
            cb.onResult("4");
        }
    }
}
