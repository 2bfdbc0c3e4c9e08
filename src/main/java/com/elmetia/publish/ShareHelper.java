/*
 * Sends share requests to another module through ModuleRouter, as intents carrying a target
 * module, an action name, a description and, for images, a path. The two check methods read the
 * router's root intent. They report a request only while its action is not yet consumed.
 * clearShareRequests consumes both actions, so a caller must read the flags before clearing them.
 */
package com.elmetia.publish;

import android.content.Intent;

import com.elmetia.core.ui.ModuleRouter;

public class ShareHelper {

    public static void shareScreenshot(String message) {
        Intent intent = new Intent();
        // Both share methods address module 1001. They differ only in the action name and in the
        // "ui-path" extra that image shares add.
        intent.putExtra("target-module", 1001);
        intent.putExtra("action", "ui-action-share-screenshot");
        intent.putExtra("ui-description", message);
        ModuleRouter.dispatch(intent);
    }
    
    public static void shareImage(String path, String message) {
        Intent intent = new Intent();
        intent.putExtra("target-module", 1001);
        intent.putExtra("action", "ui-action-share-image");
        intent.putExtra("ui-description", message);
        intent.putExtra("ui-path", path);
        ModuleRouter.dispatch(intent);
    }
    
    /**
     * True only while the current intent asks for an image share and the router has not marked
     * that action consumed.
     */
    public static boolean isImageShareRequested() {
        return "ui-action-share-image".equals(ModuleRouter.getRootIntent().getStringExtra("action"))
                && !ModuleRouter.isActionConsumed("ui-action-share-image");
    }
    
    public static boolean isScreenshotShareRequested() {
        return "ui-action-share-screenshot".equals(ModuleRouter.getRootIntent().getStringExtra("action"))
                && !ModuleRouter.isActionConsumed("ui-action-share-screenshot");
    }
    
    /**
     * Marks both share actions consumed at once.
     */
    public static void clearShareRequests() {
        ModuleRouter.consumeAction("ui-action-share-screenshot");
        ModuleRouter.consumeAction("ui-action-share-image");
    }
    
}
