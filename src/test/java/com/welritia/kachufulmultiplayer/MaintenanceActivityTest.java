/*
 * Covers the wait screen for server maintenance. The server's maintenance seconds reach the screen
 * as the RA intent extra, which is shown as mm:ss and counted down by countdownTimer. At zero the
 * screen schedules the splash through AlarmManager and ends the process, and the second test
 * catches that exit through exitStatus. With RA 0 no timer is made at all. The first test resets
 * maintenance in finally and cancels any timer it started, so later tests get a normal lookup and
 * no late exit.
 */
package com.welritia.kachufulmultiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welritia.game_utils.GameSocketManager;
import com.welritia.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.Callable;

/** The maintenance wait that the lookup's MM flag opens (J3). */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceActivityTest {

    /** J3: the lookup says maintenance; the wait screen opens offline, shows the time left and counts it down. */
    @Test
    public void maintenanceLookupOpensTheCountdown() throws Exception {
        GameServer server = AppHarness.host();
        // 125 seconds is carried to the screen as RA and shown as 02:05, since 125 = 2 × 60 + 5.
        server.setMaintenance(125);
        MaintenanceActivity maintenance = null;
        try {
            GameSplashActivity splash = AppHarness.launch(GameSplashActivity.class, new Intent());
            maintenance = AppHarness.follow(MaintenanceActivity.class);
            // The splash hands over to the wait screen and finishes, so going back does not return
            // to it.
            assertTrue(splash.isFinishing());
            assertEquals(125, maintenance.getIntent().getIntExtra("RA", 0));
            assertEquals("Kachuful Multiplayer Game wil be up in 02:05", maintenance.timeText.getText().toString());
            assertEquals(View.GONE, maintenance.closeButton.getVisibility());
            // The wait screen is reached without connecting the game socket.
            assertFalse(GameSocketManager.instance.isConnected());
            final MaintenanceActivity screen = maintenance;
            // One tick later the label ends in 02:04, which shows the timer counts down in whole
            // seconds.
            AppHarness.waitUntil("a second less", new Callable<Boolean>() {
                public Boolean call() {
                    return screen.timeText.getText().toString().endsWith("02:04");
                }
            });
        } finally {
            // -1 turns maintenance off again; it runs in finally so a failed assertion cannot
            // leave later tests in maintenance.
            server.setMaintenance(-1);
            if (maintenance != null && maintenance.countdownTimer != null) {
                // the process ends with this test: its countdown must not end the test JVM later
                maintenance.countdownTimer.cancel();
            }
        }
    }

    /** J3: at the end of the countdown the app schedules the splash by alarm and ends. */
    @Test
    public void countdownEndSchedulesTheSplashAndEndsTheApp() throws Exception {
        AppHarness.host();
        final MaintenanceActivity[] maintenance = new MaintenanceActivity[1];
        // The launch runs inside exitStatus because the end of the countdown exits the process;
        // the status returned is that exit code, and 0 is expected.
        Integer status = AppHarness.exitStatus(new Callable<Object>() {
            public Object call() throws Exception {
                maintenance[0] = AppHarness.launch(MaintenanceActivity.class,
                        new Intent(RuntimeEnvironment.getApplication(), MaintenanceActivity.class).putExtra("RA", 1));
                AppHarness.waitUntil("the splash's alarm", new Callable<Boolean>() {
                    public Boolean call() {
                        return shadowOf(alarms()).peekNextScheduledAlarm() != null;
                    }
                });
                // Gives the screen time to go on from scheduling the alarm to ending the app
                // before the callable returns.
                AppHarness.pause(500);
                return null;
            }
        });
        assertEquals(Integer.valueOf(0), status);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
        // The alarm's pending intent must open SplashActivity, which is a different class from the
        // GameSplashActivity launched in the first test.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    /** J3: with no time left the screen says the game will be up shortly and counts nothing. */
    @Test
    public void noTimeLeftSaysShortly() throws Exception {
        AppHarness.host();
        MaintenanceActivity maintenance = AppHarness.launch(MaintenanceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MaintenanceActivity.class).putExtra("RA", 0));
        // With RA 0 the word "shortly" takes the place of the mm:ss time.
        assertEquals("Kachuful Multiplayer Game wil be up in shortly", maintenance.timeText.getText().toString());
        // No time left means no timer is created, so nothing ends the app later.
        assertNull(maintenance.countdownTimer);
    }

    /**
     * The alarm service the screen schedules on; tests read its scheduled alarms through
     * Robolectric's shadow.
     */
    private static AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }
}
