/*
 * Shows one user's profile: avatar, nickname, gender icon, topic, friend and like counts, a
 * horizontal strip of games, and for other users an add or delete friend button. setupView starts
 * the chain. refreshAll finds the views and sets the labels. refreshHeader calls loadUserDetail,
 * whose profile response feeds bindUserInfo, which fills the views, settles the friend status and
 * calls loadData for the game strip shown by showPromotions. NotificationCenter events arrive in
 * onPendingEvent and re-run parts of this chain. A login change on the own page goes through
 * handler message 1. The static shouldRefresh is shared with UserTopicsPage.
 */
package com.elmetia.profile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotec.event.Event;
import com.lanvotec.event.NotificationCenter;
import com.lanvotec.net.NetRequest;
import com.lanvotec.net.RequestCallback;
import com.lanvotec.util.bitmap.BitmapCallback;
import com.elmetia.account.api.AccountApi;
import com.elmetia.analytics.Analytics;
import com.elmetia.callback.PageCallback;
import com.elmetia.core.ActivityHolder;
import com.elmetia.core.AdapterHelper;
import com.elmetia.core.ListItem;
import com.elmetia.core.PageFlags;
import com.elmetia.core.ui.BasePage;
import com.elmetia.core.ui.ErrorHandler;
import com.elmetia.core.ui.ViewBuilder;
import com.elmetia.friends.api.FriendshipApi;
import com.elmetia.imagecache.ImageCache;
import com.elmetia.items.TopicListItem;
import com.elmetia.login.LoginManager;
import com.elmetia.model.BaseInfo;
import com.elmetia.model.GameInfo;
import com.elmetia.model.User;
import com.elmetia.res.R;
import com.elmetia.response.StatusResponse;
import com.elmetia.response.TimedGameListResponse;
import com.elmetia.tools.ImageUrlUtils;
import com.elmetia.tools.ToastUtil;
import com.elmetia.widget.DialogHelper;
import com.elmetia.widget.HorizontalListView;
import com.elmetia.widget.PageTouchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Observer;

/**
 * Profile page for either the logged-in user (intent extra "is_myprofile" true) or another user
 * passed as "model"; isSelf picks the layout, the events listened to and which user displayedUser()
 * returns.
 */
public class UserProfilePage extends BasePage implements Observer {

	private ImageView avatarView;
	private TextView nicknameView;
	private TextView topicCountView;
	private TextView friendCountView;
	private TextView likeCountView;
	private TextView actionButton;
	private ImageView genderIcon;
	private HorizontalListView promotionList;
	private TextView subtitleView;
	/**
	 * User from the "model" entry, replaced by each fetched profile. On the own page
	 * displayedUser() reads LoginManager instead, so this field is only shown for other users.
	 */
	private User userModel;

	private View topicEntryView;
	private View likesEntryView;
	private View bindMailboxView;

	private TextView topicsLabelView;
	private TextView friendsLabelView;
	private AdapterView.OnItemClickListener promotionClickListener;
	private boolean loginChanged;
	private boolean isSelf;
	private View accountNameRowView;
	private TextView accountNameView;
	/**
	 * Friend status code as listed at setRelationStatus; onClick uses it to choose between sending
	 * a request and deleting. It stays 0 until a status is set.
	 */
	private int relationStatus;
	/**
	 * Static, so every instance shares it. UserTopicsPage sets it to true when the own topic list
	 * is left, and opening the own friend list here sets it back to false.
	 */
	public static boolean shouldRefresh = false;

