/*
 * Drives the app from a guest login to the dashboard and takes the magic-box alarm that the
 * dashboard schedules. It then fires the alarm under three foreground states set on the shadow
 * ActivityManager: a launcher task on top, the app's process cached, and the foreground state left
 * as the harness set it. The assertions check the posted notification's text and that its content
 * intent opens SplashActivity with the same text under msg, or that no notification is posted.
 */
package com.welritia.game_utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.welritia.kachufulmultiplayer.AppHarness;
import com.welritia.kachufulmultiplayer.DashboardActivity;
import com.welritia.kachufulmultiplayer.R;
import com.welritia.kachufulmultiplayer.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NotifyUserTest {

    /**
     * Shortcuts to the Robolectric application and its alarm and notification services.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Logs in as a guest and returns the magic-box alarm that the dashboard sets for NotifyUser. */
    static ShadowAlarmManager.ScheduledAlarm magicBoxAlarm() throws Exception {
        final DashboardActivity dashboard = AppHarness.guestLogin();
        // Waits until the dashboard shows a non-empty chip count and an alarm is scheduled.
        AppHarness.waitUntil("the chips and the magic-box alarm", new Callable<Boolean>() {
            public Boolean call() {
                return AppHarness.text(dashboard, R.id.tvdaschipcnt).length() > 0 && alarms().peekNextScheduledAlarm() != null;
            }
        });
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // peekNextScheduledAlarm returns whichever alarm comes next, so this checks that it
        // targets NotifyUser before the tests fire it.
        assertEquals(NotifyUser.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        return alarm;
    }

    /** J60: when the box fills while the app is away, the notification says so and opens the splash. */
    @Test
    public void aFullMagicBoxIsNotifiedWhileTheAppIsAway() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = magicBoxAlarm();
        ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
        // A launcher task on top replaces the SplashActivity task that host() set.
        home.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Home");
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(home));
        // fireAlarm sends the alarm's PendingIntent. pause then runs the main looper so the work
        // it starts can finish.
        alarms().fireAlarm(alarm);
        AppHarness.pause(100);
        // The notification posted with id 0 is the one read.
        Notification notification = shadowOf(notifications()).getNotification(0);
        assertEquals("Your magic box is full.Collect it.", notification.extras.getString(Notification.EXTRA_TEXT));
        // The content intent is read back from its PendingIntent to check where a tap on the
        // notification leads.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Your magic box is full.Collect it.", open.getStringExtra("msg"));
    }

    /** J60: the app's task stays listed while it runs behind another app; the notification is posted all the same. */
    @Test
    public void aFullMagicBoxIsNotifiedWhileTheAppRunsBehind() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = magicBoxAlarm();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app().getPackageName(), android.os.Process.myPid(), null);
        // An IMPORTANCE_CACHED process replaces the foreground process that host() set, while the
        // top task stays SplashActivity.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        alarms().fireAlarm(alarm);
        AppHarness.pause(100);
        assertEquals("Your magic box is full.Collect it.",
                shadowOf(notifications()).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
    }

    /** J60: while the game is on screen no notification is posted. */
    @Test
    public void noNotificationWhileTheGameIsOnScreen() throws Exception {
        // Nothing changes the foreground task and process that host() set before the alarm fires.
        alarms().fireAlarm(magicBoxAlarm());
        AppHarness.pause(100);
        assertEquals(0, shadowOf(notifications()).size());
    }
}
