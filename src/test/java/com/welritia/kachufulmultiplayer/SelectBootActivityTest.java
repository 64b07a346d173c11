/*
 * Opens the boot list from a dashboard mode entry, taps a row's play button and checks what
 * follows. Either a quick table is joined at the chosen boot and that boot is saved as the quick
 * default, or a boot above the player's chips brings the server's refusal and the round default
 * stays. bootScreen and row are the shared steps, and each test comes back to the dashboard to see
 * its entry label show the saved value.
 */
package com.welritia.kachufulmultiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectBootActivityTest {

    /** The boot screen the entry label under a mode opens, once its rows show. */
    static SelectBootActivity bootScreen(View entry) throws Exception {
        AppHarness.tap(entry);
        final SelectBootActivity boots = AppHarness.follow(SelectBootActivity.class);
        // More than two children means the list has laid out past its first rows, so row 1 can be
        // read and tapped.
        AppHarness.waitUntil("the boot rows", () -> boots.bootListView.getChildCount() > 2);
        return boots;
    }

    static View row(SelectBootActivity boots, int position) {
        // The position is a child index among laid-out rows, not an adapter position; the two
        // agree only while the list is unscrolled.
        return boots.bootListView.getChildAt(position);
    }

    /** J12: the quick entry label lists the boots; choosing one joins a quick table with it and keeps it as the quick default. */
    @Test
    public void choosingABootJoinsWithItAndKeepsItAsTheDefault() throws Exception {
        DashboardActivity d = DashboardActivityTest.dashboard();
        SelectBootActivity boots = bootScreen(d.quickEntry);
        assertEquals("Quick Mode Boot", AppHarness.text(boots, R.id.tvboottitle));
        // Read by id on the whole activity, this is the top row's boot value.
        assertEquals("Boot 100", AppHarness.text(boots, R.id.tvbootvalue));
        assertEquals("Boot 250", ((TextView) row(boots, 1).findViewById(R.id.tvbootvalue)).getText().toString());
        // The adapter holds nine boots, although fewer rows may be laid out at once.
        assertEquals(9, boots.bootListView.getAdapter().getCount());
        AppHarness.tap(row(boots, 1).findViewById(R.id.btnbootplay));
        PlayActivity play = AppHarness.follow(PlayActivity.class);
        // The play screen shows the boot as a decimal, so 250 appears as 250.0.
        assertEquals("Boot Value 250.0", DashboardActivityTest.bootLabel(play));
        assertTrue(boots.isFinishing());
        // Mode 0 on the host's table record matches the quick entry that was used.
        assertEquals(0, AppHarness.server.table(DashboardActivityTest.me()).getInt("mode"));
        assertEquals(250, AppHarness.server.profile(DashboardActivityTest.me()).getLong("quick_mode_sel"));
        AppHarness.comeBackTo(d);
        assertEquals("250.0", AppHarness.text(d, R.id.tvquickentryboot));
    }

    /** A boot above the player's chips: the server's refusal shows and the round default stays. */
    @Test
    public void bootAboveTheChipsIsRefusedAndTheDefaultStays() throws Exception {
        DashboardActivity d = DashboardActivityTest.dashboard();
        // With 200 chips, the second row's boot of 250 is already above what the player has.
        AppHarness.server.setChips(DashboardActivityTest.me(), 200);
        SelectBootActivity boots = bootScreen(d.roundEntry);
        assertEquals("Round Mode Boot", AppHarness.text(boots, R.id.tvboottitle));
        AppHarness.tap(row(boots, 1).findViewById(R.id.btnbootplay));
        AppHarness.waitUntil("the refusal", () -> AppHarness.alertText().length() > 0);
        assertEquals("You don't have enough chips to play on this table.", AppHarness.alertText());
        assertNull(AppHarness.server.table(DashboardActivityTest.me()));
        // 500 is the round default the host gave this new guest, unchanged by the refused tap.
        assertEquals(500, AppHarness.server.profile(DashboardActivityTest.me()).getLong("round_mode_sel"));
        AppHarness.comeBackTo(d);
        assertEquals("500.0", AppHarness.text(d, R.id.tvroundentryboot));
    }
}
