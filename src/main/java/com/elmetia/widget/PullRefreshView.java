/*
 * LinearLayout that puts a hidden indicator TextView above its list child and turns a downward
 * drag into a refresh. onInterceptTouchEvent takes the gesture from the list once the drag passes
 * a quarter of the threshold while the list is at its top. onTouchEvent then updates the
 * indicator; on release past the threshold it sets refreshing and calls the listener. While
 * refreshing, no touches are taken until finishRefresh.
 */
package com.elmetia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetia.r.res.StringResources;

/**
 * A container around a list: pulling down while the list is at its top, and letting go far
 * enough, starts a refresh and tells the listener; {@link #finishRefresh} ends it.
 */
public class PullRefreshView extends LinearLayout {
    public interface RefreshListener {
        void onRefresh();
    }

    private final TextView indicator;
    private RefreshListener refreshListener;
    private boolean refreshing;
    private float downY;
    private final float threshold;

    public PullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 60 dp in pixels. For example, density 2 gives 120, so interception begins after a
        // 30-pixel drag.
        threshold = 60 * context.getResources().getDisplayMetrics().density;
        indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        // These paddings are raw pixels, not dp.
        indicator.setPadding(0, 16, 0, 16);
        indicator.setVisibility(GONE);
        // Added in the constructor, so the indicator is child 0 and the list is expected as child
        // 1.
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void finishRefresh() {
        refreshing = false;
        indicator.setVisibility(GONE);
    }

    /** The list (the first view after the indicator) can still scroll up. */
    private boolean listScrolledDown() {
        View list = getChildCount() > 1 ? getChildAt(1) : null;
        // canScrollVertically(-1) is true when the list is not at its top. A missing or hidden
        // list counts as being at the top.
        return list != null && list.getVisibility() == VISIBLE && list.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            // Down is never intercepted, so the list still gets it; downY is kept only to measure
            // the pull.
            return false;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && isEnabled() && !refreshing && event.getY() - downY > threshold / 4 && !listScrolledDown();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        // Measured from the downY of the last down event; on ACTION_DOWN this value is not used.
        float pulled = event.getY() - downY;
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = event.getY();
            return true;
        case MotionEvent.ACTION_MOVE:
            indicator.setVisibility(pulled > 0 ? VISIBLE : GONE);
            indicator.setText(pulled >= threshold ? StringResources.releaseToRefresh : StringResources.pullToRefresh);
            return true;
        case MotionEvent.ACTION_UP:
            // The indicator stays visible with the refreshing text until finishRefresh hides it.
            if (pulled >= threshold) {
                refreshing = true;
                indicator.setText(StringResources.refreshing);
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            } else {
                indicator.setVisibility(GONE);
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            indicator.setVisibility(GONE);
            return true;
        default:
            return true;
        }
    }
}
