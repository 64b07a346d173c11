/*
 * Sets a special offer on the host and a Play price on StandInBillingService, then logs in a guest
 * so the offer opens by itself. The tests check what the offer screen shows and what a buy does.
 * Two buys end without chips: one answered unpaid, and one reported bought but refused by the
 * signature check. noOffer clears the host's offer and the stored purchases after each test so
 * they do not leak into later ones.
 */
package com.welritia.kachufulmultiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.android.vending.billing.StandInBillingService;
import com.welritia.server.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpecialOfferActivityTest {

    /**
     * Kept from offerAtLogin so a test can return to the same dashboard after closing the offer.
     */
    private DashboardActivity dashboard;

    /** The server offers 1,000 chips plus 250 free (SP promp); the offer opens by itself on the first dashboard. */
    private SpecialOfferActivity offerAtLogin() throws Exception {
        GameServer server = AppHarness.host();
        server.setOffer(new JSONObject().put("_id", "offer1").put("InAppId", "special_offer_1")
                .put("Chips", 1000).put("FreeChips", 250).put("Price", 1.99));
        // The button's price text comes from billing, not from the host's Price field, which is
        // why the wait below checks this exact string.
        StandInBillingService.setPrice("special_offer_1", "$1.99");
        dashboard = AppHarness.guestLogin();
        final SpecialOfferActivity offer = AppHarness.follow(SpecialOfferActivity.class);
        AppHarness.waitUntil("the Play price", () -> offer.btnBuy.getText().toString().equals("Buy only for $1.99"));
        AppHarness.pause(900);
        return offer;
    }

    @After
    public void noOffer() throws Exception {
        AppHarness.server.setOffer(null);
        StandInBillingService.clearPurchases();
    }

    /** J26: the offer shows its chips and discount; Play answers the buy unpaid, so no chips come and the offer stays. */
    @Test
    public void anUnpaidOfferPurchaseAddsNoChips() throws Exception {
        SpecialOfferActivity offer = offerAtLogin();
        // 250 free on top of 1000 gives 250 / 1000 = 25%.
        assertEquals("25% off", offer.tvDiscountTag.getText().toString());
        // 1000 plus 250 chips, shown as 1.25 K.
        assertEquals("1.25 K", offer.tvChips.getText().toString());
        AppHarness.tap(offer.btnBuy);
        ScreenReading.finishPurchase(offer);
        assertEquals("Your chips could not be added.\nPlease try again.", AppHarness.alertText());
        // 5000 is the new guest's starting chip count, left unchanged.
        assertEquals(5000L, AppHarness.server.profile(ScreenReading.me()).getLong("Chips"));
        // After a failed buy the offer screen stays open.
        assertFalse(offer.isFinishing());
    }

    /** J26: a purchase Play reports bought fails the signature check with the placeholder key: no HP, no chips. */
    @Test
    public void aBoughtOfferIsRefusedByTheSignatureCheck() throws Exception {
        // Registered before login, so the billing service answers this item as bought, returning
        // the given purchase JSON and signature string.
        StandInBillingService.setPurchase("special_offer_1",
                "{\"orderId\":\"GPA.0002\",\"productId\":\"special_offer_1\",\"purchaseToken\":\"token-0002\"}", "c2lnbmF0dXJl");
        SpecialOfferActivity offer = offerAtLogin();
        AppHarness.tap(offer.btnBuy);
        ScreenReading.finishPurchase(offer);
        assertEquals("Your chips could not be added.\nPlease try again.", AppHarness.alertText());
        // The same message and unchanged chips as in the unpaid case.
        assertEquals(5000L, AppHarness.server.profile(ScreenReading.me()).getLong("Chips"));
    }

    /** J26: closed, the offer stays on the dashboard's offer tile, which opens it again. */
    @Test
    public void theOfferTileOpensTheOfferAgain() throws Exception {
        SpecialOfferActivity offer = offerAtLogin();
        AppHarness.tap(offer.ivClose);
        assertEquals(true, offer.isFinishing());
        // ready waits for the dashboard's chips, its boot list and its tap gate before the tile is
        // tapped.
        ScreenReading.ready(dashboard);
        assertEquals(View.VISIBLE, dashboard.offerHolder.getVisibility());
        AppHarness.tap(dashboard.offerHolder);
        // The reopened screen shows the same discount, so the offer came back from the host.
        assertEquals("25% off", AppHarness.follow(SpecialOfferActivity.class).tvDiscountTag.getText().toString());
    }
}
