// Stand-in for the SDK's backend server, for tests and the example; in memory, loopback only.
// Leaderboard endpoints: score reports, the game board and the friends board, with ranks.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class LeaderboardEndpoints {
    private final BackendServer server;
    private final Store store;
    private final SocialData social;

    LeaderboardEndpoints(BackendServer server) {
        this.server = server;
        this.store = server.store;
        this.social = server.store.social;
    }

    void register() {
        server.route("leaderboard/score/submit", this::submit);
        server.route("leaderboard/users/list", this::gameBoard);
        // No periods are configured, so the latest ("last") board is the current one.
        server.route("leaderboard/users/list/last", this::gameBoard);
        // The paged friends board is asked with its page number in "cursor" (getFriendsLeaderboardPage):
        // its cursors count pages. The "last" one takes offsets as every other cursor does.
        server.route("leaderboard/friends/list", r -> friendsBoard(r, true));
        server.route("leaderboard/friends/list/last", r -> friendsBoard(r, false));
    }

    private Reply submit(Request request) {
        UserRecord user = server.requireUser(request);
        SocialData.Board board = social.board(request.require("leaderboard_id"));
        long value;
        try {
            value = Long.parseLong(request.require("scores").trim());
        } catch (NumberFormatException e) {
            throw new ApiError(10003, "bad parameter: scores");
        }
        social.submit(board.id(), user.id, value);
        List<SocialData.Score> ranked = social.ranking(board.id(), id -> true);
        Map<String, Object> json = header(board, ranked, user);
        json.put("total", ranked.size());
        return Reply.json(json);
    }

    /** Everyone's best scores, by pageindex and pagesize or by cursor (an offset) and count. */
    private Reply gameBoard(Request request) {
        SocialData.Board board = social.board(request.require("leaderboard_id"));
        UserRecord viewer = store.user(request.param("user_id"));
        boolean pages = request.param("pageindex") != null;
        int count = Math.max(request.intParam(pages ? "pagesize" : "count", 20), 1);
        int from = pages ? Math.max(request.intParam("pageindex", 0), 0) * count : request.intParam("cursor", 0);
        return Reply.json(page(board, social.ranking(board.id(), id -> true), viewer, "rank", from, count, pages));
    }

    /** The caller's and their friends' best scores, ranked among themselves. */
    private Reply friendsBoard(Request request, boolean pages) {
        UserRecord viewer = server.requireUser(request);
        SocialData.Board board = social.board(request.require("leaderboard_id"));
        int count = Math.max(request.intParam("count", 20), 1);
        int from = pages ? Math.max(request.intParam("cursor", 0), 0) * count : request.intParam("cursor", 0);
        List<SocialData.Score> ranked = social.ranking(board.id(), id -> id.equals(viewer.id) || viewer.friends.contains(id));
        return Reply.json(page(board, ranked, viewer, "friend_rank", from, count, pages));
    }

    private Map<String, Object> page(SocialData.Board board, List<SocialData.Score> ranked, UserRecord viewer,
            String rankKey, int from, int count, boolean pages) {
        List<Map<String, Object>> entries = new ArrayList<>();
        for (int i = Math.max(from, 0); i < Math.min(from + count, ranked.size()); i++) {
            SocialData.Score score = ranked.get(i);
            UserRecord user = store.user(score.userId());
            entries.add(Json.obj(rankKey, i + 1, "score", String.valueOf(score.value()),
                    "user_id", user.id, "nick_name", user.nickname, "head_url", user.headUrl,
                    "login_user_id", user.loginUserId == null ? "" : user.loginUserId, "gender", user.gender,
                    "is_friend", viewer != null && viewer.friends.contains(user.id) ? 1 : 0));
        }
        Map<String, Object> json = header(board, ranked, viewer);
        json.putAll(SocialData.paging(ranked.size(), from, count, pages));
        json.put("leaderboards", entries);
        return json;
    }

    /** The board's id, name and icon, and the viewer's rank and score on it when they have one. */
    private Map<String, Object> header(SocialData.Board board, List<SocialData.Score> ranked, UserRecord viewer) {
        Map<String, Object> json = Json.obj("leaderboard_id", board.id(), "leaderboard_name", board.name(),
                "leaderboard_icon", server.baseUrl() + board.icon(), "game_id", BackendServer.GAME_ID);
        for (int i = 0; viewer != null && i < ranked.size(); i++) {
            if (ranked.get(i).userId().equals(viewer.id)) {
                json.put("my_rank", i + 1);
                json.put("my_score", String.valueOf(ranked.get(i).value()));
            }
        }
        return json;
    }
}
