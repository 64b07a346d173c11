/*
 * Checks the leaderboard reached from the dashboard against players added directly to the shared
 * server. The global test adds a player with more chips than anyone else and reads the first row;
 * the friends test links one added player to the current user through two server requests and
 * switches tabs. ScreenReading supplies the dashboard, the user's id and a column of row texts.
 */
package com.welritia.kachufulmultiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.welritia.server.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardActivityTest {

    /** J20: the leader button sends LB global; the board ranks every player by chips, the richest first with the gold badge. */
    @Test
    public void globalBoardRanksPlayersByChips() throws Exception {
        DashboardActivity dashboard = ScreenReading.dashboard();
        GameServer server = AppHarness.server;
        // The chip count is set far above every other player so this player must take the first
        // row.
        String rich = server.addPlayer("Richie Rank", "fb-richie", 9000000000L);
        try {
            AppHarness.tap(dashboard.leaderButton);
            LeaderboardActivity board = AppHarness.follow(LeaderboardActivity.class);
            List<String> names = ScreenReading.column(board.leaderList, R.id.tvleadernm);
            assertEquals("Richie Rank", names.get(0));
            View first = board.leaderList.getChildAt(0);
            assertEquals("900.0 C", ((TextView) first.findViewById(R.id.tvleaderchip)).getText().toString());
            assertEquals("Level : 1", ((TextView) first.findViewById(R.id.tvleaderlevel)).getText().toString());
            assertEquals(View.VISIBLE, first.findViewById(R.id.ivleadertag).getVisibility());
            assertEquals(View.INVISIBLE, board.messageText.getVisibility());
        } finally {
            // The chips are zeroed in finally so this player doesn't top the boards read by later
            // tests that use the same server.
            server.setChips(rich, 0);
        }
    }

    /** J20: the Friends tab sends LB friend; it lists only me and my buddies, by chips. */
    @Test
    public void friendsTabListsOnlyMeAndMyBuddies() throws Exception {
        DashboardActivity dashboard = ScreenReading.dashboard();
        GameServer server = AppHarness.server;
        String me = ScreenReading.me();
        // The stranger has more chips than the buddy, so if the Friends tab didn't filter, the
        // stranger would head the list.
        server.addPlayer("Stranger Sam", "", 800000);
        String buddy = server.addPlayer("Buddy Bina", "", 20000);
        // The buddy sends AB for the user and the user answers HALLR with accepted 1; together
        // they make the buddy link the test relies on.
        server.handle(buddy, "AB", new JSONObject().put("uid", me));
        server.handle(me, "HALLR", new JSONObject().put("_id", buddy).put("accepted", 1));
        AppHarness.tap(dashboard.leaderButton);
        final LeaderboardActivity board = AppHarness.follow(LeaderboardActivity.class);
        // The global board is read and the result discarded, so the tab is tapped only after that
        // board has been shown.
        ScreenReading.column(board.leaderList, R.id.tvleadernm);
        AppHarness.tap(board.facebookTab);
        // The friends list replaces the global one asynchronously; a count of 2 means only the
        // user and the buddy remain.
        AppHarness.waitUntil("the friends board", () -> board.leaderList.getCount() == 2);
        AppHarness.pause(300);
        List<String> names = ScreenReading.column(board.leaderList, R.id.tvleadernm);
        // The buddy is expected above the user, followed by the name the dashboard shows for the
        // current player.
        assertEquals(Arrays.asList("Buddy Bina", AppHarness.text(dashboard, R.id.tvdasunm)), names);
        // 0xFFFFFFFF is opaque white, the text colour expected on the selected Friends tab.
        assertEquals(0xFFFFFFFF, board.facebookTab.getCurrentTextColor());
        assertFalse(names.contains("Stranger Sam"));
    }
}
