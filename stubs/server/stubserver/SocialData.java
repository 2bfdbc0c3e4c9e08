// Stand-in for the SDK's backend server, for tests and the example; in memory, loopback only.
// Social data: the game's leaderboards and best scores, friend requests, and what users did.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class SocialData {
    /** A leaderboard as the game's operators set it up; icon is a path under the server's base URL. */
    record Board(String id, String name, String icon) {
    }

    /** A user's best score on a board; seq orders equal scores, who reached them first ranks first. */
    record Score(String userId, long value, long seq) {
    }

    record FriendRequest(String id, String fromId, String toId, long time) {
    }

    /** What a user did that their friends see: "friend" (became friends with otherId) or "score". */
    record Action(String type, String actorId, String otherId, long time) {
    }

    final Map<String, Board> boards = new LinkedHashMap<>();
    /** Board id to user id to that user's best score. */
    private final Map<String, Map<String, Score>> scores = new HashMap<>();
    /** Pending friend requests, oldest first. */
    final List<FriendRequest> requests = new ArrayList<>();
    /** Latest first. */
    final List<Action> actions = new ArrayList<>();
    private long seq;

    SocialData() {
        boards.put("1001", new Board("1001", "High score", "img/board-1001.png"));
        boards.put("1002", new Board("1002", "Longest run", "img/board-1002.png"));
    }

    Board board(String id) {
        Board board = boards.get(id);
        if (board == null) {
            throw new ApiError(20301, "no such leaderboard");
        }
        return board;
    }

    /** Keeps the score when it beats the user's best; a new best is an action friends see. */
    void submit(String boardId, String userId, long value) {
        Score best = scores.computeIfAbsent(boardId, k -> new HashMap<>()).get(userId);
        if (best == null || value > best.value()) {
            scores.get(boardId).put(userId, new Score(userId, value, seq++));
            actions.add(0, new Action("score", userId, null, Store.now()));
        }
    }

    /** The best scores of the users that pass, highest first. */
    List<Score> ranking(String boardId, Predicate<String> users) {
        List<Score> list = new ArrayList<>();
        for (Score score : scores.getOrDefault(boardId, Map.of()).values()) {
            if (users.test(score.userId())) {
                list.add(score);
            }
        }
        list.sort(Comparator.comparingLong((Score s) -> -s.value()).thenComparingLong(Score::seq));
        return list;
    }

    boolean hasScore(String userId) {
        return scores.values().stream().anyMatch(board -> board.containsKey(userId));
    }

    /** The pending request from one user to another, made when there is none. */
    FriendRequest request(String fromId, String toId) {
        for (FriendRequest request : requests) {
            if (request.fromId().equals(fromId) && request.toId().equals(toId)) {
                return request;
            }
        }
        FriendRequest request = new FriendRequest(String.valueOf(++seq), fromId, toId, Store.now());
        requests.add(request);
        return request;
    }

    /** Makes two users friends; requests between them are settled. */
    void befriend(UserRecord a, UserRecord b) {
        a.friends.add(b.id);
        b.friends.add(a.id);
        requests.removeIf(r -> r.fromId().equals(a.id) && r.toId().equals(b.id)
                || r.fromId().equals(b.id) && r.toId().equals(a.id));
        actions.add(0, new Action("friend", a.id, b.id, Store.now()));
        actions.add(0, new Action("friend", b.id, a.id, Store.now()));
    }

    /** The items from `from` on, at most count of them. */
    static <T> List<T> slice(List<T> list, int from, int count) {
        int start = Math.min(Math.max(from, 0), list.size());
        return new ArrayList<>(list.subList(start, Math.min(start + Math.max(count, 0), list.size())));
    }

    /**
     * The total and the cursors around a page of total items from offset from: offsets, or page
     * numbers from 0 when pages is set. next_cursor 0: no later page; previous_cursor on the first
     * page is 0 for offsets and -1 for page numbers.
     */
    static Map<String, Object> paging(int total, int from, int count, boolean pages) {
        int next = from + count >= total ? 0 : pages ? from / count + 1 : from + count;
        int previous = pages ? from / count - 1 : Math.max(from - count, 0);
        return Json.obj("total", total, "next_cursor", next, "next_cursor_str", String.valueOf(next),
                "previous_cursor", previous, "previous_cursor_str", String.valueOf(previous));
    }
}
