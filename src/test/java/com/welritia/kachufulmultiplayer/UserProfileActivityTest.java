/*
 * Tests the profile screen end to end, driving the whole app from a guest login against the
 * harness server and checking both the views and the requests the server recorded. The static
 * helpers chain: lobby logs in and waits out the dashboard's tap guard, myProfile taps the avatar
 * box and waits for the profile to fill, and requests and lastRequest scan server.requests() by
 * the "en" name. table() pauses ShadowChoreographer and changes server.startMs, so framesFree
 * unpauses frames after every test. The helpers are package-visible statics, shared the way this
 * class uses BuddiesActivityTest's.
 */
package com.welritia.kachufulmultiplayer;

import static com.welritia.kachufulmultiplayer.AppHarness.*;
import static com.welritia.kachufulmultiplayer.BuddiesActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;

import com.welritia.game_utils.PrefData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {
    /**
     * Returns once nameInput holds any text, which the tests take as the profile's data having
     * arrived; returning the argument lets callers wrap follow(...) in it.
     */
    static UserProfileActivity shown(UserProfileActivity profile) throws Exception {
        waitUntil("the profile", () -> profile.nameInput.getText().length() > 0);
        return profile;
    }

    /** The dashboard once it takes taps: it ignores them for 1.5 s after it comes forward. */
    static DashboardActivity ready(DashboardActivity dashboard) throws Exception {
        // The check reduces to elapsedRealtime >= lastTouchTime - 400: with lastTouchTime 10,000
        // it first passes at 9,600 (9,600 + 900 - 10,000 = 500).
        waitUntil("the dashboard to take taps", () -> SystemClock.elapsedRealtime() + 900 - dashboard.lastTouchTime >= 500);
        return dashboard;
    }

    /** A guest's dashboard, ready for taps. */
    static DashboardActivity lobby() throws Exception {
        // guestLogin comes from the static imports; ready then waits on the dashboard it returns.
        return ready(guestLogin());
    }

    static UserProfileActivity myProfile(DashboardActivity dashboard) throws Exception {
        // Tapping the avatar box is what starts UserProfileActivity; follow picks that activity up
        // and shown waits for its data.
        tap(dashboard.userHolder);
        return shown(follow(UserProfileActivity.class));
    }

    static void waitForAlert(String text) throws Exception {
        // Compares the whole dialog text with equals, so an alert whose text only contains the
        // given text never satisfies the wait.
        waitUntil("the alert " + text, () -> shownDialogText().equals(text));
    }

    static String me() {
        // The logged-in user's id as saved in PrefData, used as the key into server.profile.
        return PrefData.getSavedUserId();
    }

    /** The data of the last request of this name the server received, or null. */
    static JSONObject lastRequest(String en) {
        // Every match overwrites last, so the latest match in server.requests() order wins; a
        // match with no data object resets it to null, since optJSONObject gives null there.
        JSONObject last = null;
        for (JSONObject request : server.requests()) {
            if (request.optString("en").equals(en)) last = request.optJSONObject("data");
        }
        return last;
    }

    /** How many requests of this name the server has received so far. */
    static int requests(String en) {
        // Tests read this before and after a tap, so a difference of 0 or 1 shows whether the tap
        // sent the request.
        int n = 0;
        for (JSONObject request : server.requests()) {
            if (request.optString("en").equals(en)) n++;
        }
        return n;
    }

    /** J16: the avatar box sends MP for me; the profile shows my name, level and chips, with my own buttons. */
    @Test
    public void myProfileFromTheDashboard() throws Exception {
        UserProfileActivity profile = myProfile(lobby());
        // Only the Guest prefix is checked; the rest of the name is not.
        assertTrue(profile.nameInput.getText().toString().startsWith("Guest"));
        assertEquals("Level : 1", profile.levelText.getText().toString());
        assertEquals("Chips : 5.0 K", profile.chipsText.getText().toString());
        assertTrue(profile.nameInput.isEnabled());
        assertEquals(View.VISIBLE, profile.avatarButton.getVisibility());
        assertEquals(View.VISIBLE, profile.uploadButton.getVisibility());
        assertEquals(View.GONE, profile.friendButton.getVisibility());
        assertEquals(View.GONE, profile.reportButton.getVisibility());
    }

    /** J53b: at the table my own seat opens my profile (MP); a bot's seat (isComp) sends nothing. */
    @Test
    public void seatsAtTheTableOpenMyProfileOnly() throws Exception {
        DashboardActivity dashboard = lobby();
        PlayActivity play = table(dashboard, 2000);
        // Both seats must be filled before tapping; with table(dashboard, 2000) the bots sit 2000
        // ms after the join.
        waitUntil("the seats", () -> play.bottomPlayer != null && play.leftPlayer != null);
        // Baseline for the MP count, taken before either seat is tapped.
        int before = requests("MP");
        seatTap(play, play.seatLeft.rootLayout);
        // Gives any request the left-seat tap might send 500 ms to reach the server before the
        // count is compared.
        pause(500);
        assertEquals(before, requests("MP"));
        seatTap(play, play.seatBottom.rootLayout);
        UserProfileActivity profile = shown(follow(UserProfileActivity.class));
        // The bottom seat is this player's, so the profile must carry its username and show the
        // save button of one's own profile.
        assertEquals(play.bottomPlayer.username, profile.nameInput.getText().toString());
        assertEquals(View.VISIBLE, profile.saveButton.getVisibility());
        assertEquals(before + 1, requests("MP"));
    }

    /** Quick play from the dashboard: the table screen, whose bots sit seatsAfterMs after the join (an
     *  earlier seating is lost before the screen opens, as on a slow device). Its turn ring and spinner
     *  animate endlessly, so frames come with the clock (an unpaused choreographer runs the clock away). */
    static PlayActivity table(DashboardActivity dashboard, long seatsAfterMs) throws Exception {
        // startMs must be set before the tap so the join it sends gets the seating delay.
        server.startMs = seatsAfterMs;
        ShadowChoreographer.setPaused(true);
        tap(dashboard.findViewById(R.id.ivdasquickimg));
        PlayActivity play = follow(PlayActivity.class);
        // Back to 300 once the join is out, so later joins do not inherit seatsAfterMs.
        server.startMs = 300;
        return play;
    }

    @After
    public void framesFree() {
        // @After runs even when a test fails, so frames paused in table() are never left paused
        // for the next test.
        ShadowChoreographer.setPaused(false);
    }

    /** A tap on a seat once the table's 600 ms tap guard is open. */
    static void seatTap(PlayActivity play, View seat) throws Exception {
        // Passes once elapsedRealtime > lastTouchTime - 300: with lastTouchTime 5,000 it first
        // passes at 4,701 (4,701 + 900 - 5,000 = 601).
        waitUntil("the table to take taps", () -> SystemClock.elapsedRealtime() + 900 - play.lastTouchTime > 600);
        tap(seat);
    }

    /** J64 upload: the picked picture is posted to the upload address; its path becomes my picture (UA, CPP). */
    @Test
    public void uploadAPictureMakesItMine() throws Exception {
        UserProfileActivity profile = myProfile(lobby());
        tap(profile.uploadButton);
        // Robolectric records the picker intent instead of starting a picker, so the test plays
        // the picker's part below.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // Makes the content resolver return these three bytes when the app opens the picture uri.
        shadowOf(profile.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[] {(byte) 0xff, (byte) 0xd8, 7}));
        // Delivers RESULT_OK with the uri, as a picker would on choosing the picture.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // The server must store a path such as profile/12.jpg as my pp once the upload and the
        // picture change are done.
        waitUntil("the uploaded picture", () -> server.profile(me()).getString("pp").matches("profile/\\d+\\.jpg"));
        // pictureUrl ending with the stored path shows the screen switched to the uploaded
        // picture.
        waitUntil("the profile to show it", () -> profile.pictureUrl.endsWith(server.profile(me()).getString("pp")));
    }

    /** Another player's profile (from a buddy's card): no own buttons; Remove Friend sends RB and is spent. */
    @Test
    public void aBuddysProfileRemovesTheBuddy() throws Exception {
        // One buddy named Meera, added through BuddiesActivityTest's helper.
        BuddiesActivity buddies = openWithBuddies(lobby(), "Meera");
        tap(buddies.buddyList.getChildAt(0).findViewById(R.id.llbuddyrow));
        // The card must show before its profile button can be tapped.
        waitForCard(buddies);
        tap(buddies.profileButton);
        UserProfileActivity profile = shown(follow(UserProfileActivity.class));
        assertEquals("Meera", profile.nameInput.getText().toString());
        assertFalse(profile.nameInput.isEnabled());
        assertEquals(View.GONE, profile.saveButton.getVisibility());
        assertEquals(View.VISIBLE, profile.reportButton.getVisibility());
        assertEquals("Remove Friend", profile.friendButton.getText().toString());
        tap(profile.friendButton);
        // An alpha below 1 is the sign the button was spent after sending RB.
        waitUntil("the button spent", () -> profile.friendButton.getAlpha() < 1F);
        // On the server, the first buddy's own buddy list is empty afterwards.
        assertEquals(0, buddiesOf(buddyIds.get(0)).length());
    }
}
