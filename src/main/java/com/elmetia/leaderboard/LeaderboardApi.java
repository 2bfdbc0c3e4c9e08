/*
 * Wraps the leaderboard network requests behind listener-based calls: each method starts one
 * request through LeaderboardRequest and, in its callback, turns the raw result into a single
 * listener call. On success the result is cast to LeaderboardResponse, which the request declares
 * as its response type, and converted with toPaginator (reportScore passes no paginator). On
 * failure the error object is cast to KTError and the body is null. Every callback hands the
 * leaderboard id back to the listener, and where a user id is needed it is read from LoginManager
 * when the method is called, not when the response arrives.
 */
package com.elmetia.leaderboard;

import com.lanvotec.net.NetRequest;
import com.lanvotec.net.RequestCallback;
import com.elmetia.leaderboard.request.LeaderboardRequest;
import com.elmetia.login.LoginManager;
import com.elmetia.open.KTError;
import com.elmetia.open.KTLeaderboard;
import com.elmetia.open.KTLeaderboardPaginator;
import com.elmetia.response.LeaderboardResponse;

/**
 * 排行榜业务接口类
 */
public class LeaderboardApi {

    
    /**
     * <p>
     * 功能描述: 上报游戏分数。
     * 
     * @param lid 排行榜lid
     * @param score 分数
     * @param listener 结果监听器
     */
    public static void reportScore(final String lid, final long score, final KTLeaderboard.OnReportScoreListener listener) {
        // The score travels as its decimal string, e.g. 1200 becomes "1200". The listener is
        // called without a null check, so callers must pass one.
        LeaderboardRequest.submitScore(lid, String.valueOf(score), new RequestCallback() {

            @Override
            public void onComplete(NetRequest request, boolean success, Object result, Object error) {
                if (success) {
                	listener.onReportScoreResult(success, lid, score, null);
                } else {
                    listener.onReportScoreResult(success, lid, score, (KTError) error);
                }
            }
        });
    }

    /**
     * <p>
     * 功能描述：采用翻页查询游戏排行榜。
     * 
     * @param lid 排行榜lid
     * @param pageIndex 翻页索引值
     * @param pageSize 每页多少条目
     * @param listener 返回监听器
     */
    public static void getGameLeaderboardPage(final String lid, final int pageIndex, final int pageSize,
            final KTLeaderboard.OnGetGameLeaderboardListener listener) {
        // Uses the deprecated page-based users list with no list type; page index and size are
        // sent as strings, e.g. page 2 of 20 as "2" and "20", and the request adds the user id
        // only when someone is logged in.
        LeaderboardRequest.requestLeaderboardUsersByPage(lid, null, "" + pageIndex, "" + pageSize, new RequestCallback() {

            @Override
            public void onComplete(NetRequest request, boolean success, Object result, Object error) {
                if (success) {
                    if (listener != null) {
                        // Only reached with a listener present, so a null listener skips even the
                        // conversion of the response.
                        KTLeaderboardPaginator body = ((LeaderboardResponse)result).toPaginator();
                        listener.onGetGameLeaderboardResult(true, lid, body, null);
                    }
                } else if (listener != null) {
                    listener.onGetGameLeaderboardResult(false, lid, null, (KTError) error);
                }
            }
        });
    }

    /**
     * <p>
     * 功能描述：查询好友排行榜。
     * 
     * @param lid 排行榜lid
     * @param pageIndex 游标值
     * @param pageSize 返回条目数
     * @param listener 返回监听器
     */
    public static void getFriendsLeaderboardPage(final String lid, final int pageIndex, final int pageSize,
            final KTLeaderboard.OnGetFriendsLeaderboardListener listener) {
        // Sends the page index as the cursor of the friends list, with no list type; the listener
        // sees the same result shape as in getFriendsLeaderboard, though the two use different
        // endpoints.
        LeaderboardRequest.requestFriendsList(lid, null, "" + pageIndex, "" + pageSize, new RequestCallback() {

            @Override
            public void onComplete(NetRequest request, boolean success, Object result, Object error) {
                if (success) {
                	if (listener != null) {
                        KTLeaderboardPaginator body = ((LeaderboardResponse)result).toPaginator();
                        listener.onGetFriendsLeaderboardResult(success, lid, body, null);
                    }
                } else if (listener != null) {
                    listener.onGetFriendsLeaderboardResult(success, lid, null, (KTError) error);
                }
            }
        });
    }

