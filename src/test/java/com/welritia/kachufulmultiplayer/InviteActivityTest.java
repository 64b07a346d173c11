/*
 * Covers the invite screen reached from the dashboard after a Facebook login, with invitable
 * friends supplied through GraphRequest. inviteScreen clears and fills the friend list before
 * logging in, so friends must be set before the screen loads them. waitForCards waits until the
 * friend grid is visible and holds the expected number of children; pick clicks one by position.
 * Tests then tap Invite and check the alert, the grid, the game request that was sent and the IFBF
 * requests the server logged.
 */
package com.welritia.kachufulmultiplayer;

import static com.welritia.kachufulmultiplayer.AppHarness.*;
import static com.welritia.kachufulmultiplayer.UserProfileActivityTest.*;
import static org.junit.Assert.*;

import android.view.View;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

    /** A Facebook login with these invitable friends (id, name pairs), then Invite on the dashboard. */
    static InviteActivity inviteScreen(String... friends) throws Exception {
        GraphRequest.clearFriends();
        // The arguments are taken as id and name pairs, so an even count is expected; an odd count
        // makes friends[i + 1] run past the end. For example "201", "Anil", "202", "Bina" adds two
        // friends, each with a picture address built from its id.
        for (int i = 0; i < friends.length; i += 2) {
            GraphRequest.addFriend(friends[i], friends[i + 1], "https://graph.example/" + friends[i] + ".png");
        }
        tap(ready(facebookLogin()).inviteButton);
        return follow(InviteActivity.class);
    }

    static void waitForCards(InviteActivity invite, int cards) throws Exception {
        // Both conditions matter: the grid's children only reflect loaded friends once it is
        // shown, and getChildCount counts the rows laid out in it.
        waitUntil(cards + " friends", () -> invite.friendGrid.getVisibility() == View.VISIBLE && invite.friendGrid.getChildCount() == cards);
    }

    static void pick(InviteActivity invite, int position) {
        // The click is given the child view at the position and an id of 0, which is enough to
        // trigger the grid's item listener.
        invite.friendGrid.performItemClick(invite.friendGrid.getChildAt(position), position, 0);
    }

    /** J19 check: a guest's Invite gives the alert to log in with Facebook. */
    @Test
    public void aGuestIsAskedToLogInWithFacebook() throws Exception {
        tap(lobby().inviteButton);
        assertEquals("To invite your friend make login with your\nfacebook account...!", shownDialogText());
    }

    /** J19: the invitable friends show; the chosen one gets a game request, reported with IFBF, and leaves the list. */
    @Test
    public void inviteAFacebookFriend() throws Exception {
        InviteActivity invite = inviteScreen("201", "Anil", "202", "Bina");
        waitForCards(invite, 2);
        assertEquals("[Anil, Bina]", invite.friendNames.toString());
        pick(invite, 0);
        // The IFBF count is taken after the pick, so only the report from this invite is added.
        int before = requests("IFBF");
        tap(invite.inviteView);
        waitForAlert("Invited successfully");
        waitForCards(invite, 1);
        assertEquals("[Bina]", invite.friendNames.toString());
        // The game request must go to the chosen friend's id, 201, not to the name.
        assertEquals("[201]", GameRequestDialog.getLastRequest().getRecipients().toString());
        // The pause gives the report time to reach the server before the count is compared.
        pause(300);
        assertEquals(before + 1, requests("IFBF"));
        JSONObject sent = lastRequest("IFBF");
        assertEquals("[\"201\"]", sent.getJSONArray("inviteList").toString());
        assertEquals(GraphRequest.getLocalProfile().getString("id"), sent.getString("fid"));
    }

    /** Invite with nobody chosen asks for a choice; a cancelled request invites nobody. */
    @Test
    public void noChoiceOrACancelInvitesNobody() throws Exception {
        InviteActivity invite = inviteScreen("201", "Anil");
        waitForCards(invite, 1);
        int before = requests("IFBF");
        tap(invite.inviteView);
        assertEquals("Please select friends to invite...!", shownDialogText());
        // Ok is pressed with performClick so the alert is dismissed before the friend is picked.
        AlertPopup.instance.okButton.performClick();
        pick(invite, 0);
        // The next game request is set to be cancelled before Invite is tapped.
        GameRequestDialog.cancelNextRequest();
        tap(invite.inviteView);
        waitForAlert("Invitation canceled....!");
        pause(300);
        // After the cancel the friend is still in the grid and no IFBF was sent.
        assertEquals(1, invite.friendGrid.getChildCount());
        assertEquals(before, requests("IFBF"));
    }

    /** With no invitable friend the message shows and Invite hides. */
    @Test
    public void noInvitableFriendShowsTheMessage() throws Exception {
        InviteActivity invite = inviteScreen();
        waitUntil("the message", () -> invite.emptyText.getVisibility() == View.VISIBLE);
        assertEquals("You haven't any invitable friend....!", invite.emptyText.getText().toString());
        assertEquals(View.INVISIBLE, invite.inviteView.getVisibility());
    }

    /** A declined user_friends permission is asked for again (LoginManager) before the friends load. */
    @Test
    public void aDeclinedFriendsPermissionIsAskedAgain() throws Exception {
        LoginManager.declineOnNextLogin("user_friends");
        InviteActivity invite = inviteScreen("201", "Anil");
        waitForCards(invite, 1);
        // After the loading, the current token holds user_friends again, showing the permission
        // was requested once more.
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends"));
    }

    /** Inviting the later of two friends with the same name keeps each name with its id. */
    @Test
    public void invitingOneOfTwoNamesakesKeepsTheRowsInStep() throws Exception {
        InviteActivity invite = inviteScreen("201", "Anil", "202", "Bina", "203", "Anil");
        waitForCards(invite, 3);
        // Position 2 is the second "Anil", whose id is 203.
        pick(invite, 2);
        tap(invite.inviteView);
        waitForAlert("Invited successfully");
        waitForCards(invite, 2);
        // Only 203 may be removed; removing by name would drop 201 and leave the ids out of step
        // with the names.
        assertEquals("[201, 202]", invite.friendIds.toString());
        assertEquals("[Anil, Bina]", invite.friendNames.toString());
    }

    /** Permissions that can't be read (the Facebook session has ended) ask for the friends permission again; the friends load. */
    @Test
    public void unreadablePermissionsAskForThePermissionAgain() throws Exception {
        GraphRequest.clearFriends();
        GraphRequest.addFriend("201", "Anil", "https://graph.example/201.png");
        DashboardActivity dashboard = ready(facebookLogin());
        // Logging out after the dashboard opens leaves no session, so the permissions can't be
        // read when Invite is tapped.
        LoginManager.getInstance().logOut();
        tap(dashboard.inviteButton);
        waitForCards(follow(InviteActivity.class), 1);
    }

    /** A friends list that can't be read (an entry without its picture) doesn't leave the loading status up. */
    @Test
    public void anUnreadableFriendsListEndsTheLoading() throws Exception {
        GraphRequest.clearFriends();
        // A null picture address makes that friend's entry unreadable.
        GraphRequest.addFriend("201", "Anil", null);
        tap(ready(facebookLogin()).inviteButton);
        follow(InviteActivity.class);
        waitUntil("the loading status gone", () -> !GlobalLoader.isShowing());
    }
}
