/*
 * Exercises account flows end to end against the test server: nickname registration and login,
 * profile reads and edits with a photo upload, password reset and recovery mail, game-user and
 * social-network logins, the privacy policy, the likers list, the saved user and token expiry.
 * Logins go through LoginManager with a Login recorder that await polls, and plain requests go
 * through send and its Outcome. Notifications are captured by name through one shared Observer,
 * which each test adds and then removes.
 */
package com.elmetia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elmetia.account.api.AccountApi;
import com.elmetia.core.ActivityHolder;
import com.elmetia.core.ApiUrls;
import com.elmetia.login.LoginManager;
import com.elmetia.model.TextContent;
import com.elmetia.model.User;
import com.elmetia.open.KTAccountManager;
import com.elmetia.open.KTError;
import com.elmetia.open.KTUser;
import com.elmetia.response.GameUserListResponse;
import com.lanvotec.event.Event;
import com.lanvotec.event.NotificationCenter;
import com.lanvotec.plugin.sns.KTSNSUser;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Observer;

public class AccountsTest extends SdkTestBase {

    /** What a login listener was told. */
    static class Login implements KTAccountManager.KTLoginListener {
        /**
         * done is volatile and written last, so once await sees it, the other fields are visible
         * too, even when they were written on another thread.
         */
        volatile boolean done;
        boolean success;
        KTUser user;
        KTError error;

        @Override
        public void onLoginResult(boolean success, KTUser user, KTError error) {
            this.success = success;
            this.user = user;
            this.error = error;
            done = true;
        }
    }

    private final ArrayList<String> events = new ArrayList<String>();

    /**
     * Records only each event's name, in arrival order.
     */
    private final Observer recorder = (observable, data) -> events.add(((Event) data).name);

    private Login login(String name, String password) {
        Login login = new Login();
        LoginManager.loginWithAccount(name, password, login);
        await(() -> login.done);
        return login;
    }

    private User registerAndLogin(String name, String password) {
        // Both steps must succeed; the logged-in user is then returned with its token and id.
        assertTrue(send(cb -> AccountApi.registerByNickname(name, password, cb)).success);
        assertTrue(login(name, password).success);
        return LoginManager.getCurrentUser();
    }

    @Test
    public void registerLogInWithWrongThenRightPasswordAndLogOut() {
        NotificationCenter.addObserver(recorder, "elmetia.notification.account.loginstatuschanged");
        User registered = (User) send(cb -> AccountApi.registerByNickname("carol", "pw-1", cb)).result;
        // Registering returns a user that already holds a token.
        assertFalse(registered.token.isEmpty());

        Login wrong = login("carol", "pw-2");
        assertFalse(wrong.success);
        // A wrong password gives this code and text and leaves nobody logged in.
        assertEquals(20102, wrong.error.code);
        assertEquals("wrong nickname or password", wrong.error.description);
        assertFalse(LoginManager.isLoggedIn());

        Login right = login("carol", "pw-1");
        assertTrue(right.success);
        assertEquals("carol", right.user.getNickname());
        // The logged-in user is the registered one, matched by id.
        assertEquals(registered.userId, LoginManager.getCurrentUser().userId);

        LoginManager.logout();
        assertFalse(LoginManager.isLoggedIn());
        // Exactly two status changes are expected across the whole sequence.
        assertEquals(2, events.size());
        // NotificationCenter is static, so the observer is removed to keep other tests' events
        // out.
        NotificationCenter.removeObserver(recorder);
    }

    @Test
    public void profileIsReadAndModifiedWithAPhoto() throws Exception {
        User me = registerAndLogin("dave", "pw");
        assertEquals("dave", ((User) send(cb -> AccountApi.getProfile(me.userId, cb)).result).nickname);

        User change = me.copy();
        // Only the copy is changed, so the current user must pick up the new values from the
        // request.
        change.city = "Lyon";
        change.email = "dave@example.org";
        change.gender = 1;
        byte[] photo = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', '-', '-', 0, 7 };
        Outcome modified = send(cb -> AccountApi.modifyProfile(change, null, photo, cb));
        // The error goes into the failure message.
        assertTrue(String.valueOf(modified.error), modified.success);

        User current = LoginManager.getCurrentUser();
        assertEquals("Lyon", current.city);
        assertEquals(1, current.gender);
        // The head URL must serve the uploaded bytes unchanged, checked byte for byte.
        try (InputStream in = new URL(current.headUrl).openStream()) {
            assertArrayEquals(photo, in.readAllBytes());
        }
    }

