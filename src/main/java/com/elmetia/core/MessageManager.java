/*
 * A lazily created singleton that stores the newest message id in the SDK's preferences after a
 * good fetch. The later query reads this stored id to ask only for messages after it.
 */
package com.elmetia.core;

import com.elmetia.response.MessageListResponse;
import com.lanvotec.util.PreferenceUtils;

/**
 * Keeps which messages the player has seen: the newest message id, stored as
 * "kt_query_last_msgid", from which the latest messages are asked for.
 */
public class MessageManager {
    private static MessageManager instance;

    public static synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    /**
     * The message box fetched the latest messages: the newest id is stored, and as the box shows
     * them the new-messages badge (flag 1) is off. A failure changes nothing.
     */
    public void handleLatestMessages(boolean success, Object result, Object error) {
        // Checks the type too, so a success with any other result object changes nothing.
        if (success && result instanceof MessageListResponse) {
            String lastMsgId = ((MessageListResponse) result).getLastMsgId();
            // Overwrites any earlier id, so only the newest fetch's value is kept.
            PreferenceUtils.commit(PreferenceUtils.getEditor(ActivityHolder.getContext()).putString("kt_query_last_msgid", lastMsgId));
            PageFlags.setFlag(1, false);
        }
    }
}
