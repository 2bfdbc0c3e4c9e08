/*
 * Holds an immutable user id; hasId treats both null and an empty string as no id.
 */
package com.billing.sdkplus.entity;

import android.text.TextUtils;

/**
 * The logged-in user as the game's app server names it.
 */
public class UserInfo {
    private final String id;

    public UserInfo(String id) {
        this.id = id;
    }

    public boolean hasId() {
        return !TextUtils.isEmpty(id);
    }
}
