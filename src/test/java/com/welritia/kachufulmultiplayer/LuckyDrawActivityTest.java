/*
 * Drives the lucky draw screen against the harness's in-process server. openDraw sets my
 * games-played count, taps the dashboard's draw tile and returns once the Play price is shown, so
 * every test starts from a screen whose data has arrived. The count passed to it decides what the
 * play button does: below five it starts a game, and at five it claims the chosen card.
 * chooseClubTwo picks a card on the Choose Card tab before Get Card or Buy. The tests then read
 * the server's own replies (GMLC, LWL) to confirm what the taps changed.
 */
package com.welritia.kachufulmultiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.welritia.server.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LuckyDrawActivityTest {

    /** The draw tile sends GMLC; the lucky draw opens and has its plan price (OPS, then Play). */
    static LuckyDrawActivity openDraw(int gamesPlayed) throws Exception {
        DashboardActivity dashboard = ScreenReading.dashboard();
        // Set before the tile is tapped, so the screen that opens already reflects it: 0 leads to
        // "Play 0/5" and 5 leads to "Get Card" in the tests below.
        AppHarness.server.setGamesPlayed(ScreenReading.me(), gamesPlayed);
        AppHarness.tap(dashboard.drawHolder);
        final LuckyDrawActivity draw = AppHarness.follow(LuckyDrawActivity.class);
        // Waiting on the price text, not only on the activity, means the draw's data has reached
        // the screen before any test taps it.
        AppHarness.waitUntil("the Play price", () -> draw.buyButton.getText().toString().equals("$0.99"));
        // Settle time after the price appears, because every caller taps the screen straight after
        // this returns.
        AppHarness.pause(900);
        return draw;
    }

    /** Picks the first club (c2) on the Choose Card tab. */
    static void chooseClubTwo(LuckyDrawActivity draw) throws Exception {
        AppHarness.tap(draw.tab2Button);
        AppHarness.tap(draw.suitButtonC);
        AppHarness.tap(draw.suitCardViews[0]);
        // Index 0 of the club row is the card the tests later expect the server to record as "c2".
        assertEquals(0, draw.selectedCardIndex);
    }

    /** The lucky card of the draw, as the winners list (LWL) names it. */
    static String luckyCard(String playerId) throws Exception {
        // Takes the data of the first reply, so a winner can claim whichever card the server made
        // lucky without the test fixing one.
        return AppHarness.server.handle(playerId, "LWL", null).get(0).getJSONObject("data").getString("lCard");
    }

    /** J27: before N games the button reads Play g/N and plays a round-mode-boot game (PWBA), which opens the table. */
    @Test
    public void playingTowardsACardStartsAGame() throws Exception {
        LuckyDrawActivity draw = openDraw(0);
        // No games played yet, so the label shows 0 of the 5 needed.
        assertEquals("Play 0/5", draw.playButton.getText().toString());
        AppHarness.tap(draw.playButton);
        AppHarness.follow(PlayActivity.class);
        // The server has seated me at a table whose boot value is 500, which the round-mode-boot
        // game gives.
        assertEquals(500, AppHarness.server.table(ScreenReading.me()).getInt("bv"));
    }

    /** J27: after N games the button reads Get Card; CLC gives the chosen card, shown on My Cards and greyed in the choice. */
    @Test
    public void aCardIsTakenAfterNGames() throws Exception {
        final LuckyDrawActivity draw = openDraw(5);
        // Five games reach N, so the button switches from counting games to claiming a card.
        assertEquals("Get Card", draw.playButton.getText().toString());
        chooseClubTwo(draw);
        AppHarness.tap(draw.playButton);
        // Claiming moves the screen to the My Cards tab; the wait ends when that tab's layout
        // shows.
        AppHarness.waitUntil("My Cards", () -> draw.tab1Layout.getVisibility() == View.VISIBLE);
        // One card is held, so only the first My Cards slot is shown and the second stays gone.
        assertEquals(View.VISIBLE, draw.tab1CardViews[0].getVisibility());
        assertEquals(View.GONE, draw.tab1CardViews[1].getVisibility());
        // After a claim the button counts from zero again.
        assertEquals("Play 0/5", draw.playButton.getText().toString());
        JSONObject lucky = AppHarness.server.handle(ScreenReading.me(), "GMLC", null).get(0).getJSONObject("data");
        // The server's record holds exactly the one claimed card.
        assertEquals("[\"c2\"]", lucky.getJSONObject("luckyD").getJSONArray("cards").toString());
        AppHarness.tap(draw.tab2Button);
        AppHarness.tap(draw.suitButtonC);
        // Back on the club row, the claimed card's view carries no tag, which is how this test
        // checks that the card is greyed out of the choice.
        assertEquals(null, draw.suitCardViews[0].getTag());
    }

    /** J27: Buy or Get Card without a chosen card is refused on the phone. */
    @Test
    public void buyingWithoutACardAsksForOne() throws Exception {
        LuckyDrawActivity draw = openDraw(0);
        AppHarness.tap(draw.buyButton);
        // No card was chosen, so the tap stops at this alert on the phone.
        assertEquals("Please select card first...!", AppHarness.alertText());
    }

    /** J27: buying a card: Play answers unpaid, the purchase ends not bought and the card is not mine. */
    @Test
    public void anUnpaidCardPurchaseGivesNoCard() throws Exception {
        LuckyDrawActivity draw = openDraw(0);
        chooseClubTwo(draw);
        AppHarness.tap(draw.buyButton);
        // Completes the purchase flow that the buy tap started; here it ends unpaid, so the alert
        // below is expected instead of a card.
        ScreenReading.finishPurchase(draw);
        assertEquals("There is some problem purchasing this pack.", AppHarness.alertText());
        JSONObject lucky = AppHarness.server.handle(ScreenReading.me(), "GMLC", null).get(0).getJSONObject("data");
        // The failed purchase added no card to my lucky cards.
        assertEquals(0, lucky.getJSONObject("luckyD").getJSONArray("cards").length());
    }

    /** J27: the Winners tab (LWL) shows the lucky card and the players holding it with their reward. */
    @Test
    public void theWinnersTabListsTheLuckyWinners() throws Exception {
        // Another player is put on the same server before the draw opens, so the winners list
        // already holds them when the tab loads.
        GameServer server = AppHarness.host();
        String lucky = server.addPlayer("Lucky Lata", "", 5000);
        server.setGamesPlayed(lucky, 5);
        // With five games played, this CLC claims the lucky card itself, which makes the player a
        // winner.
        server.handle(lucky, "CLC", new JSONObject().put("card", luckyCard(lucky)));
        LuckyDrawActivity draw = openDraw(0);
        AppHarness.tap(draw.tab3Button);
        assertTrue(ScreenReading.column(draw.winnerList, R.id.tvleadernm).contains("Lucky Lata"));
        // The row is found by name, so the reward is read from the winner's own row whatever order
        // the list uses.
        int row = ScreenReading.column(draw.winnerList, R.id.tvleadernm).indexOf("Lucky Lata");
        // The reward is shown with a thousands separator.
        assertEquals("50,000", ScreenReading.column(draw.winnerList, R.id.tvleaderchip).get(row));
        assertEquals(View.VISIBLE, draw.luckyCardView.getVisibility());
    }

    /** J27: an LDWL push to a player without the lucky card opens the draw as "Lucky Draw Winner", winners only. */
    @Test
    public void theDrawResultForALoserShowsTheWinners() throws Exception {
        DashboardActivity dashboard = ScreenReading.dashboard();
        AppHarness.server.push(ScreenReading.me(), "LDWL", null);
        LuckyDrawActivity draw = AppHarness.follow(LuckyDrawActivity.class);
        AppHarness.pause(300);
        assertEquals("Lucky Draw Winner", draw.titleText.getText().toString());
        // The top frame with the card choice is hidden for a player who lost.
        assertEquals(View.GONE, draw.topFrame.getVisibility());
        assertEquals(View.VISIBLE, draw.tab3Layout.getVisibility());
    }
}
