/*
 * The one-method callback through which bridge operations report a string outcome code.
 */
package com.billing.sdkplus.callback;

/**
 * How SdkBridge tells the game an outcome: "1" no network, "2" no user with an id, "3" success,
 * "4" failure.
 */
public interface ResultCallback {
    void onResult(String code);
}
