/*
 * A plain data holder with a getter and setter for each field and no checks, so any field may be
 * null or 0 until set. Scores are kept as text, both myScore here and score in each KTUser. The
 * page's users list is stored by reference as given.
 */
package com.elmetia.open;

import java.util.ArrayList;

/**
 * One page of a leaderboard as the game sees it, with the cursors for the pages around it and the
 * player's own rank and score.
 */
public class KTLeaderboardPaginator {
    private String leaderboardId;
    private String leaderboardName;
    private String leaderboardIcon;
    /**
     * Both cursors stay null until a setter fills them.
     */
    private String nextCursor;
    private String previousCursor;
    /**
     * total and itemCount are separate fields: nothing here ties itemCount to the size of users,
     * or total to either of them.
     */
    private int total;
    /**
     * myRank is an int, while KTUser keeps rank as a long.
     */
    private int myRank;
    private String myScore;
    private String periodicalSummaryId;
    private int itemCount;
    private ArrayList<KTUser> users;

    public String getLeaderboardId() {
        return leaderboardId;
    }

    public void setLeaderboardId(String leaderboardId) {
        this.leaderboardId = leaderboardId;
    }

    public String getLeaderboardName() {
        return leaderboardName;
    }

    public void setLeaderboardName(String leaderboardName) {
        this.leaderboardName = leaderboardName;
    }

    public String getLeaderboardIcon() {
        return leaderboardIcon;
    }

    public void setLeaderboardIcon(String leaderboardIcon) {
        this.leaderboardIcon = leaderboardIcon;
    }

    public String getNextCursor() {
        return nextCursor;
    }

    public void setNextCursor(String nextCursor) {
        this.nextCursor = nextCursor;
    }

    public String getPreviousCursor() {
        return previousCursor;
    }

    public void setPreviousCursor(String previousCursor) {
        this.previousCursor = previousCursor;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getMyRank() {
        return myRank;
    }

    public void setMyRank(int myRank) {
        this.myRank = myRank;
    }

    public String getMyScore() {
        return myScore;
    }

    public void setMyScore(String myScore) {
        this.myScore = myScore;
    }

    public String getPeriodicalSummaryId() {
        return periodicalSummaryId;
    }

    public void setPeriodicalSummaryId(String periodicalSummaryId) {
        this.periodicalSummaryId = periodicalSummaryId;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public ArrayList<KTUser> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<KTUser> users) {
        // The list is kept, not copied, so any later change the caller makes to it shows through
        // getUsers.
        this.users = users;
    }
}
