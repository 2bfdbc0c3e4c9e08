/*
 * Receives the user lookup's result on the main thread, after the access token has been exchanged.
 */
package com.billing.sdkplus.callback;

import com.billing.sdkplus.entity.UserInfo;

/**
 * Told the user the game's app server answered for an access token, or null when none came.
 */
public interface UserInfoListener {
    void onUserInfo(UserInfo userInfo);
}
