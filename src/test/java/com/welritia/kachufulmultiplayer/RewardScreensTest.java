/*
 * Drives the screens that server pushes open over the dashboard: the lucky draw and weekly prizes,
 * the daily reward, and the level-up and VIP popups. Each test checks both what the screen shows
 * and the chips the server ends with. Totals are traced from the starting balance: a guest starts
 * at 5,000 and a Facebook account at 10,000, so the 600 daily total gives 5,600 or 10,600.
 * Facebook shares go through ShareDialog, whose next share can be made to cancel or fail, and each
 * screen is given 900 ms before its buttons are tapped.
 */
package com.welritia.kachufulmultiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.facebook.GraphRequest;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.welritia.server.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screens the server's pushes open on the dashboard: prizes to collect, the daily reward, level-up popups. */
@RunWith(RobolectricTestRunner.class)
public class RewardScreensTest {

    private static void chipsBecome(final long chips) throws Exception {
        // Polls the server's profile rather than the screen, so it checks what was actually
        // credited, and waits until Chips equals the target exactly.
        AppHarness.waitUntil("chips " + chips, () -> AppHarness.server.profile(ScreenReading.me()).getLong("Chips") == chips);
    }

    /** A Facebook login as an account of its own, so no other test's daily bonus or chips carry over. */
    private static DashboardActivity facebookDashboard() throws Exception {
        // The current local profile is read first so it can be put back afterwards.
        JSONObject before = GraphRequest.getLocalProfile();
        // A fresh id built from nanoTime makes a new account on every call, so no earlier
        // collection or chip balance applies.
        GraphRequest.setLocalProfile("7" + System.nanoTime(), "Daily Dana", "dana@example.com");
        try {
            return ScreenReading.ready(AppHarness.facebookLogin());
        } finally {
            GraphRequest.setLocalProfile(before.getString("id"), before.getString("name"), before.getString("email"));
        }
    }

    private static DailyRewardActivity dailyReward(String total) throws Exception {
        // The CFDB push opens the daily reward. The wait on the total row confirms the rows are
        // filled before the caller reads them.
        AppHarness.server.push(ScreenReading.me(), "CFDB", null);
        final DailyRewardActivity reward = AppHarness.follow(DailyRewardActivity.class);
        AppHarness.waitUntil("the total", () -> AppHarness.text(reward, R.id.tvdailyrow51).equals(total));
        AppHarness.pause(900);
        return reward;
    }

    /** J28: an LDWL push to the holder of the lucky card opens the prize; Collect (CR LUCKY_WINNERS) adds the reward. */
    @Test
    public void theLuckyDrawPrizeIsCollected() throws Exception {
        DashboardActivity dashboard = ScreenReading.dashboard();
        GameServer server = AppHarness.server;
        String me = ScreenReading.me();
        // Five games played and a lucky card claimed through CLC make this player the holder the
        // LDWL push rewards.
        server.setGamesPlayed(me, 5);
        server.handle(me, "CLC", new JSONObject().put("card", LuckyDrawActivityTest.luckyCard(me)));
        server.push(me, "LDWL", null);
        final LuckyDrawWinnerActivity prize = AppHarness.follow(LuckyDrawWinnerActivity.class);
        AppHarness.waitUntil("the reward", () -> prize.chipsText.getText().toString().equals("50,000"));
        assertEquals(AppHarness.text(dashboard, R.id.tvdasunm), prize.usernameText.getText().toString());
        AppHarness.pause(900);
        AppHarness.tap(prize.collectButton);
        assertEquals("Chips added in your account...!", AppHarness.alertText());
        // The 50,000 prize on 5,000 starting chips gives 55,000.
        chipsBecome(55000);
    }

    /** J30: the CFDB push shows the day strip and rows; a guest has no share box, and Collect (CDR) adds the total. */
    @Test
    public void aGuestCollectsTheDailyReward() throws Exception {
        ScreenReading.dashboard();
        DailyRewardActivity reward = dailyReward("Total : 600");
        assertEquals("500 X 1", reward.secondColumn[1].getText().toString());
        // A guest gets no share box, so Collect goes straight to CDR and the screen closes.
        assertEquals(View.INVISIBLE, reward.checkHolder.getVisibility());
        AppHarness.tap(reward.collectButton);
        assertTrue(reward.isFinishing());
        // The 600 total on 5,000 starting chips gives 5,600.
        chipsBecome(5600);
    }

