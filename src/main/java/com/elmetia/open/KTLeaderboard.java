/*
 * Declares the callbacks that the game's leaderboard calls answer. All of them carry the
 * leaderboard id with a success flag and an error. The three fetch listeners share one shape, a
 * board id with a KTLeaderboardPaginator, and differ only in name.
 */
package com.elmetia.open;

/**
 * The game's side of leaderboards: the listeners its calls answer.
 */
public class KTLeaderboard {
    public interface OnReportScoreListener {
        void onReportScoreResult(boolean success, String leaderboardId, long score, KTError error);
    }

    public interface OnGetGameLeaderboardListener {
        void onGetGameLeaderboardResult(boolean success, String leaderboardId, KTLeaderboardPaginator paginator, KTError error);
    }

    public interface OnGetFriendsLeaderboardListener {
        void onGetFriendsLeaderboardResult(boolean success, String leaderboardId, KTLeaderboardPaginator paginator, KTError error);
    }

    public interface OnGetLeaderboardListener {
        void onGetLeaderboardResult(boolean success, String leaderboardId, KTLeaderboardPaginator paginator, KTError error);
    }
}
