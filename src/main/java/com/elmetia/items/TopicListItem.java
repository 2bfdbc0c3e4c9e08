/*
 * Shows a profile game exactly as a GameItem does, always passing index 0.
 */
package com.elmetia.items;

import com.elmetia.item.GameItem;
import com.elmetia.model.GameInfo;

/**
 * A game in the strip of a user's games on the profile.
 */
public class TopicListItem extends GameItem {
    public TopicListItem(GameInfo game) {
        super(game, 0);
    }
}
