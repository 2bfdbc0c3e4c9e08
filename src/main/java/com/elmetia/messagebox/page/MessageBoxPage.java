/*
 * Shows the message box as a paged list and handles actions on its rows. Loading starts in
 * setupView: with the cursor at 0, loadData first asks for the latest messages since the stored
 * last id, passes that result to MessageManager, then fetches a page of 15; later pages start from
 * the last message id the server returned. Each page replaces or extends the list adapter, and
 * unread messages on it are reported as read. Row actions dispatch on their action type; delete,
 * reward claim and the header's empty-box button each send a request and update the list when it
 * succeeds, while a login change or pull-to-refresh resets the cursor and reloads.
 */
package com.elmetia.messagebox.page;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotec.event.Event;
import com.lanvotec.event.NotificationCenter;
import com.lanvotec.net.NetRequest;
import com.lanvotec.net.RequestCallback;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.PreferenceUtils;
import com.lanvotec.util.SysUtils;
import com.elmetia.core.ActivityHolder;
import com.elmetia.core.AdapterHelper;
import com.elmetia.core.PageFlags;
import com.elmetia.core.ChannelConfig;
import com.elmetia.core.ListItem;
import com.elmetia.core.MessageManager;
import com.elmetia.core.game.GameApi;
import com.elmetia.core.ui.BasePage;
import com.elmetia.core.ui.ErrorHandler;
import com.elmetia.core.ui.ListItemActionListener;
import com.elmetia.core.ui.ModuleRouter;
import com.elmetia.core.ui.ViewBuilder;
import com.elmetia.item.MessageItem;
import com.elmetia.model.Message;
import com.elmetia.open.KTError;
import com.elmetia.r.res.DrawableRes;
import com.elmetia.r.res.IdRes;
import com.elmetia.r.res.LayoutRes;
import com.elmetia.r.res.StringResources;
import com.elmetia.response.MessageListResponse;
import com.elmetia.response.RewardListResponse;
import com.elmetia.tools.ToastUtil;
import com.elmetia.widget.DialogHelper;

import java.util.ArrayList;

/**
 * 消息中心页
 * 
 */
public class MessageBoxPage extends BasePage implements ListItemActionListener {

	/**
	 * Cursor for the next page: 0 means start from the top, otherwise it holds the last message id
	 * of the previous page.
	 */
	private int nextCursor = 0;
	/**
	 * Backing list handed to the adapter on the first page; later pages are appended to this same
	 * list.
	 */
	private ArrayList<ListItem> messages;
	/**
	 * True from onRefresh until a page response arrives, so a second pull while one is in flight
	 * only ends the refresh animation.
	 */
	private boolean refreshing;

	public MessageBoxPage(Context context, Intent intent) {
		super(context, intent);
		PageFlags.setFlag(1, false);
		// A login change reloads the box (onPendingEvent).
		NotificationCenter.addObserver(this, "elmetia.notification.account.loginstatuschanged");
	}

	/**
	 * 从kt服务端拉取最新消息; 更新消息列表;
	 */
	private void requestMessages() {
		// Page size 15 must match the count passed to handleResponse below.
		int requestId = GameApi.getMessageList(nextCursor, 15, new RequestCallback() {

			@Override
			public void onComplete(NetRequest request, boolean success, Object result, Object error) {
				// A response arriving after the page is destroyed is dropped before any view is
				// touched.
				if (isDestroyed()) {
					return;
				}
				// The page index from the base page decides in showMessages whether the list is
				// replaced or extended.
				int pageIndex = getPageIndex();
				hideLoading();
				getRefreshView().finishRefresh();
				refreshing = false;

				MessageListResponse messageList = null;
				if (success) {
					messageList = (MessageListResponse) result;

					if (messageList != null) {
						ArrayList<Message> messages = messageList.getMessages();
						if (null == messages || messages.size() == 0) {
							TextView tv = (TextView) getContentView().findViewById(IdRes.messageEmpty);
							tv.setVisibility(View.VISIBLE);
							tv.setText(StringResources.messageBoxEmpty);
						} else {
							TextView tv = (TextView) getContentView().findViewById(IdRes.messageEmpty);
							tv.setVisibility(View.GONE);
						}
						// The server's last message id must be a decimal integer string, since it
						// becomes the cursor for the next request; e.g. "1042" sets nextCursor to
						// 1042.
						nextCursor = Integer.parseInt(messageList.getLastMsgId());
						ArrayList<ListItem> items = toItems(messages);
						showMessages(items, pageIndex);
						// Only the messages of this page are reported as read.
						markMessagesRead(messages);
					}
				} else {
					KTError ktError = (KTError) error;
					KTLog.d("YpMsgBoxListPage", "postRequestStoreData failed, errorCode = " + ktError.code);
					ToastUtil.show(ktError.description);
				}

				// Reached on every path, also when a success carries no body; the error flag is
				// simply the negation of success.
				handleResponse(messageList, !success, 15);
			}
		});
		addCancelTag(requestId);
	}