    @Test
    public void passwordIsResetAndAForgottenOneIsMailed() {
        User me = registerAndLogin("erin", "old-pw");
        // The address is saved first because forgetPassword below looks the account up by it.
        me.email = "erin@example.org";
        assertTrue(send(cb -> AccountApi.modifyProfile(me, null, null, cb)).success);
        assertTrue(send(cb -> AccountApi.resetPassword("old-pw", "new-pw", cb)).success);
        LoginManager.logout();
        // After the reset, the old password is refused and the new one is accepted.
        assertFalse(login("erin", "old-pw").success);
        assertTrue(login("erin", "new-pw").success);

        assertTrue(send(cb -> AccountApi.forgetPassword("erin@example.org", cb)).success);
        // The server's store records the mail, so its recipient can be checked.
        assertEquals("erin@example.org", server.store.sentMails.get(0).to());
        // An address that belongs to no account gives an error.
        assertEquals(20107, errorOf(send(cb -> AccountApi.forgetPassword("nobody@example.org", cb))).code);
    }

    @Test
    public void gameUserAndSnsUsersLogIn() {
        Login passport = new Login();
        LoginManager.loginWithGameUser("game-42", passport);
        await(() -> passport.done);
        // The passport login keeps the game user id it was given.
        assertEquals("game-42", passport.user.getGameUserId());
        assertTrue(LoginManager.isPassportLogin());
        LoginManager.logout();

        KTSNSUser snsUser = new KTSNSUser("weibo", "sns-7", "frank");
        Login registered = new Login();
        // This first call passes a nickname and true; the later call passes null and false and
        // must reach the same user id.
        LoginManager.loginWithSns("weibo", snsUser, "frank", true, registered);
        await(() -> registered.done);
        assertTrue(registered.success);
        // Social-network logins are not passport logins.
        assertFalse(LoginManager.isPassportLogin());
        LoginManager.logout();

        Login again = new Login();
        LoginManager.loginWithSns("weibo", snsUser, null, false, again);
        await(() -> again.done);
        assertEquals(registered.user.getUserId(), again.user.getUserId());
    }

    @Test
    public void privacyPolicyAndLikersAreListed() {
        assertFalse(((TextContent) send(AccountApi::getPrivacyPolicy).result).getContent().isEmpty());
        User liked = registerAndLogin("gina", "pw");
        User liker = registerAndLogin("hank", "pw");
        // The like is put straight into the store rather than going through the API.
        server.store.recordLike(liked.userId, liker.userId);
        GameUserListResponse likers = (GameUserListResponse) send(cb -> AccountApi.getLikerList(liked.userId, "0", 0, 20, cb)).result;
        // There is one liker in total, the second registered user.
        assertEquals(1, likers.getTotal());
        assertEquals("hank", likers.getUsers().get(0).nickname);
    }

    @Test
    public void expiredTokenLogsOutAndSavedUserIsReadBackAtStart() {
        FriendsTest.befriend("ivan", "judy");
        // befriend leaves the second user logged in, so this id is the one liked below.
        String judy = LoginManager.getCurrentUser().userId;
        server.store.recordLike(FriendsTest.switchTo("ivan").userId, judy);
        User me = FriendsTest.switchTo("ivan");
        // Restarting the SDK must read the saved user back with its token, friend count and last
        // like date.
        ActivityHolder.start(activity, APP_KEY, APP_SECRET, ApiUrls.buildUrl(""));
        assertEquals(me.token, LoginManager.getCurrentUser().token);
        assertEquals(1, LoginManager.getCurrentUser().friendsCount);
        assertEquals(me.lastLikeDate, LoginManager.getCurrentUser().lastLikeDate);

        NotificationCenter.addObserver(recorder, "com.elmetia.notification.usertoken.expired");
        // Every token stops working, so the next request made with one fails.
        server.expireTokens();
        assertEquals(150101, errorOf(send(cb -> AccountApi.modifyNickname(me, cb))).code);
        // Logging out follows the failure asynchronously, hence the wait.
        await(() -> !LoginManager.isLoggedIn());
        assertEquals("com.elmetia.notification.usertoken.expired", events.get(0));
        NotificationCenter.removeObserver(recorder);
    }
}
