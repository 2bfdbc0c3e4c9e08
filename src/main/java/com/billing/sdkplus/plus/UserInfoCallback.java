/*
 * Receives the user record fetched from the app server and closes the progress dialog opened by
 * SdkBridge.requestUserInfo. On success it stores the record in SdkBridge.userInfo, which lets
 * checkReadyState pass later requests. The caller gets "3" on success and "4" when the record is
 * null or has no id.
 */
package com.billing.sdkplus.plus;

import android.app.ProgressDialog;

import com.billing.sdkplus.callback.ResultCallback;
import com.billing.sdkplus.callback.UserInfoListener;
import com.billing.sdkplus.entity.UserInfo;
import com.billing.sdkplus.util.Logger;

/**
 * <p/>
 * 获取用户信息 回调函数，封装
 */
final class UserInfoCallback implements UserInfoListener {

    private ProgressDialog dialog;
    private ResultCallback cb;
    private SdkBridge sdkBridge;

    UserInfoCallback(SdkBridge sdkBridge, ProgressDialog progressDialog, ResultCallback resultCallback) {
        this.sdkBridge = sdkBridge;
        dialog = progressDialog;
        cb = resultCallback;
    }

    @Override
    public final void onUserInfo(UserInfo userInfo) {
        // Dismissed before any check, so the dialog closes on both outcomes.
        dialog.dismiss();
        if (userInfo == null || !userInfo.hasId()) {
            Logger.log(SdkBridge.TAG, userInfo == null ? "未成功获取用户信息" : "未成功获取用户qid");
            cb.onResult("4");
            return;
        }
        Logger.log(SdkBridge.TAG, "成功从应用服务器获取用户信息");
        sdkBridge.userInfo = userInfo;
        cb.onResult("3");
    }
}
