/*
 * Tests notifications that another player on the same server sends me. SCFB gifts chips, and MJTR
 * invites me to the table that player opened with PWBA. Once one arrives the dashboard's bell
 * shows, and tapping the bell opens NotificationActivity, whose rows carry Join and Remove or
 * Collect buttons. Results are checked on the screen and on the server: my chips, my table and the
 * NRD request list. The chips given to invitedBy decide whether Join can succeed against the
 * table's boot of 250.
 */
package com.welritia.kachufulmultiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.Button;

import com.welritia.server.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    /** Another player invites me to the table they sit at (MJTR); the bell then opens my notifications. */
    private NotificationActivity invitedBy(String name, long myChips) throws Exception {
        DashboardActivity dashboard = ScreenReading.dashboard();
        GameServer server = AppHarness.server;
        String host = server.addPlayer(name, "", 50000);
        // The host opens a table with boot value 250 in mode 1, so there is a table to invite me
        // to; the join test expects that boot value.
        server.handle(host, "PWBA", new JSONObject().put("bv", 250).put("mode", 1));
        // Set before the invitation: 5000 covers the boot of 250, and the 100 used in the refusal
        // test does not.
        server.setChips(ScreenReading.me(), myChips);
        server.handle(host, "MJTR", new JSONObject().put("uid", ScreenReading.me()));
        AppHarness.waitUntil("the bell", () -> dashboard.notificationButton.getVisibility() == View.VISIBLE);
        AppHarness.tap(dashboard.notificationButton);
        NotificationActivity inbox = AppHarness.follow(NotificationActivity.class);
        assertEquals(Arrays.asList(name + " invited you to a public table"), ScreenReading.column(inbox.requestListView, R.id.tvnotimsg));
        return inbox;
    }

    /** J22: a buddy's gift (SCFB) shows as "sent you 500 chips"; Collect (RN) removes it and adds the chips. */
    @Test
    public void giftedChipsAreCollected() throws Exception {
        DashboardActivity dashboard = ScreenReading.dashboard();
        GameServer server = AppHarness.server;
        String gina = server.addPlayer("Gifting Gina", "", 50000);
        server.handle(gina, "SCFB", new JSONObject().put("fid", ScreenReading.me()));
        AppHarness.waitUntil("the bell", () -> dashboard.notificationButton.getVisibility() == View.VISIBLE);
        // One gift gives a notification count of 1.
        assertEquals("1", AppHarness.text(dashboard, R.id.tvdasnoticnt));
        AppHarness.tap(dashboard.notificationButton);
        NotificationActivity inbox = AppHarness.follow(NotificationActivity.class);
        assertEquals(Arrays.asList("Gifting Gina sent you 500 chips"), ScreenReading.column(inbox.requestListView, R.id.tvnotimsg));
        // On a gift row the remove button is labelled Collect.
        Button collect = (Button) inbox.requestListView.getChildAt(0).findViewById(R.id.btnnotiremove);
        assertEquals("Collect", collect.getText().toString());
        AppHarness.tap(collect);
        AppHarness.waitUntil("the empty inbox", () -> inbox.emptyView.getVisibility() == View.VISIBLE);
        assertEquals("You have no notifications.", inbox.emptyView.getText().toString());
        // 5500 is my starting chips plus the gift's 500.
        assertEquals(5500L, server.profile(ScreenReading.me()).getLong("Chips"));
    }

    /** J22: a table invitation shows Join; Join (HALLR accepted 1) seats me at that boot value and opens the table. */
    @Test
    public void joiningAnInvitationOpensTheTable() throws Exception {
        NotificationActivity inbox = invitedBy("Hosting Hari", 5000);
        AppHarness.tap(inbox.requestListView.getChildAt(0).findViewById(R.id.btnnotijoin));
        AppHarness.follow(PlayActivity.class);
        JSONObject table = AppHarness.server.table(ScreenReading.me());
        assertNotNull(table);
        assertEquals(250, table.getInt("bv"));
    }

    /** J22: Remove (RN) drops the invitation from the list and from the server. */
    @Test
    public void removingAnInvitationEmptiesTheInbox() throws Exception {
        NotificationActivity inbox = invitedBy("Removed Ravi", 5000);
        AppHarness.tap(inbox.requestListView.getChildAt(0).findViewById(R.id.btnnotiremove));
        AppHarness.waitUntil("the empty inbox", () -> inbox.emptyView.getVisibility() == View.VISIBLE);
        // The emptied list is made invisible rather than gone.
        assertEquals(View.INVISIBLE, inbox.requestListView.getVisibility());
        // NRD's requests array is empty, so the invitation is gone from the server, not only from
        // the screen.
        assertEquals(0, AppHarness.server.handle(ScreenReading.me(), "NRD", null).get(0)
                .getJSONObject("data").getJSONArray("requests").length());
    }

    /** J22: joining with fewer chips than the table's boot brings the server's refusal as an alert; no table. */
    @Test
    public void joiningWithTooFewChipsShowsTheRefusal() throws Exception {
        NotificationActivity inbox = invitedBy("Broke Bharat", 100);
        AppHarness.tap(inbox.requestListView.getChildAt(0).findViewById(R.id.btnnotijoin));
        // The refusal arrives asynchronously, so the test waits for an alert with text before
        // reading it.
        AppHarness.waitUntil("the alert", () -> AppHarness.alertText().length() > 0);
        assertEquals("You don't have enough chips to play on this table.", AppHarness.alertText());
        // A refused join leaves me without a table on the server.
        assertNull(AppHarness.server.table(ScreenReading.me()));
    }
}
