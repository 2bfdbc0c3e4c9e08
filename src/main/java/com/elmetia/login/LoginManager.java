/*
 * Keeps the logged-in user in a static field shared by all callers, set only by the login
 * callback, logout and loadUser. Every successful login or logout first saves the user to
 * preferences and then posts the login-status notification, so listeners always see the saved
 * state. loadUser restores the user at start. The singleton instance carries only postCount.
 */
package com.elmetia.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanvotec.event.NotificationCenter;
import com.lanvotec.net.NetRequest;
import com.lanvotec.net.RequestCallback;
import com.lanvotec.plugin.sns.KTSNSUser;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.PreferenceUtils;
import com.elmetia.account.api.AccountApi;
import com.elmetia.core.ActivityHolder;
import com.elmetia.loginpage.BasePage;
import com.elmetia.model.User;
import com.elmetia.open.KTAccountManager;
import com.elmetia.open.KTError;
import com.elmetia.res.R;
import com.elmetia.widget.PageStack;

import org.json.JSONObject;

/**
 * The logged-in user: logging in and out, and keeping the user across starts.
 */
public class LoginManager {
    private static LoginManager instance;
    /**
     * Null means logged out, and a user whose token is empty also counts as logged out.
     */
    private static User currentUser;

    /** Topics and replies this user has posted since the SDK started. */
    public int postCount;

    /**
     * Built lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public static User getCurrentUser() {
        return currentUser;
    }

    public static boolean isLoggedIn() {
        return currentUser != null && !TextUtils.isEmpty(currentUser.token);
    }

    /** The user came in by the game's own user id. */
    public static boolean isPassportLogin() {
        // Builds on isLoggedIn, so a user with a loginUserId but no token is not a passport login.
        return isLoggedIn() && !TextUtils.isEmpty(currentUser.loginUserId);
    }

    public static void loginWithAccount(String username, String password, KTAccountManager.KTLoginListener listener) {
        AccountApi.loginByNickname(username, password, loginCallback(listener));
    }

    public static void loginWithGameUser(String gameUserId, KTAccountManager.KTLoginListener listener) {
        AccountApi.loginByGame(gameUserId, loginCallback(listener));
    }

    /**
     * Registers a new account for the social network user under the nickname, or logs in the
     * account already bound to it. Returns the request tag.
     */
    public static int loginWithSns(String snsType, KTSNSUser snsUser, String nickname, boolean register, KTAccountManager.KTLoginListener listener) {
        if (register) {
            return AccountApi.registerBySns(nickname, snsUser.getUserId(), snsType, loginCallback(listener));
        }
        return AccountApi.loginBySns(snsType, snsUser.getUserId(), loginCallback(listener));
    }

    /**
     * Shared by every login path. On success it stores the result as the user, saves it and posts
     * the notification, all before the listener runs. On failure the previous user stays, and the
     * listener gets a null user and the error cast to KTError.
     */
    private static RequestCallback loginCallback(final KTAccountManager.KTLoginListener listener) {
        return new RequestCallback() {
            @Override
            public void onComplete(NetRequest request, boolean success, Object result, Object error) {
                if (success) {
                    // The request's result must be a User; any other type throws
                    // ClassCastException here.
                    currentUser = (User) result;
                    saveUser(ActivityHolder.getContext());
                    NotificationCenter.post("elmetia.notification.account.loginstatuschanged");
                }
                if (listener != null) {
                    listener.onLoginResult(success, success ? currentUser.toKTUser() : null, (KTError) error);
                }
            }
        };
    }

    public static void logout() {
        // Logging out while already logged out does nothing and posts no notification.
        if (currentUser != null) {
            currentUser = null;
            saveUser(ActivityHolder.getContext());
            NotificationCenter.post("elmetia.notification.account.loginstatuschanged");
        }
    }

    /** Starts loading the new picture; it shows once it has loaded. */
    public static void updateAvatar(String headUrl) {
        if (currentUser != null) {
            // headUrl is set before clearAvatar and getAvatar so the reload uses the new address.
            currentUser.headUrl = headUrl;
            currentUser.clearAvatar();
            currentUser.getAvatar();
        }
    }

    /** Keeps the user across starts, with the new-message switch the user keeps on its own. */
    public static void saveUser(Context context) {
        if (currentUser != null) {
            currentUser.saveReceiveStatus(context);
        }
        // With no user, the value written is null instead of a JSON text.
        PreferenceUtils.commit(PreferenceUtils.getEditor(context).putString("current_user", currentUser != null ? currentUser.toJson().toString() : null));
    }

    public static void loadUser(Context context) {
        String saved = PreferenceUtils.getPreferences(context).getString("current_user", null);
        // Cleared first, so an empty, unreadable or tokenless save always leaves the user logged
        // out.
        currentUser = null;
        if (!TextUtils.isEmpty(saved)) {
            try {
                User user = User.fromJson(new JSONObject(saved));
                // A saved user with an empty token is dropped, which matches the isLoggedIn rule.
                if (!TextUtils.isEmpty(user.token)) {
                    currentUser = user;
                }
            } catch (Exception e) {
                KTLog.e("LoginManager", "saved user unreadable", e);
            }
        }
    }

    /**
     * Gives a view of a login page the look of page type 1: kind 0 an input, 1 the main button,
     * 2 a text with links, 3 the back button.
     */
    public static void applyStyle(Context context, View view, int type, int kind) {
        // Only kind 2 is treated as a TextView. Any kind other than 0, 1 or 2 gets the back color.
        if (kind == 2) {
            ((TextView) view).setTextColor(context.getResources().getColor(R.color.loginStyledLink));
        } else {
            view.setBackgroundResource(kind == 0 ? R.color.loginStyledInput : kind == 1 ? R.color.loginStyledButton : R.color.loginStyledBack);
        }
    }

    /**
     * After a login, leaves the login pages: the page and those above it go, back to the page
     * that asked for the login, or to the game when none did.
     */
    public static void onLoginSuccess(Context context, LoginSettings settings, BasePage page) {
        PageStack stack = page.getHostStack();
        // Each pop removes the top page, and the loop stops once page itself reports destroyed, so
        // every page above it goes first. A null stack pops nothing.
        while (stack != null && !page.isDestroyed()) {
            stack.pop(context, null, null);
        }
    }
}
