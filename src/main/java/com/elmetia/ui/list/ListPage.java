/*
 * Shows a paged, pull-to-refresh list of games fetched through GameApi.getStoreContent. setupView
 * binds the list view, sets up pull refresh and starts loadData. The request callback wraps each
 * GameInfo in a GameItem and hands the page to showItems, which installs a new adapter for the
 * first page or appends to the existing one otherwise. The items field is the list the adapter was
 * built with and is cleared on destroy; resume and retry call the base page's reload methods.
 */
package com.elmetia.ui.list;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lanvotec.net.NetRequest;
import com.lanvotec.net.RequestCallback;
import com.elmetia.core.AdapterHelper;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.BasePage;
import com.elmetia.core.ui.ErrorHandler;
import com.elmetia.core.ui.ViewBuilder;
import com.elmetia.core.game.GameApi;
import com.elmetia.item.GameItem;
import com.elmetia.model.GameInfo;
import com.elmetia.r.res.IdRes;
import com.elmetia.r.res.LayoutRes;
import com.elmetia.r.res.StringResources;
import com.elmetia.response.GameListResponse;

import java.util.ArrayList;

public class ListPage extends BasePage {
    private ArrayList<ListItem> items;


    public ListPage(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.gameListLayout;
    }

    @Override
    public void onDestroy(Context context) {
        items = null;
        super.onDestroy(context);
    }

    @Override
    protected void setupView(Context context, View view) {
        super.setupView(context, view);
        bindListView((ListView) view.findViewById(IdRes.listView));
        // Pull refresh is set up before loading because the load callback calls
        // getRefreshView().finishRefresh().
        initPullRefresh();
        loadData();
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    protected boolean canRefresh() {
        return true;
    }

    public int[] getExtraIds() {
        return null;
    }

    @Override
    protected View createEmptyView(Context context) {
        ViewBuilder.Options options = new ViewBuilder.Options();
        options.visible = true;
        options.message = context.getString(StringResources.emptyListText);
        return ViewBuilder.build(context, this, options);
    }

    @Override
    protected void loadData() {
        addCancelTag(GameApi.getStoreContent(new RequestCallback() {
            @Override
            public void onComplete(NetRequest netRequest, boolean success, Object result, Object error) {
                // A reply that arrives after the page is destroyed is dropped, so no views are
                // touched.
                if (!isDestroyed()) {
                    GameListResponse resp = null;
                    // The page index is read when the reply arrives, before showItems, and it
                    // decides whether the results replace or extend the list.
                    int pageIndex = getPageIndex();

                    hideLoading();
                    getRefreshView().finishRefresh();

                    if (success) {
                        resp = (GameListResponse) result;
                        if (resp != null) {
                            ArrayList<GameInfo> list = resp.getGames();
                            showItems(toItems(list), pageIndex);
                        }

                    } else {
                        // error
                        ErrorHandler.handle(error);
                    }


                    // Runs on both outcomes: resp is null on failure or when the result was null,
                    // and the flag is the inverse of success.
                    handleResponse(resp, !success, 15);
                }

            }
        }));
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);
        reloadIfNeeded();
    }

    @Override
    public void onRetry(Context context) {
        reload();
    }

    /**
     * 对游戏进行包装为ListItem
     *
     * @param list
     * @return
     */
    private ArrayList<ListItem> toItems(ArrayList<GameInfo> list) {
        int size = list == null ? 0 : list.size();
        ArrayList<ListItem> items = new ArrayList();
        for (int i = 0; i < size; ++i) {
            // The position passed is the index within this page, so it restarts at 0 for every
            // page; a second page of 10 games gets 0 to 9 again.
            GameItem item = new GameItem(list.get(i), i);
            items.add(item);
        }
        return items;
    }

    /**
     * 显示数据列表
     *
     * @param items
     */
    private void showItems(ArrayList<ListItem> items, int pageIndex) {
        ListView lv = (ListView) getView().findViewById(IdRes.listView);

        if (isFirstPage(pageIndex)) {
            this.items = items;
            lv.setAdapter(new AdapterHelper(getPageContext(), lv, this.items));
        } else {
            // Later pages reuse the helper already on the list view; each new item is attached to
            // it and appended to this.items before a single refresh.
            AdapterHelper listHelper = AdapterHelper.from(lv);
            int size = items == null ? 0 : items.size();

            for (int i = 0; i < size; ++i) {
                ListItem item = items.get(i);
                item.attachAdapter(listHelper);
                this.items.add(item);
            }

            listHelper.refresh();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * None: a list view takes no click listener, and rows answer taps through the list.
     */
    @Override
    public int[] getClickableIds() {
        return null;
    }
}
