package com.elmetia.core;

/**
 * Where the SDK is distributed through, sent with every request as channel_id.
 */
public class ChannelConfig {
    public static final String CHANNEL_SDK_ANDROID = "sdk_android";
}