	public UserProfilePage(Context context, Intent intent, HashMap<String, Object> data) {
		super(context, intent);
		userModel = (User) data.get("model");
		// A null intent makes this another user's page.
		isSelf = intent != null && intent.getBooleanExtra("is_myprofile", false);

		// Both kinds of page follow login changes, because login decides the header on the own
		// page and the friend button on others.
		NotificationCenter.addObserver(this, "elmetia.notification.account.loginstatuschanged");

		if (isSelf) {
			// The bind event is subscribed only if the own user has no email when the page is
			// built.
			if (TextUtils.isEmpty(displayedUser().email)) {
				NotificationCenter.addObserver(this, "elmetia.notification.account.email.bind");
			}
			NotificationCenter.addObserver(this, "com.elmetia.newmsgstatus.changed");
			NotificationCenter.addObserver(this, "com.elmetia.notification.account.nickname.changed");
			NotificationCenter.addObserver(this, "com.elmetia.notification.account.gender.changed");
			NotificationCenter.addObserver(this, "elmetia.notification.account.useravatarchanged");
			NotificationCenter.addObserver(this, "elmetia.notification.community.deletedtopic");
		} else {
			// Only views of other users' profiles are tracked, with from=others.
			HashMap<String, String> analyticsData = new HashMap<String, String>();
			analyticsData.put("from", "others");
			Analytics.trackEvent(this.getPageContext(), "elmetia_community_view_userprofile", analyticsData);
		}
	}

	@Override
	protected int getLayoutId() {
		// Both layouts are read by findViews with the same ids, so each id looked up there must
		// exist in both.
		if (isSelf) {
			return R.layout.kt_page_my_profile;
		}
		return R.layout.kt_page_user_profile;
	}

	/**
	 * Views and the model are dropped here; request and image callbacks check isDestroyed() so they
	 * do not touch these nulled fields.
	 */
	@Override
	public void onDetach(Context context) {
		promotionList = null;

		userModel = null;
		avatarView = null;
		nicknameView = null;
		subtitleView = null;

		friendCountView = null;
		likeCountView = null;
		topicCountView = null;
		topicEntryView = null;
		likesEntryView = null;
		bindMailboxView = null;
		topicsLabelView = null;
		friendsLabelView = null;
		promotionClickListener = null;
		super.onDetach(context);
	}

