/*
 * Drives the invite flow end to end under Robolectric: a player joins a table with a free seat,
 * taps that seat, invites an online player from the list, and then queries the server as the
 * invitee to confirm the invitation arrived. The server held by AppHarness is shared by every
 * test, so the @After hook clears the table before the next test starts.
 */
package com.welritia.kachufulmultiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayInviteActivityTest {

    @After
    public void leaveTheTable() throws Exception {
        // JUnit runs this after every test, including failed ones, so a seat taken here never
        // carries into the next test.
        PlayActivityTest.tidy();
    }

    /** J53a: tapping an empty seat lists the free players (IFIP); Invite sends them the table
     *  (MJTR) and marks the row; the screen closes when the round starts. */
    @Test
    public void anEmptySeatListsFreePlayersAndInvitesOne() throws Exception {
        // The invitee is added with chips and marked online so it can appear among the free
        // players listed for the empty seat.
        String friend = AppHarness.host().addPlayer("Invitee Three", null, 5000);
        AppHarness.server.setOnline(friend, true);
        final PlayActivity play = PlayActivityTest.join(false, 8000);
        assertTrue(play.hasEmptySeat());
        AppHarness.tap(play.seatLeft.rootLayout);
        final PlayInviteActivity invite = AppHarness.follow(PlayInviteActivity.class);
        // Waits until every adapter row has a child view, because the search below only looks at
        // laid-out children and would miss a row not yet drawn.
        AppHarness.waitUntil("the free players", () -> invite.inviteList.getVisibility() == View.VISIBLE
                && invite.inviteList.getChildCount() == invite.inviteList.getAdapter().getCount());
        // Stays -1 unless some row shows the invitee's name, and then the assertion fails; a later
        // match overwrites an earlier one.
        int row = -1;
        for (int i = 0; i < invite.inviteList.getChildCount(); i++) {
            TextView name = (TextView) invite.inviteList.getChildAt(i).findViewById(R.id.tvplayinvitenm);
            if (name.getText().toString().equals("Invitee Three")) row = i;
        }
        assertTrue(row >= 0);
        final Button button = (Button) invite.inviteList.getChildAt(row).findViewById(R.id.btnplayinvite);
        assertEquals("Invite", button.getText().toString());
        AppHarness.tap(button);
        AppHarness.waitUntil("the row marked", () -> button.getText().toString().equals("Invited"));
        assertFalse(button.isEnabled());
        String table = AppHarness.server.table(PlayActivityTest.me()).getString("_id");
        // Asks the server as the invitee. The first request in the first reply must name this
        // player as sender and carry the id of the table just joined.
        List<JSONObject> answer = AppHarness.server.handle(friend, "NRD", null);
        JSONObject note = answer.get(0).getJSONObject("data").getJSONArray("requests").getJSONObject(0);
        assertEquals(PlayActivityTest.me(), note.getString("from"));
        assertEquals(table, note.getJSONObject("tbInfo").getString("_id"));
        AppHarness.waitUntil("the round to start", invite::isFinishing);
    }
}
