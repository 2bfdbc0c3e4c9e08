/*
 * Hosts the community tab bar: tab 0 shows a TopicListPage inside a PageStack, and tab 1 reloads a
 * friends' activity controller that shares that PageStack. Selecting tab 0 builds a fresh
 * TopicListPage from selectedCategory; clicking tab 0 opens a CategoryMenu whose choice updates
 * selectedCategory, the TopicListPage on top of the stack and the tab's label. selectedTab records
 * the last selected tab so login and friend-delete notifications reload the friends' view only
 * while it is showing.
 */
package com.elmetia.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotec.event.Event;
import com.lanvotec.event.NotificationCenter;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.KeyboardUtil;
import com.elmetia.analytics.Analytics;
import com.elmetia.core.ui.ModuleRouter;
import com.elmetia.core.ui.ViewBuilder;
import com.elmetia.friends.page.FriendActivityController;
import com.elmetia.loginpage.HostPage;
import com.elmetia.model.BaseInfo;
import com.elmetia.r.res.DrawableRes;
import com.elmetia.r.res.IdRes;
import com.elmetia.r.res.LayoutRes;
import com.elmetia.r.res.StringResources;
import com.elmetia.tools.CategoryMenu;
import com.elmetia.widget.PageStack;
import com.elmetia.widget.PullRefreshView;

import java.util.HashMap;
import java.util.Hashtable;

public class TopicMainPage extends HostPage implements ViewBuilder.TabListener {

    /**
     * Registered as a child page in the constructor; its view is this page's content view.
     */
    private PageStack tabPager;
    private FriendActivityController friendPage;
    /**
     * Category passed to each new TopicListPage; stays 0 until a menu choice sets it.
     */
    private int selectedCategory;
    private int selectedTab;


    public TopicMainPage(Context context, Intent intent, HashMap<String, Object> extra) {
        super(context, intent, extra);

        tabPager = new PageStack(context);
        registerChild(tabPager);

        // The controller is built with the current router and the same tabPager as the topic list.
        friendPage = new FriendActivityController(ModuleRouter.current(), tabPager);
        NotificationCenter.addObserver(this, "elmetia.notification.account.loginstatuschanged");
        NotificationCenter.addObserver(this, "com.elmetia.notification.friend.delete");
    }

    /**
     * Uses the "category_id" key the TopicListPage constructor reads, so recreating the list keeps
     * the last chosen category.
     */
    private TopicListPage createTopicPage(Context context) {
        Intent intent = new Intent();
        intent.putExtra("category_id", selectedCategory);
        return new TopicListPage(context, intent, null);
    }

    // ------------------------- Base page methods--------------------------------
    @Override
    protected int getLayoutId() {
        // No layout of its own; createContentView supplies the content.
        return 0;
    }


    /**
     * Tab 0 marks its icon selected and replaces the root of tabPager with a new list page, so
     * each selection reloads topics; tab 1 tracks analytics and reloads the friends' view.
     */
    @Override
    public void onTabSelected(int index, View tabView) {
        if (isDestroyed()) {
            return;
        }
        KeyboardUtil.hideKeyboard(getContentView());
        selectedTab = index;
        KTLog.v("KTTopicMainController", "onTabSelected,index=" + index);
        Context context = getPageContext();
        switch (index) {
        case 0:
            // topic list
            ImageView selectedIcon = (ImageView) tabView.findViewById(IdRes.tabIcon);
            selectedIcon.setImageResource(DrawableRes.tabIconSelected);

            tabPager.setRootPage(context, createTopicPage(context), null, null);
            break;
        case 1:
            // friends' activity
            Analytics.trackEvent(getPageContext(), "elmetia_community_topic_click_friend_active_detail", null);
            friendPage.reload();
            break;
        default:
            break;
        }
    }