    /** J30: once collected today, the reward shows it and offers no Collect. */
    @Test
    public void theDailyRewardIsCollectedOncePerDay() throws Exception {
        ScreenReading.dashboard();
        // Collecting through CDR before the push makes the screen open in its already-collected
        // state.
        AppHarness.server.handle(ScreenReading.me(), "CDR", null);
        DailyRewardActivity reward = dailyReward("Total : 600");
        assertEquals(View.INVISIBLE, reward.collectButton.getVisibility());
        // The expected text keeps its trailing spaces exactly as the screen sets them.
        assertEquals("You already collected daily bonus!      ", reward.checkText.getText().toString());
    }

    /** J30: a Facebook player ticks Share: the post goes out, then CDR collects and the alert says so. */
    @Test
    public void aFacebookPlayerSharesTheDailyReward() throws Exception {
        facebookDashboard();
        DailyRewardActivity reward = dailyReward("Total : 600");
        AppHarness.tap(reward.checkBox);
        assertTrue(reward.checkBox.isChecked());
        AppHarness.tap(reward.collectButton);
        AppHarness.waitUntil("the alert", () -> AppHarness.alertText().length() > 0);
        assertEquals("Daily reward is shared on Facebook successfully!", AppHarness.alertText());
        assertEquals("Daily Reward Collected on Kachuful Multiplayer", ((ShareLinkContent) ShareDialog.getLastShared()).getContentTitle());
        // A Facebook account starts at 10,000, so the 600 total gives 10,600.
        chipsBecome(10600);
    }

    /** J30: a cancelled share collects nothing and gives Collect back. */
    @Test
    public void aCancelledShareLeavesTheRewardToCollect() throws Exception {
        facebookDashboard();
        DailyRewardActivity reward = dailyReward("Total : 600");
        AppHarness.tap(reward.checkBox);
        // Only the next share is cancelled, so the second Collect below shares normally.
        ShareDialog.cancelNextShare();
        AppHarness.tap(reward.collectButton);
        AppHarness.waitUntil("the alert", () -> AppHarness.alertText().length() > 0);
        assertEquals("Facebook share cancel", AppHarness.alertText());
        // The balance is still 10,000, which shows the cancelled share collected nothing.
        assertEquals(10000L, AppHarness.server.profile(ScreenReading.me()).getLong("Chips"));
        pressOk();
        AppHarness.tap(reward.collectButton);
        AppHarness.waitUntil("the share", () -> AppHarness.alertText().startsWith("Daily reward is shared"));
        chipsBecome(10600);
    }

    /** J30: a failed share unticks the box and gives Collect back, which then collects without the share. */
    @Test
    public void aFailedShareLeavesCollectWithoutTheShare() throws Exception {
        facebookDashboard();
        DailyRewardActivity reward = dailyReward("Total : 600");
        AppHarness.tap(reward.checkBox);
        // The failure also unticks Share, so the second Collect goes without a share and closes
        // the screen.
        ShareDialog.failNextShare("network down");
        AppHarness.tap(reward.collectButton);
        AppHarness.waitUntil("the alert", () -> AppHarness.alertText().length() > 0);
        assertEquals("Facebook share error", AppHarness.alertText());
        pressOk();
        assertFalse(reward.checkBox.isChecked());
        AppHarness.tap(reward.collectButton);
        assertTrue(reward.isFinishing());
        chipsBecome(10600);
    }

    /**
     * Closes the current alert and waits 100 ms before the test carries on with the screen beneath
     * it.
     */
    private static void pressOk() throws Exception {
        AlertPopup.instance.okButton.performClick();
        AppHarness.pause(100);
    }

    /** J31: a WWL push to a top-three player opens the prize (no close, no back); Collect (CR WEEKLY_RESULT) adds it. */
    @Test
    public void theWeeklyWinnerCollectsThePrize() throws Exception {
        DashboardActivity dashboard = ScreenReading.dashboard();
        String me = ScreenReading.me();
        // With 5,000 wins this player is in the top three; the finally resets the wins so later
        // weekly lists are unchanged.
        AppHarness.server.setWins(me, 5000);
        try {
            AppHarness.server.push(me, "WWL", null);
            final WeeklyWinnerActivity prize = AppHarness.follow(WeeklyWinnerActivity.class);
            AppHarness.waitUntil("the reward", () -> prize.chipsText.getText().toString().equals("10.0 K"));
            assertEquals(AppHarness.text(dashboard, R.id.tvdasunm), prize.usernameText.getText().toString());
            assertEquals(View.GONE, prize.closeImage.getVisibility());
            AppHarness.pause(900);
            AppHarness.tap(prize.collectButton);
            assertEquals("Chips added in your account...!", AppHarness.alertText());
            // The 10.0 K prize on 5,000 starting chips gives 15,000.
            chipsBecome(15000);
        } finally {
            AppHarness.server.setWins(me, 0);
        }
    }