	private ArrayList<ListItem> toItems(ArrayList<Message> messages) {
		// A null list yields an empty item list rather than failing.
		int size = messages == null ? 0 : messages.size();
		ArrayList<ListItem> items = new ArrayList<ListItem>();
		for (int i = 0; i < size; i++) {
			items.add(new MessageItem(this, messages.get(i)));
		}
		return items;
	}

	private void deleteMessage(final ListItem item, final Message message) {

		// When checkLogin returns false the delete request is not sent.
		if (ErrorHandler.checkLogin(this)) {
			showLoading();

			int requestId = GameApi.deleteMessage(message.msgId, new RequestCallback() {

				@Override
				public void onComplete(NetRequest request, boolean success, Object result, Object error) {
					hideLoading();
					if (success) {
						// On success the row is removed from the adapter, not redrawn in place.
						refreshItem((MessageItem) item);
						ToastUtil.show(StringResources.messageDeleted);
					} else {
						ErrorHandler.handle(error);
					}
				}
			});
			addCancelTag(requestId);
		}
	}

	private void showMessages(ArrayList<ListItem> items, int pageIndex) {
		refreshing = false;

		ListView listView = (ListView) getContentView().findViewById(IdRes.messageList);
		// The first page swaps in a new adapter over the fresh list; later pages attach each item
		// to the existing adapter before appending it, then refresh once.
		if (isFirstPage(pageIndex)) {
			this.messages = items;
			// 这里创建ListView.Adapter
			listView.setAdapter(new AdapterHelper(getPageContext(), listView, messages));
		} else {
			AdapterHelper adapter = AdapterHelper.from(listView);
			ListItem item;
			int size = items != null ? items.size() : 0;
			for (int i = 0; i < size; i++) {
				item = items.get(i);
				item.attachAdapter(adapter);
				messages.add(item);
			}
			adapter.refresh();
		}
	}

	private void claimReward(final ListItem item, Message message) {
		if (ErrorHandler.checkLogin(this)) {
			showLoading();
			GameApi.requestReward(message.msgId, new RequestCallback() {

				@Override
				public void onComplete(NetRequest request, boolean success, Object result, Object error) {
					if (!isDestroyed()) {
						hideLoading();
					}
					if (success) {
						RewardListResponse rewards = (RewardListResponse) result;
						// Rewards are applied and the dialog shown only when the signature checks
						// out; otherwise the response is ignored once the loading indicator is
						// hidden.
						if (rewards.verifySignature()) {

							item.notifyChanged(1, 0, null);

							ChannelConfig.getInstance().handleRewards(rewards.getRewards());
							Context context = getPageContext();
							DialogHelper.showDialog(context, context.getString(StringResources.rewardClaimedTitle), StringResources.rewardClaimedText, StringResources.ok, null, false);
						}
					} else {
						ErrorHandler.handle(error);
					}
				}
			});
		}
	}

	private void markMessagesRead(ArrayList<Message> messages) {
		// Collects the ids of messages whose status is "0", each prefixed with a comma, so ids 7
		// and 9 give ",7,9"; messages lacking a status or id are skipped.
		String messageIds = "";

		int count = messages == null ? 0 : messages.size();
		for (int i = 0; i < count; i++) {
			Message item = messages.get(i);
			String status = item.status;
			String id = item.msgId;
			if (status == null || id == null) {
				continue;
			}
			if (status.equals("0")) {
				messageIds = messageIds + "," + id;
			}
		}

		SysUtils.generateDeviceId(getPageContext());

		// Nothing is sent when no message on the page qualifies.
		if (!TextUtils.isEmpty(messageIds)) {
			// 这里不用管返回内容
			GameApi.markMessagesRead(messageIds, null);
		}

	}

    @Override
    public void onAttach(Context context) {
        // Clearing the list on attach means the next first-page response builds a new one.
        this.messages = null;
        super.onAttach(context);
    }

    @Override
    public void onDetach(Context context) {
        super.onDetach(context);
    }
	
	@Override
	protected int getLayoutId() {
		return LayoutRes.messageBoxLayout;
	}

	@Override
	protected void setupView(Context context, View layoutView) {
		super.setupView(context, layoutView);
		ModuleRouter.dispatch("action-open-msgbox");

		bindListView((ListView) layoutView.findViewById(IdRes.messageList));

		// The loading indicator shown here is hidden by the page response in requestMessages, on
		// success and failure alike.
		showLoading();
		loadData();
	}

