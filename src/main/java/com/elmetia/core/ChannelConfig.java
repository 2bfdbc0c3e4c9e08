/*
 * A lazily created singleton that stores the login type and forwards claimed rewards to the game.
 * Rewards are sent as a NotificationCenter event, so the game receives them only if it observes
 * that name.
 */
package com.elmetia.core;

import com.lanvotec.event.Event;
import com.lanvotec.event.NotificationCenter;
import com.elmetia.open.KTRewardItem;

import java.util.ArrayList;

/**
 * Where the SDK is distributed through, sent with every request as channel_id, and how claimed
 * rewards reach the game.
 */
public class ChannelConfig {
    public static final String CHANNEL_SDK_ANDROID = "sdk_android";

    private static ChannelConfig instance;
    /** How the player logged in, e.g. "type_sns" through a social network. */
    private String type;

    /**
     * Synchronized, so two threads asking at once still share one instance.
     */
    public static synchronized ChannelConfig getInstance() {
        if (instance == null) {
            instance = new ChannelConfig();
        }
        return instance;
    }

    /**
     * Hands verified rewards to the game: it observes this notification, whose data is the list.
     */
    public void handleRewards(ArrayList<KTRewardItem> rewards) {
        Event event = new Event("com.elmetia.notification.rewards.received");
        // The list itself is the event data, so the game gets the same list object.
        event.data = rewards;
        NotificationCenter.post(event);
    }

    /**
     * Only stored; nothing in this class reads it back.
     */
    public void setType(String type) {
        this.type = type;
    }
}
