/*
 * Parses one leaderboard page and converts it for the public API: its id, name and icon, the
 * caller's rank and score, paging cursors, and ranked entries. parse must run before toPaginator,
 * which copies the string cursors and header fields into a KTLeaderboardPaginator and turns each
 * RankUser into a KTUser. The int cursors and gameId are read but are not passed on by
 * toPaginator.
 */
package com.elmetia.response;

import com.elmetia.model.RankUser;
import com.elmetia.open.KTLeaderboardPaginator;
import com.elmetia.open.KTUser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaderboardResponse implements Response {
    public ArrayList<RankUser> entries;
    public String nextCursorStr;
    public String previousCursorStr;
    public int nextCursor;
    public int previousCursor;
    public int total;
    public int myRank;
    public String myScore;

    public String leaderboardId;
    public String leaderboardName;
    public String leaderboardIcon;
    public String periodicalSummaryId;

    private String gameId;

    public static JSONObject lastJson;

    public LeaderboardResponse() {

    }

    @Override
    public int getCount() {
        return entries == null ? 0 : entries.size();
    }

    @Override
    public void parse(JSONObject json, String keyPath) {
        lastJson = json;
        leaderboardId = json.optString("leaderboard_id");
        leaderboardName = json.optString("leaderboard_name");
        leaderboardIcon = json.optString("leaderboard_icon");
        total = json.optInt("total");
        myRank = json.optInt("my_rank");
        myScore = json.optString("my_score");
        periodicalSummaryId = json.optString("periodical_summary_id");
        previousCursor = json.optInt("previous_cursor");
        nextCursor = json.optInt("next_cursor");
        previousCursorStr = json.optString("previous_cursor_str");
        nextCursorStr = json.optString("next_cursor_str");

        gameId = json.optString("game_id");

        // Entries come from the "leaderboards" key, and each is parsed by RankUser itself with no
        // key path; a missing array gives an empty list.
        JSONArray arr = json.optJSONArray("leaderboards");
        int n = arr == null ? 0 : arr.length();

        entries = new ArrayList();
        for (int i = 0; i < n; ++i) {
            JSONObject item = arr.optJSONObject(i);
            RankUser entry = new RankUser();
            entry.parse(item, null);
            entries.add(entry);
        }
    }

    @Override
    public long getTimestamp() {
        return 0;
    }

    @Override
    public int getTotalCount() {
        return total;
    }

    /**
     * Before parse, entries is null and the for-each below would throw NullPointerException.
     */
    public KTLeaderboardPaginator toPaginator() {
        KTLeaderboardPaginator paginator = new KTLeaderboardPaginator();

        paginator.setLeaderboardIcon(leaderboardIcon);
        paginator.setLeaderboardId(leaderboardId);
        paginator.setLeaderboardName(leaderboardName);
        // The paginator receives the string forms next_cursor_str and previous_cursor_str; missing
        // keys arrive as empty strings from optString.
        paginator.setNextCursor(nextCursorStr);
        paginator.setPreviousCursor(previousCursorStr);
        paginator.setTotal(total);
        paginator.setMyRank(myRank);
        paginator.setMyScore(myScore);

        paginator.setPeriodicalSummaryId(periodicalSummaryId);

        ArrayList<KTUser> users = new ArrayList<KTUser>();
        for (RankUser u : entries) {
            users.add(u.toKTUser());
        }
        // The item count is the number of users converted for this page, not the total; for
        // example, 20 entries with total 350 set 20 here and 350 through setTotal.
        paginator.setItemCount(users.size());
        paginator.setUsers(users);

        return paginator;
    }
}