    /**
     * <p>
     * 功能描述: 获取某个排行榜的好友排行榜，游标查询方式。<br />
     * 
     * @param lid 排行榜lid
     * @param cursor 游标
     * @param count 每页返回条目数
     * @param listener 查询结果的回调
     */
    public static final void getFriendsLeaderboard(final String lid, final int cursor, final int count, 
            final KTLeaderboard.OnGetFriendsLeaderboardListener listener) {

        // Cursor and count are passed on as ints; the request itself adds the logged-in user's id.
        LeaderboardRequest.requestFriendsLeaderboard(lid, cursor, count, new RequestCallback() {

            @Override
            public void onComplete(NetRequest request, boolean success, Object result, Object error) {
                if (success) {
                	if (listener != null) {
                        KTLeaderboardPaginator body = ((LeaderboardResponse)result).toPaginator();
                        listener.onGetFriendsLeaderboardResult(success, lid, body, null);
                    }
                } else {
					if (listener != null) {
						listener.onGetFriendsLeaderboardResult(success, lid, null, (KTError) error);
					}
                }
            }
        });
    }

    /**
     * <p>
     * 功能描述: 获取某个排行榜的游戏排行榜，翻页查询方式。<br />
     * 
     * @param lid 排行榜lid
     * @param cursor 页索引
     * @param count 每页返回条目数
     * @param listener 查询结果的回调
     */
    public static final void getGameLeaderboard(final String lid, final int cursor, final int count, 
            final KTLeaderboard.OnGetGameLeaderboardListener listener) {

        // Stays null when nobody is logged in; requestUserLeaderboardPage adds it as user_id
        // either way.
        String userId = null;
        if (LoginManager.isLoggedIn()) {
            userId = LoginManager.getCurrentUser().userId;
        }
        
        LeaderboardRequest.requestUserLeaderboardPage(userId, lid, cursor, count, new RequestCallback() {

            @Override
            public void onComplete(NetRequest request, boolean success, Object result, Object error) {
                // Same success and failure shape as the other list queries; only the endpoint and
                // the explicit user id differ.
                if (success) {
                	if (listener != null) {
                        KTLeaderboardPaginator body = ((LeaderboardResponse)result).toPaginator();
                        listener.onGetGameLeaderboardResult(success, lid, body, null);
                    }
                } else {
					if (listener != null) {
						listener.onGetGameLeaderboardResult(success, lid, null, (KTError) error);
					}
                }
            }
        });
    }

    
    /**
     * <p>
     * 功能描述: 获取排行榜，游标查询方式。
     * 
     * @param lid 排行榜lid
     * @param offset 游标值
     * @param count 每页返回条目数
     * @param listener 查询结果的回调
     */
    public static void getLeaderboard(final String lid, final int offset, final int count, 
            final KTLeaderboard.OnGetLeaderboardListener listener) {

        // A null id here makes requestLeaderboardUsers leave user_id out of the request entirely.
        String userId = null;
        if (LoginManager.isLoggedIn()) {
            userId = LoginManager.getCurrentUser().userId;
        }
        
        // No list type is requested, and offset is sent as the cursor.
        LeaderboardRequest.requestLeaderboardUsers(userId, lid, null, offset, count, new RequestCallback() {

            @Override
            public void onComplete(NetRequest request, boolean success, Object result, Object error) {
                if (success) {
                	if(listener != null) {
                	listener.onGetLeaderboardResult(success, lid, ((LeaderboardResponse)result).toPaginator(), null);
                	}
                } else {
                	if(listener != null) {
                        listener.onGetLeaderboardResult(success, lid, null, (KTError) error);
                	}
                }
            }
        });
    }
}
