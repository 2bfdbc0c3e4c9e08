/*
 * Keeps pages in a list with the top at the end, and layers all their views in one FrameLayout.
 * push pauses and hides the old top, then attaches the new page and resumes it unless the stack is
 * paused. remove tears a page down in the reverse order and resumes the page that becomes the top.
 * The paused flag follows the host, so pages are never resumed while the host is in the
 * background. The empty listener fires whenever the last page leaves.
 */
package com.elmetia.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Pages over one another in one view. Only the top page is shown and resumed; a page that leaves
 * the stack is destroyed.
 */
public class PageStack {
    private final FrameLayout container;
    private final ArrayList<PageView> pages = new ArrayList<PageView>();
    private boolean paused;
    private Runnable emptyListener;

    public PageStack(Context context) {
        container = new FrameLayout(context);
    }

    /** Told when the last page has left. */
    public void setEmptyListener(Runnable emptyListener) {
        this.emptyListener = emptyListener;
    }

    public View getView() {
        return container;
    }

    public PageView getTopPage() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    public PageView getRootPage() {
        return pages.isEmpty() ? null : pages.get(0);
    }

    public void push(Context context, PageView page, Animation enterAnimation, Animation exitAnimation) {
        PageView below = getTopPage();
        if (below != null) {
            below.onPause(context);
            // INVISIBLE keeps the lower view laid out under the new top; remove makes it VISIBLE
            // again.
            below.getView().setVisibility(View.INVISIBLE);
            if (exitAnimation != null) {
                below.getView().startAnimation(exitAnimation);
            }
        }
        // getView below makes the page's view on first use, so the host is already set when
        // setupView runs.
        page.setHostStack(this);
        pages.add(page);
        View view = page.getView();
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (enterAnimation != null) {
            view.startAnimation(enterAnimation);
        }
        page.onAttach(context);
        if (!paused) {
            page.onResume(context);
        }
        // onPageReady always comes last, even when the page stays paused because the stack is
        // paused.
        page.onPageReady();
    }

    public void pop(Context context, Animation enterAnimation, Animation exitAnimation) {
        PageView top = getTopPage();
        if (top != null) {
            if (exitAnimation != null) {
                top.getView().startAnimation(exitAnimation);
            }
            remove(context, top);
            PageView shown = getTopPage();
            if (shown != null && enterAnimation != null) {
                shown.getView().startAnimation(enterAnimation);
            }
        }
    }

    /** Takes the page out wherever it stands; the page below the top is resumed when the top goes. */
    public void remove(Context context, PageView page) {
        // Checked before the removal, since afterwards getTopPage returns the page below.
        boolean wasTop = page == getTopPage();
        if (!pages.remove(page)) {
            return;
        }
        // The isPaused check keeps onPause from being called twice on a page that is already
        // paused.
        if (!page.isPaused()) {
            page.onPause(context);
        }
        page.onDetach(context);
        container.removeView(page.getView());
        page.onDestroy(context);
        page.setHostStack(null);
        PageView top = getTopPage();
        // Removing a lower page changes nothing else. For example, with [A, B], remove(A) leaves B
        // as it was, while remove(B) shows A and resumes it.
        if (wasTop && top != null) {
            top.getView().setVisibility(View.VISIBLE);
            if (!paused) {
                top.onResume(context);
            }
        } else if (top == null && emptyListener != null) {
            emptyListener.run();
        }
    }

    /** Hands back to the top page; false when the stack is empty. */
    public boolean onBackPressed(Context context) {
        PageView top = getTopPage();
        if (top == null) {
            return false;
        }
        // Returns true even when the page does nothing, so back never falls through while any page
        // is on the stack.
        top.onBackPressed(context);
        return true;
    }

    /** The host came to the front: the top page resumes. */
    public void resume(Context context) {
        paused = false;
        PageView top = getTopPage();
        if (top != null && top.isPaused()) {
            top.onResume(context);
        }
    }

    public void pause(Context context) {
        paused = true;
        PageView top = getTopPage();
        if (top != null && !top.isPaused()) {
            top.onPause(context);
        }
    }

    /** Makes the page the only one: the pages there now leave first. */
    public void setRootPage(Context context, PageView page, Animation enterAnimation, Animation exitAnimation) {
        // If any page was there, clear fires the empty listener before the new page is pushed.
        clear(context);
        push(context, page, enterAnimation, exitAnimation);
    }

    /** Destroys every page, the top first. */
    public void clear(Context context) {
        while (!pages.isEmpty()) {
            // Each removal shows the page below and, unless the stack is paused, resumes it before
            // the loop removes that page in turn.
            remove(context, getTopPage());
        }
    }
}
