/*
 * Maps the SMS-invite screen's result to an outcome code by counting invites sent. The raw answer
 * is logged first. The count decides between "3" and "4".
 */
package com.billing.sdkplus.plus;

import com.billing.sdkplus.callback.ResultCallback;
import com.billing.sdkplus.util.Logger;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

/**
 * Invite-by-SMS screen answer: at least one invite sent (parseInviteCount) is success.
 */
final class InviteSmsCallback implements IDispatcherCallback {
    private ResultCallback cb;

    private SdkBridge sdkBridge;

    InviteSmsCallback(SdkBridge sdkBridge, ResultCallback resultCallback) {
        this.sdkBridge = sdkBridge;
        cb = resultCallback;
    }

    @Override
    public final void onFinished(String result) {
        Logger.log(SdkBridge.TAG, result);
        // Zero invites, for example when the player closes the screen without sending, is reported
        // as "4" like a failure.
        if (SdkBridge.parseInviteCount(result) > 0) {
            Logger.log(SdkBridge.TAG, "invites sent");
            cb.onResult("3");
        } else {
            Logger.log(SdkBridge.TAG, "no invite sent");
            cb.onResult("4");
        }
    }
}
