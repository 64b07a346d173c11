/*
 * Robolectric tests of the dashboard after a guest login. dashboard() waits for the boot list and
 * the tap delay. Each test then taps a tile or has the server push a message, and checks the
 * screen, the intent started or the server's request log and profile. The static helpers are
 * shared with other test classes: started drains started intents until one matches, requested
 * scans the request log from an offset, and vipOffer walks to the VIP purchase dialog. Tests that
 * change server settings (startMs, MBTL) restore them in finally so later tests keep the usual
 * timing.
 */
package com.welritia.kachufulmultiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;
import com.welritia.game_utils.GameManager;
import com.welritia.game_utils.NumberFormatter;
import com.welritia.game_utils.PrefData;
import com.welritia.game_utils.VipPurchaseDialog;
import com.welritia.server.GameServer;

import org.json.JSONObject;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    /** A new guest on the dashboard once the boot list (GPTL) has come. */
    static DashboardActivity dashboard() throws Exception {
        final DashboardActivity d = AppHarness.guestLogin();
        // pendingData becomes non-empty and the chip counter gets text only once the GPTL reply
        // has been handled; the tiles are tapped only after both.
        AppHarness.waitUntil("the boot list", () -> !d.pendingData.equals("") && AppHarness.text(d, R.id.tvdaschipcnt).length() > 0);
        // the dashboard takes taps 1.5 s after it resumes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        return d;
    }

    static String me() {
        return PrefData.getSavedUserId();
    }

    /** The next intent the app starts for the class or action name, without creating the screen. */
    static Intent started(final String name) throws Exception {
        // A one-element array lets the lambda hand back the matching intent, because a lambda can
        // only change the contents of an effectively final local.
        final Intent[] found = new Intent[1];
        AppHarness.waitUntil(name + " to be started", () -> {
            Intent next;
            // Each call removes the intent it returns from the queue, so intents that don't match
            // are dropped and a later started() sees only newer ones.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Matches either an action, such as ACTION_CHOOSER, or the end of a class name, so
                // callers can pass just "MaintenanceActivity".
                if (name.equals(next.getAction()) || (next.getComponent() != null && next.getComponent().getClassName().endsWith(name))) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static String bootLabel(PlayActivity play) {
        // The boot label spans two lines; joining them with a space gives, for example, "Boot
        // Value 100.0".
        return AppHarness.text(play, R.id.tvplaybootholder).replace('\n', ' ');
    }

    /** Whether the server got a request named en after the first `since` requests (all clients). */
    static boolean requested(String en, int since) {
        // since is a size taken earlier from requests(), so only requests sent after that point
        // are searched; subList throws if since is larger than the current size.
        List<JSONObject> all = AppHarness.server.requests();
        for (JSONObject r : all.subList(since, all.size())) {
            // optString gives an empty string for a request without en, so such a request never
            // matches.
            if (r.optString("en").equals(en)) return true;
        }
        return false;
    }

    /** The chip counts: a part count keeps two decimals and a dot where the device's locale writes a comma. */
    @Test
    public void chipCountsAbbreviateAlikeInACommaLocale() {
        Locale before = Locale.getDefault();
        // Germany writes decimals with a comma. 1234567 over a unit of 100,000 written L is
        // 12.34567, which at two places reads 12.35 with a dot.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("12.35 L", NumberFormatter.abbreviate(1234567));
        } finally {
            // Restoring the default in finally keeps other tests in the same JVM from formatting
            // with a comma.
            Locale.setDefault(before);
        }
    }

    /** The status popup taken over by the next screen while it shows: the dashboard's loader stops its frames. */
    @Test
    public void aStatusOverTheNextScreenStopsTheFirstLoader() throws Exception {
        DashboardActivity dashboard = dashboard();
        dashboard.appHelper.showStatus(dashboard, "Please wait...");
        GlobalLoader first = dashboard.appHelper.statusPopup;
        HowToPlayActivity next = AppHarness.launch(HowToPlayActivity.class, new Intent());
        // Showing the status for the new screen replaces statusPopup; the first loader's handler
        // must then be null, so it draws no more frames.
        dashboard.appHelper.showStatus(next, "Please wait...");
        assertNull(first.handler);
    }

    /** J10: the quick image joins a quick table with the quick boot; the table opens with it. */
    @Test
    public void quickPlayOpensAQuickTableWithTheQuickBoot() throws Exception {
        DashboardActivity d = dashboard();
        AppHarness.tap(d.quickImage);
        PlayActivity play = AppHarness.follow(PlayActivity.class);
        assertEquals("Boot Value 100.0", bootLabel(play));
        JSONObject table = AppHarness.server.table(me());
        // bv is the boot the server's table record holds, and mode 0 marks the quick table; the
        // round test expects mode 1 with a 500 boot.
        assertEquals(100, table.getLong("bv"));
        assertEquals(0, table.getInt("mode"));
    }

    /** J11: the round image joins a round table with the round boot. */
    @Test
    public void roundPlayOpensARoundTableWithTheRoundBoot() throws Exception {
        DashboardActivity d = dashboard();
        AppHarness.tap(d.roundImage);
        PlayActivity play = AppHarness.follow(PlayActivity.class);
        assertEquals("Boot Value 500.0", bootLabel(play));
        assertEquals(1, AppHarness.server.table(me()).getInt("mode"));
    }

    /** Too few chips for the quick boot: the server's refusal is shown and no table opens. */
    @Test
    public void quickPlayWithTooFewChipsShowsTheServersRefusal() throws Exception {
        DashboardActivity d = dashboard();
        // 50 chips are below the quick boot of 100, so the join is refused and no table record is
        // made.
        AppHarness.server.setChips(me(), 50);
        AppHarness.tap(d.quickImage);
        AppHarness.waitUntil("the refusal", () -> AppHarness.alertText().length() > 0);
        assertEquals("You don't have enough chips to play on this table.", AppHarness.alertText());
        assertNull(AppHarness.server.table(me()));
    }

    /** Too few chips left when the table collects the boot: the server seats the player out (LT noChips), the dashboard offers a recharge. */
    @Test
    public void tooFewChipsAtTheBootShowsTheRechargeNotice() throws Exception {
        GameServer server = AppHarness.host();
        // A 2000 ms start leaves time to cut the chips to 50 after seating and before the boot is
        // collected; finally restores 300.
        server.startMs = 2000;
        try {
            DashboardActivity d = dashboard();
            AppHarness.tap(d.quickImage);
            AppHarness.waitUntil("the seat", () -> server.table(me()) != null);
            server.setChips(me(), 50);
            AppHarness.follow(PlayActivity.class);
            AppHarness.waitUntil("the notice", () -> AppHarness.alertText().startsWith("You haven't"));
            assertEquals("Insufficient Chips", alertTitle());
            assertEquals("You haven't enough chips to continue\nthe game...!", AppHarness.alertText());
            // A null table shows the server has seated the player out.
            assertNull(server.table(me()));
        } finally {
            server.startMs = 300;
        }
    }

    /** J18: logging in again while seated rejoins the table (RJT); the table opens with rejoin. */
    @Test
    public void loginWhileSeatedRejoinsThePreviousTable() throws Exception {
        DashboardActivity d = dashboard();
        AppHarness.tap(d.quickImage);
        AppHarness.waitUntil("the seat", () -> AppHarness.server.table(me()) != null);
        // Marks the request log so requested sees only what the second login sends.
        int since = AppHarness.server.requests().size();
        AppHarness.host();
        // Launching the splash again logs in with the saved user; the dashboard then goes straight
        // on to the table, which follow picks up.
        AppHarness.launch(GameSplashActivity.class, new Intent());
        AppHarness.follow(DashboardActivity.class);
        PlayActivity play = AppHarness.follow(PlayActivity.class);
        // A true rejoin extra plus an RJT after the mark show the old table was rejoined; the boot
        // label matches the quick table joined before.
        assertTrue(play.getIntent().getBooleanExtra("rejoin", false));
        assertTrue(requested("RJT", since));
        assertEquals("Boot Value 100.0", bootLabel(play));
    }

    /** J24: the draw tile asks for the lucky draw (GMLC) and opens it. */
    @Test
    public void drawTileOpensTheLuckyDraw() throws Exception {
        DashboardActivity d = dashboard();
        AppHarness.tap(d.drawHolder);
        LuckyDrawActivity draw = AppHarness.follow(LuckyDrawActivity.class);
        // The data extra carries the GMLC reply, which must contain luckyD.
        assertTrue(draw.getIntent().getStringExtra("data").contains("luckyD"));
    }

    /** Magic box rule: while it counts down it shows the time left and a tap collects nothing. */
    @Test
    public void magicBoxCountingDownIgnoresTaps() throws Exception {
        DashboardActivity d = dashboard();
        // The box counts down from one hour, so right after login it reads 01:00:00 or a time in
        // its first minute, 00:59:ss.
        assertTrue(AppHarness.text(d, R.id.tvdasmagicboxtime).matches("01:00:00|00:59:\\d\\d"));
        int since = AppHarness.server.requests().size();
        AppHarness.tap(d.magicBoxHolder);
        AppHarness.pause(300);
        // No CB after the tap and no alert together show the tap did nothing during the countdown.
        assertFalse(requested("CB", since));
        assertEquals("", AppHarness.alertText());
    }

    /** J25: after the countdown the box reads Collect; a tap collects the bonus and restarts it. */
    @Test
    public void magicBoxCollectsItsBonusAfterTheCountdown() throws Exception {
        GameServer server = AppHarness.host();
        // An MBTL of 2 shortens the countdown to two seconds so Collect appears quickly; finally
        // restores the one-hour 3600 checked in the test above.
        server.config().put("MBTL", 2);
        try {
            final DashboardActivity d = dashboard();
            AppHarness.waitUntil("Collect", () -> AppHarness.text(d, R.id.tvdasmagicboxtime).equals("Collect"));
            // the app's clock runs ahead of the server's: the server's two seconds pass too
            AppHarness.pause(2000);
            AppHarness.tap(d.magicBoxHolder);
            AppHarness.waitUntil("the bonus", () -> AppHarness.alertText().length() > 0);
            assertEquals("You successfully collected Magic Box chips.\n500 Chips added in your account...!", AppHarness.alertText());
            // 5,000 starting chips plus the 500 bonus give 5,500, shown as 5.5 K.
            AppHarness.waitUntil("the chips", () -> AppHarness.text(d, R.id.tvdaschipcnt).equals("5.5 K"));
            // The restarted two-second countdown reads 00:00:0 followed by a digit.
            assertTrue(AppHarness.text(d, R.id.tvdasmagicboxtime).matches("00:00:0\\d"));
        } finally {
            server.config().put("MBTL", 3600);
        }
    }

    /** J29: the share tile opens the share sheet with the player's invite link. */
    @Test
    public void shareTileOpensTheShareSheetWithTheInviteLink() throws Exception {
        DashboardActivity d = dashboard();
        // rfl in the profile is the invite link expected at the end of the shared text.
        String link = AppHarness.server.profile(me()).getString("rfl");
        AppHarness.tap(d.shareHolder);
        Intent chooser = started(Intent.ACTION_CHOOSER);
        assertEquals("Share Using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the ACTION_SEND intent itself in EXTRA_INTENT; title and text are
        // checked on the two separately.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Join me on Kachuful Multiplayer " + link, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    static String alertTitle() {
        // Reads the title view of the last dialog shown, so call it only after a dialog holding
        // tvalerttitle has appeared.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvalerttitle)).getText().toString();
    }

    /** J33: a server ALERT shows its title and text. */
    @Test
    public void serverAlertShowsItsTitleAndText() throws Exception {
        dashboard();
        AppHarness.server.push(me(), "ALERT", new JSONObject().put("title", "Weekend").put("m", "Double chips all weekend!"));
        AppHarness.waitUntil("the alert", () -> AppHarness.alertText().length() > 0);
        assertEquals("Weekend", alertTitle());
        assertEquals("Double chips all weekend!", AppHarness.alertText());
    }

    /** J33: a maintenance notice (MMN) alerts, counts down on the dashboard, then opens the maintenance screen. */
    @Test
    public void maintenanceNoticeCountsDownToTheMaintenanceScreen() throws Exception {
        final DashboardActivity d = dashboard();
        // StartAfter 2 starts the dashboard countdown near two seconds, so it soon reads 00:01;
        // RemoveAfter 45 is passed on as the maintenance screen's RA extra.
        AppHarness.server.push(me(), "MMN", new JSONObject().put("m", "Server update soon.").put("StartAfter", 2).put("RemoveAfter", 45));
        AppHarness.waitUntil("the notice", () -> AppHarness.alertText().length() > 0);
        assertEquals("Maintenance Mode", alertTitle());
        assertEquals("Server update soon.", AppHarness.alertText());
        AppHarness.waitUntil("the countdown", () -> AppHarness.text(d, R.id.tvdasmaintenancemsg).length() > 0);
        assertEquals("Kachuful Multiplayer wil be go under maintenance after 00:01", AppHarness.text(d, R.id.tvdasmaintenancemsg));
        assertEquals(45, started("MaintenanceActivity").getIntExtra("RA", 0));
    }

    /** J33: a player who signed up with my referral code earns me the invite reward alert at my next login. */
    @Test
    public void inviteRewardIsAnnouncedAtTheInvitersNextLogin() throws Exception {
        GameServer server = AppHarness.host();
        // Adds a second player holding 5000 chips; that player's unique_id serves as the referral
        // code.
        String inviter = server.addPlayer("Inviter", null, 5000);
        final GameSplashActivity splash = AppHarness.launch(GameSplashActivity.class, new Intent());
        AppHarness.waitUntil("the login buttons", () -> splash.loginButtonLayout.getVisibility() == android.view.View.VISIBLE);
        // The code is set on the GameManager before the guest confirms, so the new guest's signup
        // carries it.
        GameManager.getInstance(splash).referrerCode = server.profile(inviter).getString("unique_id");
        AppHarness.tap(splash.guestLoginButton);
        AppHarness.tap(splash.guestConfirmButton);
        AppHarness.follow(DashboardActivity.class);
        AppHarness.host();
        // Switching the saved user id to the inviter makes the next splash launch log the inviter
        // in, and that login brings the reward alert.
        PrefData.setUserId(inviter);
        AppHarness.launch(GameSplashActivity.class, new Intent());
        AppHarness.follow(DashboardActivity.class);
        AppHarness.waitUntil("the reward", () -> AppHarness.alertText().length() > 0);
        assertEquals("Invite Friend Reward!", alertTitle());
        assertEquals("You successfully invite 1 friends.\nSo you got 500 free chips.", AppHarness.alertText());
    }

    /** Below level 7 the private-table tile offers the VIP unlock (OPS, the store price) instead of the screen. */
    static DashboardActivity vipOffer() throws Exception {
        DashboardActivity d = dashboard();
        AppHarness.tap(d.privateTableButton);
        AppHarness.waitUntil("the VIP offer", () -> AppHarness.shownDialogText().startsWith("You are not able"));
        // The text must match exactly, including the $0.99 price.
        assertEquals("You are not able to create VIP table.\nTo unlock VIP table reach to level 7.\nOr\nPurchase it only in $0.99", AppHarness.shownDialogText());
        // the store's billing helper connects in the background meanwhile, as a user's reading takes
        AppHarness.pause(300);
        return d;
    }

    /** J15: the billing stand-in answers unpaid: the user reads the failure, no HP goes out, VIP stays locked. */
    @Test
    public void vipUnlockThatIsNotPaidIsNotGranted() throws Exception {
        DashboardActivity d = vipOffer();
        // Marks the request log after the offer so only what the purchase sends is counted.
        int since = AppHarness.server.requests().size();
        AppHarness.tap(VipPurchaseDialog.instance.purchaseButton);
        AppHarness.purchaseAnswer(d);
        assertEquals("There is some problem purchasing this pack.", AppHarness.alertText());
        assertFalse(requested("HP", since));
        // _ivip still 0 in the profile flags, with no HP sent, means VIP stays locked.
        assertEquals(0, AppHarness.server.profile(me()).getJSONObject("flags").getInt("_ivip"));
    }

    /** J15: a purchase that the app's key can't verify (the placeholder key) counts as not bought. */
    @Test
    public void vipPurchaseWithAnUnverifiedSignatureIsRefused() throws Exception {
        DashboardActivity d = vipOffer();
        int since = AppHarness.server.requests().size();
        // Registers a bought VIP purchase, with its order JSON and a signature, before the tap;
        // finally clears it even if the tap throws.
        StandInBillingService.setPurchase("kachufulmultiplayervip",
                "{\"orderId\":\"GPA.1\",\"productId\":\"kachufulmultiplayervip\",\"purchaseToken\":\"t1\"}", "c2lnbmF0dXJl");
        try {
            AppHarness.tap(VipPurchaseDialog.instance.purchaseButton);
            AppHarness.purchaseAnswer(d);
        } finally {
            StandInBillingService.clearPurchases();
        }
        assertEquals("There is some problem purchasing this pack.", AppHarness.alertText());
        assertFalse(requested("HP", since));
        assertEquals(0, AppHarness.server.profile(me()).getJSONObject("flags").getInt("_ivip"));
    }
}
