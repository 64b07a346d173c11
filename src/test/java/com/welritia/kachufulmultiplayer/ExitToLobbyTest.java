/*
 * Robolectric tests of the ExitToLobby menu, opened over the table from the back icon or the
 * device back key. Back to lobby raises a Leave Table question: Yes leaves the table and returns
 * to the dashboard, and No keeps the seat. The Sound and Vibration rows switch their profile flags
 * on the server. Each test joins through PlayActivityTest.join, and the After hook clears up.
 */
package com.welritia.kachufulmultiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitToLobbyTest {

    @After
    public void leaveTheTable() throws Exception {
        // Runs even after a failed test, so a seat left at the table can't carry into the next
        // test.
        PlayActivityTest.tidy();
    }

    /** J49: the back icon's menu, Back to lobby, Yes: the table is left and the dashboard comes back. */
    @Test
    public void backToLobbyAsksThenLeavesTheTableForTheDashboard() throws Exception {
        final PlayActivity play = PlayActivityTest.join(false, 3000);
        AppHarness.tap(play.backButton);
        ExitToLobby menu = AppHarness.follow(ExitToLobby.class);
        // Reading with a default of true makes the check fail if the back icon sent no _ip; the
        // back-key test expects no _ip at all.
        assertFalse(menu.getIntent().getBooleanExtra("_ip", true));
        AppHarness.tap(menu.backButton);
        // The menu closes first, and the question then shows in the table's own alert, answered
        // through play.gameData's views.
        assertTrue(menu.isFinishing());
        AppHarness.waitUntil("the question", () -> AppHarness.alertText().length() > 0);
        assertEquals("Leave Table!", AppHarness.alertPart(R.id.tvalerttitle));
        assertEquals("Are you sure to leave the current table?", AppHarness.alertText());
        // Yes starts the dashboard, finishes the table screen and leaves no table record on the
        // server for me.
        AppHarness.tap(play.gameData.getAlertPrimaryView());
        PlayActivityTest.started(DashboardActivity.class);
        assertTrue(play.isFinishing());
        assertNull(AppHarness.server.table(PlayActivityTest.me()));
    }

    /** The device back key opens the same menu; No keeps me at the table. */
    @Test
    public void theBackKeyOpensTheMenuAndNoKeepsTheSeat() throws Exception {
        final PlayActivity play = PlayActivityTest.join(false, 3000);
        play.onBackPressed();
        ExitToLobby menu = AppHarness.follow(ExitToLobby.class);
        assertFalse(menu.getIntent().hasExtra("_ip"));
        AppHarness.tap(menu.backButton);
        AppHarness.waitUntil("the question", () -> AppHarness.alertText().length() > 0);
        // Takes the LT count before No; an equal count afterwards shows No sent no leave request.
        int sent = PlayActivityTest.requestCount("LT");
        AppHarness.tap(play.gameData.getAlertSecondaryView());
        AppHarness.pause(500);
        // After No the alert is gone, the table screen stays and the seat is kept on the server.
        assertEquals("", AppHarness.alertText());
        assertEquals(sent, PlayActivityTest.requestCount("LT"));
        assertFalse(play.isFinishing());
        assertNotNull(AppHarness.server.table(PlayActivityTest.me()));
    }

    /** J50: the Sound and Vibration rows switch the settings off, on the screen and on the server. */
    @Test
    public void soundAndVibrationRowsSwitchTheSettings() throws Exception {
        final PlayActivity play = PlayActivityTest.join(false, 3000);
        AppHarness.tap(play.backButton);
        final ExitToLobby menu = AppHarness.follow(ExitToLobby.class);
        assertTrue(menu.soundCheckBox.isChecked());
        assertTrue(menu.vibeCheckBox.isChecked());
        // Each row changes only its own box: sound off leaves vibration checked.
        AppHarness.tap(menu.soundButton);
        assertFalse(menu.soundCheckBox.isChecked());
        assertTrue(menu.vibeCheckBox.isChecked());
        // The server's flags change only after a request, hence the waits instead of direct
        // checks.
        AppHarness.waitUntil("the sound setting", () -> flags().getInt("_sound") == 0);
        AppHarness.tap(menu.vibeButton);
        assertFalse(menu.vibeCheckBox.isChecked());
        AppHarness.waitUntil("the vibration setting", () -> flags().getInt("_vibe") == 0);
        // Switching the settings keeps the menu open.
        assertFalse(menu.isFinishing());
    }

    static JSONObject flags() throws Exception {
        // Reads my profile's flags from the server on every call, so a waitUntil polling it sees
        // each change.
        return AppHarness.server.profile(PlayActivityTest.me()).getJSONObject("flags");
    }
}
