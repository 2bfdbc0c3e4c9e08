// Stand-in for the SDK's backend server, for tests and the example; in memory, loopback only.
// Friend endpoints: requests, friendships, finding users, friends' actions and a user's games.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class FriendEndpoints {
    private final BackendServer server;
    private final Store store;
    private final SocialData social;

    FriendEndpoints(BackendServer server) {
        this.server = server;
        this.store = server.store;
        this.social = server.store.social;
    }

    void register() {
        server.route("friendlist/friendships/request", this::requestFriendship);
        server.route("friendlist/friendship_requests/list", this::requestList);
        server.route("friendlist/friendship_requests/check", this::requestCheck);
        server.route("friendlist/friendships/accept", r -> settle(r, true));
        server.route("friendlist/friendships/deny", r -> settle(r, false));
        server.route("friendlist/friendships/denyall", this::denyAll);
        server.route("friendlist/friendships/show", this::status);
        server.route("friendlist/friendships/remove", this::remove);
        server.route("friendlist/friends/list_by", this::friendList);
        server.route("friendlist/user/search", this::search);
        server.route("friendlist/user/specify", this::specify);
        server.route("friendlist/user/recommend", this::recommend);
        server.route("friendlist/action/list", this::actions);
        server.route("user/game/list", this::games);
    }

    private UserRecord requireUserById(String id) {
        UserRecord user = store.user(id);
        if (user == null) {
            throw new ApiError(20105, "no such user");
        }
        return user;
    }

    private static List<Map<String, Object>> usersJson(List<UserRecord> users) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (UserRecord user : users) {
            list.add(user.toJson(null));
        }
        return list;
    }

    /** A page (cursor an offset, count) of the users that pass, with total, cursors and time. */
    private Reply userPage(Request request, Predicate<UserRecord> test) {
        List<UserRecord> found = new ArrayList<>();
        for (UserRecord user : store.users.values()) {
            if (test.test(user)) {
                found.add(user);
            }
        }
        int from = request.intParam("cursor", 0);
        int count = Math.max(request.intParam("count", 20), 1);
        Map<String, Object> json = SocialData.paging(found.size(), from, count, false);
        json.put("time", Store.now());
        json.put("users", usersJson(SocialData.slice(found, from, count)));
        return Reply.json(json);
    }

    /** target_user_id: user ids or nicknames, comma separated; each one found is sent a request; answers how many. */
    private Reply requestFriendship(Request request) {
        UserRecord me = server.requireUser(request);
        int sent = 0;
        for (String key : request.require("target_user_id").split(",")) {
            String name = key.trim();
            UserRecord target = store.user(name);
            target = target != null ? target : store.byNickname(name);
            if (target != null && target != me && !me.friends.contains(target.id)) {
                social.request(me.id, target.id);
                sent++;
            }
        }
        return Reply.json(Json.obj("success_count", sent));
    }

    /** The caller's pending requests made after time (0: all), latest first, by cursor and count. */
    private Reply requestList(Request request) {
        UserRecord me = server.requireUser(request);
        long since = request.intParam("time", 0);
        List<SocialData.FriendRequest> mine = new ArrayList<>();
        for (SocialData.FriendRequest r : social.requests) {
            if (r.toId().equals(me.id) && r.time() > since) {
                mine.add(0, r);
            }
        }
        int from = request.intParam("cursor", 0);
        int count = Math.max(request.intParam("count", 20), 1);
        List<Map<String, Object>> list = new ArrayList<>();
        for (SocialData.FriendRequest r : SocialData.slice(mine, from, count)) {
            list.add(Json.obj("request_id", r.id(), "create_at", String.valueOf(r.time()),
                    "user", store.user(r.fromId()).toJson(null)));
        }
        Map<String, Object> json = SocialData.paging(mine.size(), from, count, false);
        json.put("requests", list);
        return Reply.json(json);
    }

    private Reply requestCheck(Request request) {
        UserRecord me = server.requireUser(request);
        long since = request.intParam("time", 0);
        long count = social.requests.stream().filter(r -> r.toId().equals(me.id) && r.time() > since).count();
        return Reply.json(Json.obj("request_count", count, "time", Store.now()));
    }

    /** Accepts (both become friends) or denies one request made to the caller. */
    private Reply settle(Request request, boolean accept) {
        UserRecord me = server.requireUser(request);
        String id = request.require("request_id");
        SocialData.FriendRequest found = null;
        for (SocialData.FriendRequest r : social.requests) {
            if (r.id().equals(id) && r.toId().equals(me.id)) {
                found = r;
            }
        }
        if (found == null) {
            throw new ApiError(20202, "no such friend request");
        }
        social.requests.remove(found);
        if (accept) {
            social.befriend(me, requireUserById(found.fromId()));
        }
        return Reply.json(Json.obj("request_id", id, "target_user_id", found.fromId(), "game_id", BackendServer.GAME_ID));
    }

    private Reply denyAll(Request request) {
        UserRecord me = server.requireUser(request);
        social.requests.removeIf(r -> r.toId().equals(me.id));
        return Reply.json(Json.obj("game_id", BackendServer.GAME_ID));
    }

    /** 0: not friends, 1: friends, 2: the source has asked the target, 3: one user twice. */
    private Reply status(Request request) {
        UserRecord source = requireUserById(request.require("source_user_id"));
        UserRecord target = requireUserById(request.require("target_user_id"));
        boolean asked = social.requests.stream().anyMatch(r -> r.fromId().equals(source.id) && r.toId().equals(target.id));
        int status = source == target ? 3 : source.friends.contains(target.id) ? 1 : asked ? 2 : 0;
        return Reply.json(Json.obj("status", status));
    }

    private Reply remove(Request request) {
        UserRecord me = server.requireUser(request);
        UserRecord friend = requireUserById(request.require("target_user_id"));
        if (!me.friends.remove(friend.id)) {
            throw new ApiError(20203, "not friends");
        }
        friend.friends.remove(me.id);
        return Reply.json(Json.obj("target_user_id", friend.id));
    }

    /** The friends of target_user_id, or of the caller when none is given. */
    private Reply friendList(Request request) {
        UserRecord me = server.requireUser(request);
        String target = request.param("target_user_id");
        UserRecord owner = target == null || target.isEmpty() ? me : requireUserById(target);
        return userPage(request, u -> owner.friends.contains(u.id));
    }

    /** Users other than the caller whose nickname holds the keyword, in any case. */
    private Reply search(Request request) {
        UserRecord me = server.requireUser(request);
        String keyword = request.require("keyword").toLowerCase();
        return userPage(request, u -> u != me && u.nickname.toLowerCase().contains(keyword));
    }

    /** The users the keys name; user_type says what the keys are: user_id (default), nickname,
     *  login_user_id (the game's own ids) or an sns type. */
    private Reply specify(Request request) {
        server.requireUser(request);
        String type = request.param("user_type") == null ? "user_id" : request.param("user_type");
        List<UserRecord> found = new ArrayList<>();
        for (String key : request.require("specify").split(",")) {
            UserRecord user = store.find(u -> key.trim().equals(switch (type) {
                case "user_id", "" -> u.id;
                case "nickname" -> u.nickname;
                case "login_user_id" -> u.loginUserId;
                default -> u.sns.get(type);
            }));
            if (user != null && !found.contains(user)) {
                found.add(user);
            }
        }
        found = SocialData.slice(found, 0, request.intParam("count", found.size()));
        return Reply.json(Json.obj("total", found.size(), "time", Store.now(), "users", usersJson(found)));
    }

    /** Users who are not yet the caller's friends, those who scored first. */
    private Reply recommend(Request request) {
        UserRecord me = server.requireUser(request);
        List<UserRecord> found = new ArrayList<>(store.users.values());
        found.removeIf(u -> u == me || me.friends.contains(u.id));
        found.sort(Comparator.comparing(u -> !social.hasScore(u.id)));
        found = SocialData.slice(found, 0, request.intParam("count", 10));
        return Reply.json(Json.obj("total", found.size(), "time", Store.now(), "users", usersJson(found)));
    }

    /** What the caller's friends did, latest first; next_cursor is the offset after this page. */
    private Reply actions(Request request) {
        UserRecord me = server.requireUser(request);
        List<SocialData.Action> seen = new ArrayList<>();
        for (SocialData.Action action : social.actions) {
            if (me.friends.contains(action.actorId())) {
                seen.add(action);
            }
        }
        int from = Math.max(request.intParam("cursor", 0), 0);
        int count = Math.max(request.intParam("count", 20), 1);
        List<Map<String, Object>> list = new ArrayList<>();
        for (SocialData.Action action : SocialData.slice(seen, from, count)) {
            list.add(Json.obj("type", action.type(), "create_time", String.valueOf(action.time()),
                    "actor", store.user(action.actorId()).toJson(null)));
        }
        return Reply.json(Json.obj("previous_cursor", Math.max(from - count, 0), "next_cursor", from + list.size(),
                "require_count", count, "game_id", BackendServer.GAME_ID, "actions", list));
    }

    /** The games the user played: this one, once they have logged in or have a score. */
    private Reply games(Request request) {
        UserRecord user = requireUserById(request.require("user_id"));
        List<Map<String, Object>> games = new ArrayList<>();
        if (user.lastLogin > 0 || social.hasScore(user.id)) {
            games.add(Json.obj("id", String.valueOf(BackendServer.GAME_ID), "name", BackendServer.APP_NAME,
                    "description", "The game this server serves.", "icon_url", server.baseUrl() + "img/icon.png",
                    "download_url", server.baseUrl() + "download"));
        }
        int count = Math.max(request.intParam("pagesize", 30), 1);
        int from = Math.max(request.intParam("pageindex", 0), 0) * count;
        return Reply.json(Json.obj("total", games.size(), "time", String.valueOf(Store.now()),
                "games", SocialData.slice(games, from, count)));
    }
}
