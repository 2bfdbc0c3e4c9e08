/*
 * Keeps the paging state of a list page: the index of the next page, the first page's server time
 * as cursor, and the loading, loaded and failed flags. A subclass's loadData sends the request and
 * passes the answer to handleResponse. handleResponse moves the index on only on success, switches
 * the list, empty and retry views for a first page, and adds or removes the load-more footer. The
 * retry view, the footer, reload and reloadIfNeeded all go through loadPage, which marks the page
 * as loading before it calls loadData.
 */
package com.elmetia.core.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.r.res.IdRes;
import com.elmetia.r.res.StringResources;
import com.elmetia.response.Response;
import com.elmetia.widget.PullRefreshView;

/**
 * A page with a paged list: loadData fetches the page getPageIndex names (0 is the first), and
 * the answer comes back through handleResponse, which moves to the next page, shows the empty or
 * failed state of a first page, and offers the next page by a footer while the response's total
 * counts more rows than the pages loaded so far hold.
 */
public abstract class BasePage extends com.elmetia.loginpage.BasePage {
    private ListView listView;
    private View emptyView;
    private View errorView;
    private View loadMoreFooter;
    private int pageIndex;
    private boolean loading;
    /**
     * Set by the first successful answer and never cleared here, so reloadIfNeeded only retries a
     * page that has never loaded.
     */
    private boolean loaded;
    private boolean failed;
    /**
     * Whether the footer is attached now, so it is added at most once and removed only when it was
     * added.
     */
    private boolean footerShown;
    private long cursor;

    public BasePage(Context context, Intent intent) {
        super(context, intent);
    }

    /** Fetches the page getPageIndex names and hands the answer to handleResponse. */
    protected void loadData() {
    }

    protected boolean isLoadMoreEnabled() {
        return false;
    }

    protected boolean canRefresh() {
        return false;
    }

    /** Shown instead of the list when the first page is empty; null shows the empty list. */
    protected View createEmptyView(Context context) {
        return null;
    }

    /** The failed first page was tapped. */
    public void onRetry(Context context) {
        reload();
    }

    /**
     * Counts the successful answers since the last reset, so it is the index of the page to load
     * next.
     */
    protected int getPageIndex() {
        return pageIndex;
    }

    /** The server time of the first page, from which the later pages are asked for; 0 before it. */
    protected long getCursor() {
        return cursor;
    }

    /** Starts the paging again from the first page, without loading it. */
    protected void resetPaging() {
        pageIndex = 0;
        cursor = 0;
    }

    protected boolean isFirstPage(int pageIndex) {
        return pageIndex == 0;
    }

    /** Makes listView this page's list, with its empty and failed states beside it. */
    protected void bindListView(ListView listView) {
        this.listView = listView;
        // The empty and retry views go into the list's parent as its siblings, so the list must
        // already sit in a ViewGroup before this call.
        ViewGroup parent = (ViewGroup) listView.getParent();
        Context context = getPageContext();
        emptyView = createEmptyView(context);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
            parent.addView(emptyView);
        }
        TextView retry = new TextView(context);
        retry.setId(IdRes.loadFailed);
        retry.setText(StringResources.loadFailedRetry);
        retry.setPadding(24, 48, 24, 48);
        retry.setVisibility(View.GONE);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetry(getPageContext());
            }
        });
        parent.addView(retry);
        errorView = retry;
    }

    /** Lets the list be pulled to refresh when the page can refresh. */
    protected void initPullRefresh() {
        PullRefreshView refreshView = getRefreshView();
        if (refreshView != null) {
            // Pull-to-refresh is turned off for pages that cannot refresh.
            refreshView.setEnabled(canRefresh());
        }
    }

    @Override
    public void onRefresh() {
        if (canRefresh()) {
            reload();
        } else if (getRefreshView() != null) {
            getRefreshView().finishRefresh();
        }
    }

    /** Starts again from the first page. */
    protected void reload() {
        resetPaging();
        loadPage();
    }

    /** Tries the first page again when it failed and none has loaded since. */
    protected void reloadIfNeeded() {
        // Skipped while a request is in flight, so the same page is not asked for twice.
        if (failed && !loaded && !loading) {
            reload();
        }
    }

    private void loadPage() {
        // handleResponse clears this again, and the footer's click checks it so two requests do
        // not overlap.
        loading = true;
        loadData();
    }

    protected View getLoadMoreFooter() {
        if (loadMoreFooter == null) {
            TextView footer = new TextView(getPageContext());
            footer.setId(IdRes.loadMore);
            footer.setText(StringResources.loadMore);
            footer.setPadding(24, 32, 24, 32);
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!loading) {
                        loadPage();
                    }
                }
            });
            loadMoreFooter = footer;
        }
        return loadMoreFooter;
    }

    protected boolean showLoadMoreFooter() {
        if (listView != null) {
            listView.addFooterView(getLoadMoreFooter(), null, false);
            return true;
        }
        return false;
    }

    protected boolean hideLoadMoreFooter() {
        return listView != null && loadMoreFooter != null && listView.removeFooterView(loadMoreFooter);
    }

    /**
     * The answer to the page just loaded; error is true when it failed. The page is the last one
     * unless response.getTotalCount() exceeds the pages loaded so far at pageSize rows each.
     */
    protected void handleResponse(Response response, boolean error, int pageSize) {
        loading = false;
        // Read before pageIndex is raised below, so it describes the page this answer belongs to.
        boolean first = isFirstPage(pageIndex);
        failed = error || response == null;
        if (!failed) {
            loaded = true;
            // Only the first page sets the cursor; later pages keep it, so every page is asked
            // relative to the same server time.
            cursor = first ? response.getTimestamp() : cursor;
            pageIndex++;
        }
        if (first && listView != null) {
            // A first page with a count of zero counts as empty only when the subclass gave an
            // empty view; otherwise the empty list itself stays visible.
            boolean empty = !failed && response.getCount() == 0 && emptyView != null;
            listView.setVisibility(failed || empty ? View.GONE : View.VISIBLE);
            errorView.setVisibility(failed ? View.VISIBLE : View.GONE);
            if (emptyView != null) {
                emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            }
        }
        // The footer hooks are called only to change whether the footer shows.
        if (!failed && isLoadMoreEnabled() && response.getTotalCount() > pageIndex * pageSize) {
            // Example: pageSize 20 and a total of 45. After the second page pageIndex is 2, and 45
            // > 40 keeps the footer. The third page makes it 3, 45 > 60 fails, and the branch
            // below removes the footer. The OR stops the footer from being added twice.
            footerShown = footerShown || showLoadMoreFooter();
        } else if (!failed && footerShown) {
            // footerShown stays true if removal failed, so removal is tried again next time. A
            // failed answer skips both branches and leaves the footer as it was, so it can be
            // tapped to try again.
            footerShown = !hideLoadMoreFooter();
        }
    }
}
