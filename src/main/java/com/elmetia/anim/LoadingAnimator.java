/*
 * Shows and hides the loading indicator by delegating both calls to ModuleRouter.
 */
package com.elmetia.anim;

import com.elmetia.core.ui.ModuleRouter;

/**
 * Runs the page host's loading indicator: shown and spinning from start to stop.
 */
public class LoadingAnimator {
    public void start() {
        ModuleRouter.showLoading();
    }

    public void stop() {
        ModuleRouter.hideLoading();
    }
}
