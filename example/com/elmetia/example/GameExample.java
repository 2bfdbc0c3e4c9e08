/*
 * Runs a full account session against a local BackendServer, the way a game would use the SDK, and
 * prints each result. The server starts first, and its base URL is handed to ActivityHolder.start
 * together with the key and secret the server was built with. Each request is followed by
 * waitForAnswer, which blocks until a callback has filled the shared answer field. Calls run one
 * at a time in a fixed order: register, a failed login, a good login, profile change, privacy
 * policy, likers, logout.
 */
package com.elmetia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elmetia.account.api.AccountApi;
import com.elmetia.core.ActivityHolder;
import com.elmetia.login.LoginManager;
import com.elmetia.model.BaseInfo;
import com.elmetia.model.TextContent;
import com.elmetia.model.User;
import com.elmetia.open.KTAccountManager;
import com.elmetia.open.KTError;
import com.elmetia.open.KTUser;
import com.elmetia.response.GameUserListResponse;
import com.lanvotec.net.NetRequest;
import com.lanvotec.net.RequestCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;

/**
 * The game's part, in short: start the SDK against the stand-in server, then use accounts. Robolectric
 * is the game's Android host here. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Written by the callbacks and cleared by waitForAnswer, so each wait sees only the answer to
     * the call just made.
     */
    private Object answer;

    /** The game's main thread runs until the answer arrives. */
    private Object waitForAnswer() throws InterruptedException {
        while (answer == null) {
            // Runs whatever is queued on the main looper, so callbacks delivered there can fire;
            // the sleep gives background work time between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Object result = answer;
        // Cleared before returning, or the next wait would return this same answer at once.
        answer = null;
        return result;
    }

    private final RequestCallback callback = new RequestCallback() {
        @Override
        public void onComplete(NetRequest request, boolean success, Object result, Object error) {
            // One callback serves every AccountApi call; a failure leaves the error object
            // instead, and the caller casts to the type it expects.
            answer = success ? result : error;
        }
    };

    @Test
    public void run() throws Exception {
        BackendServer server = new BackendServer("demo-key", "demo-secret");
        String baseUrl = server.start();
        // setup() drives the activity through its start-up steps, giving start a live activity and
        // application context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityHolder.start(activity, "demo-key", "demo-secret", baseUrl);
        System.out.println("SDK started against " + baseUrl);

        AccountApi.registerByNickname("player one", "opensesame", callback);
        User registered = (User) waitForAnswer();
        System.out.println("base info: game " + BaseInfo.gameId + ", enabled " + BaseInfo.isEnabled());
        System.out.println("registered: user " + registered.userId + " " + registered.nickname);

        LoginManager.loginWithAccount("player one", "wrong", new KTAccountManager.KTLoginListener() {
            @Override
            public void onLoginResult(boolean success, KTUser user, KTError error) {
                // Only the error is kept, so the wrong-password attempt prints why it failed.
                answer = error;
            }
        });
        System.out.println("wrong password: " + waitForAnswer());
        LoginManager.loginWithAccount("player one", "opensesame", new KTAccountManager.KTLoginListener() {
            @Override
            public void onLoginResult(boolean success, KTUser user, KTError error) {
                answer = user;
            }
        });
        System.out.println("logged in: " + ((KTUser) waitForAnswer()).getNickname() + ", logged in " + LoginManager.isLoggedIn());

        // The city is changed on what copy() returns; the printed values come from the server's
        // answer, not from this object.
        User change = LoginManager.getCurrentUser().copy();
        change.city = "Lisbon";
        AccountApi.modifyProfile(change, null, new byte[] { 1, 2, 3 }, callback);
        User modified = (User) waitForAnswer();
        System.out.println("profile: city " + modified.city + ", photo at " + modified.headUrl);

        AccountApi.getPrivacyPolicy(callback);
        System.out.println("privacy policy: " + ((TextContent) waitForAnswer()).getContent());

        // The likers are asked for by the user id from the profile answer.
        AccountApi.getLikerList(modified.userId, "0", 0, 20, callback);
        System.out.println("likers: " + ((GameUserListResponse) waitForAnswer()).getTotal());

        LoginManager.logout();
        System.out.println("logged out, logged in " + LoginManager.isLoggedIn());
        // Stopped last, after logout, so every request above had a server to reach.
        server.stop();
    }
}
