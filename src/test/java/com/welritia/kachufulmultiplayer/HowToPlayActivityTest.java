/*
 * Opens How to Play from Settings and checks the rules list on both tabs and the ways the screen
 * can be closed. rule builds the row at a position from the list's adapter and returns its text
 * with non-breaking spaces made ordinary, so it can be compared with plain strings.
 */
package com.welritia.kachufulmultiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HowToPlayActivityTest {

    /** The text that the list's row at this position shows. */
    static String rule(HowToPlayActivity howTo, int position) {
        ListView list = howTo.rulesList;
        // Passing null as the view to reuse makes the adapter build a new row, so rows off screen
        // can be read too.
        View row = list.getAdapter().getView(position, null, list);
        // Non-breaking spaces become plain spaces so assertions can be written with ordinary
        // spaces.
        return ((TextView) row.findViewById(R.id.tvhtptext)).getText().toString().replace('\u00a0', ' ');
    }

    /** J41: How to Play opens on the Quick rules; the Round tab shows the round rules; back stays, X closes. */
    @Test
    public void quickAndRoundRulesAreShown() throws Exception {
        SettingActivity settings = SettingActivityTest.openSettings();
        AppHarness.tap(settings.row21Frame);
        HowToPlayActivity howTo = AppHarness.follow(HowToPlayActivity.class);
        // The wait gives the screen time to fill its list before the count is read.
        AppHarness.pause(900);
        assertEquals(9, howTo.rulesList.getAdapter().getCount());
        assertEquals("Each player receives 13 cards, for a total of 52 cards.", rule(howTo, 0));
        AppHarness.tap(howTo.roundTab);
        // The same list view is reused; the Round tab replaces its adapter's contents, taking the
        // count from 9 to 5.
        assertEquals(5, howTo.rulesList.getAdapter().getCount());
        assertTrue(rule(howTo, 1).contains("Round 1: Spades (10 Cards are dealt)"));
        howTo.onBackPressed();
        assertFalse(howTo.isFinishing());
        AppHarness.tap(howTo.closeButton);
        assertTrue(howTo.isFinishing());
    }
}