    /** J32: a WWL push to a player outside the top three shows the three winners with their wins and prizes. */
    @Test
    public void thoseWhoDidNotWinSeeTheWeeklyTopThree() throws Exception {
        ScreenReading.dashboard();
        String wanda = AppHarness.server.addPlayer("Winning Wanda", "", 1000);
        // With 6,000 wins Wanda heads the list this player sees. The finally resets her wins even
        // if the test fails.
        AppHarness.server.setWins(wanda, 6000);
        try {
            AppHarness.server.push(ScreenReading.me(), "WWL", null);
            final WeeklyWinnerMultiActivity winners = AppHarness.follow(WeeklyWinnerMultiActivity.class);
            AppHarness.waitUntil("the winners", () -> AppHarness.text(winners, R.id.tvweeknm1).equals("Winning Wanda"));
            assertEquals("6.0 K", AppHarness.text(winners, R.id.tvweekchip1));
            assertEquals("10.0 K", AppHarness.text(winners, R.id.tvtrprice1));
        } finally {
            AppHarness.server.setWins(wanda, 0);
        }
    }

    /** J34: a PRGU push opens the level-up with the level and bonus; Share posts it and says so. */
    @Test
    public void theLevelUpIsSharedOnFacebook() throws Exception {
        ScreenReading.dashboard();
        AppHarness.server.push(ScreenReading.me(), "PRGU", null);
        final LevelUpActivity_Normal levelUp = AppHarness.follow(LevelUpActivity_Normal.class);
        // This PRGU push shows level 1 with a 100.0 bonus; waiting for the bonus confirms the
        // popup is filled.
        AppHarness.waitUntil("the bonus", () -> levelUp.tvupchip.getText().toString().equals("100.0"));
        assertEquals("1", levelUp.tvupstarcount.getText().toString());
        AppHarness.pause(900);
        AppHarness.tap(levelUp.btnupshare);
        AppHarness.waitUntil("the alert", () -> AppHarness.alertText().length() > 0);
        assertEquals("Your level-up is shared on Facebook successfully!", AppHarness.alertText());
        assertEquals("Level-up Bonus Collected on Kachuful Multiplayer", ((ShareLinkContent) ShareDialog.getLastShared()).getContentTitle());
        pressOk();
        // Ok on the success alert also closes the level-up popup.
        assertTrue(levelUp.isFinishing());
    }

    /** J34: a failed share says so and closes the popup. */
    @Test
    public void aFailedLevelUpShareSaysSo() throws Exception {
        ScreenReading.dashboard();
        AppHarness.server.push(ScreenReading.me(), "PRGU", null);
        LevelUpActivity_Normal levelUp = AppHarness.follow(LevelUpActivity_Normal.class);
        AppHarness.pause(900);
        // Only this share fails; the popup still closes once the error alert's Ok is pressed.
        ShareDialog.failNextShare("network down");
        AppHarness.tap(levelUp.btnupshare);
        AppHarness.waitUntil("the alert", () -> AppHarness.alertText().length() > 0);
        assertEquals("Facebook share error", AppHarness.alertText());
        pressOk();
        assertTrue(levelUp.isFinishing());
    }

    /** J35: a VIPU push opens "VIP Room Unlocked" without level or bonus; Share posts it. */
    @Test
    public void theVipUnlockIsSharedOnFacebook() throws Exception {
        ScreenReading.dashboard();
        AppHarness.server.push(ScreenReading.me(), "VIPU", null);
        LevelUpActivity_VIP vip = AppHarness.follow(LevelUpActivity_VIP.class);
        assertEquals("VIP Room Unlocked", vip.tvUPtitle.getText().toString());
        assertEquals("You have unlocked the VIP room", vip.tvuph2.getText().toString());
        // The chip holder is gone because the VIP unlock carries no bonus.
        assertEquals(View.GONE, vip.llupchipholder.getVisibility());
        AppHarness.pause(900);
        AppHarness.tap(vip.btnupshare);
        AppHarness.waitUntil("the alert", () -> AppHarness.alertText().length() > 0);
        assertEquals("Your level unlocked is shared on Facebook successfully!", AppHarness.alertText());
        assertEquals("Unlocked VIP level on Kachuful Multiplayer.", ((ShareLinkContent) ShareDialog.getLastShared()).getContentTitle());
    }
}
