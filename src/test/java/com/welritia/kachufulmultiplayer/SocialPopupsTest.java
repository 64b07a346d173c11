package com.welritia.kachufulmultiplayer;

import static com.welritia.kachufulmultiplayer.AppHarness.*;
import static com.welritia.kachufulmultiplayer.UserProfileActivityTest.*;
import static com.welritia.kachufulmultiplayer.BuddiesActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welritia.game_utils.ChallengePopup;
import com.welritia.game_utils.GameManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** The popups that other players' acts bring up: a challenge (J56), a friend request (J57) and its answer (J58). */
@RunWith(RobolectricTestRunner.class)
public class SocialPopupsTest {
    @After
    public void framesFree() {
        ShadowChoreographer.setPaused(false);
    }

    static GameManager game() {
        // The friend popups are held on the GameManager for the application, so tests reach them
        // through it.
        return GameManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Kabir sits at a quick table of 1000 and invites me (MJTR): the server pushes CHP, the challenge shows. */
    static ChallengePopup challengedBy(String name) throws Exception {
        lobby();
        String kabir = server.addPlayer(name, "", 9000);
        // The challenger first sits at a quick table with boot 1000 (PWBA bv 1000, mode 0), so the
        // MJTR invite that follows carries that boot and mode. Its 9000 chips are well above the
        // boot.
        server.handle(kabir, "PWBA", new JSONObject().put("bv", 1000).put("mode", 0));
        server.handle(kabir, "MJTR", new JSONObject().put("uid", me()));
        // ChallengePopup.instance is static and is read only after the push. The wait needs both
        // the instance and its accept button shown.
        waitUntil("the challenge", () -> ChallengePopup.instance != null && ChallengePopup.instance.acceptButton.isShown());
        return ChallengePopup.instance;
    }

    static String part(View inDialog, int id) {
        // The id is looked up from the dialog's root view, because the text views sit outside the
        // button's own subtree.
        return ((TextView) inDialog.getRootView().findViewById(id)).getText().toString();
    }

    static void waitClosed(View button) throws Exception {
        waitUntil("the popup to close", () -> !button.isShown());
    }

    /** J56: the challenge shows who, the boot and the mode; Accept (HALLR 1) seats me at such a table. */
    @Test
    public void acceptAChallenge() throws Exception {
        ChallengePopup challenge = challengedBy("Kabir");
        assertEquals("Kabir", part(challenge.acceptButton, R.id.user_name));
        // The 1000 boot is shown in thousands with one decimal.
        assertEquals("1.0 K", part(challenge.acceptButton, R.id.bet_amount));
        assertEquals("Quick Mode", part(challenge.acceptButton, R.id.room_type));
        ShadowChoreographer.setPaused(true);
        tap(challenge.acceptButton);
        follow(PlayActivity.class);
        // The host's table for me has boot 1000, the challenger's boot.
        assertEquals(1000, server.table(me()).getLong("bv"));
        assertFalse(challenge.acceptButton.isShown());
    }

    /** J56: Reject answers HALLR 0 and closes; I stay in the lobby. */
    @Test
    public void rejectAChallenge() throws Exception {
        ChallengePopup challenge = challengedBy("Kabir");
        tap(challenge.rejectButton);
        waitClosed(challenge.acceptButton);
        // The pause gives the HALLR request time to reach the host before lastRequest reads it.
        pause(300);
        // accepted 0 is the reject answer.
        assertEquals(0, lastRequest("HALLR").getInt("accepted"));
        assertNull(server.table(me()));
    }

    /** J56: Never turns challenges off (UUS flags._challenge 0). */
    @Test
    public void neverBeChallengedAgain() throws Exception {
        ChallengePopup challenge = challengedBy("Kabir");
        tap(challenge.neverButton);
        waitClosed(challenge.acceptButton);
        waitUntil("the setting", () -> server.profile(me()).getJSONObject("flags").getInt("_challenge") == 0);
    }

    /** J56: unanswered, the challenge closes by itself after 10 s. */
    @Test
    public void anUnansweredChallengeCloses() throws Exception {
        ChallengePopup challenge = challengedBy("Kabir");
        // Simulated time: after 9 s the popup still shows, and 1.1 s more, 10.1 s in all, passes
        // the 10 s limit and closes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9000));
        assertEquals(true, challenge.acceptButton.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(challenge.acceptButton.isShown());
    }

    /** Kiran asks me to be friends (AB): the server pushes ABR, the request popup shows. */
    static String askedBy(String name) throws Exception {
        lobby();
        String kiran = server.addPlayer(name, "", 3000);
        server.handle(kiran, "AB", new JSONObject().put("uid", me()));
        // This popup is a field of GameManager, unlike the challenge, which is a static on its own
        // class.
        waitUntil("the friend request", () -> game().buddiesRequestPopup != null && game().buddiesRequestPopup.yesButton.isShown());
        return kiran;
    }

    /** J57: Yes (HALLR 1) makes us buddies. */
    @Test
    public void sayYesToAFriendRequest() throws Exception {
        String kiran = askedBy("Kiran");
        // The message puts the asker's name into a two-line question.
        assertEquals("Kiran wants to be your friend,\nWould you like to be?", shownDialogText());
        game().buddiesRequestPopup.yesButton.performClick();
        waitClosed(game().buddiesRequestPopup.yesButton);
        pause(300);
        // The buddy list is read from the asker's side, where my id is its first entry.
        assertEquals(me(), buddiesOf(kiran).getJSONObject(0).getString("_id"));
    }

    /** J57: No (HALLR 0) leaves us strangers. */
    @Test
    public void sayNoToAFriendRequest() throws Exception {
        String kiran = askedBy("Kiran");
        game().buddiesRequestPopup.noButton.performClick();
        waitClosed(game().buddiesRequestPopup.yesButton);
        pause(300);
        assertEquals(0, lastRequest("HALLR").getInt("accepted"));
        // An empty buddy list for the asker shows that no friendship was made.
        assertEquals(0, buddiesOf(kiran).length());
    }

    /** J58: I asked Kiran (AB), he accepts (HALLR 1): the answer comes as HBR and shows until Ok. */
    @Test
    public void myFriendRequestWasAccepted() throws Exception {
        lobby();
        String kiran = server.addPlayer("Kiran", "", 3000);
        server.handle(me(), "AB", new JSONObject().put("uid", kiran));
        server.handle(kiran, "HALLR", new JSONObject().put("_id", me()).put("accepted", 1));
        waitUntil("the answer", () -> game().requestPopup != null && game().requestPopup.okButton.isShown());
        assertEquals("Kiran accepted your friend request!", shownDialogText());
        tap(game().requestPopup.okButton);
        // Ok closes the answer at once, so no wait is needed.
        assertFalse(game().requestPopup.okButton.isShown());
    }
}
