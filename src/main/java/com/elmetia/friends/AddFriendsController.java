/*
 * Sends ModuleRouter the add-friends action, reports whether the root intent still carries that
 * action unhandled, and marks it handled. A static flag that defaults to true is stored next to
 * these calls.
 */
package com.elmetia.friends;

import android.content.Intent;

import com.elmetia.core.ui.ModuleRouter;

/**
 * Control the '+add friends' view
 */
public class AddFriendsController {
    private static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        AddFriendsController.enabled = enabled;
    }
    
    public static boolean isEnabled() {
        return enabled;
    }

    public static void launchAddFriends() {
        Intent intent = new Intent();
        intent.putExtra("target-module", 1002);
        intent.putExtra("action", "ui-action-addfriends");
        ModuleRouter.dispatch(intent);
    }
    
    /**
     * Pending only while the root intent's action extra is this string and ModuleRouter does not
     * yet report it consumed, which consumeAddFriendsAction brings about.
     */
    public static boolean isAddFriendsPending() {
        Intent root = ModuleRouter.getRootIntent();
        String action = root.getStringExtra("action");
        if ("ui-action-addfriends".equals(action)) {
            return !ModuleRouter.isActionConsumed("ui-action-addfriends");
        }
        
        return false;
    }
    
    public static void consumeAddFriendsAction() {
        ModuleRouter.consumeAction("ui-action-addfriends");
    }
}
