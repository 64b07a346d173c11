/*
 * TimerTask that decrements the dashboard's countdownSeconds on each run and, from 120 down,
 * writes the remaining time as mm:ss into maintenanceText on the UI thread. Once the count is zero
 * or below, it cancels and clears countdownTimer, starts a new DashboardActivity and then
 * MaintenanceActivity with removeAfterSeconds, and finishes the current dashboard. How often it
 * runs depends on how the task is scheduled on countdownTimer.
 */
package com.welritia.kachufulmultiplayer;

import android.content.Intent;
import android.view.View;

import java.util.TimerTask;

/**
 * Timer task that lowers the maintenance countdown by one each tick and opens the maintenance
 * screen once it reaches zero.
 */
final class MaintenanceCountdownTask extends TimerTask {
    final DashboardActivity activity;
    /**
     * Passed unchanged to MaintenanceActivity as the int extra "RA"; this class does not read it
     * anywhere else.
     */
    final int removeAfterSeconds;

    MaintenanceCountdownTask(DashboardActivity activity, int removeAfterSeconds) {
        super();
        this.activity = activity;
        this.removeAfterSeconds = removeAfterSeconds;
    }

    @Override
    public final void run() {
        // This runs on the Timer thread, so countdownSeconds is changed off the UI thread.
        activity.countdownSeconds--;
        new StringBuilder("mmnTime === ").append(activity.countdownSeconds);
        // The countdown is only shown during the last two minutes
        if (activity.countdownSeconds > 120) {
        } else if (activity.countdownSeconds <= 0) {
            // Cancel and clear the timer once so no further ticks run.
            if (activity.countdownTimer != null) {
                activity.countdownTimer.cancel();
                activity.countdownTimer = null;
            }
            // Open a fresh dashboard, then the maintenance screen carrying removeAfterSeconds as "RA", then
            // finish this instance.
            Intent dashboardIntent = new Intent(activity, DashboardActivity.class);
            activity.startActivity(dashboardIntent);
            Intent maintenanceIntent = new Intent(activity, MaintenanceActivity.class);
            maintenanceIntent.putExtra("RA", removeAfterSeconds);
            activity.startActivity(maintenanceIntent);
            activity.finish();
            // Formats the same mm:ss text as the branch below; when the count has reached exactly
            // 0, it reads 00:00.
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    int i = activity.countdownSeconds / 60;
                    int i2 = activity.countdownSeconds % 60;
                    String s = String.format("%02d:%02d", new Object[]{Integer.valueOf(i), Integer.valueOf(i2)});
                    activity.maintenanceText.setVisibility(View.VISIBLE);
                    activity.maintenanceText.setText("Kachuful Multiplayer wil be go under maintenance after " + s);
                }
            });
        } else {
            // The view update is posted to the UI thread because Android views may only be changed
            // from that thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // Split the seconds for display; for example, 95 gives 01:35.
                    int i = activity.countdownSeconds / 60;
                    int i2 = activity.countdownSeconds % 60;
                    String s = String.format("%02d:%02d", new Object[]{Integer.valueOf(i), Integer.valueOf(i2)});
                    activity.maintenanceText.setVisibility(View.VISIBLE);
                    activity.maintenanceText.setText("Kachuful Multiplayer wil be go under maintenance after " + s);
                }
            });
        }
    }
}
