/*
 * Robolectric tests of the chips store, opened from the dashboard's chip counter or from the
 * table's. StandInBillingService is given prices or a bought purchase before the store opens. The
 * list is read column by column through ScreenReading, and a buy is carried to its end with
 * finishPurchase. After a failed buy the error dialog text is compared, and the server profile
 * must still hold the starting 5000 chips.
 */
package com.welritia.kachufulmultiplayer;

import static org.junit.Assert.assertEquals;

import com.android.vending.billing.StandInBillingService;
import com.welritia.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChipsStoreActivityTest {

    /**
     * Taps the dashboard's chip counter and returns the store screen it starts.
     */
    private ChipsStoreActivity openStore() throws Exception {
        DashboardActivity dashboard = ScreenReading.dashboard();
        AppHarness.tap(dashboard.chipHolder);
        return AppHarness.follow(ChipsStoreActivity.class);
    }

    /** J21: the chip counter sends CS; the store lists the packs, largest first, at the prices Play gives. */
    @Test
    public void storeListsThePacksAtThePlayPrices() throws Exception {
        // Prices are set before the store opens because the store reads them while loading; only
        // the largest and smallest packs get one here.
        StandInBillingService.setPrice("chips_pack_4", "$24.99");
        StandInBillingService.setPrice("chips_pack_1", "$0.99");
        ChipsStoreActivity store = openStore();
        // Waits until the first buy button shows the price set above, which shows the prices have
        // reached the list.
        AppHarness.waitUntil("the Play prices", () -> ScreenReading.column(store.storeList, R.id.btnstorebuy).get(0).equals("$24.99"));
        assertEquals(Arrays.asList("500,000 Chips", "150,000 Chips", "50,000 Chips", "10,000 Chips"),
                ScreenReading.column(store.storeList, R.id.tvstorechips));
        // Row 3, the smallest pack, carries the other price set above, so each price follows its
        // pack and not its row.
        assertEquals("$0.99", ScreenReading.column(store.storeList, R.id.btnstorebuy).get(3));
    }

    /** J21: Play answers the buy unpaid: the purchase ends not bought, an error says so, no chips come. */
    @Test
    public void anUnpaidPurchaseEndsNotBought() throws Exception {
        ChipsStoreActivity store = openStore();
        GameServer server = AppHarness.server;
        // Reads the buy column once before the tap, so the list's rows are in place when
        // getChildAt(0) is used.
        ScreenReading.column(store.storeList, R.id.btnstorebuy);
        // Row 0 is the largest pack because the list runs largest first.
        AppHarness.tap(store.storeList.getChildAt(0).findViewById(R.id.btnstorebuy));
        ScreenReading.finishPurchase(store);
        assertEquals("Error: Error purchasing: Purchase canceled (response: 1)", ScreenReading.errorDialogText());
        // The profile still holds the starting 5000, so the failed buy granted nothing.
        assertEquals(5000L, server.profile(ScreenReading.me()).getLong("Chips"));
    }

    /** J21: a purchase Play reports bought is refused by the signature check with the placeholder key. */
    @Test
    public void aBoughtPurchaseIsRefusedByTheSignatureCheck() throws Exception {
        // Registers a bought purchase of the largest pack, with its order JSON and a signature,
        // before the store opens; checking that signature ends in response 6.
        StandInBillingService.setPurchase("chips_pack_4",
                "{\"orderId\":\"GPA.0001\",\"productId\":\"chips_pack_4\",\"purchaseToken\":\"token-0001\"}", "c2lnbmF0dXJl");
        try {
            ChipsStoreActivity store = openStore();
            GameServer server = AppHarness.server;
            ScreenReading.column(store.storeList, R.id.btnstorebuy);
            AppHarness.tap(store.storeList.getChildAt(0).findViewById(R.id.btnstorebuy));
            ScreenReading.finishPurchase(store);
            assertEquals("Error: Error purchasing: Purchase signature verification failed (response: 6)", ScreenReading.errorDialogText());
            assertEquals(5000L, server.profile(ScreenReading.me()).getLong("Chips"));
        } finally {
            // Clears the registered purchase even when an assertion fails, so later tests see no
            // bought purchase.
            StandInBillingService.clearPurchases();
        }
    }

    /** J53d: at the table the chip counter sends CS and the same store opens over the table. */
    @Test
    public void theTableChipCounterOpensTheStore() throws Exception {
        DashboardActivity dashboard = ScreenReading.dashboard();
        AppHarness.tap(dashboard.quickImage);
        PlayActivity table = AppHarness.follow(PlayActivity.class);
        AppHarness.tap(table.ucHolder);
        ChipsStoreActivity store = AppHarness.follow(ChipsStoreActivity.class);
        // Row 3 is the smallest pack of the largest-first list, so the table opens the same store
        // as the dashboard.
        assertEquals("10,000 Chips", ScreenReading.column(store.storeList, R.id.tvstorechips).get(3));
    }
}