	@Override
	protected void setupView(Context context, View rootView) {

		super.setupView(context, rootView);
		// Nothing is bound without a root view or, once logged out, without a user, so no loading
		// indicator is left showing.
		if (rootView != null && displayedUser() != null) {
			showLoading();
			refreshAll();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			// Message 1 is sent by onPendingEvent when login status changes on the own page.
			case 1:
				if (isSelf) {
					// On login the header is rebuilt, since its right-side text depends on the new
					// user's email. On logout the unread dots are hidden instead, each only if its
					// view was found.
					if (LoginManager.isLoggedIn()) {
						createHeaderView(ActivityHolder.getActivity());
					} else {
						if (topicEntryView != null && topicEntryView.findViewById(R.id.kt_dot) != null) {
							topicEntryView.findViewById(R.id.kt_dot).setVisibility(View.GONE);
						}
						if (likesEntryView != null && likesEntryView.findViewById(R.id.kt_dot) != null) {
							likesEntryView.findViewById(R.id.kt_dot).setVisibility(View.GONE);
						}
						if (bindMailboxView != null && bindMailboxView.findViewById(R.id.kt_dot) != null) {
							bindMailboxView.findViewById(R.id.kt_dot).setVisibility(View.GONE);
						}
					}
					// Re-running setupView reloads the page for the new account.
					this.setupView(ActivityHolder.getActivity(), this.getContentView());
				}
				break;
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onPendingEvent(Event event) {
		super.onPendingEvent(event);
		// Logged out, the own page has no user to show, so it waits for the next login.
		if (displayedUser() == null && !event.matches("elmetia.notification.account.loginstatuschanged")) {
			return;
		}
		// On another user's page login decides the button. Logged out gives 0, offering "add".
		// Viewing one's own account gives 3, which hides the button. Otherwise the status is
		// fetched.
		if ("elmetia.notification.account.loginstatuschanged".equals(event.name)) {
			if (isSelf) {
				this.getHandler().sendEmptyMessage(1);
			} else {
				if (LoginManager.isLoggedIn()) {
					if (userModel.isCurrentUser()) {
						setRelationStatus(3);
					} else {
						loadRelationStatus();
					}
				} else {
					setRelationStatus(0);
				}
			}

			loginChanged = true;
		} else if ("elmetia.notification.account.email.bind".equals(event.name)) {
			// A bound email switches the header from the bind-mailbox text to the settings text
			// (see createHeaderView).
			this.reloadHeader();
		} else if (event.matches("com.elmetia.newmsgstatus.changed")) {
			updateUnreadBadges();
		} else if (event.matches("com.elmetia.notification.account.nickname.changed")) {
			if (isSelf) {
				// The new nickname is read from the logged-in user, not from the event.
				nicknameView.setText(LoginManager.getCurrentUser().nickname);
			}
		} else if (event.matches("com.elmetia.notification.account.gender.changed")) {
			if (isSelf) {
				this.updateGenderIcon();
			}
		} else if (event.matches("elmetia.notification.account.useravatarchanged")) {
			if (isSelf) {
				this.updateAvatar();
			}
		} else if (event.matches("elmetia.notification.community.deletedtopic")) {
			// Passing false reloads the profile counts and, through bindUserInfo, the game strip
			// too.
			this.loadUserDetail(false);
		}
	}

	@Override
	protected void loadData() {
		// The page index is captured before the async call, so showPromotions gets the index that
		// was current when the request was made.
		final int page = getPageIndex();

		int request = FriendshipApi.getUserGames(displayedUser().userId, new RequestCallback() {

			@Override
			public void onComplete(NetRequest req, boolean success, Object result, Object error) {
				if (isDestroyed()) {
					return;
				}

				if (success) {
					TimedGameListResponse games = (TimedGameListResponse) result;
					// A failed request leaves the strip as it was. Only a successful call with a
					// null body reaches ErrorHandler.
					if (games != null) {
						ArrayList<GameInfo> list = games.getGames();
						showPromotions(list, page);
					} else {
						ErrorHandler.handle(error);
					}
				}
			}
		});

		addCancelTag(request);
	}

	/**
	 * refresh is passed to bindUserInfo as silentLoad: true skips reloading the games. Every
	 * caller in this class passes false.
	 */
	protected void loadUserDetail(final boolean refresh) {
		if (displayedUser() == null) {
			return;
		}

		int request = AccountApi.getProfile(displayedUser().userId, new RequestCallback() {

			@Override
			public void onComplete(NetRequest req, boolean success, Object result, Object error) {
				if (isDestroyed()) {
					return;
				}

				// Hides the indicator from setupView whatever the outcome.
				hideLoading();
				if (success) {
					User profile = (User) result;
					if (profile != null) {
						// Must run before userModel is replaced: on another user's page
						// displayedUser() returns userModel, so after the assignment it would read
						// the new object.
						profile.token = displayedUser().token;
						userModel = profile;
						// On the own page the views below still read LoginManager's current user
						// through displayedUser(), not profile.
						if (isSelf) {
							LoginManager.saveUser(UserProfilePage.this.getPageContext());
						}
						bindUserInfo(refresh);
						updateGenderIcon();
						// The account-name row is shown only on the own page and only when a
						// username is set; otherwise it is hidden.
						if (isSelf && !TextUtils.isEmpty(displayedUser().username)) {
							accountNameRowView.setVisibility(View.VISIBLE);
							accountNameView.setText(displayedUser().username);
						} else {
							accountNameRowView.setVisibility(View.GONE);
						}
					}
				} else {
					ErrorHandler.handle(error);
				}
			}
		});

		this.addCancelTag(request);
	}

	protected boolean isHeaderVisible() {
		return false;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public int[] getClickableIds() {
		// Taps on these ids reach onClick.
		return new int[] { R.id.kt_topic_entry, R.id.kt_friends_entry, R.id.kt_fans_entry, R.id.kt_add_friends };
	}

	@Override
	protected Hashtable<String, Object> getExtraParams() {
		Hashtable<String, Object> params = null;
		// The "analytics" extra is added only on the own page with store trigger 3 on; otherwise
		// null is returned.
		if (isSelf && BaseInfo.isStoreTriggerOn(3)) {
			params = new Hashtable<String, Object>();
			params.put("analytics", "profile");
		}
		return params;
	}

	@Override
	protected View createHeaderView(final Context context) {
		ViewBuilder.Options options = new ViewBuilder.Options();
		// The own page gets a settings icon and text. Other users' pages get a back button and the
		// profile title.
		if (isSelf) {
			options.rightIconRes = R.drawable.elmetia_setting;
			options.rightClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Analytics.trackEvent(getPageContext(), "elmetia_community_profile_click_setting", null);
					AccountSettingsPage page = new AccountSettingsPage(context, null);
					openPage(context, page);
				}
			};

			// Without a bound email the header offers "bind mailbox" text; with one it shows the
			// social title and names the settings instead.
			if (TextUtils.isEmpty(LoginManager.getCurrentUser().email)) {
				options.rightText = context.getString(R.string.elmetia_bind_mailbox);
			} else {
				options.title = context.getString(R.string.elmetia_social);
				options.rightText = context.getString(R.string.accountSettingsTitle);
			}
		} else {
			options.showBackButton = true;
			options.title = context.getString(R.string.elmetia_profile);
		}
		return ViewBuilder.build(this.getPageContext(), this, options);
	}

	@Override
	protected boolean isLoadMoreEnabled() {
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.kt_topic_entry) {
			HashMap<String, String> analyticsData = new HashMap<String, String>();
			analyticsData.put("from", isSelf ? "myself" : "others");
			Analytics.trackEvent(this.getPageContext(), "elmetia_community_profile_click_topic", analyticsData);
			Intent intent = new Intent();
			intent.putExtra("is_myprofile", isSelf);

			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("model", displayedUser());

			// When the topics page completes, setupView re-runs so counts and badges reflect what
			// changed there.
			data.put("callback", new PageCallback() {

				@Override
				public void onComplete() {
					setupView(ActivityHolder.getActivity(), getContentView());
				}
			});

			UserTopicsPage listPage = new UserTopicsPage(ActivityHolder.getActivity(), intent, data);
			openPage(ActivityHolder.getActivity(), listPage);
		} else if (id == R.id.kt_friends_entry) {
			Intent intent = new Intent();
			intent.putExtra("is_myprofile", isSelf);
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("model", displayedUser());
			FriendListPage listPage = new FriendListPage(ActivityHolder.getActivity(), intent, data);
			openPage(ActivityHolder.getActivity(), listPage);
			// Opening the own friend list clears the shared refresh flag set by UserTopicsPage.
			if (isSelf) {
				shouldRefresh = false;
			}
		} else if (id == R.id.kt_fans_entry) {
			HashMap<String, String> analyticsData = new HashMap<String, String>();
			analyticsData.put("from", isSelf ? "myself" : "others");
			Analytics.trackEvent(this.getPageContext(), "elmetia_community_profile_click_like", analyticsData);
			Intent intent = new Intent();
			HashMap<String, Object> data = new HashMap<String, Object>();
			intent.putExtra("is_myprofile", isSelf);
			data.put("model", displayedUser());

			UserLikesPage listPage = new UserLikesPage(ActivityHolder.getActivity(), intent, data);
			openPage(ActivityHolder.getActivity(), listPage);
		} else if (id == R.id.kt_add_friends) {
			// Status 0 sends a friend request and 1 asks before deleting. Status 2, a pending
			// request, does nothing on tap.
			if (relationStatus == 0) {
				addFriend();
			} else if (relationStatus == 1) {
				confirmDeleteFriend();
			} else if (relationStatus == 2) {

			}
		}
	}

