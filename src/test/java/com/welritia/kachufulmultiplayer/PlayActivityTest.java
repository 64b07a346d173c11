/*
 * Plays the card table end to end against the in-process GameServer. join logs a guest in, taps
 * quick or round play and returns PlayActivity once my seat is known, and startMs sets how long
 * the server waits before the opponents sit. Helpers read the table both from the server (mySeat,
 * pi, currentHand, turnFlow) and from the screen (seat counters, dimmed hand cards, the bid
 * panel). They play by tapping or dragging hand cards. Because the table animates endlessly, join
 * pauses the choreographer, and tidy, which runs after every test, unpauses it, stands the guest
 * up and restores startMs and the STT and SBT times that some tests lower.
 */
package com.welritia.kachufulmultiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welritia.game_utils.DeviceIdGenerator;
import com.welritia.game_utils.NumberFormatter;
import com.welritia.game_utils.PlayerProfileView;
import com.welritia.game_utils.PrefData;
import com.welritia.server.GameServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    @After
    public void leaveTheTable() throws Exception {
        // Runs after every test, failing ones included, so the next join starts with no seat and
        // default timings.
        tidy();
    }

    /** After a table test: the guest off the table, its screens closed, and then frames as Robolectric
     *  has them (unpaused while an endless animation still runs, the looper would never idle). */
    static void tidy() throws Exception {
        standUp();
        ShadowChoreographer.setPaused(false);
        // Restores the quick pace and the defaults STT 15 and SBT 10, which the time-out and
        // rejoin tests lower to 1 or 2.
        AppHarness.server.startMs = 300;
        AppHarness.server.config().put("STT", 15).put("SBT", 10);
    }

    /** Waits until the app starts an activity of the type, without creating it (the dashboard is one task's single screen). */
    static Intent started(final Class<?> type) throws Exception {
        // A one-slot array carries the intent out of the lambda, which can only capture
        // effectively final locals.
        final Intent[] found = new Intent[1];
        AppHarness.waitUntil(type.getSimpleName() + " to be started", () -> {
            Intent next;
            // Drains Robolectric's queue of started intents; intents for other classes are
            // consumed and dropped, so a later wait sees only starts made after this one.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // An intent without a component is skipped rather than dereferenced.
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The guest of this device leaves any table an earlier test left it at. */
    static void standUp() throws Exception {
        GameServer server = AppHarness.host();
        // Finds the player by this device's id; when no player exists yet, or the player has no
        // table, nothing is done.
        String id = server.findPlayer(DeviceIdGenerator.getDeviceId(RuntimeEnvironment.getApplication()));
        if (id != null && server.table(id) != null) {
            // LT takes the player off the table on the server, so the next join gets a fresh seat.
            server.handle(id, "LT", null);
        }
    }

    static String me() {
        // The user id the app has saved; every server lookup of my table and seat goes through it.
        return PrefData.getSavedUserId();
    }

    /** A guest taps Quick (or Round) play on the dashboard; returns the table screen it opens. The
     *  opponents sit startMs after the join: time enough for the screen to open on a slow host
     *  (what comes before it is lost, as on a device). */
    static PlayActivity join(boolean roundMode, long startMs) throws Exception {
        standUp();
        final DashboardActivity d = AppHarness.guestLogin();
        // The dashboard is ready to tap once pendingData is non-empty and the chip count is shown.
        AppHarness.waitUntil("the boot list", () -> !d.pendingData.equals("") && AppHarness.text(d, R.id.tvdaschipcnt).length() > 0);
        // the dashboard takes taps 1.5 s after it resumes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // Set just before the tap, so the opponents sit startMs after this join: 3000 in most
        // tests, and 8000 where the test needs time before they sit.
        AppHarness.server.startMs = startMs;
        AppHarness.tap(roundMode ? d.roundImage : d.quickImage);
        final PlayActivity play = AppHarness.follow(PlayActivity.class);
        // the table's turn ring and spinner animate endlessly: frames must come with the clock, as on a device
        ShadowChoreographer.setPaused(true);
        // bottomSeat turns non-negative once the table has placed me.
        AppHarness.waitUntil("my seat", () -> play.bottomSeat >= 0);
        // what the login started meanwhile (how to play, permissions...) is no part of the table
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // skip
        }
        // the table's next steps come at the stand-in's quick pace
        AppHarness.server.startMs = 300;
        return play;
    }

    /** The server's view of the table: my seat entry. */
    static JSONObject mySeat() throws Exception {
        // pi holds one entry per seat, and each entry's ui._id names the player sitting there.
        JSONArray pi = AppHarness.server.table(me()).getJSONArray("pi");
        for (int i = 0; i < pi.length(); i++) {
            if (pi.getJSONObject(i).getJSONObject("ui").getString("_id").equals(me())) {
                return pi.getJSONObject(i);
            }
        }
        // null when none of the seats is mine.
        return null;
    }

    static int ringColor(PlayerProfileView seat) {
        // Reads the paint through reflection on the private fields progressRing and barPaint.
        Paint bar = ReflectionHelpers.getField(ReflectionHelpers.getField(seat, "progressRing"), "barPaint");
        return bar.getColor();
    }

    /** A turn ring stopped after it turned red (its last quarter) starts the next turn green. */
    @Test
    public void aTurnRingStoppedInTheRedStartsTheNextTurnGreen() throws Exception {
        PlayerProfileView seat = new PlayerProfileView(Robolectric.buildActivity(Activity.class).setup().get());
        // the ring's ticks come on the main looper: a few are let through, then the turn stops
        seat.startProgress(30, 25);
        // A real sleep lets some of the ring's ticks queue on the main looper; idle then runs them
        // after the stop.
        Thread.sleep(200);
        seat.stopAnimation();
        shadowOf(Looper.getMainLooper()).idle();
        // A ring stopped in its red part still shows red.
        assertEquals(Color.RED, ringColor(seat));
        seat.startProgress(30, 6);
        Thread.sleep(200);
        seat.stopAnimation();
        shadowOf(Looper.getMainLooper()).idle();
        // Started again, the same ring begins green even though it is stopped early.
        assertEquals(Color.GREEN, ringColor(seat));
    }

    /** The "won/bid" counter a seat shows. */
    static String count(PlayerProfileView seat) {
        return findCount(seat.rootLayout);
    }

    private static String findCount(View v) {
        // The counter is the first TextView, depth-first, whose text is digits/digits, such as
        // "0/2"; the method returns null when no view matches.
        if (v instanceof TextView && ((TextView) v).getText().toString().matches("\\d+/\\d+")) {
            return ((TextView) v).getText().toString();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String c = findCount(((ViewGroup) v).getChildAt(i));
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Counts the requests the server has received with this event name; tests compare counts
     * before and after a tap to prove a tap sent nothing.
     */
    static int requestCount(String en) {
        int n = 0;
        for (JSONObject r : AppHarness.server.requests()) {
            // optString gives "" when a request has no en, so such requests are never counted.
            if (r.optString("en").equals(en)) n++;
        }
        return n;
    }

    /** Waits for the bid panel and taps the bid. */
    static void bid(final PlayActivity play, int n) throws Exception {
        AppHarness.waitUntil("the bid panel", () -> play.bidLayer.getVisibility() == View.VISIBLE);
        // bidButtons is indexed by bid value: index n sends bid n.
        AppHarness.tap(play.bidButtons[n]);
    }

    static boolean myTurn(PlayActivity play) {
        // My turn means card play is enabled, the throw progress is hidden and more than one card
        // is left; at one card the helpers treat the round as ending.
        return play.canPlayCard && play.throwProgress.getVisibility() != View.VISIBLE && play.userCards.size() > 1;
    }

    /** The first card of the hand that takes a touch (not dimmed). */
    static int firstPlayable(PlayActivity play) {
        for (int i = 0; i < play.userCards.size(); i++) {
            // A dimmed card has a colour filter; the first card without one is playable, and -1
            // means every card is dimmed.
            if (play.handCards[i].getColorFilter() == null) return i;
        }
        return -1;
    }

    /** A finger drags the view up by far more than 70 scaled pixels. */
    static void drag(View view) {
        // Runs 900 ms of the main looper before the touch, so the card takes the gesture from a
        // settled state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        long now = android.os.SystemClock.uptimeMillis();
        // Down at y 2000 and up at y 0 makes a 2000-pixel upward drag, far past the 70 scaled
        // pixels; x stays at 1.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 2000, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 1, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 1, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Tap to lift, tap again to throw. */
    static void throwCard(PlayActivity play, int index) {
        AppHarness.tap(play.handCards[index]);
        AppHarness.tap(play.handCards[index]);
    }

    /** Plays my cards (the first playable each turn) until the round's scoreboard opens. */
    static ScoreboardActivity playRound(final PlayActivity play) throws Exception {
        while (true) {
            AppHarness.waitUntil("my turn or the last card", () -> myTurn(play) || play.userCards.size() <= 1);
            if (!myTurn(play)) {
                // Not my turn at this point means only one card is left, so the end of the round
                // opens the scoreboard.
                return AppHarness.follow(ScoreboardActivity.class);
            }
            final int left = play.userCards.size();
            throwCard(play, firstPlayable(play));
            // Waits for the hand to shrink, so the next pass cannot see the same turn and throw
            // twice.
            AppHarness.waitUntil("the card to leave the hand", () -> play.userCards.size() < left);
        }
    }

    /** J46: on my bid turn only bids up to the hand size take a touch; the chosen bid is sent and shown at my seat. */
    @Test
    public void myBidTurnOffersBidsUpToTheHandSizeAndShowsTheChosenBid() throws Exception {
        // Round mode, with opponents seated 3000 ms after the join.
        final PlayActivity play = join(true, 3000);
        AppHarness.waitUntil("the bid panel", () -> play.bidLayer.getVisibility() == View.VISIBLE);
        // This round deals ten cards.
        assertEquals(10, play.userCards.size());
        // Bids up to the hand size (10) use the plain drawable, and 11 is over it and tinted.
        assertEquals(R.drawable.btn_bid_simple, shadowOf(play.bidButtons[10].getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.btn_bid_tint, shadowOf(play.bidButtons[11].getBackground()).getCreatedFromResId());
        int sent = requestCount("SB");
        AppHarness.tap(play.bidButtons[11]);
        // Tapping the over-size bid sends no SB request and leaves the panel open.
        assertEquals(sent, requestCount("SB"));
        assertEquals(View.VISIBLE, play.bidLayer.getVisibility());
        AppHarness.tap(play.bidButtons[2]);
        AppHarness.waitUntil("my bid bubble", () -> play.bottomPopText.getText().toString().equals("I bid 2"));
        assertEquals(View.VISIBLE, play.bottomPopText.getVisibility());
        assertFalse(play.bidLayer.getVisibility() == View.VISIBLE);
        // My seat shows 0 tricks won of the 2 bid.
        assertEquals("0/2", count(play.seatBottom));
        // The server recorded the same bid.
        assertEquals(2, mySeat().getInt("bidCount"));
    }

    /** J47: when another seat leads a suit I hold, my other cards are dimmed and refuse the touch; my
     *  card of that suit, dragged up, goes to the centre and the trick's winner gets the hand. */
    @Test
    public void iFollowTheLedSuitAndSeeTheTrickWinner() throws Exception {
        final PlayActivity play = join(false, 3000);
        // Bids 0 so the bid panel does not hold up play.
        bid(play, 0);
        String led = null;
        int off = -1, on = -1;
        while (on < 0 || off < 0) {
            AppHarness.waitUntil("my turn", () -> myTurn(play));
            JSONArray trick = AppHarness.server.table(me()).getJSONArray("currentHand");
            led = trick.length() > 0 ? trick.getString(0).substring(0, 1) : null;
            off = -1;
            on = -1;
            for (int i = 0; led != null && i < play.userCards.size(); i++) {
                // For example, with led "c" and hand "c5", "h9", on becomes 0 and off becomes 1,
                // each the last index of its kind.
                if (play.userCards.get(i).startsWith(led)) on = i;
                else off = i;
            }
            if (on < 0 || off < 0) {
                final int left = play.userCards.size();
                throwCard(play, firstPlayable(play));
                AppHarness.waitUntil("the card to leave the hand", () -> play.userCards.size() < left);
            }
        }
        for (int i = 0; i < play.userCards.size(); i++) {
            // Each card is dimmed exactly when it is not of the led suit; the card itself is the
            // assertion message.
            assertEquals(play.userCards.get(i), !play.userCards.get(i).startsWith(led), play.handCards[i].getColorFilter() != null);
        }
        final int held = play.userCards.size();
        final String card = play.userCards.get(on);
        int sent = requestCount("TC");
        throwCard(play, off);
        // Throwing the off-suit card sends no TC and leaves the hand as it was.
        assertEquals(sent, requestCount("TC"));
        assertEquals(held, play.userCards.size());
        int wonBefore = 0;
        JSONArray pi = AppHarness.server.table(me()).getJSONArray("pi");
        for (int i = 0; i < 4; i++) wonBefore += pi.getJSONObject(i).getInt("handWin");
        // The trick in play adds exactly one won hand to the table's total, so tricks is the total
        // the seats must show once it is settled.
        final int tricks = wonBefore + 1;
        drag(play.handCards[on]);
        AppHarness.waitUntil("my card in the centre", () -> !play.userCards.contains(card) && play.bottomCenterCard.getVisibility() == View.VISIBLE);
        AppHarness.waitUntil("the trick's winner", () -> won(play) == tricks);
        pi = AppHarness.server.table(me()).getJSONArray("pi");
        PlayerProfileView[] seats = {play.seatBottom, play.seatLeft, play.seatTop, play.seatRight};
        for (int i = 0; i < 4; i++) {
            // The screen's seats bottom, left, top and right match pi entries 0 to 3, and each
            // shows handWin/bidCount.
            assertEquals(pi.getJSONObject(i).getInt("handWin") + "/" + pi.getJSONObject(i).getInt("bidCount"), count(seats[i]));
        }
    }

    /** Hands won at the table, as the four seats show them. */
    static int won(PlayActivity play) {
        int n = 0;
        for (PlayerProfileView seat : new PlayerProfileView[] {play.seatBottom, play.seatLeft, play.seatTop, play.seatRight}) {
            String c = count(seat);
            // The number before the slash is the hands won; a seat without a counter adds 0.
            n += c == null ? 0 : Integer.parseInt(c.substring(0, c.indexOf('/')));
        }
        return n;
    }

    /** J59: with the app in the background, my bid turn posts a reminder that brings the game back. */
    @Test
    public void myBidTurnInTheBackgroundPostsAReminder() throws Exception {
        // Opponents sit 8000 ms after the join, which leaves time to mark the app as in the
        // background before my bid turn.
        final PlayActivity play = join(false, 8000);
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        // Marks the app's process as background in Robolectric's activity manager, which makes the
        // bid turn post a reminder instead of relying on the open screen.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppHarness.waitUntil("the reminder", () -> shadowOf(notifications).getAllNotifications().size() > 0);
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Please select your bid...", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Kachuful Multiplayer", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        // The reminder opens SplashActivity with ReloadData set, so the app reloads instead of
        // resuming stale state.
        assertTrue(open.getBooleanExtra("ReloadData", false));
        // the unanswered bid panel hides itself after the bid time (SBT)
        assertEquals(View.VISIBLE, play.bidLayer.getVisibility());
        // Advancing the clock by the game's bidTime seconds runs out the bid turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(play.gameData.bidTime));
        assertEquals(View.INVISIBLE, play.bidLayer.getVisibility());
    }

    /** J45 (rejoin): logging in again while seated mid-round rebuilds that table from the server's
     *  state (hand, trump, bids, the trick so far) and brings the same table screen to the front;
     *  play goes on there, a card played for me when my turn runs out (auto) included. */
    @Test
    public void aRejoinRebuildsTheTableInPlayOnTheSameScreen() throws Exception {
        final PlayActivity first = join(false, 3000);
        bid(first, 1);
        AppHarness.waitUntil("my turn", () -> myTurn(first));
        // the app starts again (a new process) while I am seated
        AppHarness.host();
        AppHarness.launch(GameSplashActivity.class, new Intent());
        AppHarness.follow(DashboardActivity.class);
        final PlayActivity play = AppHarness.follow(PlayActivity.class);
        AppHarness.waitUntil("my hand", () -> play.handCards[0].getVisibility() == View.VISIBLE);
        JSONObject table = AppHarness.server.table(me());
        JSONObject mine = mySeat();
        List<String> dealt = new ArrayList<String>();
        for (int i = 0; i < mine.getJSONArray("cards").length(); i++) dealt.add(mine.getJSONArray("cards").getString(i));
        List<String> shown = new ArrayList<String>(play.userCards);
        Collections.sort(dealt);
        Collections.sort(shown);
        assertEquals(dealt, shown);
        assertEquals(table.getString("HukumCard"), play.gameData.trumpSuit);
        assertEquals(View.VISIBLE, play.hukumButton.getVisibility());
        assertEquals("0/1", count(play.seatBottom));
        assertEquals("0/" + table.getJSONArray("pi").getJSONObject(1).getInt("bidCount"), count(play.seatLeft));
        List<String> trick = new ArrayList<String>();
        for (int i = 0; i < table.getJSONArray("currentHand").length(); i++) {
            // centerCards entries take the form "seat#card", with the seat taken from turnFlow in
            // play order.
            trick.add(table.getJSONArray("turnFlow").getInt(i) + "#" + table.getJSONArray("currentHand").getString(i));
        }
        assertEquals(trick, play.centerCards);
        // The table is started with singleTask launch mode, so the same screen is brought to the
        // front rather than a second one.
        Intent front = started(PlayActivity.class);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(front.getComponent(), 0).launchMode);
        // I play on; my next turn runs out and the server plays for me (TC with auto), which the table shows
        AppHarness.server.config().put("STT", 2);
        int held = play.userCards.size();
        throwCard(play, firstPlayable(play));
        // Waits until my thrown card has left the hand and my turn has come round again.
        AppHarness.waitUntil("my next turn", () -> play.userCards.size() == held - 1 && myTurn(play));
        AppHarness.waitUntil("the card played for me", () -> play.userCards.size() == held - 2);
        // The newest centre card is from seat 0, which is mine, so the server played it for me.
        assertTrue(play.centerCards.size() > 0 && play.centerCards.get(play.centerCards.size() - 1).startsWith("0#"));
    }

    /** Two turns left to run out (the bid, then the card): the server sends me to the lobby (LT auto);
     *  the dashboard says why and the app clears the server's time-out mark. */
    @Test
    public void twoTurnsRunningOutSendMeBackToTheDashboard() throws Exception {
        // Bid and turn times of 1 second are set before the join, so both of my turns run out at
        // once.
        AppHarness.host().config().put("SBT", 1).put("STT", 1);
        final PlayActivity play = join(false, 3000);
        AppHarness.waitUntil("my bid turn", () -> play.bidLayer.getVisibility() == View.VISIBLE);
        // The dashboard is awaited as a started intent only; it is never created here.
        started(DashboardActivity.class);
        assertTrue(play.isFinishing());
        AppHarness.waitUntil("the reason", () -> AppHarness.alertText().equals("You haven't perform any action twice\nso system leads you to dashboard..."));
        assertEquals("Time out", AppHarness.alertPart(R.id.tvalerttitle));
        // The time-out took me off the server's table.
        assertEquals(null, AppHarness.server.table(me()));
        // The app clears the timeout mark from my profile's lasts after it shows the alert.
        AppHarness.waitUntil("the time-out mark cleared", () -> !AppHarness.server.profile(me()).getJSONObject("lasts").has("timeout"));
    }

    /** Too few chips left when the boot is collected: the server sends me to the lobby (LT noChips)
     *  and the dashboard says why. */
    @Test
    public void tooFewChipsForTheBootSendMeBackToTheDashboard() throws Exception {
        final PlayActivity play = join(false, 3000);
        // 50 chips fall short of the boot at the next collection.
        AppHarness.server.setChips(me(), 50);
        started(DashboardActivity.class);
        assertTrue(play.isFinishing());
        AppHarness.waitUntil("the reason", () -> AppHarness.alertText().equals("You haven't enough chips to continue\nthe game...!"));
        assertEquals("Insufficient Chips", AppHarness.alertPart(R.id.tvalerttitle));
    }

    /** J45: from quick play the table waits for opponents, seats them, collects the boot and deals the hand with the trump. */
    @Test
    public void joiningATableSeatsTheOpponentsCollectsTheBootAndDeals() throws Exception {
        final PlayActivity play = join(false, 8000);
        // Before the opponents sit, the centre text asks me to wait.
        assertEquals(View.VISIBLE, play.centerText.getVisibility());
        assertEquals("Please! Wait for opponent", play.centerText.getText().toString());
        assertEquals(View.INVISIBLE, play.seatLeft.nameText.getVisibility());
        // hasEmptySeat turns false once all four seats are filled.
        AppHarness.waitUntil("the opponents", () -> !play.hasEmptySeat());
        JSONArray pi = AppHarness.server.table(me()).getJSONArray("pi");
        assertEquals(pi.getJSONObject(1).getJSONObject("ui").getString("un"), play.seatLeft.nameText.getText().toString());
        assertEquals(pi.getJSONObject(2).getJSONObject("ui").getString("un"), play.seatTop.nameText.getText().toString());
        assertEquals(pi.getJSONObject(3).getJSONObject("ui").getString("un"), play.seatRight.nameText.getText().toString());
        assertEquals(View.INVISIBLE, play.centerText.getVisibility());
        AppHarness.waitUntil("the pot and the hand", () -> play.bootCount.getText().length() > 0
                && play.handCards[12].getVisibility() == View.VISIBLE);
        JSONObject table = AppHarness.server.table(me());
        // The pot is four boots, one from each seat, formatted by NumberFormatter.abbreviate.
        assertEquals(NumberFormatter.abbreviate(4 * table.getLong("bv")), play.bootCount.getText().toString());
        List<String> dealt = new ArrayList<String>();
        JSONArray cards = mySeat().getJSONArray("cards");
        for (int i = 0; i < cards.length(); i++) dealt.add(cards.getString(i));
        List<String> shown = new ArrayList<String>(play.userCards);
        Collections.sort(dealt);
        Collections.sort(shown);
        assertEquals(dealt, shown);
        assertEquals(View.VISIBLE, play.hukumButton.getVisibility());
        assertEquals(table.getString("HukumCard"), play.gameData.trumpSuit);
        final String chips = NumberFormatter.abbreviate(AppHarness.server.profile(me()).getLong("Chips"));
        // My chip label catches up with the server's balance after the boot is taken.
        AppHarness.waitUntil("my chips less the boot", () -> play.ucCount.getText().toString().equals(chips));
    }

    /** The maintenance notice at the table (MMN) counts down on the table and closes it at zero. */
    @Test
    public void aMaintenanceNoticeCountsDownAndClosesTheTable() throws Exception {
        final PlayActivity play = join(false, 3000);
        // StartAfter 3 starts a short countdown, so the close comes within the test's wait.
        AppHarness.server.push(me(), "MMN", new JSONObject().put("StartAfter", 3).put("RemoveAfter", 60).put("m", "Maintenance soon"));
        AppHarness.waitUntil("the notice", () -> play.mmTimeLabel.getVisibility() == View.VISIBLE);
        // Depending on when the label is read, the three-second countdown shows between 00:00 and
        // 00:02.
        assertTrue(play.mmTimeLabel.getText().toString().trim().matches("Game wil go under maintenance after 00:0[0-2]"));
        // The table finishes when the countdown reaches zero.
        AppHarness.waitUntil("the table to close", play::isFinishing);
    }
}
