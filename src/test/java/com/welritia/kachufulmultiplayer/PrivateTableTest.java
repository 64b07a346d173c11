/*
 * Exercises the private table screen from two starts. The first goes through the dashboard tile
 * after raising the player to level 7; the second launches the screen directly at the default
 * level, where the server refuses. Both wait for the boot slider to show its first value, 100,
 * before touching it.
 */
package com.welritia.kachufulmultiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivateTableTest {

    /**
     * The label reading 100 is the signal that the boots have loaded; the tests move the slider or
     * tap Create only after this.
     */
    static void waitForTheBoots(final PrivateTable screen) throws Exception {
        AppHarness.waitUntil("the boot slider", () -> AppHarness.text(screen, R.id.tvprivatebetamount).equals("100"));
    }

    /** J14: at level 7 the tile opens the private table; round mode, the second boot, Create opens a private round table. */
    @Test
    public void levelSevenCreatesAPrivateRoundTable() throws Exception {
        final DashboardActivity d = DashboardActivityTest.dashboard();
        String me = DashboardActivityTest.me();
        // The level is raised on the server, then a PRGU push makes the dashboard pick it up. The
        // wait on the star label confirms 7 before the tile is tapped.
        AppHarness.server.setLevel(me, 7);
        AppHarness.server.push(me, "PRGU", null);
        AppHarness.waitUntil("level 7", () -> AppHarness.text(d, R.id.tvdaslvlstar).equals("7"));
        AppHarness.tap(d.privateTableButton);
        PrivateTable screen = AppHarness.follow(PrivateTable.class);
        waitForTheBoots(screen);
        AppHarness.tap(screen.roundText);
        // Slider step 1 is the second boot, which the label shows as 250; the table screen then
        // reads Boot Value 250.0.
        screen.betSeekBar.setProgress(1);
        assertEquals("250", AppHarness.text(screen, R.id.tvprivatebetamount));
        AppHarness.tap(screen.createButton);
        PlayActivity play = AppHarness.follow(PlayActivity.class);
        assertEquals(View.VISIBLE, play.findViewById(R.id.tvplayTableType).getVisibility());
        assertEquals("Boot Value 250.0", DashboardActivityTest.bootLabel(play));
        JSONObject table = AppHarness.server.table(me);
        // The server stores the table with _ip "1" and mode 1, the round-mode private choice made
        // above.
        assertEquals("1", table.getString("_ip"));
        assertEquals(1, table.getInt("mode"));
    }

    /** Below level 7 and not VIP the server refuses to create a private table; its message shows. */
    @Test
    public void createBelowLevelSevenShowsTheServersRefusal() throws Exception {
        DashboardActivity d = DashboardActivityTest.dashboard();
        // Opened directly, with the dashboard's pendingData as the "data" extra rather than
        // through the tile, so the player stays below level 7.
        PrivateTable screen = AppHarness.launch(PrivateTable.class,
                new Intent(d, PrivateTable.class).putExtra("data", d.pendingData));
        waitForTheBoots(screen);
        AppHarness.tap(screen.createButton);
        AppHarness.waitUntil("the refusal", () -> AppHarness.alertText().length() > 0);
        assertEquals("Reach level 7 or unlock the VIP table to create a private table.", AppHarness.alertText());
        assertNull(AppHarness.server.table(DashboardActivityTest.me()));
    }
}
