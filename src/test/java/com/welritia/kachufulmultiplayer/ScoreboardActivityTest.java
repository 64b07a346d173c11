/*
 * Drives a quick game to its end through the PlayActivityTest helpers and checks that
 * ScoreboardActivity draws the rows of the JSON it was started with. Exit is then expected to
 * return to the dashboard and remove my table on the host. The After hook runs
 * PlayActivityTest.tidy, so a table left by one test does not carry into the next.
 */
package com.welritia.kachufulmultiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welritia.game_utils.InviteCardView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoreboardActivityTest {

    @After
    public void leaveTheTable() throws Exception {
        PlayActivityTest.tidy();
    }

    /** The name a scoreboard card shows. */
    static String name(InviteCardView card) {
        // Takes the first TextView child of the card's root as the name. A card with no TextView
        // gives null, which fails the equality check instead of throwing.
        ViewGroup root = card.root;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof TextView) return ((TextView) root.getChildAt(i)).getText().toString();
        }
        return null;
    }

    /** J48: the quick game's end shows each player's bid, hands and total with my result; Exit leaves the table for the dashboard. */
    @Test
    public void theGameEndsOnTheScoreboardAndExitLeavesTheTable() throws Exception {
        final PlayActivity play = PlayActivityTest.join(false, 3000);
        PlayActivityTest.bid(play, 0);
        final ScoreboardActivity board = PlayActivityTest.playRound(play);
        // The exit button turning visible is the signal that the result has been drawn; reading
        // the texts earlier could find them empty.
        AppHarness.waitUntil("the result", () -> board.exitButton.getVisibility() == View.VISIBLE);
        // The expected values come from the intent extra the screen was started with, so the test
        // checks drawing rather than scoring. The extra's data array holds one row per seat,
        // matched to the four cards by index.
        JSONObject wd = new JSONObject(board.getIntent().getStringExtra("data"));
        JSONArray rows = wd.getJSONArray("data");
        InviteCardView[] cards = {board.playerView1, board.playerView2, board.playerView3, board.playerView4};
        JSONObject mine = null;
        for (int i = 0; i < 4; i++) {
            JSONObject row = rows.getJSONObject(i);
            assertEquals(row.getJSONObject("ui").getString("un"), name(cards[i]));
            assertEquals(String.valueOf(row.getInt("bidCount")), board.bidCountTexts[i].getText().toString());
            assertEquals(String.valueOf(row.getInt("handWin")), board.handWinTexts[i].getText().toString());
            assertEquals(String.valueOf(row.getInt("totalPoints")), board.totalPointsTexts[i].getText().toString());
            // The row whose ui._id equals my saved id is mine. If no row matched, mine would stay
            // null and the next assertion would throw.
            if (row.getJSONObject("ui").getString("_id").equals(PlayActivityTest.me())) mine = row;
        }
        // Zero because this game was joined with a bid of 0.
        assertEquals(0, mine.getInt("bidCount"));
        // Mirrors a three-way rule: a winCount of 0 or less is a draw, otherwise my row's win flag
        // picks the title. For example, winCount 1 with win false expects "You Lose".
        String result = wd.getInt("winCount") <= 0 ? "Game Draw" : mine.getBoolean("win") ? "You Won" : "You Lose";
        assertEquals(result, board.titleText.getText().toString());
        assertEquals("Quick Mode", board.modeText.getText().toString());
        // In quick mode the third frame row is hidden and Continue shows alongside Exit.
        assertEquals(View.GONE, board.frameRows[2].getVisibility());
        assertEquals(View.VISIBLE, board.continueButton.getVisibility());
        AppHarness.tap(board.exitButton);
        PlayActivityTest.started(DashboardActivity.class);
        assertTrue(play.isFinishing());
        // A null table for my id shows that the host let me leave the table, not just the screen.
        assertNull(AppHarness.server.table(PlayActivityTest.me()));
    }
}
