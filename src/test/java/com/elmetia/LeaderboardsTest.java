/*
 * Checks the game, friends and combined leaderboards: scores reported by several users are read
 * back by page or by cursor and flattened into strings for comparison. Board records whichever
 * listener callback fires, and board() polls its volatile done flag, so one Board serves one call.
 * report logs in before reporting, so the "me" fields follow whoever logged in last.
 */
package com.elmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elmetia.leaderboard.LeaderboardApi;
import com.elmetia.login.LoginManager;
import com.elmetia.open.KTError;
import com.elmetia.open.KTLeaderboard;
import com.elmetia.open.KTLeaderboardPaginator;
import com.elmetia.open.KTUser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public class LeaderboardsTest extends SdkTestBase {

    /** What a leaderboard listener was told. */
    static class Board implements KTLeaderboard.OnReportScoreListener, KTLeaderboard.OnGetGameLeaderboardListener,
            KTLeaderboard.OnGetFriendsLeaderboardListener, KTLeaderboard.OnGetLeaderboardListener {
        volatile boolean done;
        boolean success;
        KTLeaderboardPaginator page;
        KTError error;

        /**
         * Writes the results before done, so a poller that sees done also sees them.
         */
        private void set(boolean success, KTLeaderboardPaginator page, KTError error) {
            this.success = success;
            this.page = page;
            this.error = error;
            done = true;
        }

        @Override
        public void onReportScoreResult(boolean success, String id, long score, KTError error) {
            set(success, null, error);
        }

        @Override
        public void onGetGameLeaderboardResult(boolean success, String id, KTLeaderboardPaginator page, KTError error) {
            set(success, page, error);
        }

        @Override
        public void onGetFriendsLeaderboardResult(boolean success, String id, KTLeaderboardPaginator page, KTError error) {
            set(success, page, error);
        }

        @Override
        public void onGetLeaderboardResult(boolean success, String id, KTLeaderboardPaginator page, KTError error) {
            set(success, page, error);
        }
    }

    static Board board(Consumer<Board> call) {
        Board board = new Board();
        call.accept(board);
        await(() -> board.done);
        return board;
    }

    private static void report(String name, long score) {
        FriendsTest.switchTo(name);
        assertTrue(board(b -> LeaderboardApi.reportScore("1001", score, b)).success);
    }

    /** The page's entries as "nickname:rank:score", then its total, cursors, my rank and my score. */
    private static List<String> shown(Board board) {
        assertTrue(String.valueOf(board.error), board.success);
        List<String> shown = new ArrayList<>();
        for (KTUser user : board.page.getUsers()) {
            shown.add(user.getNickname() + ":" + user.getRank() + ":" + user.getScore());
        }
        KTLeaderboardPaginator p = board.page;
        // The last entry packs the total, previous and next cursors and the caller's rank and
        // score, e.g. "4 0<>0 me 4:50".
        shown.add(p.getTotal() + " " + p.getPreviousCursor() + "<>" + p.getNextCursor() + " me " + p.getMyRank() + ":" + p.getMyScore());
        return shown;
    }

    @Test
    public void scoresAreRankedOnTheGameAndFriendsBoardsByPageAndCursor() {
        // ann is friends with ben and dan but not with cat, so the friends board has three
        // players.
        FriendsTest.befriend("ann", "ben");
        FriendsTest.befriend("ann", "dan");
        report("cat", 120);
        report("ben", 80);
        // The lower second report does not replace 80: the board keeps this player's best score.
        report("ben", 70);
        report("dan", 80);
        report("ann", 50);

        Board page = board(b -> LeaderboardApi.getGameLeaderboardPage("1001", 1, 2, b));
        // Page 1 of size 2 holds ranks 3 and 4; the two players tied at 80 take ranks 2 and 3.
        assertEquals(Arrays.asList("dan:3:80", "ann:4:50", "4 0<>0 me 4:50"), shown(page));
        assertEquals("High score", page.page.getLeaderboardName());
        assertEquals(Arrays.asList("cat:1:120", "ben:2:80", "4 -1<>1 me 4:50"),
                shown(board(b -> LeaderboardApi.getGameLeaderboard("1001", 0, 2, b))));
        assertEquals(Arrays.asList("ben:2:80", "dan:3:80", "4 0<>3 me 4:50"),
                shown(board(b -> LeaderboardApi.getLeaderboard("1001", 1, 2, b))));
        assertEquals(Arrays.asList("ann:3:50", "3 0<>0 me 3:50"),
                shown(board(b -> LeaderboardApi.getFriendsLeaderboardPage("1001", 1, 2, b))));
        assertEquals(Arrays.asList("ben:1:80", "dan:2:80", "3 0<>2 me 3:50"),
                shown(board(b -> LeaderboardApi.getFriendsLeaderboard("1001", 0, 2, b))));

        // An unknown leaderboard id fails with 20301 for reads and reports alike.
        assertEquals(20301, board(b -> LeaderboardApi.getGameLeaderboardPage("9999", 0, 10, b)).error.code);
        Board unknown = board(b -> LeaderboardApi.reportScore("9999", 10, b));
        assertFalse(unknown.success);
        assertEquals(20301, unknown.error.code);

        LoginManager.logout();
        // Logged out, the combined board still reads, with rank 0 and an empty score for me; the
        // friends board fails with 11101.
        assertEquals(Arrays.asList("cat:1:120", "4 0<>1 me 0:"), shown(board(b -> LeaderboardApi.getLeaderboard("1001", 0, 1, b))));
        assertEquals(11101, board(b -> LeaderboardApi.getFriendsLeaderboard("1001", 0, 2, b)).error.code);
    }
}
