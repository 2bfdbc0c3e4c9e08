/*
 * Shows one user's friends in a list loaded from the friendship API and opens a friend's profile
 * on tap. On the logged-in user's own list, it also lets the player send a friend request by name.
 * The constructor stores the user and the own-list flag, which the header, setup and click
 * handling all read. setupView binds the list, settles the add-friend row and then reloads, which
 * leads to loadData. Each load replaces the adapter with fresh UserLikeItem rows, and their taps
 * return through onItemAction because every item gets this page as its listener.
 */
package com.elmetia.profile;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elmetia.core.AdapterHelper;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.BasePage;
import com.elmetia.core.ui.ErrorHandler;
import com.elmetia.core.ui.ListItemActionListener;
import com.elmetia.core.ui.ViewBuilder;
import com.elmetia.friends.AddFriendsController;
import com.elmetia.friends.FriendshipHelper;
import com.elmetia.friends.api.FriendshipApi;
import com.elmetia.items.UserLikeItem;
import com.elmetia.model.User;
import com.elmetia.open.KTError;
import com.elmetia.open.KTFriendship;
import com.elmetia.r.res.IdRes;
import com.elmetia.r.res.LayoutRes;
import com.elmetia.r.res.StringResources;
import com.elmetia.res.R;
import com.elmetia.response.UserListResponse;
import com.elmetia.tools.ToastUtil;
import com.lanvotec.net.NetRequest;
import com.lanvotec.net.RequestCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The friends of a user (data "model"; intent extra "is_myprofile" for the logged-in user's own);
 * a tap opens a friend's profile. While AddFriendsController is enabled, the own list offers
 * adding a friend by name in its header, and opens that at once for the pending add-friends action.
 */
public class FriendListPage extends BasePage implements ListItemActionListener {
    /**
     * The user whose friends are listed; only its userId is sent. It is cast from the "model"
     * entry without a check, so that entry must be present, or loadData dereferences null.
     */
    private final User userModel;
    /**
     * Own-list flag: it picks the header title and gates both the add button and the add-friend
     * row.
     */
    private final boolean isSelf;

    public FriendListPage(Context context, Intent intent, HashMap<String, Object> data) {
        super(context, intent);
        userModel = (User) data.get("model");
        isSelf = intent.getBooleanExtra("is_myprofile", false);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.friendList;
    }

    @Override
    protected View createHeaderView(Context context) {
        ViewBuilder.Options options = new ViewBuilder.Options();
        options.showBackButton = true;
        options.title = context.getString(isSelf ? R.string.elmetia_friends_title : R.string.elmetia_others_friends);
        // The add button appears only on the own list while adding is enabled; this page is its
        // click listener, so its taps land in onClick.
        if (isSelf && AddFriendsController.isEnabled()) {
            options.rightText = context.getString(StringResources.addFriends);
            options.rightClickListener = this;
        }
        return ViewBuilder.build(context, this, options);
    }

    @Override
    protected void setupView(Context context, View view) {
        super.setupView(context, view);
        bindListView((ListView) view.findViewById(IdRes.friendList));
        // A pending add-friends action is consumed here so it takes effect once; the row is then
        // shown only if adding is still enabled, otherwise hidden.
        if (isSelf && AddFriendsController.isAddFriendsPending()) {
            AddFriendsController.consumeAddFriendsAction();
            view.findViewById(IdRes.addFriendRow).setVisibility(AddFriendsController.isEnabled() ? View.VISIBLE : View.GONE);
        }
        // Loading starts only after the list is bound, because loadData's callback looks that list
        // up by id.
        reload();
    }

    @Override
    protected View createEmptyView(Context context) {
        ViewBuilder.Options options = new ViewBuilder.Options();
        options.message = context.getString(StringResources.noFriends);
        return ViewBuilder.build(context, this, options);
    }

    @Override
    protected void loadData() {
        showLoading();
        addCancelTag(FriendshipApi.getFriendListBy(userModel.userId, new RequestCallback() {
            @Override
            public void onComplete(NetRequest request, boolean success, Object result, Object error) {
                // Hidden first so the indicator stops on both success and failure.
                hideLoading();
                // A failed request is treated as no response, which sends it to the error branch.
                UserListResponse response = success ? (UserListResponse) result : null;
                if (response != null) {
                    ArrayList<ListItem> items = new ArrayList<ListItem>();
                    for (User user : response.getUsers()) {
                        // Each friend becomes a UserLikeItem with this page as listener, so taps
                        // reach onItemAction; the 0 and false are passed as they stand.
                        items.add(new UserLikeItem(user, FriendListPage.this, 0, false));
                    }
                    ListView list = (ListView) getView().findViewById(IdRes.friendList);
                    // A new adapter replaces the old one on every load, so no rows from an earlier
                    // load remain; this page does no paging.
                    list.setAdapter(new AdapterHelper(getPageContext(), list, items));
                } else {
                    ErrorHandler.handle(error);
                }
                // Runs on both outcomes with the possibly null response, the failure flag and 20
                // as the page size.
                handleResponse(response, !success, 20);
            }
        }));
    }

    @Override
    public void onItemAction(ListItem item, int action, Object data) {
        // Every action, whatever its code, opens the profile of the item's data.
        ErrorHandler.openUserProfile(this, data);
    }

    @Override
    protected int[] getClickableIds() {
        // Only the send button is listed; the header's add button reaches onClick as its
        // rightClickListener.
        return new int[] { IdRes.sendFriendRequest };
    }

    @Override
    public int[] getAdapterViewIds() {
        return new int[] { IdRes.friendList };
    }

    /** The header's add button shows the row for a name; the row's button sends the request. */
    @Override
    public void onClick(View v) {
        // Looked up on every click, including the header button's, and final so the result
        // callback can clear it.
        final EditText name = (EditText) getView().findViewById(IdRes.friendNameInput);
        // Any view other than the send button just shows the add-friend row.
        if (v.getId() != IdRes.sendFriendRequest) {
            getView().findViewById(IdRes.addFriendRow).setVisibility(View.VISIBLE);
        } else if (name.getText().toString().trim().length() > 0) {
            showLoading();
            // The trimmed name goes as a one-element list; success clears the field and shows the
            // pending toast, failure goes to ErrorHandler.
            FriendshipHelper.addFriends(new ArrayList<String>(Arrays.asList(name.getText().toString().trim())),
                    new KTFriendship.OnAddFriendsListener() {
                        @Override
                        public void onAddFriendResult(boolean success, int successCount, KTError error) {
                            hideLoading();
                            if (success) {
                                name.setText("");
                                ToastUtil.show(R.string.elmetia_relation_pending);
                            } else {
                                ErrorHandler.handle(error);
                            }
                        }
                    });
        }
    }
}
