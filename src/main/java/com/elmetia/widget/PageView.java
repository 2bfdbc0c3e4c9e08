/*
 * Base class for stack pages that builds its view lazily and keeps paused and destroyed flags for
 * PageStack to read. Subclasses that override onResume, onPause or onDestroy must call super, or
 * isPaused and isDestroyed stop matching what the stack has done.
 */
package com.elmetia.widget;

import android.content.Context;
import android.view.View;

/**
 * A page shown on a {@link PageStack}: its view is made on first use, then the stack attaches,
 * resumes, pauses, detaches and destroys it. A page starts paused and is resumed only while it is
 * on top.
 */
public abstract class PageView {
    private final Context context;
    private View view;
    private PageStack hostStack;
    private boolean paused = true;
    private boolean destroyed;

    public PageView(Context context) {
        this.context = context;
    }

    protected abstract View createView(Context context);

    /** Called once, right after the view is made. */
    protected void setupView(Context context, View contentView) {
    }

    public View getView() {
        // After onDestroy no new view is made, but a view made before it is still returned.
        if (view == null && !destroyed) {
            view = createView(context);
            setupView(context, view);
        }
        return view;
    }

    public PageStack getHostStack() {
        return hostStack;
    }

    /**
     * Package-private, so only classes in this package, such as PageStack, can set the host.
     */
    void setHostStack(PageStack hostStack) {
        this.hostStack = hostStack;
    }

    public void onAttach(Context context) {
    }

    public void onDetach(Context context) {
    }

    public void onResume(Context context) {
        paused = false;
    }

    public void onPause(Context context) {
        paused = true;
    }

    public void onDestroy(Context context) {
        // A destroyed page also reads as paused.
        paused = true;
        destroyed = true;
    }

    public void onBackPressed(Context context) {
    }

    /** The page is in place on its stack. */
    public void onPageReady() {
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
