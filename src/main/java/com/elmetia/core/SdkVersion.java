/*
 * Returns the SDK's version as a fixed number and name.
 */
package com.elmetia.core;

/**
 * The SDK's own version, sent with every request.
 */
public class SdkVersion {
    public static int getVersionCode() {
        return 100;
    }

    public static String getVersionName() {
        return "1.0.0";
    }
}