    /**
     * The controller and tab views are released before the base page tears down.
     */
    @Override
    public void onDestroy(Context context) {
        tabPager = null;
        if (friendPage != null) {
            friendPage.release();
            friendPage = null;
        }
        ViewBuilder.releaseTabs(this.getContentView());

        super.onDestroy(context);
    }

    @Override
    protected void setupView(Context context, View contentView) {
        super.setupView(context, contentView);
    }

    @Override
    protected void onPendingEvent(Event event) {
        super.onPendingEvent(event);

        if (event.matches("elmetia.notification.account.loginstatuschanged") //
                || event.matches("com.elmetia.notification.friend.delete") //
        ) {
            // Reloads only when the friends' tab was the last selected one.
            if (selectedTab == 1) {
                friendPage.reload();
            }
        }
    }

    /**
     * Tab 0 shows the expanded icon and casts the top page of tabPager to TopicListPage, so the
     * list page must be on top. The menu is anchored at the tab's parent view.
     */
    @Override
    public void onTabClick(int index, View tabView) {
        if (isDestroyed()) {
            return;
        }
        KTLog.v("KTTopicMainController", "onTabClick,index=" + index);

        switch (index) {
        case 0:
            ImageView selectedIcon = (ImageView) tabView.findViewById(IdRes.tabIcon);
            selectedIcon.setImageResource(DrawableRes.tabIconExpanded);
            final TopicListPage listPage = (TopicListPage) tabPager.getTopPage();
            CategoryMenu.show((Activity) getPageContext(), (View) tabView.getParent(), false, true, selectedCategory,
                    new CategoryMenu.OnCategorySelectedListener() {
                @Override
                public void onCategorySelected(int categoryId, String name) {
                    // Stored here too, so a later onTabSelected recreates the list with this
                    // category.
                    selectedCategory = categoryId;
                    listPage.selectCategory(categoryId, name);

                    TextView selectedCategoryNameView = (TextView) tabView.findViewById(IdRes.tabCategoryName);
                    selectedCategoryNameView.setText(name);
                }
            });
            break;
        default:
            break;
        }
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);
    }

    @Override
    protected int[] getClickableIds() {
        return null;
    }

    @Override
    protected Hashtable<String, Object> getExtraParams() {
        Hashtable<String, Object> extraParams = null;
        // Extra parameters exist only when store trigger 1 is on; otherwise null is returned.
        if (BaseInfo.isStoreTriggerOn(1)) {
            extraParams = new Hashtable<String, Object>();
            extraParams.put("analytics", "discussion");
        }
        return extraParams;
    }


    @Override
    protected PullRefreshView getRefreshView() {
        // The host itself has no pull-to-refresh view.
        return null;
    }


    @Override
    public void onClick(View view) {

    }

    @Override
    protected View createHeaderView(Context context) {
        // customize title bar
        View headerView = ((Activity) context).getLayoutInflater().inflate(LayoutRes.topicTabBar, null);

        // The title tab is passed with the custom header to build the tab bar.
        TextView titleTabView = (TextView) ((Activity) context).getLayoutInflater().inflate(LayoutRes.titleTab, null);
        titleTabView.setText(StringResources.communityTitle);

        View headView = ViewBuilder.createTabBar(context, this, 0, headerView, titleTabView);
        return headView;
    }


    @Override
    public void onTabUnselected(int index, View tabView) {
        if (isDestroyed()) {
            return;
        }
        // deselect icon
        switch (index) {
        case 0:
            ImageView tabIcon = (ImageView) tabView.findViewById(IdRes.tabIcon);
            // Restores the normal icon, undoing both the selected and expanded states.
            tabIcon.setImageResource(DrawableRes.tabIconNormal);
            tabIcon.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }


    @Override
    public void onPause(Context context) {
        super.onPause(context);
    }


    @Override
    protected View createContentView(Context context) {
        // tabPager is created in the constructor, so it exists when the content view is built.
        return tabPager.getView();
    }
}
