/*
 * Swaps an access token for the game's own user id by calling the game's app server over HTTP. The
 * address is set once and read at each fetch. Each fetch runs on its own new thread, and the
 * answer is posted back to the main looper for the listener.
 */
package com.billing.sdkplus.account;

import android.os.Handler;
import android.os.Looper;

import com.billing.sdkplus.callback.UserInfoListener;
import com.billing.sdkplus.entity.UserInfo;
import com.billing.sdkplus.util.Logger;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Exchanges the game center's access token for the user at the game's own app server.
 */
public class AccountManager {
    private static final AccountManager instance = new AccountManager();
    private volatile String userInfoUrl;

    public static AccountManager getInstance() {
        return instance;
    }

    /**
     * The game's setting: the address of its app server's user endpoint, which takes the token as
     * the access_token parameter and answers the user as JSON with a user_id.
     */
    public void setUserInfoUrl(String url) {
        userInfoUrl = url;
    }

    /**
     * Asks on a background thread and tells the listener on the main thread: the user, or null
     * when there is no address, no answer or no JSON.
     */
    public void fetchUserInfo(String accessToken, UserInfoListener listener) {
        // Read once, before the thread starts, so a later setUserInfoUrl does not change a request
        // already under way.
        String url = userInfoUrl;
        new Thread(() -> {
            UserInfo user = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url + "?access_token="
                        + URLEncoder.encode(accessToken, "UTF-8")).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    // optString gives an empty string when user_id is missing, so the user exists
                    // but hasId() is false.
                    user = new UserInfo(json.optString("user_id"));
                } finally {
                    // Disconnects whether reading or parsing succeeded or not.
                    connection.disconnect();
                }
            } catch (Exception e) {
                // Network, HTTP and JSON failures all end here and leave user null.
                Logger.logError("user info: " + e);
            }
            UserInfo answer = user;
            // The listener always runs on the main thread, once per fetch, even when the fetch
            // failed.
            new Handler(Looper.getMainLooper()).post(() -> listener.onUserInfo(answer));
        }).start();
    }
}
