/*
 * Touch listener that sets a view's alpha to 0.5 on press, and back to 1 when the touch ends, is
 * cancelled or falls outside.
 */
package com.elmetia.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims a tappable view while it is pressed; the tap itself still goes to its click listener.
 */
public class PageTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            view.setAlpha(0.5f);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
            view.setAlpha(1f);
        }
        // Returning false lets the view's own touch handling run as well.
        return false;
    }
}
