// Stand-in for the SDK's backend server, for tests and the example; in memory, loopback only.
// Account endpoints: register, log in, profiles, passwords, avatars, the liker list and the
// game's app server's user.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class AccountEndpoints {
    private static final String PRIVACY_POLICY = "This test server keeps accounts, tokens and uploads in memory only, "
            + "and forgets them all when it stops. It listens on the loopback address and shares nothing with "
            + "anyone. Mails it would send are only recorded for the tests to read. By using it you accept that "
            + "nothing you enter here is kept or protected.";

    private final BackendServer server;
    private final Store store;

    AccountEndpoints(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("user/account/register_by_nickname", this::registerByNickname);
        server.route("user/account/login_by_nickname", this::loginByNickname);
        server.route("user/account/login_by_game", this::loginByGame);
        server.route("user/account/register_by_sns", this::registerBySns);
        server.route("user/account/login_by_sns", this::loginBySns);
        server.route("user/account/profile", this::profile);
        server.route("user/account/modifyprofile", this::modifyProfile);
        server.route("game/user/modify_profile", this::modifyNickname);
        server.route("user/account/resetpwd", this::resetPassword);
        server.route("user/account/forgetpwd", this::forgetPassword);
        server.route("user/account/privacypolicy", r -> Reply.json(Json.obj("content", PRIVACY_POLICY)));
        server.route("user/liker/list", this::likerList);
        server.fileRoute("avatar/", this::avatar);
        server.fileRoute("app/user_info", this::appUserInfo);
    }

    /** Answers the user with a fresh token, as the log-in and register endpoints do. */
    private Reply loggedIn(UserRecord user) {
        return Reply.json(user.toJson(store.issueToken(user)));
    }

    private void checkNicknameFree(String nickname, UserRecord self) {
        UserRecord owner = store.byNickname(nickname);
        if (owner != null && owner != self) {
            throw new ApiError(20101, "nickname already taken");
        }
    }

    private Reply registerByNickname(Request request) {
        String nickname = request.require("username");
        String password = request.require("password");
        checkNicknameFree(nickname, null);
        UserRecord user = store.createUser(nickname);
        user.password = password;
        return loggedIn(user);
    }

    private Reply loginByNickname(Request request) {
        UserRecord user = store.byNickname(request.require("username"));
        if (user == null || user.password == null || !user.password.equals(request.require("password"))) {
            throw new ApiError(20102, "wrong nickname or password");
        }
        return loggedIn(user);
    }

    private Reply loginByGame(Request request) {
        String loginUserId = request.require("login_user_id");
        UserRecord user = store.byGameUser(loginUserId);
        if (user == null) {
            String nickname = "player_" + loginUserId;
            for (int n = 2; store.byNickname(nickname) != null; n++) {
                nickname = "player_" + loginUserId + "_" + n;
            }
            user = store.createUser(nickname);
            user.loginUserId = loginUserId;
        }
        return loggedIn(user);
    }

    private Reply registerBySns(Request request) {
        String nickname = request.require("nickname");
        String snsUserId = request.require("sns_user_id");
        String snsType = request.require("snstype");
        if (store.bySns(snsType, snsUserId) != null) {
            throw new ApiError(20103, "sns account already registered");
        }
        checkNicknameFree(nickname, null);
        UserRecord user = store.createUser(nickname);
        user.sns.put(snsType, snsUserId);
        user.snsType = snsType;
        return loggedIn(user);
    }

    private Reply loginBySns(Request request) {
        UserRecord user = store.bySns(request.require("snstype"), request.require("sns_user_id"));
        if (user == null) {
            throw new ApiError(20104, "sns account not registered");
        }
        return loggedIn(user);
    }

    private UserRecord requireUserById(Request request) {
        UserRecord user = store.user(request.require("user_id"));
        if (user == null) {
            throw new ApiError(20105, "no such user");
        }
        return user;
    }

    private Reply profile(Request request) {
        UserRecord user = requireUserById(request);
        String token = request.param("user_token");
        return Reply.json(user.toJson(store.userForToken(token) == user ? token : null));
    }

    private Reply modifyProfile(Request request) {
        UserRecord user = server.requireUser(request);
        if (request.param("gender") != null) {
            int gender = request.intParam("gender", 0);
            if (gender < 0 || gender > 2) {
                throw new ApiError(10003, "bad parameter: gender");
            }
            user.gender = gender;
        }
        if (request.param("city") != null) {
            user.city = request.param("city");
        }
        if (request.param("email") != null) {
            user.email = request.param("email");
        }
        String password = request.param("password");
        if (password != null && !password.isEmpty()) {
            user.password = password;
        }
        byte[] head = request.files.get("headdata");
        if (head != null && head.length > 0) {
            store.avatars.put(user.id, head);
            user.headUrl = server.baseUrl() + "avatar/" + user.id + ".png";
        }
        return Reply.json(user.toJson(request.param("user_token")));
    }

    private Reply modifyNickname(Request request) {
        UserRecord user = server.requireUser(request);
        String nickname = request.require("nickname");
        checkNicknameFree(nickname, user);
        user.nickname = nickname;
        return Reply.json(user.toJson(request.param("user_token")));
    }

    private Reply resetPassword(Request request) {
        UserRecord user = server.requireUser(request);
        String oldPassword = request.require("password");
        String newPassword = request.require("newpassword");
        if (user.password == null || !user.password.equals(oldPassword)) {
            throw new ApiError(20106, "wrong password");
        }
        user.password = newPassword;
        return Reply.json(Json.obj());
    }

    private Reply forgetPassword(Request request) {
        String email = request.require("email");
        UserRecord user = store.byEmail(email);
        if (user == null) {
            throw new ApiError(20107, "no user with that email");
        }
        store.sendMail(email, user.id, "Reset your password",
                "Hello " + user.nickname + ", follow " + server.baseUrl() + "resetpwd?user_id=" + user.id
                        + " to choose a new password.");
        return Reply.json(Json.obj("email", email));
    }

    private Reply likerList(Request request) {
        UserRecord user = requireUserById(request);
        int pageIndex = Math.max(request.intParam("pageindex", 0), 0);
        int pageSize = Math.max(request.intParam("pagesize", 20), 1);
        List<String> likers = store.likers(user.id);
        List<Map<String, Object>> page = new ArrayList<>();
        int from = (int) Math.min((long) pageIndex * pageSize, likers.size());
        for (String likerId : likers.subList(from, Math.min(from + pageSize, likers.size()))) {
            UserRecord liker = store.user(likerId);
            if (liker != null) {
                page.add(liker.toJson(null));
            }
        }
        return Reply.json(Json.obj("total", likers.size(), "game_id", BackendServer.GAME_ID,
                "time", Store.now(), "users", page));
    }

    /**
     * Stands in for the game's own app server too: answers the user a token this server issued
     * belongs to, as the game-center bridge asks for it; no app key or signature.
     */
    private Reply appUserInfo(Request request) {
        UserRecord user = store.userForToken(request.param("access_token"));
        if (user == null) {
            throw new ApiError(150101, "user token expired");
        }
        return Reply.json(user.toJson(null));
    }

    private Reply avatar(Request request) {
        String name = request.path.substring("avatar/".length());
        byte[] data = name.endsWith(".png") ? store.avatars.get(name.substring(0, name.length() - 4)) : null;
        if (data == null) {
            return Reply.error(404, 10404, "no such avatar");
        }
        return new Reply(200, "image/png", data);
    }
}