	@Override
	protected void onPendingEvent(Event event) {
		if ("elmetia.notification.account.loginstatuschanged".equals(event.name)) {
			onRefresh();
		}
	}

	protected boolean hasBackButton() {
		return true;
	}

	@Override
	protected View createHeaderView(Context context) {

		final Context ctx = context;

		ViewBuilder.Options options = new ViewBuilder.Options();
		options.title = context.getString(StringResources.messageBoxTitle);
		options.showBackButton = hasBackButton();
		options.rightIconRes = DrawableRes.emptyBoxIcon;
		options.rightText = context.getString(StringResources.emptyBox);
		options.rightClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final ListView listView = (ListView) getContentView().findViewById(IdRes.messageList);
				String title = ctx.getString(StringResources.emptyBoxTitle);

				// The confirmation is offered only when the list's adapter holds at least one row.
				if (listView != null && AdapterHelper.from(listView) != null && AdapterHelper.from(listView).getCount() > 0) {
					DialogInterface.OnClickListener confirm = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (ErrorHandler.checkLogin(MessageBoxPage.this)) {
								int requestId = GameApi.emptyMessageBox(new RequestCallback() {
									@Override
									public void onComplete(NetRequest request, boolean success, Object result, Object error) {
										if (success) {
											AdapterHelper adapter;
											adapter = AdapterHelper.from(listView);
											// On success the adapter is released and redrawn, and
											// the empty-box text is shown.
											adapter.release();
											adapter.refresh();

											TextView tv = (TextView) getContentView().findViewById(IdRes.messageEmpty);
											tv.setVisibility(View.VISIBLE);
											tv.setText(StringResources.messageBoxEmpty);
										} else {
											ErrorHandler.handle(error);
										}
									}
								});
								addCancelTag(requestId);
							}
						}
					};

					DialogHelper.showDialog(ctx, title, StringResources.emptyBoxConfirm, StringResources.ok, confirm, true);
				}
			}
		};
		return ViewBuilder.build(context, this, options);
	}

	@Override
	protected void loadData() {
		// A cursor of 0 marks a fresh load: the latest-message query runs first, and the page
		// request follows whatever it returns, even a failure.
		if (nextCursor == 0) {
			// The stored id defaults to "0" when no last message id has been saved.
			int requestId = GameApi.getLatestMessages(PreferenceUtils.getPreferences(ActivityHolder.getContext()).getString("kt_query_last_msgid", "0"), new RequestCallback() {

				@Override
				public void onComplete(NetRequest request, boolean success, Object result, Object error) {
					MessageManager manager = MessageManager.getInstance();
					manager.handleLatestMessages(success, result, error);
					requestMessages();
				}
			});
			addCancelTag(requestId);
		} else {
			requestMessages();
		}
	}

	@Override
	protected boolean isLoadMoreEnabled() {
		return true;
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		if (!refreshing) {
			// Resetting the cursor makes the next loadData start again with the latest-message
			// query and the first page.
			nextCursor = 0;
			refreshing = true;
			reload();
		} else {
			getRefreshView().finishRefresh();
		}
	}

	public void onCloseRequested(Context context) {
		dismiss(context);
	}

	@Override
	public int[] getAdapterViewIds() {
		return new int[]{IdRes.messageList};
	}

	/**
	 * Removes the item from the list's adapter and redraws it; a missing list view makes it a
	 * no-op.
	 */
	public void refreshItem(MessageItem item) {
		ListView listView = (ListView) getContentView().findViewById(IdRes.messageList);
		if (listView != null) {
			AdapterHelper adapter = AdapterHelper.from(listView);
			adapter.removeItem(item);
			adapter.refresh();
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemAction(ListItem item, int actionType, Object itemData) {
		// itemData must be a Message. Action types 0, 2, 3 and 4 are handled, and any other type
		// is ignored.
		Message message = (Message) itemData;
		switch (actionType) {
		case 0:
			ErrorHandler.openUrl(message.iconUrl);
			break;
		case 2:
			deleteMessage(item, message);
			break;

		case 3:
			// The promotion request is sent without a callback, and the download URL is shown as a
			// long toast right away.
			int requestId = GameApi.getPromotionMessage(message.msgId, null);
			addCancelTag(requestId);
			ToastUtil.showLongToast(message.downloadUrl);
			break;

		case 4:
			claimReward(item, message);
			break;

		default:
			break;
		}
	}

    /**
     * No hidden or clickable view ids are supplied to the base page.
     */
    protected int[] getHiddenViewIds() {
        return null;
    }

    @Override
    protected int[] getClickableIds() {
        return null;
    }
}
