/*
 * Exercises friendship requests, friend lists, activity feeds and user lookups against the test
 * server, and supplies the login and befriending helpers other test classes call statically. Each
 * helper sends a request through send or a listener, polls with await until the callback has run,
 * and then asserts on or returns the parsed response. Which account is logged in matters to every
 * call, so tests switch users with switchTo between steps, and befriend ends with the friend
 * logged in.
 */
package com.elmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elmetia.account.api.AccountApi;
import com.elmetia.friends.FriendshipHelper;
import com.elmetia.friends.api.FriendshipApi;
import com.elmetia.leaderboard.LeaderboardApi;
import com.elmetia.login.LoginManager;
import com.elmetia.model.ActivityItem;
import com.elmetia.model.RequestItem;
import com.elmetia.model.User;
import com.elmetia.open.KTError;
import com.elmetia.open.KTUser;
import com.elmetia.response.ActionListResponse;
import com.elmetia.response.FriendRequestResponse;
import com.elmetia.response.RequestCountResponse;
import com.elmetia.response.StatusResponse;
import com.elmetia.response.TimedGameListResponse;
import com.elmetia.response.UserListResponse;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FriendsTest extends SdkTestBase {

    /** Logs out whoever is in and logs in as name, registering it (password "secret_1") on first use. */
    static User switchTo(String name) {
        // Logging out first makes the login below always a fresh one for name.
        LoginManager.logout();
        // The registration outcome is not checked, so a name already registered simply falls
        // through to the login.
        send(cb -> AccountApi.registerByNickname(name, "secret_1", cb));
        AccountsTest.Login login = new AccountsTest.Login();
        LoginManager.loginWithAccount(name, "secret_1", login);
        await(() -> login.done);
        assertTrue(login.success);
        return LoginManager.getCurrentUser();
    }

    /** What an add-friends listener was told. */
    static class Added {
        /**
         * volatile because the listener may set it on another thread while await polls it; the
         * other fields are written before done, so a poller that sees done also sees them.
         */
        volatile boolean done;
        boolean success;
        int count;
        KTError error;
    }

    static Added addFriends(String... names) {
        Added added = new Added();
        // Copies names into a mutable list before handing it to FriendshipHelper.
        FriendshipHelper.addFriends(new ArrayList<>(Arrays.asList(names)), (success, count, error) -> {
            added.success = success;
            added.count = count;
            added.error = error;
            added.done = true;
        });
        await(() -> added.done);
        return added;
    }

    /** The caller's pending requests, latest first. */
    static List<RequestItem> requests() {
        // Reads one page of at most 20 requests with the shown arguments.
        return ((FriendRequestResponse) send(cb -> FriendshipApi.getFriendshipRequests(0, 20, 0, cb)).result).getRequests();
    }

    /** name asks friend, who then accepts; friend stays logged in. */
    static void befriend(String name, String friend) {
        // Switches to friend first to learn its user id, then asks as name using that id.
        String friendId = switchTo(friend).userId;
        switchTo(name);
        assertTrue(addFriends(friendId).success);
        switchTo(friend);
        // The newest request comes first, which is the one name just sent.
        String requestId = requests().get(0).requestId;
        assertTrue(send(cb -> FriendshipApi.acceptRequest(requestId, cb)).success);
    }

    static int status(String source, String target) {
        return ((StatusResponse) send(cb -> FriendshipApi.getFriendshipStatus(source, target, cb)).result).getStatus();
    }

    static List<String> nicknames(Object userList) {
        List<String> names = new ArrayList<>();
        for (User user : ((UserListResponse) userList).getUsers()) {
            names.add(user.nickname);
        }
        return names;
    }

    @Test
    public void requestsAreSentCountedAcceptedDeniedAndDeniedAll() {
        String ben = switchTo("ben").userId;
        String cat = switchTo("cat").userId;
        String dan = switchTo("dan").userId;
        String ann = switchTo("ann").userId;
        // Nicknames and user ids are both accepted: one friend by nickname and one by id succeed,
        // the unknown name is skipped, so count is 2 and success true.
        Added added = addFriends("ben", cat, "nobody");
        assertTrue(added.success);
        assertEquals(2, added.count);
        // With no valid target, success is false, count 0, and the error carries the
        // addFriendFailed string.
        Added none = addFriends("nobody", "ghost");
        assertFalse(none.success);
        assertEquals(0, none.count);
        assertEquals(activity.getString(com.elmetia.res.R.string.addFriendFailed), none.error.description);
        // A pending request reads as status 2, an accepted one as 1, and a denied or removed one
        // as 0.
        assertEquals(2, status(ann, ben));

        switchTo("ben");
        RequestCountResponse count = (RequestCountResponse) send(cb -> FriendshipApi.checkFriendshipRequests(0, cb)).result;
        assertEquals(1, count.getRequestCount());
        // Passing the time returned by the first check counts only later requests, so the second
        // check sees 0.
        assertEquals(0, ((RequestCountResponse) send(cb -> FriendshipApi.checkFriendshipRequests(count.getTime(), cb)).result).getRequestCount());
        RequestItem request = requests().get(0);
        assertEquals("ann", request.user.nickname);
        assertTrue(send(cb -> FriendshipApi.acceptRequest(request.requestId, cb)).success);
        assertEquals(1, status(ben, ann));
        // Accepting the same request twice is refused with error 20202.
        assertEquals(20202, errorOf(send(cb -> FriendshipApi.acceptRequest(request.requestId, cb))).code);
        assertTrue(addFriends("dan").success);

        switchTo("cat");
        // Denying removes the request and leaves no friendship.
        assertTrue(send(cb -> FriendshipApi.denyRequest(requests().get(0).requestId, cb)).success);
        assertTrue(requests().isEmpty());
        assertEquals(0, status(ann, cat));
        assertTrue(addFriends("dan").success);

        switchTo("dan");
        assertEquals(2, requests().size());
        // The two pending requests to dan are denied in one call.
        assertTrue(send(FriendshipApi::denyAllRequests).success);
        assertTrue(requests().isEmpty());
        assertEquals(0, status(ben, dan));
    }

    @Test
    public void friendsAreListedFoundAndRemovedAndTheirActionsAndGamesShown() throws Exception {
        befriend("ann", "ben");
        befriend("ann", "cat");
        // A score reported here shows up among the friend actions.
        String ben = switchTo("ben").userId;
        LeaderboardsTest.Board scored = new LeaderboardsTest.Board();
        LeaderboardApi.reportScore("1001", 30, scored);
        await(() -> scored.done);
        String ann = switchTo("ann").userId;
        switchTo("dan");
        switchTo("ann");

        List<String> friends = new ArrayList<>();
        // The listener fills friends on the callback thread; the size poll waits for both entries.
        FriendshipHelper.getFriends((success, list, count, error) -> {
            for (KTUser user : list) {
                friends.add(user.getNickname());
            }
        });
        await(() -> friends.size() == 2);
        assertEquals(Arrays.asList("ben", "cat"), friends);
        assertEquals(Arrays.asList("ann"), nicknames(send(cb -> FriendshipApi.getFriendListBy(ben, cb)).result));

        ActionListResponse actions = (ActionListResponse) send(cb -> FriendshipApi.getFriendActions(0, 20, cb)).result;
        List<String> seen = new ArrayList<>();
        for (ActivityItem action : actions.getActions()) {
            seen.add(action.type + ":" + action.actor.nickname);
        }
        // Actions come newest first: the score, then the friendship with cat, then the earlier one
        // with ben.
        assertEquals(Arrays.asList("score:ben", "friend:cat", "friend:ben"), seen);
        ActionListResponse withoutRequireCount = new ActionListResponse();
        // With no total in the JSON, the parsed total falls back to next_cursor, 3 here.
        withoutRequireCount.parse(new JSONObject("{\"next_cursor\":3}"), null);
        assertEquals(3, withoutRequireCount.getTotalCount());

        // The search returns cat and dan, and the fields argument is sent as the request's fields
        // parameter.
        Outcome found = send(cb -> FriendshipApi.searchUsers("A", "0", "20", "user_id,nickname", cb));
        assertEquals(Arrays.asList("cat", "dan"), nicknames(found.result));
        assertEquals("user_id,nickname", found.request.getParam("fields"));
        // Specified users come back in the order asked for, and the unknown nickname is dropped.
        assertEquals(Arrays.asList("dan", "ben"), nicknames(send(cb -> FriendshipApi.getSpecifiedUsers("10", "nickname", "dan,ben,nobody", cb)).result));
        assertEquals(Arrays.asList("dan"), nicknames(send(cb -> FriendshipApi.getRecommendedUsers(0, cb)).result));
        TimedGameListResponse games = (TimedGameListResponse) send(cb -> FriendshipApi.getUserGames(ben, cb)).result;
        assertEquals("Demo Game", games.getGames().get(0).getName());

        // Removing sets the status to 0 and leaves only cat; a second removal fails with 20203.
        assertTrue(send(cb -> FriendshipApi.removeFriendship(ben, cb)).success);
        assertEquals(0, status(ann, ben));
        // A null user id lists the caller's own friends.
        assertEquals(Arrays.asList("cat"), nicknames(send(cb -> FriendshipApi.getFriendListBy(null, cb)).result));
        assertEquals(20203, errorOf(send(cb -> FriendshipApi.removeFriendship(ben, cb))).code);
    }
}
