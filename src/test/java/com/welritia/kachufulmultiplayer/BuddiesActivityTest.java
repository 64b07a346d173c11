/*
 * Exercises the buddies screen against a scripted server: listing buddies, the Online and Blocked
 * tabs, a buddy's table and joining it, searching by unique id, blocking, sending chips to a
 * Facebook buddy and inviting from a table. befriend and openWithBuddies build friendships through
 * server requests and record them in the shared buddyIds list, which the tests read by position.
 * listed waits for a row count before row and rowButton read rows by index. firstNote and
 * buddiesOf ask the server directly, to check what the other player's side holds. The
 * Choreographer pause set in one test is lifted after every test.
 */
package com.welritia.kachufulmultiplayer;

import static com.welritia.kachufulmultiplayer.AppHarness.*;
import static com.welritia.kachufulmultiplayer.UserProfileActivityTest.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.share.widget.GameRequestDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuddiesActivityTest {

    /** The buddies made by the last openWithBuddies / befriend, in order. */
    static final List<String> buddyIds = new ArrayList<String>();

    /** A player who asks me (AB) and whom I accept (HALLR), without the popups: they are J57's. */
    static String befriend(String name, String fid) throws Exception {
        // Each buddy starts with 7000 chips, which the list shows as "7.0 K".
        String buddy = server.addPlayer(name, fid, 7000);
        server.handle(me(), "AB", new JSONObject().put("uid", buddy));
        // The friendship needs both my AB request and the buddy's acceptance through HALLR with
        // accepted set to 1.
        server.handle(buddy, "HALLR", new JSONObject().put("_id", me()).put("accepted", 1));
        // The pause lets the acceptance reach the app before its popup is closed.
        pause(300);
        RequestAcceptPopup.closeDialog();
        buddyIds.add(buddy);
        return buddy;
    }

    /** My buddies with these names (none online), then the buddy box (RF) opens the screen with its list. */
    static BuddiesActivity openWithBuddies(DashboardActivity dashboard, String... names) throws Exception {
        // Clearing first keeps the indexes into buddyIds in step with the list rows, which the
        // tests expect in the order of names.
        buddyIds.clear();
        for (String name : names) {
            befriend(name, "");
        }
        tap(dashboard.buddyHolder);
        // With no names, listed waits for the empty text instead of rows.
        return listed(follow(BuddiesActivity.class), names.length);
    }

    static BuddiesActivity listed(BuddiesActivity buddies, int rows) throws Exception {
        // An empty list is shown by the empty text rather than by a visible list with no rows, so
        // zero rows is checked in its own way.
        waitUntil(rows + " rows", () -> rows == 0 ? buddies.emptyText.getVisibility() == View.VISIBLE
                        : buddies.buddyList.getVisibility() == View.VISIBLE && buddies.buddyList.getChildCount() == rows);
        return buddies;
    }

    static void waitForCard(BuddiesActivity buddies) throws Exception {
        waitUntil("the profile card", () -> buddies.contentLayer.getVisibility() == View.VISIBLE);
    }

    static String row(BuddiesActivity buddies, int index, int id) {
        return ((TextView) buddies.buddyList.getChildAt(index).findViewById(id)).getText().toString();
    }

    /** The Online tab's one row's Table button, once the tab's RF reply has replaced the friends tab's row (where it is hidden). */
    static Button onlineTableButton(BuddiesActivity buddies) throws Exception {
        tap(buddies.onlineTab);
        listed(buddies, 1);
        waitUntil("the Table button", () -> rowButton(buddies, 0, R.id.btnbuddyrowtable).getVisibility() == View.VISIBLE);
        return rowButton(buddies, 0, R.id.btnbuddyrowtable);
    }

    static Button rowButton(BuddiesActivity buddies, int index, int id) {
        return (Button) buddies.buddyList.getChildAt(index).findViewById(id);
    }

    @After
    public void framesFree() {
        // ShadowChoreographer's pause is static, so it is lifted after each test to keep frozen
        // frames from leaking into later tests.
        ShadowChoreographer.setPaused(false);
    }

    /** The first notification of a player, as the server's NRD answers that player. */
    static JSONObject firstNote(String playerId) throws Exception {
        // Takes the first reply to NRD and the first entry of its requests array; the tests call
        // it only when the player should have a notification.
        return server.handle(playerId, "NRD", null).get(0).getJSONObject("data").getJSONArray("requests").getJSONObject(0);
    }

    /** The buddies of a player, as the server's RF answers that player. */
    static JSONArray buddiesOf(String playerId) throws Exception {
        return server.handle(playerId, "RF", null).get(0).getJSONObject("data").getJSONArray("ff");
    }

    /** J17: the buddy box sends RF; each buddy is a row with name, level and chips; an online one also has Table. */
    @Test
    public void theBuddyBoxListsMyBuddies() throws Exception {
        DashboardActivity dashboard = lobby();
        buddyIds.clear();
        befriend("Asha", "");
        // Only Vikram is online, so only his row, the second, shows Online and a Table button.
        server.setOnline(befriend("Vikram", ""), true);
        tap(dashboard.buddyHolder);
        BuddiesActivity buddies = listed(follow(BuddiesActivity.class), 2);
        assertEquals("Asha", row(buddies, 0, R.id.tvbuddyrownm));
        assertEquals("Level : 1   Chips : 7.0 K", row(buddies, 0, R.id.tvbuddyrowinfo));
        assertEquals(View.GONE, rowButton(buddies, 0, R.id.btnbuddyrowtable).getVisibility());
        assertEquals("Level : 1   Chips : 7.0 K   Online", row(buddies, 1, R.id.tvbuddyrowinfo));
        assertEquals("Table", rowButton(buddies, 1, R.id.btnbuddyrowtable).getText().toString());
        // Neither buddy has a Facebook id, so neither row offers Gift.
        assertEquals(View.GONE, rowButton(buddies, 1, R.id.btnbuddyrowgift).getVisibility());
    }

    /** J54: the Online tab lists only online buddies; with none, its own message shows. */
    @Test
    public void theOnlineTabListsOnlyOnlineBuddies() throws Exception {
        BuddiesActivity buddies = openWithBuddies(lobby(), "Asha", "Vikram");
        // No buddy is online yet, so the tab shows its own empty message.
        tap(buddies.onlineTab);
        listed(buddies, 0);
        assertEquals("None of your buddies is online....!", buddies.emptyText.getText().toString());
        server.setOnline(buddyIds.get(1), true);
        // The tab is tapped again so the app asks the server afresh after Vikram comes online.
        tap(buddies.onlineTab);
        listed(buddies, 1);
        assertEquals("Vikram", row(buddies, 0, R.id.tvbuddyrownm));
        tap(buddies.friendsTab);
        listed(buddies, 2);
    }

    /** J54: Table on a playing buddy's row shows his table (GUI); Join (JTOF) opens the play screen. */
    @Test
    public void aPlayingBuddysTableIsShownAndJoined() throws Exception {
        BuddiesActivity buddies = openWithBuddies(lobby(), "Vikram");
        String vikram = buddyIds.get(0);
        server.setOnline(vikram, true);
        // PWBA seats Vikram at a table with bv 1000 and mode 1, which the card is expected to show
        // as "1.0 K" and "Round Mode - Public Table".
        server.handle(vikram, "PWBA", new JSONObject().put("bv", 1000).put("mode", 1));
        tap(onlineTableButton(buddies));
        waitUntil("the table", () -> buddies.tableInfoHolder.getVisibility() == View.VISIBLE);
        assertEquals("Vikram playing on...", buddies.hostNameText.getText().toString());
        assertEquals("Round Mode - Public Table", buddies.tableInfoText.getText().toString());
        assertEquals("1.0 K", buddies.balanceText.getText().toString());
        // Frames stop before Join and framesFree restarts them; afterwards the server holds my
        // table with the same bv of 1000.
        ShadowChoreographer.setPaused(true);
        tap(buddies.joinButton);
        follow(PlayActivity.class);
        assertEquals(1000, server.table(me()).getLong("bv"));
    }

    /** J54: an online buddy who sits at no table gives the server's message instead of a table. */
    @Test
    public void anIdleBuddyHasNoTable() throws Exception {
        BuddiesActivity buddies = openWithBuddies(lobby(), "Asha");
        // Asha is online but never seated with PWBA, so the server answers with a message and the
        // table card stays hidden.
        server.setOnline(buddyIds.get(0), true);
        tap(onlineTableButton(buddies));
        waitForAlert("Your buddy is not playing now.");
        assertEquals(View.INVISIBLE, buddies.tableInfoHolder.getVisibility());
    }

    /** J55: Search finds a player by unique id (IU); Add as Friend sends him a request (AB) and is spent. */
    @Test
    public void searchByUniqueIdAndAskToBeFriends() throws Exception {
        // No buddies are made, because the search target must not already be a friend for the card
        // to offer Add as Friend.
        BuddiesActivity buddies = openWithBuddies(lobby());
        String kiran = server.addPlayer("Kiran", "", 3000);
        tap(buddies.searchTab);
        assertEquals(View.VISIBLE, buddies.searchLayout.getVisibility());
        buddies.searchInput.setText(server.profile(kiran).getString("unique_id"));
        tap(buddies.searchButton);
        waitForCard(buddies);
        assertEquals("Kiran", buddies.nameText.getText().toString());
        assertEquals("Add as Friend", buddies.actionButton.getText().toString());
        tap(buddies.actionButton);
        // A lowered alpha marks the button as used; Kiran's first notification is then a buddy
        // request carrying my un.
        waitUntil("the button spent", () -> buddies.actionButton.getAlpha() < 1F);
        assertEquals("buddy", firstNote(kiran).getString("t"));
        assertEquals(server.profile(me()).getString("un"), firstNote(kiran).getString("un"));
    }

    /** J55: an unknown unique id gives the server's message and no card; the field takes letters, digits and space only. */
    @Test
    public void searchRefusesUnknownIdsAndSymbols() throws Exception {
        BuddiesActivity buddies = openWithBuddies(lobby());
        tap(buddies.searchTab);
        buddies.searchInput.append("99");
        // The field drops "#" but keeps the digits and the space, giving "99 9".
        buddies.searchInput.append("#");
        buddies.searchInput.append(" ");
        buddies.searchInput.append("9");
        assertEquals("99 9", buddies.searchInput.getText().toString());
        // Six digits that match no player's unique id.
        buddies.searchInput.setText("999999");
        tap(buddies.searchButton);
        waitForAlert("No user found with this id.");
        assertEquals(View.INVISIBLE, buddies.contentLayer.getVisibility());
    }

    /** J55: Block on a buddy's card (BU) moves him to the Blocked tab (BUL); Unblock (UBU) frees him. */
    @Test
    public void blockAndUnblockABuddy() throws Exception {
        BuddiesActivity buddies = openWithBuddies(lobby(), "Asha", "Vikram");
        String asha = buddyIds.get(0);
        // Asha starts with one buddy, me; after blocking and unblocking she has none, so
        // unblocking does not restore the friendship.
        assertEquals(1, buddiesOf(asha).length());
        tap(buddies.buddyList.getChildAt(0).findViewById(R.id.llbuddyrow));
        waitForCard(buddies);
        assertEquals("Remove Friend", buddies.actionButton.getText().toString());
        tap(buddies.blockButton);
        // Blocking removes Asha from the friends list and leaves Vikram alone.
        listed(buddies, 1);
        assertEquals("Vikram", row(buddies, 0, R.id.tvbuddyrownm));
        tap(buddies.blockedTab);
        // The friends list also had one row, so the count alone could pass before the switch;
        // tabIndex 3 confirms that the Blocked tab's list is shown.
        waitUntil("the blocked list", () -> buddies.tabIndex == 3 && buddies.buddyList.getChildCount() == 1);
        assertEquals("Asha", row(buddies, 0, R.id.tvbuddyrownm));
        tap(rowButton(buddies, 0, R.id.btnbuddyrowunblock));
        listed(buddies, 0);
        assertEquals("You haven't blocked anyone....!", buddies.emptyText.getText().toString());
        tap(buddies.friendsTab);
        // Unblocked Asha does not come back as a friend, so the friends tab still holds only
        // Vikram.
        listed(buddies, 1);
        tap(buddies.blockedTab);
        listed(buddies, 0);
        assertEquals(0, buddiesOf(asha).length());
    }

    /** J55: after a Facebook login a Facebook buddy's row has Gift: the game request (SCFB) sends chips once. */
    @Test
    public void sendChipsToAFacebookBuddy() throws Exception {
        DashboardActivity dashboard = ready(facebookLogin());
        buddyIds.clear();
        String ravi = befriend("Ravi", "100000000000042");
        tap(dashboard.buddyHolder);
        BuddiesActivity buddies = listed(follow(BuddiesActivity.class), 1);
        Button gift = rowButton(buddies, 0, R.id.btnbuddyrowgift);
        assertEquals(View.VISIBLE, gift.getVisibility());
        // The SCFB count is taken before either gift, so the check below can show that the
        // cancelled attempt sent nothing.
        int sent = requests("SCFB");
        // The first game request is made to cancel, which gives a toast and leaves Gift in place.
        GameRequestDialog.cancelNextRequest();
        tap(gift);
        pause(300);
        assertEquals("Send chips canceled....!", ShadowToast.getTextOfLatestToast());
        tap(gift);
        // The second request goes to Ravi's Facebook id and hides Gift, so chips go only once:
        // SCFB rises by exactly one and Ravi gets a send notification.
        waitUntil("the gift button to go", () -> rowButton(buddies, 0, R.id.btnbuddyrowgift).getVisibility() == View.GONE);
        assertEquals("100000000000042", GameRequestDialog.getLastRequest().getRecipients().get(0));
        waitUntil("SCFB", () -> requests("SCFB") == sent + 1);
        assertEquals("send", firstNote(ravi).getString("t"));
    }

    /** J53c: the buddies icon at the table opens the list with the table's id; Invite on an online buddy sends MJTR. */
    @Test
    public void inviteABuddyFromTheTable() throws Exception {
        DashboardActivity dashboard = lobby();
        buddyIds.clear();
        String asha = befriend("Asha", "");
        server.setOnline(asha, true);
        PlayActivity play = table(dashboard, 60000);
        tap(play.friendHolder);
        BuddiesActivity buddies = listed(follow(BuddiesActivity.class), 1);
        // Opened from a table, the screen carries that table's _id as the tId extra, and the
        // online buddy's row button then reads Invite instead of Table.
        assertEquals(server.table(me()).getString("_id"), buddies.getIntent().getStringExtra("tId"));
        Button invite = rowButton(buddies, 0, R.id.btnbuddyrowtable);
        assertEquals("Invite", invite.getText().toString());
        tap(invite);
        assertEquals("Invitation sent to Asha", shownDialogText());
        pause(500);
        // The pause lets MJTR reach the server; Asha's notification is then a joinTable invitation
        // whose tbInfo holds a bv of 100.
        assertEquals("joinTable", firstNote(asha).getString("t"));
        assertEquals(100, firstNote(asha).getJSONObject("tbInfo").getLong("bv"));
    }
}
