/*
 * Turns the JSON reply the Matrix SDK hands to onFinished into one result code for the caller's
 * ResultCallback: "3" when SdkBridge.isFriendRankOk finds errno 0, and "4" in every other case.
 */
package com.billing.sdkplus.plus;

import com.billing.sdkplus.callback.ResultCallback;
import com.billing.sdkplus.util.Logger;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

/**
 * <p/>
 * 获取好友排行榜回调函数
 */
final class FriendRankCallback implements IDispatcherCallback {
    private ResultCallback cb;

    private SdkBridge sdkBridge;

    FriendRankCallback(SdkBridge sdkBridge, ResultCallback resultCallback) {
        this.sdkBridge = sdkBridge;
        cb = resultCallback;
    }

    @Override
    public final void onFinished(String result) {
        Logger.log(SdkBridge.TAG, result);
        // Malformed JSON or a missing errno also leads to "4", because isFriendRankOk catches
        // parse errors and defaults errno to -1.
        if (SdkBridge.isFriendRankOk(result)) {
            Logger.log(SdkBridge.TAG, "获取好友排行榜成功!");
            cb.onResult("3");
        } else {
            Logger.log(SdkBridge.TAG, "获取好友排行榜失败!");
            cb.onResult("4");
        }
    }
}
