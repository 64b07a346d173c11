package com.welritia.kachufulmultiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GameSplashActivityTest {

    /** J4: Guest then No sends SP; the reply opens the dashboard with the new player's name, chips and boots. */
    @Test
    public void guestLoginOpensTheDashboardWithTheNewPlayer() throws Exception {
        final DashboardActivity dashboard = AppHarness.guestLogin();
        AppHarness.waitUntil("the chips", new Callable<Boolean>() {
            public Boolean call() {
                return AppHarness.text(dashboard, R.id.tvdaschipcnt).length() > 0;
            }
        });
        assertTrue(AppHarness.text(dashboard, R.id.tvdasunm).startsWith("Guest"));
        assertEquals("5.0 K", AppHarness.text(dashboard, R.id.tvdaschipcnt));
        assertEquals("100.0", AppHarness.text(dashboard, R.id.tvquickentryboot));
        assertEquals("500.0", AppHarness.text(dashboard, R.id.tvroundentryboot));
    }
}
