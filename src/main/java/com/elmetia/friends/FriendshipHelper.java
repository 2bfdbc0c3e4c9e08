/*
 * Wraps two FriendshipApi calls so callers get typed results through KTFriendship listeners
 * instead of raw network callbacks. getFriends turns each User of the response into a KTUser.
 * addFriends joins the keywords into one comma-separated value, sends a single friendship request,
 * and counts a reply with no successes as a failure. Each listener is called from the request's
 * onComplete.
 */
package com.elmetia.friends;

import android.content.Context;

import com.lanvotec.net.NetRequest;
import com.lanvotec.net.RequestCallback;
import com.elmetia.core.ActivityHolder;
import com.elmetia.friends.api.FriendshipApi;
import com.elmetia.model.ActionResult;
import com.elmetia.model.User;
import com.elmetia.open.KTError;
import com.elmetia.open.KTFriendship;
import com.elmetia.open.KTUser;
import com.elmetia.r.res.StringResources;
import com.elmetia.response.UserListResponse;

import java.util.ArrayList;

/**
 * A helper class for the frontend methods 
 */
public class FriendshipHelper {
    
    public static void getFriends(final KTFriendship.OnGetFriendsListener listener) {
        RequestCallback callback = new RequestCallback() {
            
            @Override
            public void onComplete(NetRequest request, boolean success, Object result, Object error) {
                if (success) {
                    UserListResponse response = (UserListResponse) result;
                    ArrayList<User> users = response.getUsers();
                    ArrayList<KTUser> friends = new ArrayList<KTUser>();
                    for (User user : users) {
                        friends.add(user.toKTUser());
                    }
                    
                    // The count passed is the list size, so it always matches the friends
                    // returned; on failure the list is null and the count 0.
                    listener.onGetFriendsResult(success, friends, friends.size(), null);

                } else {
                    listener.onGetFriendsResult(success, null, 0, (KTError)error);
                }
            }
        };
        
        FriendshipApi.getFriendList(callback);
    }
    
    /**
     * A comma is added after each keyword and the last one is dropped: ["a","b"] gives "a,b," and
     * then "a,b". An empty list leaves "", which is still sent.
     */
    public static void addFriends(ArrayList<String> keywords, final KTFriendship.OnAddFriendsListener listener) {
        String keyword = "";
        for (String word : keywords) {
            keyword += word + ",";              
        }
        
        if (keyword.length() > 0) {
            keyword = keyword.substring(0, keyword.length() - 1);
        }
        
        RequestCallback callback =  new RequestCallback() {

            @Override
            public void onComplete(NetRequest request, boolean success, Object result, Object error) {
                ActionResult actionResult = (ActionResult) result;
                // An answer that found no one to ask is a failure too.
                if (success && actionResult.successCount > 0) {
                    listener.onAddFriendResult(success, actionResult.successCount, null);

                } else {
                    KTError ktError = (KTError)error;
                    // A zero count with no error from the network layer gets a KTError with code 0
                    // and the localized addFriendFailed text, so the listener still receives a
                    // reason in that case.
                    if (ktError == null && actionResult != null && actionResult.successCount == 0) {
                        // override the error
                        Context context = ActivityHolder.getContext();
                        ktError = new KTError(0, context.getResources().getString(StringResources.addFriendFailed));
                    }
                    // Success is always reported as false on this path, even when the request
                    // itself succeeded, and the count falls back to 0 when no result came back.
                    listener.onAddFriendResult(false, actionResult != null ? actionResult.successCount : 0, ktError);
                }
            }
        };
        
        FriendshipApi.requestFriendship(keyword, callback);
    }
}
