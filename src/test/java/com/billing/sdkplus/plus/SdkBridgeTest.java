/*
 * Drives SdkBridge calls, each of which reports its outcome as a single result code string,
 * against the Matrix answers the test sets per function number and the test server's accounts.
 * Judging by the assertions, "1" means offline, "2" no logged-in user, "3" success and "4" no
 * usable answer. The bridge is a singleton, so each test starts by clearing its user and pointing
 * the account manager at the server; the online state is faked by swapping the active network.
 */
package com.billing.sdkplus.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.billing.sdkplus.account.AccountManager;
import com.billing.sdkplus.callback.ResultCallback;
import com.elmetia.SdkTestBase;
import com.elmetia.account.api.AccountApi;
import com.elmetia.core.ApiUrls;
import com.elmetia.model.User;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The game's calls into the game-center bridge, against the game-center stand-in and the stand-in server. */
public class SdkBridgeTest extends SdkTestBase {
    private SdkBridge bridge;
    private NetworkInfo online;

    @Before
    public void startBridge() {
        SdkBridge.init(activity);
        bridge = SdkBridge.getInstance();
        // Clears any user left over from an earlier test.
        bridge.userInfo = null;
        AccountManager.getInstance().setUserInfoUrl(ApiUrls.buildUrl("app/user_info"));
        // Kept so that setOnline can restore the emulated network after nulling it.
        online = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
    }

    private void setOnline(boolean on) {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(on ? online : null);
    }

    /** Makes one bridge call and answers the one code it reported. */
    private static String call(Consumer<ResultCallback> request) {
        List<String> codes = new ArrayList<>();
        // Every report is collected, so a second report would show up in the size check.
        request.accept(codes::add);
        await(() -> !codes.isEmpty());
        // Running posted main-thread work first lets a late extra report arrive before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(codes.toString(), 1, codes.size());
        return codes.get(0);
    }

    private static String tokenAnswer(String token) {
        return "{\"errno\":0,\"data\":{\"access_token\":\"" + token + "\"}}";
    }

    private String registeredToken(String name) {
        // Registers an account on the server and returns its token, so the login answer carries a
        // token the server actually issued.
        return ((User) send(cb -> AccountApi.registerByNickname(name, "pw", cb)).result).token;
    }

    @Test
    public void loginFetchesTheUserForItsAccessToken() {
        setOnline(false);
        assertEquals("1", call(cb -> bridge.login(activity, cb)));
        setOnline(true);
        // Online but with no answer set for the login function, the call fails.
        assertEquals("4", call(cb -> bridge.login(activity, cb)));
        Matrix.setAnswer(257, "{\"errno\":0,\"data\":{}}");
        assertEquals("4", call(cb -> bridge.login(activity, cb)));
        // A token the server never issued fails the user lookup and leaves no user behind.
        Matrix.setAnswer(257, tokenAnswer("not-issued"));
        assertEquals("4", call(cb -> bridge.login(activity, cb)));
        assertNull(bridge.userInfo);

        Matrix.setAnswer(257, tokenAnswer(registeredToken("erin")));
        // Only a real token gives "3" and a user with an id.
        assertEquals("3", call(cb -> bridge.login(activity, cb)));
        assertTrue(bridge.userInfo.hasId());
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The latest dialog, a ProgressDialog, must be dismissed once login ends.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void requestsNeedAUserAndReportTheirAnswer() {
        String ok = "{\"errno\":0}";
        String status = "{\"errno\":-1,\"data\":{\"status\":\"1\"}}";
        // Each row holds the Matrix function number, the answer that makes the call succeed (null
        // for the forum, which succeeds unanswered) and the call itself.
        Object[][] requests = {
                {2049, null, (Consumer<ResultCallback>) cb -> bridge.openForum(activity, cb)},
                {517, status, (Consumer<ResultCallback>) cb -> bridge.inviteFriend(activity, "ann", "555", "q1", "hi", cb)},
                {2069, "{\"errno\":1}", (Consumer<ResultCallback>) cb -> bridge.shareWithBackground(activity, "t", "d", "p", "i", "bg", cb)},
                {2069, "{\"errno\":1}", (Consumer<ResultCallback>) cb -> bridge.shareWithBackground(activity, "t", "d", "p", "i", null, cb)},
                {526, "{\"invite_count\":2}", (Consumer<ResultCallback>) cb -> bridge.openInviteSmsUi(activity, "play", cb)},
                {518, ok, (Consumer<ResultCallback>) cb -> bridge.fetchInvitableFriends(activity, "0", "20", cb)},
                {516, ok, (Consumer<ResultCallback>) cb -> bridge.uploadScore(activity, "120", "1", cb)},
                {522, ok, (Consumer<ResultCallback>) cb -> bridge.fetchFriendRank(activity, "0", "20", "1", "desc", cb)},
                {527, "{\"errno\":2}", (Consumer<ResultCallback>) cb -> bridge.fetchFriendRankWithUi(activity, cb)},
                {521, ok, (Consumer<ResultCallback>) cb -> bridge.fetchGlobalRank(activity, "1", "desc", cb)},
                {515, status, (Consumer<ResultCallback>) cb -> bridge.getUserInfoByQid(activity, "q1", cb)},
                {265, ok, (Consumer<ResultCallback>) cb -> bridge.logout(activity, cb)},
        };
        for (Object[] request : requests) {
            // No user is logged in yet, so every request reports "2".
            assertEquals("2", call((Consumer<ResultCallback>) request[2]));
        }
        // Switching account and exiting need no user; switching logs one in.
        assertEquals("4", call(cb -> bridge.exitApp(activity, cb)));
        Matrix.setAnswer(2050, ok);
        assertEquals("3", call(cb -> bridge.exitApp(activity, cb)));
        // A null callback must not throw.
        bridge.exitApp(activity, null);
        assertEquals("4", call(cb -> bridge.switchAccount(activity, cb)));
        Matrix.setAnswer(258, tokenAnswer(registeredToken("finn")));
        // switchAccount leaves a user logged in, and the loop below relies on that.
        assertEquals("3", call(cb -> bridge.switchAccount(activity, cb)));

        // logout is the last row in the table, so every earlier row runs with that user.
        for (Object[] request : requests) {
            Consumer<ResultCallback> send = (Consumer<ResultCallback>) request[2];
            String name = "function " + request[0];
            Matrix.init(activity);
            setOnline(false);
            // Offline takes precedence over everything, even with a user logged in.
            assertEquals("1", call(send));
            setOnline(true);
            // The forum reports "3" as it opens; the others fail until their answer is set.
            assertEquals(name, request[1] == null ? "3" : "4", call(send));
            if (request[1] != null) {
                // Any answer, even one with a nonzero errno, turns the call into "3".
                Matrix.setAnswer((Integer) request[0], (String) request[1]);
                assertEquals(name, "3", call(send));
            }
        }
        assertNull("logout clears the user", bridge.userInfo);
        // With the user gone, requests go back to "2".
        assertEquals("2", call(cb -> bridge.uploadScore(activity, "1", "1", cb)));
    }
}