	/**
	 * Sets the subtitle and labels for own or other user, then starts the profile request. The
	 * gender icon here uses the data held before that response, and the bind-mailbox row is hidden
	 * on both kinds of page.
	 */
	private void refreshHeader() {
		Activity activity = (Activity) this.getPageContext();

		if (isSelf) {
			likesEntryView.setVisibility(View.VISIBLE);
			String format = activity.getString(R.string.elmetia_profile_format);
			String owner = activity.getString(R.string.elmetia_social);
			// String.format fills the profile format with the owner word chosen above.
			subtitleView.setText(String.format(format, owner));
			topicsLabelView.setText(activity.getString(R.string.elmetia_topics));
			friendsLabelView.setText(activity.getString(R.string.elmetia_friends_title));
			loadUserDetail(false);
		} else {
			likesEntryView.setVisibility(View.VISIBLE);
			String format = activity.getString(R.string.elmetia_profile_format);
			String owner = activity.getString(R.string.elmetia_others);
			subtitleView.setText(String.format(format, owner));
			topicsLabelView.setText(activity.getString(R.string.elmetia_others_topics));
			friendsLabelView.setText(activity.getString(R.string.elmetia_others_friends));
			loadUserDetail(false);
		}

		// Gender 1 shows the male icon and 2 the female. Any other value leaves the background as
		// it was.
		if (displayedUser().gender == 1) {
			genderIcon.setBackgroundResource(R.drawable.elmetia_ic_male);
		} else if (displayedUser().gender == 2) {
			genderIcon.setBackgroundResource(R.drawable.elmetia_ic_female);
		}

		bindMailboxView.setVisibility(View.GONE);
	}

