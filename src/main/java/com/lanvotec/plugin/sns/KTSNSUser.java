/*
 * An immutable record of one social-network account, holding its network type, its id on that
 * network and a nickname, all fixed at construction and only read back.
 */
package com.lanvotec.plugin.sns;

/**
 * A user of a social network the game signed in with, handed to the SDK to log in or register.
 */
public class KTSNSUser {
    private final String snsType;
    private final String userId;
    private final String nickname;

    /**
     * Nothing is checked, so nulls are kept as given.
     */
    public KTSNSUser(String snsType, String userId, String nickname) {
        this.snsType = snsType;
        this.userId = userId;
        this.nickname = nickname;
    }

    public String getSnsType() {
        return snsType;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }
}
