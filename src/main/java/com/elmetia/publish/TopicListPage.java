/*
 * Shows a pageable list of community topics for one category, with a search bar header that
 * switches the list to keyword-search results. setupView builds the list and calls loadData, which
 * routes to loadTopics for normal paging or to searchTopics when searchMode is set. Both request
 * callbacks turn FeedWrapper entries into TopicItem or PromotionItem rows through buildItems and
 * pass the response to handleResponse. awaitingSearch, searchMode, lastPage and the static
 * categoryId are shared by the click handlers, the text watcher and the callbacks. On each resume,
 * a delayed message checks ShareHelper for pending share requests and, if any, opens a category
 * picker that leads to TopicPublishPage.
 */
package com.elmetia.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotec.event.Event;
import com.lanvotec.event.NotificationCenter;
import com.lanvotec.net.NetRequest;
import com.lanvotec.net.RequestCallback;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.KeyboardUtil;
import com.elmetia.analytics.Analytics;
import com.elmetia.core.ActivityHolder;
import com.elmetia.core.AdapterHelper;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.BasePage;
import com.elmetia.core.ui.ErrorHandler;
import com.elmetia.core.ui.ListItemActionListener;
import com.elmetia.core.ui.ModuleRouter;
import com.elmetia.item.PromotionItem;
import com.elmetia.item.TopicItem;
import com.elmetia.model.BaseInfo;
import com.elmetia.model.BaseInfo.Category;
import com.elmetia.model.FeedWrapper;
import com.elmetia.model.Promotion;
import com.elmetia.model.Topic;
import com.elmetia.open.KTError;
import com.elmetia.r.res.IdRes;
import com.elmetia.r.res.LayoutRes;
import com.elmetia.r.res.StringResources;
import com.elmetia.response.TopicPageResponse;
import com.elmetia.tools.ToastUtil;
import com.elmetia.topic.api.TopicApi;

import java.util.ArrayList;
import java.util.HashMap;

public class TopicListPage extends BasePage implements TextWatcher, ListItemActionListener {
    /**
     * Static, so every TopicListPage instance reads and writes the same value; the constructor
     * overwrites it from the intent and selectCategory changes it.
     */
    public static int categoryId = 0;
    /**
     * Rows of the normal category list: a first page replaces this list and later pages are
     * appended to it, and the adapter built in showItems reads the same list object.
     */
    private ArrayList<ListItem> topicItems;
    /**
     * Set true just before a search request is sent; the search callback renders results only
     * while it is still true, so editing the text (afterTextChanged clears it) makes a late reply
     * get ignored.
     */
    private boolean awaitingSearch;
    /**
     * True while search results are shown; loadData reads it so refresh and load-more repeat the
     * search instead of loading the category list.
     */
    private boolean searchMode;
    /**
     * Latest category-list response, kept so emptying the search box can redisplay it without a
     * new request.
     */
    private TopicPageResponse lastPage;


