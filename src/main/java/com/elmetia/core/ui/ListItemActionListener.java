package com.elmetia.core.ui;

import com.elmetia.core.ListItem;

/**
 * Told when a row asks its page to act, e.g. to open what the row shows (action 1).
 */
public interface ListItemActionListener {
    void onItemAction(ListItem item, int action, Object data);
}
