/*
 * Drives the friends' news tab. reload makes a new ActionsPage the root of the tab's stack and
 * gives it the host stack to open further pages on. release drops the tab stack, so later reloads
 * do nothing. ActionsPage asks for friend actions 20 at a time, at offsets taken from BasePage's
 * page index. It rebuilds its adapter on the first page and appends rows after that, then passes
 * the answer to handleResponse for the empty, failed and load-more states.
 */
package com.elmetia.friends.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.core.AdapterHelper;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.BasePage;
import com.elmetia.core.ui.ErrorHandler;
import com.elmetia.core.ui.ViewBuilder;
import com.elmetia.friends.api.FriendshipApi;
import com.elmetia.model.ActivityItem;
import com.elmetia.res.R;
import com.elmetia.response.ActionListResponse;
import com.elmetia.widget.PageStack;

import java.util.ArrayList;

/**
 * The friends' news tab of the community: what the player's friends did, latest first, shown as
 * a fresh list page in the tab's stack on each reload. Pages it opens go on the host's stack.
 */
public class FriendActivityController {
    /**
     * Rows per request; it is also passed to handleResponse, so the footer test uses the same
     * size.
     */
    private static final int PAGE_SIZE = 20;
    private final PageStack hostStack;
    /**
     * Null after release; reload checks it.
     */
    private PageStack tabPager;

    public FriendActivityController(PageStack hostStack, PageStack tabPager) {
        this.hostStack = hostStack;
        this.tabPager = tabPager;
    }

    public void reload() {
        if (tabPager != null) {
            Context context = tabPager.getView().getContext();
            ActionsPage page = new ActionsPage(context);
            // Pages opened from this list go on the host's stack, not the tab's.
            page.setPageStack(hostStack);
            // Every reload builds a new page, so its paging starts again at index 0.
            tabPager.setRootPage(context, page, null, null);
        }
    }

    public void release() {
        tabPager = null;
    }

    private static class ActionsPage extends BasePage {
        private ArrayList<ListItem> rows;

        ActionsPage(Context context) {
            super(context, null);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.game_list_layout;
        }

        @Override
        protected int[] getClickableIds() {
            return null;
        }

        @Override
        public int[] getAdapterViewIds() {
            return new int[] { R.id.listView };
        }

        @Override
        protected boolean isLoadMoreEnabled() {
            return true;
        }

        @Override
        protected boolean canRefresh() {
            return true;
        }

        @Override
        protected View createEmptyView(Context context) {
            ViewBuilder.Options options = new ViewBuilder.Options();
            options.message = context.getString(R.string.noFriendNews);
            return ViewBuilder.build(context, this, options);
        }

        @Override
        protected void setupView(Context context, View view) {
            super.setupView(context, view);
            // Bound before the first load, so handleResponse can switch the list's empty and
            // failed views.
            bindListView((ListView) view.findViewById(R.id.listView));
            initPullRefresh();
            // Hidden again in the response callback.
            showLoading();
            loadData();
        }

        @Override
        public void onClick(View v) {
        }

        /** The actions from the rows shown on (the cursor is an offset), a page at a time. */
        @Override
        protected void loadData() {
            // Captured now so the callback works on the page it asked for, not on the index that
            // handleResponse has already moved on. Example: page index 2 asks for offset 40 and 20
            // rows.
            final int pageIndex = getPageIndex();
            addCancelTag(FriendshipApi.getFriendActions(pageIndex * PAGE_SIZE, PAGE_SIZE, (request, success, result, error) -> {
                // An answer that arrives after the page is gone is dropped before it touches any
                // views.
                if (isDestroyed()) {
                    return;
                }
                hideLoading();
                // Ends the pull-to-refresh indicator whether or not this load came from a pull.
                getRefreshView().finishRefresh();
                // A failed request goes on as a null response, which handleResponse treats as a
                // failure.
                ActionListResponse response = success ? (ActionListResponse) result : null;
                if (response != null) {
                    ListView list = (ListView) getView().findViewById(R.id.listView);
                    // The first page replaces the rows and the adapter, so a reload keeps no old
                    // actions; later pages append to the same list.
                    if (isFirstPage(pageIndex)) {
                        rows = new ArrayList<ListItem>();
                        list.setAdapter(new AdapterHelper(getPageContext(), list, rows));
                    }
                    for (ActivityItem action : response.getActions()) {
                        rows.add(new ActionItem(action));
                    }
                    // Refreshes the list's adapter after the rows have changed.
                    AdapterHelper.from(list).refresh();
                } else {
                    ErrorHandler.handle(error);
                }
                // Runs after the rows are in place; !success makes the views and the footer follow
                // the request's result.
                handleResponse(response, !success, PAGE_SIZE);
            }));
        }
    }

    /** One friend's action, told in a line. */
    private static class ActionItem extends ListItem {
        private final ActivityItem action;

        ActionItem(ActivityItem action) {
            this.action = action;
        }

        @Override
        public Object getData() {
            return action;
        }

        @Override
        public View getView(Context context, View convertView) {
            // Reuses the row view the list hands back; otherwise inflates the platform's one-line
            // list item.
            TextView row = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, null));
            // Actions of type score get the actionScore string; every other type gets
            // actionFriend.
            int text = "score".equals(action.type) ? R.string.actionScore : R.string.actionFriend;
            // An action with no actor fills the string's placeholder with an empty name.
            row.setText(context.getString(text, action.actor == null ? "" : action.actor.nickname));
            return row;
        }
    }
}