    /**
     * Main-looper handler that onResume posts to after a delay; handleMessage drops the message if
     * the page was destroyed in the meantime.
     */
    private Handler pickerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (isDestroyed()) {
                return;
            }
            showPickerIfAllowed();
        }
    };

    public TopicListPage(Context context, Intent intent, HashMap<String, Object> extra) {
        super(context, intent);
        // The extra key uses an underscore, matching TopicMainPage.createTopicPage; a missing
        // extra gives category 0.
        categoryId = intent.getIntExtra("category_id", 0);
        // Registers for login, topic and reply create/delete, and login-cancel events;
        // onPendingEvent handles them.
        NotificationCenter.addObserver(this, "elmetia.notification.account.loginstatuschanged");
        NotificationCenter.addObserver(this, "elmetia.notification.community.createdreply");
        NotificationCenter.addObserver(this, "elmetia.notification.community.deletedreply");
        NotificationCenter.addObserver(this, "elmetia.notification.community.createdtopic");
        NotificationCenter.addObserver(this, "elmetia.notification.community.deletedtopic");
        NotificationCenter.addObserver(this, "com.elmetia.notification.account.login.cancel");
        setPageStack(ModuleRouter.current());
    }

    /**
     * Does nothing when checkLogin returns false. Cancelling clears the pending share requests,
     * so the next resume does not offer the picker again.
     */
    private void showCategoryPicker() {
        if (!ErrorHandler.checkLogin(this)) {
            return;
        }
        // show the category picker
        KeyboardUtil.hideKeyboard(getContentView());
        ArrayList<Category> categoryList = BaseInfo.categoryList;
        Context context = getPageContext();
        ErrorHandler.showPicker(context, context.getString(StringResources.chooseCategoryTitle), categoryList, 0,
                getContentView(), new ErrorHandler.PickerCallback() {
                    @Override
                    public void onCancel() {
                        ShareHelper.clearShareRequests();
                    }

                    @Override
                    public String getLabel(Object item) {
                        return ((Category) item).name;
                    }

                    @Override
                    public void onSelected(int index, Object item) {
                        // open the publish page for the selected category
                        Category category = (Category) item;
                        Intent publishIntent = new Intent();
                        // This key is "category-id" with a hyphen, unlike the "category_id" key
                        // this page reads in its constructor.
                        publishIntent.putExtra("category-id", category.id);
                        // The publish page gets null extras and is opened on this page's stack
                        // through openPage.
                        TopicPublishPage publishPage = new TopicPublishPage(TopicListPage.this.getPageContext(),
                                publishIntent, null);
                        TopicListPage.this.openPage(TopicListPage.this.getPageContext(), publishPage);
                    }
                });
    }

    /**
     * Runs from pickerHandler; the picker is offered only when an image or screenshot share is
     * pending, so an ordinary resume shows nothing.
     */
    private void showPickerIfAllowed() {
        if (isDestroyed()) {
            return;
        }

        if (ShareHelper.isImageShareRequested() || ShareHelper.isScreenshotShareRequested()) {
            showCategoryPicker();
        }
    }


    /**
     * Leaves search mode and reloads the category list; called when the selected category changes.
     * resetPaging runs before reload so the reload starts from reset paging state.
     */
    private void resetList() {
        awaitingSearch = false;
        searchMode = false;

        if (awaitingSearch) {
            getRefreshView().finishRefresh();
        }
        setSearchButtonVisible(false);

        resetPaging();
        reload();
    }

    /**
     * Same reset as resetList, but instead of sending a request it redisplays lastPage; if no
     * category page has loaded yet, lastPage is null and the list is left as it is.
     */
    private void resetSearch() {
        awaitingSearch = false;
        searchMode = false;

        if (awaitingSearch) {
            getRefreshView().finishRefresh();
        }
        setSearchButtonVisible(false);

        resetPaging();
        reloadLastPage();
    }

    private void reloadLastPage() {
        if (lastPage != null) {
            showResult(lastPage);
        }
    }

    /**
     * Maps each wrapper by content type and drops any other content, so the result can be shorter
     * than the input; null input gives an empty list. For example, [Topic, Promotion, Topic] gives
     * TopicItem, PromotionItem with index 1, TopicItem.
     */
    private ArrayList<ListItem> buildItems(ArrayList<FeedWrapper> feedWrappers) {
        ArrayList<ListItem> listItems = new ArrayList<ListItem>();
        int size = 0;
        if (feedWrappers != null) {
            size = feedWrappers.size();
        }
        for (int i = 0; i < size; i++) {
            FeedWrapper feedWrapper = feedWrappers.get(i);
            if (feedWrapper.content instanceof Topic) {
                listItems.add(new TopicItem(this, (Topic) feedWrapper.content));
            } else if (feedWrapper.content instanceof Promotion) {
                listItems.add(new PromotionItem((Promotion) feedWrapper.content, this, i));
            }
        }
        return listItems;
    }

    /**
     * Always treated as a first page (skip 0), so the adapter is replaced rather than appended to.
     */
    private void showResult(TopicPageResponse response) {
        ArrayList<ListItem> listItems = buildItems(response.getTopics());
        showItems(listItems, 0);
    }

    /**
     * isFirstPage(skip) chooses between installing a new adapter over listItems and appending to
     * the current one. When appending, each item is attached to the adapter found by
     * AdapterHelper.from before it joins topicItems, then refresh redraws; a null listItems on a
     * later page appends nothing.
     */
    private void showItems(ArrayList<ListItem> listItems, int skip) {
        searchMode = false;
        // show list
        ListView listView = (ListView) getContentView().findViewById(IdRes.topicList);
        // The list view may be missing from the content view; nothing is shown then.
        if (listView == null) {
            return;
        }

        int size = 0;
        if (isFirstPage(skip)) {
            topicItems = listItems;
            AdapterHelper helper = new AdapterHelper(getPageContext(), listView, topicItems);
            listView.setAdapter(helper);
        } else {
            AdapterHelper helper = AdapterHelper.from(listView);
            if (listItems != null) {
                size = listItems.size();
            }
            for (int i = 0; i < size; i++) {
                ListItem item = listItems.get(i);
                item.attachAdapter(helper);
                topicItems.add(item);
            }
            helper.refresh();
        }
    }

    private void setSearchButtonVisible(boolean visible) {
        Context context = getPageContext();

        TextView textView = (TextView) getContentView().findViewById(IdRes.searchButton);
        if (textView == null) {
            return;
        }
        // Hiding also swaps to the idle label and uses GONE, so the button takes no space.
        if (visible) {
            textView.setText(context.getString(StringResources.searchButtonText));
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setText(context.getString(StringResources.searchButtonIdleText));
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Accepts 1 to 100 characters and toasts otherwise: null or "" shows keywordEmpty, and a
     * 101-character keyword shows keywordLengthInvalid formatted with the bounds 1 and 100. Only
     * length is checked, so a keyword of spaces passes.
     */
    private boolean validateKeyword(String keyword) {
        boolean valid = false;
        Context context = getPageContext();
        if (keyword == null || keyword.length() < 1) {
            ToastUtil.show(StringResources.keywordEmpty);
        } else if (keyword.length() > 100) {
            String prompt = String.format(context.getString(StringResources.keywordLengthInvalid), 1, 100);
            ToastUtil.show(prompt);
        } else {
            valid = true;
        }
        return valid;
    }


    /**
     * Shows the search button and installs an adapter with null items so the list has an adapter
     * before any data arrives.
     */
    private void initListView(View contentView) {
        setSearchButtonVisible(true);
        ListView listView = (ListView) contentView.findViewById(IdRes.topicList);
        listView.setAdapter(new AdapterHelper((Activity) getPageContext(), listView, null));
    }

    /**
     * Unlike showItems, a later page replaces the adapter's items via setItems instead of
     * appending, and topicItems is left untouched so the category list can still be restored.
     * searchTopics always passes skip 0.
     */
    private void showSearchItems(ArrayList<ListItem> listItems, int skip) {
        searchMode = true;
        ListView listView = (ListView) getContentView().findViewById(IdRes.topicList);
        if (isFirstPage(skip)) {
            AdapterHelper helper = new AdapterHelper(getPageContext(), listView, listItems);
            listView.setAdapter(helper);
        } else {
            AdapterHelper helper = AdapterHelper.from(listView);
            helper.setItems(listItems);
            helper.refresh();
        }
    }

    /**
     * Requests up to 20 results for the current text within the category, at offset 0 and the
     * current cursor; the request is registered through addCancelTag.
     */
    private void searchTopics(int categoryId) {
        long cursor = getCursor();
        String keyword = ((EditText) getContentView().findViewById(IdRes.searchInput)).getText().toString();
        addCancelTag(TopicApi.searchTopics(categoryId, keyword, 0, 20, cursor, new RequestCallback() {

            @Override
            public void onComplete(NetRequest caller, boolean success, Object result, Object error) {
                // Refresh and loading indicators are cleared for every reply, including one
                // ignored because awaitingSearch was cleared.
                getRefreshView().finishRefresh();
                hideLoading();
                TopicPageResponse response = null;
                if (awaitingSearch) {
                    awaitingSearch = false;
                    if (success) {

                        response = (TopicPageResponse) result;
                        if (response != null) {
                            // limit result
                            int total = response.getTotal();
                            // Caps the reported total at the requested 20; a server total of 57
                            // becomes 20.
                            if (total > 20) {
                                response.setTotal(20);
                            }

                            ArrayList<FeedWrapper> feedWrappers = response.getTopics();
                            // An empty result still goes on to showSearchItems, so after the toast
                            // the list shows no rows.
                            if (feedWrappers == null || feedWrappers.size() == 0) {
                                ToastUtil.show(StringResources.noSearchResults);
                            }

                            ArrayList<ListItem> listItems = buildItems(feedWrappers);
                            showSearchItems(listItems, 0);
                        }
                    } else {
                        KTError ktError = (KTError) error;
                        KTLog.d("YpTopicListPage", "postSearch failed, errorCode = " + ktError.code);
                        ToastUtil.show(ktError.description);
                    }
                }
                // Called even for an ignored reply, in which case response is still null.
                handleResponse(response, !success, 20);
            }
        }));
    }


    /**
     * The page itself is the TextWatcher; onDestroy removes it again.
     */
    private void bindSearchWatcher(View headerView) {
        EditText editBox = (EditText) headerView.findViewById(IdRes.searchInput);
        editBox.addTextChangedListener(this);
    }

    /**
     * Turns the search input, search button and clear button on or off; loadTopics disables them
     * while a category page loads and its callback enables them again. Each view is null-checked
     * first.
     */
    private void setSearchEnabled(boolean enabled) {
        EditText editBox = (EditText) getContentView().findViewById(IdRes.searchInput);
        if (editBox != null) {
            editBox.setEnabled(enabled);
        }
        TextView searchBtn = (TextView) getContentView().findViewById(IdRes.searchButton);
        if (searchBtn != null) {
            searchBtn.setEnabled(enabled);
        }

        ImageView clearBtn = (ImageView) getContentView().findViewById(IdRes.clearButton);
        if (clearBtn != null) {
            clearBtn.setEnabled(enabled);
        }
    }

    /**
     * Loads 15 topics from offset getPageIndex(). skip is final so the callback can tell showItems
     * whether to replace or append; the "more" analytics event fires only for skip above 0 with
     * rows already shown.
     */
    private void loadTopics(int categoryId) {

        setSearchEnabled(false);

        final int skip = getPageIndex();
        int limit = 15;
        if (skip > 0) {
            if (topicItems != null && !topicItems.isEmpty()) {
                Analytics.trackEvent(getPageContext(), "elmetia_community_topic_more", null);
            }
        }
        RequestCallback callback = new RequestCallback() {

            @Override
            public void onComplete(NetRequest caller, boolean success, Object result, Object error) {
                getRefreshView().finishRefresh();
                // Re-enabled on both success and failure, so search cannot stay locked after an
                // error.
                setSearchEnabled(true);

                TopicPageResponse response = null;
                hideLoading();
                if (success) {
                    response = (TopicPageResponse) result;
                    // Stored even when null, in which case a later resetSearch has nothing to
                    // redisplay.
                    lastPage = response;
                    if (response != null) {
                        ArrayList<FeedWrapper> feedWrappers = response.getTopics();

                        ArrayList<ListItem> listItems = buildItems(feedWrappers);
                        showItems(listItems, skip);
                    }
                } else {
                    KTError ktError = (KTError) error;
                    KTLog.d("YpTopicListPage", "postRequestTopicData failed, errorCode = " + ktError.code);
                    ToastUtil.show(ktError.description);
                }
                // handleResponse gets the same page size of 15 that was requested.
                handleResponse(response, !success, limit);
            }
        };
        long cursor = getCursor();
        addCancelTag(TopicApi.getTopicList(categoryId, skip, limit, cursor, callback));
    }

    // ------------------Base page Methods--------------------
    @Override
    protected int getLayoutId() {
        return LayoutRes.topicListPage;
    }

    /**
     * Package-private entry point for TopicMainPage's category menu. The click is tracked even
     * when the category is already selected, but only a different category updates the shared id
     * and calls resetList.
     */
    void selectCategory(int categoryId, String name) {
        if (isDestroyed()) {
            return;
        }
        Analytics.trackEvent(getPageContext(), "elmetia_community_topic_category_click", null);

        if (TopicListPage.categoryId == categoryId) {
            return;
        }
        TopicListPage.categoryId = categoryId;
        resetList();
    }

    @Override
    public void onDestroy(Context context) {
        // The keyboard is hidden and the text watcher removed before super.onDestroy runs.
        EditText editBox = (EditText) getContentView().findViewById(IdRes.searchInput);
        KeyboardUtil.hideKeyboard(editBox);
        editBox.removeTextChangedListener(this);
        topicItems = null;

        super.onDestroy(context);
    }

    /**
     * buildBodyView has already added the search header by now; initListView then installs the
     * empty adapter, and with searchMode still false loadData starts the first category page.
     */
    @Override
    protected void setupView(Context context, View contentView) {
        super.setupView(context, contentView);

        ListView listView = (ListView) contentView.findViewById(IdRes.topicList);
        initListView(contentView);
        bindListView(listView);
        awaitingSearch = false;

        showLoading();
        loadData();
    }

    /**
     * Login status changes do nothing here; topic or reply changes call reload, which repeats
     * whichever mode is active; a cancelled login clears pending shares so the next resume offers
     * no picker.
     */
    @Override
    public void onPendingEvent(Event event) {
        if ("elmetia.notification.account.loginstatuschanged".equals(event.name)) {
            // login status changes need no handling here
        } else if (event.matches("elmetia.notification.community.deletedtopic") || //
                event.matches("elmetia.notification.community.createdtopic") || //
                event.matches("elmetia.notification.community.deletedreply") || //
                event.matches("elmetia.notification.community.createdreply")) {
            reload();
        } else if (event.matches("com.elmetia.notification.account.login.cancel")) {
            // is share, clear the share requests
            if (ShareHelper.isImageShareRequested() || ShareHelper.isScreenshotShareRequested()) {
                ShareHelper.clearShareRequests();
            }
        }
    }

    /**
     * Codes 0 and 2/1001 expect a String in data (an image to preview, a URL to open); code 1
     * passes data under "model" to a new TopicDetailPage flagged with "from_topic_list"; any other
     * code is ignored.
     */
    @Override
    public void onItemAction(ListItem item, int actionCode, Object data) {
        switch (actionCode) {
        case 0:
            // show picture preview
            ErrorHandler.previewImage(null, null, (String) data);
            break;
        case 1001:
        case 2:
            ErrorHandler.openUrl((String) data);
            break;
        case 1:
            Intent intent = new Intent();
            intent.putExtra("from_topic_list", true);

            HashMap<String, Object> extra = new HashMap<String, Object>();
            extra.put("model", data);

            TopicDetailPage topicPage = new TopicDetailPage(getPageContext(), intent, extra);
            openPage(getPageContext(), topicPage);
            Analytics.trackEvent(ActivityHolder.getContext(), "elmetia_community_topic_detail_click", null);
            break;
        default:
            break;
        }
    }

    /** Topics page in: a full page offers the next one. */
    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    /**
     * Adds the shared load-more footer under the list; hideLoadMoreFooter removes the same view.
     */
    @Override
    protected boolean showLoadMoreFooter() {
        // add footer
        View footerView = getLoadMoreFooter();
        ListView listView = (ListView) getContentView().findViewById(IdRes.topicList);
        listView.addFooterView(footerView);
        return true;
    }

    /**
     * Emptied text hides both buttons, leaves search mode through resetSearch, which restores
     * lastPage, and hides the keyboard. Any other text shows the clear button and the search
     * button and clears both flags, so an in-flight search reply is ignored until the user
     * searches again.
     */
    @Override
    public void afterTextChanged(Editable s) {

        if (isDestroyed()) {
            return;
        }
        ImageView clearPhraseBtn = (ImageView) getContentView().findViewById(IdRes.clearButton);
        if (s.toString().length() == 0) {
            clearPhraseBtn.setVisibility(View.INVISIBLE);
            TextView textView = (TextView) getContentView().findViewById(IdRes.searchButton);
            textView.setVisibility(View.GONE);
            resetSearch();
            KeyboardUtil.hideKeyboard(getContentView());
        } else {
            clearPhraseBtn.setVisibility(View.VISIBLE);
            awaitingSearch = false;
            searchMode = false;
            setSearchButtonVisible(true);
        }
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);

        // delay for picker
        pickerHandler.sendEmptyMessageDelayed(0, 300);
    }

    @Override
    public int[] getClickableIds() {
        // Views whose clicks are routed to onClick.
        return new int[] { IdRes.publishButton, IdRes.publishLabel, IdRes.clearButton, IdRes.searchButton };
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Shared path for initial load, reload, refresh and load-more. In search mode it sets
     * awaitingSearch first so the reply is accepted.
     */
    @Override
    protected void loadData() {
        if (searchMode) {
            awaitingSearch = true;
            searchTopics(categoryId);
        } else {
            loadTopics(categoryId);
        }
    }

    @Override
    protected View buildBodyView(Context context) {
        View view = super.buildBodyView(context);

        // The search bar is inflated without a parent and later added as a list header.
        ViewGroup searchBar = (ViewGroup) ((Activity) context).getLayoutInflater().inflate(LayoutRes.topicSearchBar,
                null);

        TextView textView = (TextView) searchBar.findViewById(IdRes.searchButton);
        textView.setVisibility(View.GONE);

        bindSearchWatcher(searchBar);

        // get list view and add topic search box as header view
        ListView listView = (ListView) view.findViewById(IdRes.topicList);
        // Added here, before setupView sets an adapter, because older ListView versions reject
        // headers added after setAdapter. Passing false keeps the search bar from being selectable
        // as a row.
        listView.addHeaderView(searchBar, null, false);

        return view;
    }

    @Override
    public void onPause(Context context) {
        KeyboardUtil.hideKeyboard(getContentView());
        super.onPause(context);
    }

    /**
     * Mirror of showLoadMoreFooter, removing the same footer view.
     */
    @Override
    protected boolean hideLoadMoreFooter() {
        ListView listView = (ListView) getContentView().findViewById(IdRes.topicList);
        View footerView = getLoadMoreFooter();
        listView.removeFooterView(footerView);
        return true;
    }

    /**
     * Reloads in the current mode after the base refresh and hides the keyboard.
     */
    @Override
    public void onRefresh() {
        KTLog.v("YpTopicListPage", "TopicList refresh...");
        super.onRefresh();
        reload();
        KeyboardUtil.hideKeyboard(getContentView());
    }

    @Override
    public int[] getAdapterViewIds() {
        return new int[] { IdRes.topicList };
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Publishing goes through the picker, which returns early when checkLogin fails.
        if (viewId == IdRes.publishButton) {
            showCategoryPicker();
        } else if (viewId == IdRes.clearButton) {
            ((EditText) getContentView().findViewById(IdRes.searchInput)).setText("");
            KeyboardUtil.hideKeyboard(getContentView());
        } else if (viewId == IdRes.searchButton) {
            EditText editBox = (EditText) getContentView().findViewById(IdRes.searchInput);
            if (!validateKeyword(editBox.getText().toString())) {
                return;
            }

            // Flag is set before the request so its reply is accepted; resetPaging makes the
            // search start from reset paging state.
            awaitingSearch = true;
            setSearchButtonVisible(false);
            resetPaging();
            searchTopics(categoryId);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
