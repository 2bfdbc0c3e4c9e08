/*
 * Pages through the topics of the user passed as "model", 10 per request, from the refresh view's
 * pull and load-more. Each response replaces the list on the first page and appends on later ones.
 * On the own list each response's time is saved in preferences under the user id. toTopicItems
 * reads that time back as the last-seen time for every row. Leaving the own list clears flag 8,
 * the profile's topic badge, and sets UserProfilePage.shouldRefresh. Deleted-topic events reload
 * the list, and row action 1 opens EditTopicPage.
 */
package com.elmetia.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotec.event.Event;
import com.lanvotec.event.NotificationCenter;
import com.lanvotec.net.NetRequest;
import com.lanvotec.net.RequestCallback;
import com.lanvotec.util.PreferenceUtils;
import com.elmetia.core.ActivityHolder;
import com.elmetia.core.AdapterHelper;
import com.elmetia.core.ListItem;
import com.elmetia.core.PageFlags;
import com.elmetia.core.ui.BasePage;
import com.elmetia.core.ui.ErrorHandler;
import com.elmetia.core.ui.ListItemActionListener;
import com.elmetia.core.ui.ViewBuilder;
import com.elmetia.items.TopicRowItem;
import com.elmetia.login.LoginManager;
import com.elmetia.model.TopicSummary;
import com.elmetia.model.User;
import com.elmetia.res.R;
import com.elmetia.response.TopicFeedResponse;
import com.elmetia.topic.api.TopicApi;
import com.elmetia.topic.publish.EditTopicPage;

import java.util.ArrayList;
import java.util.HashMap;

public class UserTopicsPage extends BasePage implements ListItemActionListener {

	private ListView topicListView;
	private User userModel;
	ArrayList<ListItem> topicItems;
	private boolean isSelf;

	public UserTopicsPage(Context context, Intent intent, HashMap<String, Object> data) {
		super(context, intent);
		userModel = (User) data.get("model");
		// Unlike UserProfilePage, this dereferences the intent, so it must not be null.
		isSelf = intent.getBooleanExtra("is_myprofile", false);
		NotificationCenter.addObserver(this, "elmetia.notification.community.deletedtopic");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.kt_page_topic_list;
	}

	@Override
	public void onDetach(Context context) {
		topicListView = null;
		userModel = null;
		topicItems = null;
		// Only the own list clears the badge and marks the profile for refresh.
		if (isSelf) {
			PageFlags.setFlag(8, false);
			UserProfilePage.shouldRefresh = true;
		}
		super.onDetach(context);
	}

	@Override
	protected void setupView(Context context, View rootView) {

		super.setupView(context, rootView);

		// The list must be found before setupViews builds the adapter on it and reload starts the
		// first request.
		findTopicList();
		initEmptyState();

		setupViews();
	}

	private void findTopicList() {
		topicListView = (ListView) this.getContentView().findViewById(R.id.kt_topic_list);
	}

	private void setupViews() {
		setupAdapter();
		bindListView(topicListView);
		reload();
	}

