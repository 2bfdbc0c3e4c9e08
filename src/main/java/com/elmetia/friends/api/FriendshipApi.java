/*
 * Builds and sends the friend-list and user requests. Each method makes a NetRequest with
 * NetRequestSender.buildRequest for a path resolved by ApiUrls.buildUrl, adds its parameters, and
 * names the class the reply is parsed into. It then returns whatever int NetRequestSender.send
 * gives back. No method waits for the reply; the RequestCallback passed in receives it. Every path
 * except user/game/list is built with buildRequest's flag set to true.
 */
package com.elmetia.friends.api;

import android.text.TextUtils;

import com.lanvotec.net.NetRequest;
import com.lanvotec.net.RequestCallback;
import com.elmetia.core.ApiUrls;
import com.elmetia.model.ActionResult;
import com.elmetia.network.defaults.NetRequestSender;
import com.elmetia.response.ActionListResponse;
import com.elmetia.response.FriendRequestResponse;
import com.elmetia.response.RequestCountResponse;
import com.elmetia.response.StatusResponse;
import com.elmetia.response.TimedGameListResponse;
import com.elmetia.response.UserListResponse;

public class FriendshipApi {
    
    /**
     * Sends cursor, count and time as numbers, unlike getFriendActions, which turns its count into
     * a string; replies parse into FriendRequestResponse.
     */
    public static int getFriendshipRequests(int cursor, int count, long time, RequestCallback callback) {
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("friendlist/friendship_requests/list"), true, callback);
        request.addParam("cursor", cursor);
        request.addParam("count", count);
        request.addParam("time", time);
        request.setResponseType(FriendRequestResponse.class);
        return NetRequestSender.send(request);
    }
    
    public static int getFriendActions(int cursor, int count, RequestCallback callback) {
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("friendlist/action/list"), true, callback);
        request.addParam("cursor", cursor);
        // Count is added as a string ("" + 10 gives "10") while cursor stays an int, so the two go
        // through different addParam overloads.
        request.addParam("count", "" + count);
        request.setResponseType(ActionListResponse.class);
        return NetRequestSender.send(request);
    }
    
    public static int getRecommendedUsers(int count, RequestCallback callback) {
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("friendlist/user/recommend"), true, callback);
        // A count of 0 leaves the parameter out altogether, so 0 means the request carries no
        // count at all.
        if (count != 0) {
            request.addParam("count", count);
        }
        request.setResponseType(UserListResponse.class);
        return NetRequestSender.send(request);
    }
    
    /**
     * Sends only the time and parses the reply into RequestCountResponse.
     */
    public static int checkFriendshipRequests(long time, RequestCallback callback) {
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("friendlist/friendship_requests/check"), true, callback);
        request.addParam("time", time);
        request.setResponseType(RequestCountResponse.class);
        return NetRequestSender.send(request);
    }
    
    /**
     * Uses the same list_by path as getFriendListBy but never adds target_user_id; joingame is
     * always sent as 0.
     */
    public static int getFriendList(RequestCallback callback) {
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("friendlist/friends/list_by"), true, callback);
        request.addParam("joingame", 0);
        request.setResponseType(UserListResponse.class);
        return NetRequestSender.send(request);
    }

    /**
     * The value goes out unchanged as target_user_id, yet FriendshipHelper.addFriends passes a
     * comma-joined list of keywords here rather than a single id. The reply parses into
     * ActionResult, whose successCount addFriends reads. This call shares setMethod(1) with
     * denyAllRequests, removeFriendship, acceptRequest and denyRequest.
     */
    public static int requestFriendship(String userId, RequestCallback callback) {
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("friendlist/friendships/request"), true, callback);
        request.addParam("target_user_id", userId);
        request.setMethod(1);
        request.setResponseType(ActionResult.class);
        return NetRequestSender.send(request);
    }
    
    public static int getFriendshipStatus(String sourceUserId, String targetUserId, RequestCallback callback) {
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("friendlist/friendships/show"), true, callback);
        request.addParam("source_user_id", sourceUserId);
        request.addParam("target_user_id", targetUserId);
        // Alone among these calls, this one sets the "sign-required" option to true.
        request.setOption("sign-required", true);
        request.setResponseType(StatusResponse.class);
        return NetRequestSender.send(request);
    }
    
    /**
     * All three values are strings passed as given, so the caller formats count itself.
     */
    public static int getSpecifiedUsers(String count, String type, String keys, RequestCallback callback) {
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("friendlist/user/specify"), true, callback);
        request.addParam("count", count);
        request.addParam("user_type", type);
        request.addParam("specify", keys);
        request.setResponseType(UserListResponse.class);
        return NetRequestSender.send(request);
    }
    
    /**
     * Like getSpecifiedUsers, every parameter is a string sent unchanged; replies parse into
     * UserListResponse.
     */
    public static int searchUsers(String keyword, String cursor, String count, String fields, RequestCallback callback) {
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("friendlist/user/search"), true, callback);
        request.addParam("keyword", keyword);
        request.addParam("cursor", cursor);
        request.addParam("count", count);
        request.addParam("fields", fields);
        request.setResponseType(UserListResponse.class);
        return NetRequestSender.send(request);
    }
    
    /**
     * Carries no parameters at all, only the method and the response type.
     */
    public static int denyAllRequests(RequestCallback callback) {
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("friendlist/friendships/denyall"), true, callback);
        request.setMethod(1);
        request.setResponseType(ActionListResponse.class);
        return NetRequestSender.send(request);
    }
    
    public static int getFriendListBy(String userId, RequestCallback callback) {
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("friendlist/friends/list_by"), true, callback);
        // A null or empty userId leaves target_user_id out, which makes the request the same as
        // the one getFriendList sends.
        if (!TextUtils.isEmpty(userId)) {
            request.addParam("target_user_id", userId);
        }
        
        request.addParam("joingame", 0);
        request.setResponseType(UserListResponse.class);
        return NetRequestSender.send(request);      
    }
    
    public static int getUserGames(String userId, RequestCallback callback) {
        // Built with the flag false, unlike every other call here. "" + userId turns a null id
        // into the text "null". Paging and sorting are fixed: page index 0, page size 30, and
        // sortby, sorttype and time all 0.
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("user/game/list"), false, callback);
        request.addParam("user_id", "" + userId);
        request.addParam("pageindex", 0);
        request.addParam("pagesize", 30);
        request.addParam("sortby", 0);
        request.addParam("sorttype", 0);
        request.addParam("time", 0);
        request.setResponseType(TimedGameListResponse.class);
        return NetRequestSender.send(request);
    }
    
    public static int removeFriendship(String userId, RequestCallback callback) {
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("friendlist/friendships/remove"), true, callback);
        request.addParam("target_user_id", userId);
        request.setMethod(1);
        // No response type is set here, unlike every other call in this class.
        return NetRequestSender.send(request);
    }
    
    /**
     * acceptRequest and denyRequest differ only in path: both send request_id and parse the reply
     * into ActionListResponse.
     */
    public static int acceptRequest(String requestId, RequestCallback callback) {
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("friendlist/friendships/accept"), true, callback);
        request.addParam("request_id", requestId);
        request.setMethod(1);
        request.setResponseType(ActionListResponse.class);
        return NetRequestSender.send(request);
    }
    
    public static int denyRequest(String requestId, RequestCallback callback) {
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("friendlist/friendships/deny"), true, callback);
        request.addParam("request_id", requestId);
        request.setMethod(1);
        request.setResponseType(ActionListResponse.class);
        return NetRequestSender.send(request);
    }
}