	/**
	 * findViews must come first: refreshHeader and updateUnreadBadges dereference the fields it
	 * sets, which onDetach has nulled.
	 */
	private void refreshAll() {
		findViews();
		refreshHeader();
		updateUnreadBadges();
	}

	/**
	 * Needs the content view in place. The topic and likes entries get a PageTouchListener each
	 * time this runs.
	 */
	private void findViews() {
		View root = getContentView();

		avatarView = (ImageView) root.findViewById(R.id.kt_avatar);
		nicknameView = (TextView) root.findViewById(R.id.kt_nickname);

		topicCountView = (TextView) root.findViewById(R.id.kt_topic_count);
		friendCountView = (TextView) root.findViewById(R.id.kt_friend_count);
		likeCountView = (TextView) root.findViewById(R.id.kt_like_count);

		topicsLabelView = (TextView) root.findViewById(R.id.kt_item_label_1);
		friendsLabelView = (TextView) root.findViewById(R.id.kt_item_label_2);

		promotionList = (HorizontalListView) root.findViewById(R.id.kt_list_promotions);

		topicEntryView = root.findViewById(R.id.kt_topic_entry);
		topicEntryView.setOnTouchListener(new PageTouchListener());

		likesEntryView = root.findViewById(R.id.kt_fans_entry);
		likesEntryView.setOnTouchListener(new PageTouchListener());

		bindMailboxView = root.findViewById(R.id.kt_bind_mailbox);

		subtitleView = (TextView) root.findViewById(R.id.kt_subtitle);
		actionButton = (TextView) root.findViewById(R.id.kt_add_friends);

		genderIcon = (ImageView) root.findViewById(R.id.kt_user_level);

		accountNameRowView = root.findViewById(R.id.kt_user_remark);
		accountNameView = (TextView) root.findViewById(R.id.kt_remark);
	}

	private void loadRelationStatus() {
		// Asks for the status between the logged-in user and the displayed user.
		int request = FriendshipApi.getFriendshipStatus(LoginManager.getCurrentUser().userId, displayedUser().userId,
				new RequestCallback() {

					@Override
					public void onComplete(NetRequest req, boolean success, Object result, Object error) {
						if (success) {
							StatusResponse statusResponse = (StatusResponse) result;
							if (statusResponse != null) {
								relationStatus = statusResponse.getStatus();
								// The friends entry is visible only while status is 1.
								// setRelationStatus then styles the button for the same value.
								getContentView().findViewById(R.id.kt_friends_entry).setVisibility(
										relationStatus == 1 ? View.VISIBLE : View.GONE);
								setRelationStatus(relationStatus);
							} else {
								ErrorHandler.handle(error);
							}
						}
					}
				});

		addCancelTag(request);
	}

