/*
 * A plain data holder with a getter and setter for each field and no checks. LoginManager hands
 * one to the game from currentUser.toKTUser() after a login.
 */
package com.elmetia.open;

/**
 * A user as the game sees it, in account, friend and leaderboard answers.
 */
public class KTUser {
    private String userId;
    /**
     * userId and gameUserId are kept apart, set and read independently.
     */
    private String gameUserId;
    private String nickname;
    private String headerUrl;
    private String city;
    /**
     * gender is a bare int; no values for it are defined here.
     */
    private int gender;
    /**
     * score is kept as text, like KTLeaderboardPaginator's myScore, while rank is a long.
     */
    private String score;
    private long rank;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public long getRank() {
        return rank;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }
}
