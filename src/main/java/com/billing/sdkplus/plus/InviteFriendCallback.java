/*
 * Maps the invite-a-friend result to an outcome code by checking the status inside the answer's
 * data, not its errno. The raw answer is logged first, and "3" or "4" follows.
 */
package com.billing.sdkplus.plus;

import com.billing.sdkplus.callback.ResultCallback;
import com.billing.sdkplus.util.Logger;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

/**
 * Invite-a-friend answer: data.status "1" (isStatusSuccess) is success.
 */
final class InviteFriendCallback implements IDispatcherCallback {
    private ResultCallback cb;

    private SdkBridge sdkBridge;

    InviteFriendCallback(SdkBridge sdkBridge, ResultCallback resultCallback) {
        this.sdkBridge = sdkBridge;
        cb = resultCallback;
    }

    @Override
    public final void onFinished(String result) {
        Logger.log(SdkBridge.TAG, result);
        // An answer whose data holds any status other than "1", or no status, is reported as "4".
        if (SdkBridge.isStatusSuccess(result)) {
            Logger.log(SdkBridge.TAG, "friend invited");
            cb.onResult("3");
        } else {
            Logger.log(SdkBridge.TAG, "invite failed");
            cb.onResult("4");
        }
    }
}