	// 0: not friends, 1: friends, 2: request pending; any other value hides the button
	private void setRelationStatus(int status) {
		relationStatus = status;
		// Made visible first, so only the default case below hides it, e.g. 3 for one's own
		// account.
		actionButton.setVisibility(View.VISIBLE);

		switch (relationStatus) {
			case 0:
				actionButton.setBackgroundResource(R.drawable.elmetia_bt_blue);
				actionButton.setText(R.string.elmetia_addto_friend);
				break;
			case 1:
				actionButton.setBackgroundResource(R.drawable.elmetia_btn_orange);
				actionButton.setText(R.string.elmetia_delete);
				// Only the "delete" state gets the touch listener.
				actionButton.setOnTouchListener(new PageTouchListener());
				break;
			case 2:
				actionButton.setBackgroundResource(R.drawable.elmetia_bt_gray);
				actionButton.setText(R.string.elmetia_waiting_for_response);
				break;
			default:
				actionButton.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * genderIcon is null before findViews and after onDetach, and events can arrive then.
	 */
	private void updateGenderIcon() {
		if (genderIcon != null) {
			if (displayedUser().gender == 1) {
				genderIcon.setBackgroundResource(R.drawable.elmetia_ic_male);
			} else if (displayedUser().gender == 2) {
				genderIcon.setBackgroundResource(R.drawable.elmetia_ic_female);
			}
		}
	}

	private void updateAvatar() {
		// With a head URL the avatar opens a preview on tap. The own page takes the bitmap held by
		// the logged-in user; other users' avatars load async as 120x120 thumbnails.
		if (!TextUtils.isEmpty(displayedUser().headUrl)) {
			avatarView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ErrorHandler.previewImage(null, null, displayedUser().headUrl);
				}
			});
			if (isSelf) {
				User user = LoginManager.getCurrentUser();
				avatarView.setImageBitmap(user.getAvatar());
			} else {
				ImageCache.getThumbnailLoader().load(ImageUrlUtils.getThumbnailUrl(displayedUser().headUrl, 120, 120),
						new BitmapCallback() {

							@Override
							public void onLoadFailed() {
							}

							@Override
							public void onLoaded(Bitmap bitmap) {
								// Null bitmaps and late loads after destruction are skipped. A
								// failed load leaves the current image.
								if (bitmap != null && !isDestroyed()) {
									avatarView.setImageBitmap(bitmap);
								}
							}
						});
			}
		} else {
			// Without a URL the default avatar is shown and the tap handler removed, so there is
			// nothing to preview.
			avatarView.setImageResource(R.drawable.elmetia_default_user_avatar);
			avatarView.setOnClickListener(null);
		}
	}

	/**
	 * silentLoad true binds the views without reloading the game strip.
	 */
	private void bindUserInfo(boolean silentLoad) {

		updateAvatar();

		nicknameView.setText(displayedUser().nickname);
		int topicCount = displayedUser().topicFollowCount;

		// Counts are wrapped in parentheses, e.g. 5 becomes "(5)". The topic figure comes from
		// topicFollowCount.
		topicCountView.setText("(" + topicCount + ")");
		friendCountView.setText("(" + displayedUser().friendsCount + ")");
		likeCountView.setText("(" + displayedUser().beLikedCount + ")");

		// Same status rules as the login event in onPendingEvent.
		if (!isSelf) {
			if (!LoginManager.isLoggedIn()) {
				setRelationStatus(0);
			} else if (displayedUser().isCurrentUser()) {
				setRelationStatus(3);
			} else {
				loadRelationStatus();
			}
		}

		if (!silentLoad) {
			this.loadData();
		}
	}

	private User displayedUser() {
		// On the own page this is null once logged out, which is why several callers check it
		// first.
		return this.isSelf ? LoginManager.getCurrentUser() : userModel;
	}

	// unread badges: flag 8 for the topic entry, flag 16 for the likes entry
	private void updateUnreadBadges() {
		if (isSelf) {
			topicEntryView.findViewById(R.id.kt_dot).setVisibility(PageFlags.isFlagSet(8) ? View.VISIBLE : View.GONE);
			likesEntryView.findViewById(R.id.kt_like_dot).setVisibility(PageFlags.isFlagSet(16) ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Wraps each game in a TopicListItem. The first page replaces the strip's adapter; later pages
	 * release the existing adapter, then add the new items to it.
	 */
	private void showPromotions(ArrayList<GameInfo> games, int page) {
		Activity activity = (Activity) this.getPageContext();

		ArrayList<ListItem> items = new ArrayList<ListItem>();

		// Looked up again because onDetach nulls the field.
		promotionList = (HorizontalListView) this.getContentView().findViewById(R.id.kt_list_promotions);
		items.clear();
		// A null list gives zero rows, so a first page shows an empty strip.
		int rows = games == null ? 0 : games.size();
		for (int i = 0; i < rows; i++) {
			TopicListItem item = new TopicListItem(games.get(i));
			items.add(item);
		}

		if (!this.isFirstPage(page)) {
			AdapterHelper adapter = (AdapterHelper) promotionList.getListAdapter();
			adapter.release();
			adapter.addItems(items);
		} else {
			AdapterHelper adapter = new AdapterHelper(activity, null, items);
			promotionList.setListAdapter(adapter);
		}

		setupPromotionList();
	}

	private void setupPromotionList() {
		// The listener is built and attached once. After onDetach nulls it, the next
		// showPromotions attaches a new one.
		if (promotionClickListener == null) {
			promotionClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					TopicListItem item = (TopicListItem) promotionList.getListAdapter().getItem(position);
					if (item != null) {
						GameInfo game = item.getGame();
						if (game != null) {
							String downloadUrl = game.getDownloadUrl();
							// Games without a download URL ignore taps. Here the analytics value
							// is "self", not the "myself" used in onClick.
							if (downloadUrl != null) {
								HashMap<String, String> analyticsData = new HashMap<String, String>();
								if(isSelf) {
									analyticsData.put("from", "self");
								} else {
									analyticsData.put("from", "others");
								}
								Analytics.trackEvent(ActivityHolder.getActivity(), "elmetia_cross_promotion_profile", analyticsData);
								
								ErrorHandler.openUrl(downloadUrl);
							}
						}
					}
				}
			};

			promotionList.setOnItemClickListener(promotionClickListener);
		}
	}

	private void addFriend() {
		Analytics.trackEvent(this.getPageContext(), "elmetia_community_profile_click_add_friend", null);

		// If checkLogin returns false nothing is sent and no loading indicator is shown.
		if (ErrorHandler.checkLogin(this)) {
			showLoading();

			int request = FriendshipApi.requestFriendship(displayedUser().userId, new RequestCallback() {

				@Override
				public void onComplete(NetRequest req, boolean success, Object result, Object error) {
					hideLoading();

					if (success) {
						// On success the invitation is broadcast with the displayed user as data,
						// and the button turns to pending (2).
						Event event = new Event("com.elmetia.notification.friend.invitation.sent");
						event.data = displayedUser();
						NotificationCenter.post(event);
						setRelationStatus(2);

						ToastUtil.show(R.string.elmetia_relation_pending);
					} else {
						ErrorHandler.handle(error);
					}
				}
			});

			addCancelTag(request);
		}
	}

	private void confirmDeleteFriend() {
		Activity activity = (Activity) this.getPageContext();
		// The dialog title is formatted with the friend's nickname. Its confirming action runs the
		// removal.
		DialogHelper.showDialog(activity,
				activity.getString(R.string.elmetia_friend_confim, displayedUser().nickname),
				R.string.elmetia_friend_delete_note, R.string.elmetia_delete, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (ErrorHandler.checkLogin(UserProfilePage.this)) {
							showLoading();
							int request = FriendshipApi.removeFriendship(displayedUser().userId,
									new RequestCallback() {

										@Override
										public void onComplete(NetRequest req, boolean success, Object result,
												Object error) {
											hideLoading();

											if (success) {
												// After removal the button goes back to "add" (0)
												// and a friend-delete event is posted.
												setRelationStatus(0);

												ToastUtil.show(R.string.elmetia_relation_deleted);
												NotificationCenter.post("com.elmetia.notification.friend.delete");
											} else {
												ErrorHandler.handle(error);
											}
										}
									});

							addCancelTag(request);
						}
					}
				}, true);
	}
}
