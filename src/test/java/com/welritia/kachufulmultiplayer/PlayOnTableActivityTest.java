/*
 * Covers the table list that the dashboard's Play on table tile opens. One test joins a table from
 * its row and checks the seat and boot; the other taps a table whose boots the player cannot cover
 * and checks the refusal. Both rely on the list showing exactly three rows.
 */
package com.welritia.kachufulmultiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayOnTableActivityTest {

    /** The table list the "Play on table" tile opens, once its rows show. */
    static PlayOnTableActivity tableList() throws Exception {
        DashboardActivity d = DashboardActivityTest.dashboard();
        AppHarness.tap(d.playOnTableButton);
        final PlayOnTableActivity tables = AppHarness.follow(PlayOnTableActivity.class);
        // Waiting for exactly three rows lets the tests pick tables by index: index 1 is Table 2,
        // and index 2 is the one above the player's chips.
        AppHarness.waitUntil("the table rows", () -> tables.tableList.getChildCount() == 3);
        return tables;
    }

    /**
     * Reads the text of the view with this id inside a list row; the cast fails if the id is not a
     * TextView.
     */
    static String cell(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    /** J13: the tile lists the tables (GPTCL); Join on a row seats the player at that table. */
    @Test
    public void joiningATableFromTheListOpensIt() throws Exception {
        PlayOnTableActivity tables = tableList();
        View row = tables.tableList.getChildAt(1);
        assertEquals("Table 2", cell(row, R.id.tvtablename));
        assertEquals("Boot : 1,000 - 5,000", cell(row, R.id.tvtableboot));
        assertEquals("Min Chips : 1,000", cell(row, R.id.tvtableminchips));
        AppHarness.tap(row.findViewById(R.id.btntablejoin));
        PlayActivity play = AppHarness.follow(PlayActivity.class);
        // The joined table's lowest boot, 1,000, shows as 1.0 K on the table screen, and the
        // server records the player at category "2".
        assertEquals("Boot Value 1.0 K", DashboardActivityTest.bootLabel(play));
        assertEquals("2", AppHarness.server.table(DashboardActivityTest.me()).getString("catid"));
    }

    /** A table whose boots are above the player's chips: the server's refusal shows, no seat. */
    @Test
    public void tableAboveTheChipsIsRefused() throws Exception {
        PlayOnTableActivity tables = tableList();
        AppHarness.tap(tables.tableList.getChildAt(2).findViewById(R.id.btntablejoin));
        AppHarness.waitUntil("the refusal", () -> AppHarness.alertText().length() > 0);
        assertEquals("You don't have enough chips to play on this table.", AppHarness.alertText());
        // A null table from the server means no seat was taken after the refusal.
        assertNull(AppHarness.server.table(DashboardActivityTest.me()));
    }
}
