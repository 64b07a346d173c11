/*
 * Plays one round of a round-mode game and follows the scoreboard it opens until the board closes
 * itself. It then opens the round history from the play screen's score icon and compares its
 * single page with the board just shown. tidy runs after each test to leave the table.
 */
package com.welritia.kachufulmultiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoreboardPagerActivityTest {

    @After
    public void leaveTheTable() throws Exception {
        PlayActivityTest.tidy();
    }

    /**
     * Collapses each run of whitespace to one space and trims, so line breaks or padding inside
     * the round text do not fail the comparison; " Round :\n 1 " becomes "Round : 1".
     */
    static String plain(CharSequence text) {
        return text.toString().replaceAll("\\s+", " ").trim();
    }

    /** J52: after round 1 of a round game the board shows the round and closes itself with the next
     *  countdown; the score icon then asks for the history (GRH) and shows one page per round. */
    @Test
    public void afterTheFirstRoundTheScoreIconShowsTheRoundHistory() throws Exception {
        final PlayActivity play = PlayActivityTest.join(true, 3000);
        PlayActivityTest.bid(play, 0);
        final ScoreboardActivity board = PlayActivityTest.playRound(play);
        AppHarness.waitUntil("the round", () -> plain(board.roundText.getText()).equals("Round : 1"));
        // Unlike the quick game, a round-mode board shows neither Exit nor Continue and closes
        // only on the next countdown.
        assertEquals(View.GONE, board.exitButton.getVisibility());
        assertEquals(View.GONE, board.continueButton.getVisibility());
        AppHarness.waitUntil("the board to close itself", board::isFinishing);
        AppHarness.waitUntil("the score icon", () -> play.scoreHolder.getVisibility() == View.VISIBLE);
        AppHarness.tap(play.scoreHolder);
        final ScoreboardPagerActivity history = AppHarness.follow(ScoreboardPagerActivity.class);
        // There is one adapter item per finished round, and with a single page neither paging
        // button shows.
        assertEquals(1, history.viewPager.getAdapter().getCount());
        assertEquals(View.GONE, history.nextButton.getVisibility());
        assertEquals(View.GONE, history.prevButton.getVisibility());
        // getItem hands back the fragment from the FragmentPagerAdapter. Its views exist only once
        // it is attached, hence the wait for roundText to be non-null and filled.
        final ScoreboardFragment page = (ScoreboardFragment) ((android.support.v4.app.FragmentPagerAdapter) history.viewPager.getAdapter()).getItem(0);
        AppHarness.waitUntil("the page", () -> page.roundText != null && page.roundText.getText().length() > 0);
        assertEquals("Round : 1", plain(page.roundText.getText()));
        for (int i = 0; i < 4; i++) {
            // The finished board's texts can still be read, so they serve as the expected bid and
            // hand values for each of the four seats.
            assertEquals(board.bidCountTexts[i].getText().toString(), page.bidCountTexts[i].getText().toString());
            assertEquals(board.handWinTexts[i].getText().toString(), page.handWinTexts[i].getText().toString());
        }
        AppHarness.tap(history.closeButton);
        assertTrue(history.isFinishing());
    }
}
