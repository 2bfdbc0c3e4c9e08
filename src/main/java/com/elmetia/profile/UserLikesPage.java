/*
 * Lists, page by page, the users who liked a given user's content, with pull-to-refresh and
 * load-more. The constructor takes the target user from params under "model" and resets the shared
 * cursor. setupView installs an empty adapter and calls loadData, which requests pages of 8. The
 * callback builds UserLikeItem rows, then replaces the list on the first page or appends on later
 * ones. On one's own profile, the server's response time is stored under "kt_query_user_likes"
 * plus the user id, and each item receives the previously stored value.
 */
package com.elmetia.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotec.net.NetRequest;
import com.lanvotec.net.RequestCallback;
import com.lanvotec.util.PreferenceUtils;
import com.elmetia.account.api.AccountApi;
import com.elmetia.core.ActivityHolder;
import com.elmetia.core.AdapterHelper;
import com.elmetia.core.ListItem;
import com.elmetia.core.PageFlags;
import com.elmetia.core.ui.BasePage;
import com.elmetia.core.ui.ErrorHandler;
import com.elmetia.core.ui.ListItemActionListener;
import com.elmetia.core.ui.ViewBuilder;
import com.elmetia.items.UserLikeItem;
import com.elmetia.login.LoginManager;
import com.elmetia.model.User;
import com.elmetia.r.res.IdRes;
import com.elmetia.r.res.LayoutRes;
import com.elmetia.r.res.StringResources;
import com.elmetia.response.GameUserListResponse;

import java.util.ArrayList;
import java.util.HashMap;

public class UserLikesPage  extends BasePage implements ListItemActionListener{

	private User userModel;
	private ArrayList<ListItem> items;
	/**
	 * Static, so every instance shares one value; each new page resets it to "0".
	 */
	public static String pageCursor;
	private boolean myProfile;

	public UserLikesPage(Context context, Intent intent,
			HashMap<String, Object> params) {
		super(context, intent);
		// params must hold a User under "model"; loadUserLikes reads its userId without a null
		// check.
		userModel = (User) params.get("model");
		pageCursor = "0";
		// Defaults to false when the extra is missing, which selects the other-user title and
		// skips timestamp storage.
		myProfile = intent.getBooleanExtra("is_myprofile", false);
	}
	
	@Override
	protected int getLayoutId() {
		return LayoutRes.userLikesPage;
	}
	
	@Override
	public void onDetach(Context context) {
		if (myProfile) {
			PageFlags.setFlag(16, false);
		}
		userModel = null;
		items = null;
		super.onDetach(context);
	}
	
	@Override
	protected void setupView(Context context, View root) {
		super.setupView(context, root);
		ListView listView = (ListView) root.findViewById(IdRes.likesList);
		listView.setAdapter(new AdapterHelper(getPageContext(), listView, null));
		bindListView(listView);
		addMoreGameEntry(listView);
		// Loading is shown after the request starts; the callback hides it once the page is still
		// alive.
		loadData();
		showLoading();
	}
	
	@Override
    public void onItemAction(ListItem item, int action, Object data) {
	  switch(action) {
	  case 1:{
		  ErrorHandler.openUserProfile(this, data);
		  }
		  break;
	  }
	}


	@Override
    protected boolean isLoadMoreEnabled() {
	    return true;
    }
	
	@Override
    public int[] getClickableIds() {
	    return null;
    }

	@Override
    public int[] getAdapterViewIds() {
    	return new int[] {IdRes.likesList};
    }
	
	@Override
    protected View createHeaderView(Context context) {
		ViewBuilder.Options options=new ViewBuilder.Options();
		options.showBackButton=true;
		if(myProfile)
		{
			options.title = ActivityHolder.getContext().getString(StringResources.myLikesTitle);
		}
		else
		{
			options.title = ActivityHolder.getContext().getString(StringResources.userLikesTitle);
		}
		return ViewBuilder.build(context, this,options);
    }

	@Override
    protected void loadData() {
		loadUserLikes();
    }

	@Override
    protected boolean canRefresh() {
	    return true;
    }
	
	@Override
	public void onClick(View view) {
	}
	
	private void loadUserLikes()
	{
		// Captured once, so the callback decides first-page versus append for the page that was
		// actually requested.
		final int page = getPageIndex();
		// The page size 8 must match the 8 passed to handleResponse below.
		addCancelTag(AccountApi.getLikerList(userModel.userId,pageCursor,page,8, new RequestCallback() {
			
			@Override
			public void onComplete(NetRequest request, boolean succeed, Object result, Object error) {
				if (!isDestroyed()) {
					hideLoading();
					getRefreshView().finishRefresh();
					GameUserListResponse response = null;
					if (succeed) {
						response = (GameUserListResponse) result;
						ArrayList<User> users = response.getUsers();
						showItems(buildItems(users),page);
						if(myProfile)
						{
							// This runs after showItems, so buildItems has already read the older
							// stamp. Items therefore compare against the previous query's time,
							// not this one.
							SharedPreferences.Editor editor = PreferenceUtils.getEditor(getPageContext());
							editor.putLong("kt_query_user_likes" + userModel.userId, response.getTime());
							PreferenceUtils.commit(editor);
						}

						// The empty label is updated only for the first page; later pages leave it
						// unchanged.
						if (isFirstPage(page)) {
							if(response.getTotal() <= 0)
							{
								getContentView().findViewById(IdRes.emptyText).setVisibility(View.VISIBLE);
							}
							else
							{
								getContentView().findViewById(IdRes.emptyText).setVisibility(View.GONE);
							}
						}
					} else {
						ErrorHandler.handle(error);
					}
					// Called on success and on failure alike; on failure response is null and the
					// error flag is true.
					handleResponse(response, !succeed, 8);
				}
			}
		}));
	}
	
	private ArrayList<ListItem> buildItems(ArrayList<User> users) {
		// A null user list yields an empty item list.
		int numOfUser = users == null ? 0 : users.size();
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        long lastQueryTimeStamp = 0;
        if(myProfile)
        {
        	SharedPreferences shared = PreferenceUtils.getPreferences(getPageContext());
        	// The stored stamp is read with the logged-in user's id; 0 is used when nothing has
        	// been stored.
        	lastQueryTimeStamp = shared.getLong("kt_query_user_likes" + LoginManager.getCurrentUser().userId, 0);
        }
        for (int i = 0; i < numOfUser; i++) {
        	UserLikeItem item=new UserLikeItem(users.get(i), this, lastQueryTimeStamp, myProfile);
            items.add(item);
        }
        return items;
    }
	
	private void showItems(ArrayList<ListItem> items,int curPage) {
		ListView listView = (ListView) getContentView().findViewById(IdRes.likesList);
        TextView textView = (TextView)getContentView().findViewById(IdRes.emptyText);
        // The empty-list text says "mine" only when the shown user's id equals the logged-in
        // user's id.
        if(LoginManager.getCurrentUser() != null && userModel.userId.equals(LoginManager.getCurrentUser().userId))
        {
            textView.setText(StringResources.noLikesMine);
        }
        else
        {
        	textView.setText(StringResources.noLikesOther);
        }
        // The first page replaces both this.items and the adapter; later pages append to the
        // existing adapter and refresh it.
        if (isFirstPage(curPage)) {
        	this.items = items;
        	listView.setAdapter(new AdapterHelper(getPageContext(), listView, this.items));
        } else {
            AdapterHelper.from(listView).addItems(items);
            AdapterHelper.from(listView).refresh();
        } 
        
    }

}
