/*
 * Holds only callback shapes: each reports a success flag and an error, together with either the
 * friends and their count or how many adds succeeded.
 */
package com.elmetia.open;

import java.util.ArrayList;

/**
 * The game's side of friendships: the listeners its calls answer.
 */
public class KTFriendship {
    public interface OnGetFriendsListener {
        void onGetFriendsResult(boolean success, ArrayList<KTUser> friends, int count, KTError error);
    }

    public interface OnAddFriendsListener {
        void onAddFriendResult(boolean success, int successCount, KTError error);
    }
}
