/*
 * Declares the one callback through which a row's tap reaches its page.
 */
package com.elmetia.core.ui;

import com.elmetia.core.ListItem;

/**
 * A page told of a tap on a part of one of its rows: the row, which of its actions, and its data.
 */
public interface ListItemActionListener {
    void onItemAction(ListItem item, int action, Object data);
}