	protected boolean isHeaderVisible() {
		return true;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public int[] getClickableIds() {
		return null;
	}

	@Override
	protected View createHeaderView(Context context) {
		ViewBuilder.Options options = new ViewBuilder.Options();
		options.showBackButton = true;

		if (isSelf) {
			options.title = ActivityHolder.getActivity().getString(R.string.elmetia_topics);
		} else {
			options.title = ActivityHolder.getActivity().getString(R.string.elmetia_others_topics);
		}

		return ViewBuilder.build(ActivityHolder.getActivity(), this, options);
	}

	private void setupAdapter() {
		// Starts with no items until the first response arrives.
		AdapterHelper adapter = new AdapterHelper(getPageContext(), topicListView, null);
		topicListView.setAdapter(adapter);
	}
	
	@Override
	protected void loadData() {
		requestTopics();
	}

	private void requestTopics() {
		// Page and cursor are read before the call so the callback keeps the values it asked for.
		final int page = getPageIndex();
		long time = this.getCursor();
		showLoading();
		// The 10 here matches the page size passed to handleResponse.
		int request = TopicApi.getFollowedTopics(userModel.userId, page, 10, time, new RequestCallback() {

			@Override
			public void onComplete(NetRequest req, boolean success, Object result, Object error) {
				TopicFeedResponse responseData = null;
				hideLoading();

				if (success) {
					responseData = (TopicFeedResponse) result;
					ArrayList<TopicSummary> topics = responseData.getTopics();

					// Rows are built before the new time is written, so they are compared with the
					// time saved on the previous visit.
					showTopics(toTopicItems(topics), page);

					if (isSelf) {
						SharedPreferences.Editor edit = PreferenceUtils.getEditor(getPageContext());
						// The key is the prefix with the user id appended, so each account keeps
						// its own time.
						edit.putLong("kt_query_user_topics" + userModel.userId, responseData.getTime());
						PreferenceUtils.commit(edit);
					}
					if (isFirstPage(page)) {
					}
				} else {
					ErrorHandler.handle(error);
				}
				// On failure handleResponse gets null data and true for the error flag.
				handleResponse(responseData, !success, 10);
				getRefreshView().finishRefresh();
			}
		});

		addCancelTag(request);
	}

	private ArrayList<ListItem> toTopicItems(ArrayList<TopicSummary> topics) {
		int rows = topics == null ? 0 : topics.size();

		ArrayList<ListItem> items = new ArrayList<ListItem>();
		long lastTime = 0L;
		if (isSelf) {
			// The time is 0 on others' lists and before the first save.
			lastTime = PreferenceUtils.getPreferences(getPageContext()).getLong("kt_query_user_topics" + LoginManager.getCurrentUser().userId, 0L);
		}

		for (int i = 0; i < rows; i++) {
			TopicSummary topic = topics.get(i);
			TopicRowItem item = new TopicRowItem(topic, this, lastTime, isSelf);
			items.add(item);
		}
		return items;
	}
	
	private void initEmptyState() {
	}

	private void showTopics(ArrayList<ListItem> items, int page) {
		// An empty first page shows the hint and releases the old adapter before a new empty one
		// replaces it. Non-empty first pages hide the hint.
		if (isFirstPage(page)) {
			AdapterHelper adapter = null;
			int hintResId = isSelf ? R.string.elmetia_me_no_topics : R.string.elmetia_no_others_topics;

			if (items == null || items.size() == 0) {
				TextView hint = (TextView) this.getContentView().findViewById(R.id.kt_allow_un_follow);
				hint.setVisibility(View.VISIBLE);
				hint.setText(hintResId);
				adapter = AdapterHelper.from(topicListView);
				if (adapter != null) {
					adapter.release();
					adapter.refresh();
				}
			} else {
				TextView hint = (TextView) this.getContentView().findViewById(R.id.kt_allow_un_follow);
				hint.setVisibility(View.GONE);
			}

			adapter = new AdapterHelper(getPageContext(), topicListView, items);
			topicListView.setAdapter(adapter);
		} else {
			AdapterHelper adapter = AdapterHelper.from(topicListView);
			adapter.addItems(items);
			adapter.refresh();
		}
	}

	@Override
	public void onItemAction(ListItem item, int action, Object data) {
		switch (action) {
			// Action 1 opens the editor with the action's data as its model. Other actions are
			// ignored.
			case 1:
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("model", data);
				
				EditTopicPage editPage = new EditTopicPage(ActivityHolder.getActivity(), new Intent(), dataMap);
				this.openPage(ActivityHolder.getActivity(), editPage);
				break;
			default:
				break;
		}
	}

	@Override
	protected boolean isLoadMoreEnabled() {
		return true;
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		reload();
	}

	@Override
	public int[] getAdapterViewIds() {
		return new int[] { R.id.kt_topic_list };
	}

	@Override
	protected void onPendingEvent(Event event) {
		// Only deleted-topic events are handled here, and super is not called.
		if (event.matches("elmetia.notification.community.deletedtopic")) {
			this.reload();
		}
	}

	@Override
	public void onClick(View v) {
	}

}
