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
            public void onComplete(NetRequest request, boolean suc, Object result, Object attachment) {
                if (suc) {
                    UserListResponse rsp = (UserListResponse) result;
                    ArrayList<User> tmp = rsp.getUsers();
                    ArrayList<KTUser> rlist = new ArrayList<KTUser>();
                    for (User user : tmp) {
                        rlist.add(user.toKTUser());
                    }
                    
                    listener.onGetFriendsResult(suc, rlist, rlist.size(), null);

                } else {
                    listener.onGetFriendsResult(suc, null, 0, (KTError)attachment);
                }
            }
        };
        
        FriendshipApi.getFriendList(callback);
    }
    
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
            public void onComplete(NetRequest request, boolean suc, Object result, Object attachment) {
                ActionResult tmp = (ActionResult) result;
                // An answer that found no one to ask is a failure too.
                if (suc && tmp.successCount > 0) {
                    listener.onAddFriendResult(suc, tmp.successCount, null);

                } else {
                    KTError error = (KTError)attachment;
                    if (error == null && tmp != null && tmp.successCount == 0) {
                        // override the error
                        Context context = ActivityHolder.getContext();
                        error = new KTError(0, context.getResources().getString(StringResources.addFriendFailed));
                    }
                    listener.onAddFriendResult(false, tmp != null ? tmp.successCount : 0, error);
                }
            }
        };
        
        FriendshipApi.requestFriendship(keyword, callback);
    }
}
