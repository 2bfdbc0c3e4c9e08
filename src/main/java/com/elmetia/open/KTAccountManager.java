/*
 * Holds the listener that a login answers; a failed login passes a null user.
 */
package com.elmetia.open;

/**
 * The game's side of accounts.
 */
public class KTAccountManager {
    public interface KTLoginListener {
        void onLoginResult(boolean success, KTUser user, KTError error);
    }
}
