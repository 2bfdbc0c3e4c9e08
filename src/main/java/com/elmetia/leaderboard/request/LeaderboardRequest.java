/*
 * Builds and sends the leaderboard requests: each method gets a NetRequest from
 * NetRequestSender.buildRequest for an endpoint path under ApiUrls, adds its parameters, sets
 * LeaderboardResponse as the response type so the callback receives that class, and returns
 * whatever NetRequestSender.send returns. The friends endpoints and score submission pass true as
 * buildRequest's second argument, the user-list endpoints pass false. Optional values such as the
 * user id and list type are left out when null or when nobody is logged in, except in
 * requestUserLeaderboardPage, which adds user_id without a check.
 */
package com.elmetia.leaderboard.request;

import com.lanvotec.net.NetRequest;
import com.lanvotec.net.RequestCallback;
import com.elmetia.core.ApiUrls;
import com.elmetia.login.LoginManager;
import com.elmetia.network.defaults.NetRequestSender;
import com.elmetia.response.LeaderboardResponse;

public class LeaderboardRequest {

    /**
     * 功能描述：拉取某个排行榜的好友排行信息
     * 
     * @param lid 排行榜lid
     * @param cursor 游标
     * @param count 每页返回条目数
     * @param completionHandler 完成回调
     */
    public static int requestFriendsLeaderboard(String lid, int cursor, int count, RequestCallback completionHandler) {
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("leaderboard/friends/list/last"), true, completionHandler);
        // The user id comes from the login state, not from the caller; a logged-out call sends
        // only board, cursor and count.
        if (LoginManager.isLoggedIn()) {
            request.addParam("user_id", LoginManager.getCurrentUser().userId);
        }
        request.addParam("leaderboard_id", lid);
        // Cursor and count are added as ints here, whereas requestLeaderboardUsers turns them into
        // strings first.
        request.addParam("cursor", cursor);
        request.addParam("count", count);
        request.setResponseType(LeaderboardResponse.class);
        return NetRequestSender.send(request);
    }
    
    /**
     * <p> 功能描述：拉取某个排行榜游戏排行榜信息的某一页
     * 
     * @param userId 用户id
     * @param lid 排行榜lid
     * @param pageIndex 排行榜列表所返回的页数
     * @param pageSize 排行榜列表翻页一页的大小
     * @param completionHandler 完成回调
     */
    public static int requestUserLeaderboardPage(String userId, String lid, int pageIndex, int pageSize,
            RequestCallback completionHandler) {
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("leaderboard/users/list/last"), false, completionHandler);
        // Unlike the other methods, user_id is added without a null check, so a null userId is
        // handed to addParam as it is.
        request.addParam("user_id", userId);
        request.addParam("leaderboard_id", lid);
        // Paging here uses pageindex and pagesize rather than cursor and count.
        request.addParam("pageindex", pageIndex);
        request.addParam("pagesize", pageSize);
        request.setResponseType(LeaderboardResponse.class);
        return NetRequestSender.send(request);
    }
    
    
    /**
     * 功能描述 上传玩家积分
     * @param lid 排行榜lid
     * @param scores 上报游戏的分数
     * @param completionHandler 完成回调
     */
    public static int submitScore(String lid, String scores, RequestCallback completionHandler) {
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("leaderboard/score/submit"), true, completionHandler);
        request.addParam("leaderboard_id", lid);
        // The score arrives already formatted as a string; this method neither parses nor checks
        // it.
        request.addParam("scores", scores);
        // The only request here that calls setMethod; the others keep whatever method buildRequest
        // sets.
        request.setMethod(1);
        request.setResponseType(LeaderboardResponse.class);
        return NetRequestSender.send(request);
    }

    
    /** 
     * 说明： 方法返回后可在回调中获取LeaderboardResponse对象;<br/>
     * 功能：拉取排行榜的玩家分数数据
     * 
     * @param userId 用户id（为null时不提交）
     * @param lid 排行榜lid
     * @param type 排行列表类型（为null时不提交）
     * @param cursor 游标
     * @param count 请求数目
     * @param completionHandler 完成回调
     */
    public static int requestLeaderboardUsers(String userId, String lid, String type, int cursor, int count,
            RequestCallback completionHandler) {
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("leaderboard/users/list"), false, completionHandler);
        if (userId != null) {
            request.addParam("user_id", userId);
        }
        request.addParam("leaderboard_id", lid);
        if (type != null) {
            request.addParam("type", type);
        }
        // Cursor and count are turned into decimal strings, e.g. 0 and 20 become "0" and "20".
        request.addParam("cursor", cursor + "");
        request.addParam("count", count + "");
        
        request.setResponseType(LeaderboardResponse.class);
        return NetRequestSender.send(request);
    }
    
    /**
     * 说明： 方法返回后可在回调中获取LeaderboardResponse对象;<br/>
     * 功能：拉取玩家好友的排行榜列表
     * 
     * @param lid 排行榜lid
     * @param type 排行列表类型（为null时不提交）
     * @param cursor 游标
     * @param count 请求数目
     * @param completionHandler 完成回调
     */
    public static int requestFriendsList(String lid, String type, String cursor, String count,
            RequestCallback completionHandler) {
        // Same endpoint family as requestFriendsLeaderboard without the /last suffix, and cursor
        // and count arrive already as strings.
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("leaderboard/friends/list"), true, completionHandler);
        if (LoginManager.isLoggedIn()) {
            request.addParam("user_id", LoginManager.getCurrentUser().userId);
        }
        request.addParam("leaderboard_id", lid);
        if (type != null) {
            request.addParam("type", type);
        }
        request.addParam("cursor", cursor);
        request.addParam("count", count);
        request.setResponseType(LeaderboardResponse.class);
        return NetRequestSender.send(request);
    }

    /**
     * <p>
     * 说明： 方法返回后可在回调中获取LeaderboardResponse对象;<br/>
     * 功能： 采用翻页查询排行榜列表信息 <br/>
     * 
     * @param lid 排行榜lid
     * @param type 排行列表类型（为null时不提交）
     * @param pageIndex 排行榜列表所返回的页数
     * @param pageSize 排行榜的大小
     * @param completionHandler 完成回调
     */
    @Deprecated
    public static int requestLeaderboardUsersByPage(String lid, String type,
            String pageIndex, String pageSize,
            RequestCallback completionHandler) {
        // Shares the leaderboard/users/list endpoint with requestLeaderboardUsers but pages by
        // index and size; the user id comes from the login state instead of a parameter.
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("leaderboard/users/list"), false, completionHandler);
        
        if (LoginManager.isLoggedIn()) {
            request.addParam("user_id", LoginManager.getCurrentUser().userId);
        }
        
        request.addParam("leaderboard_id", lid);
        if (type != null) {
            request.addParam("type", type);
        }
        request.addParam("pageindex", pageIndex);
        request.addParam("pagesize", pageSize);
        request.setResponseType(LeaderboardResponse.class);
        return NetRequestSender.send(request);
    }
}
