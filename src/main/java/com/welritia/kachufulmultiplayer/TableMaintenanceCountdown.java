/*
 * Timer task that counts down the maintenanceTimeLeft it shares with PlayActivity, on the task's
 * own thread. Only the change to mmTimeLabel is posted to the UI thread.
 */
package com.welritia.kachufulmultiplayer;

import android.view.View;

import java.util.TimerTask;

/**
 * Countdown tick. Each run removes one from maintenanceTimeLeft. The maintenance notice appears
 * only from 120 down. At 0 or below the timer is cancelled and the activity is closed.
 */
final class TableMaintenanceCountdown extends TimerTask {
    final PlayActivity activity;

    TableMaintenanceCountdown(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The decrement comes first, so a value of 121 becomes 120 and shows "02:00" on this same
        // tick.
        this.activity.maintenanceTimeLeft--;
        new StringBuilder("mmnTime === ").append(this.activity.maintenanceTimeLeft);
        if (this.activity.maintenanceTimeLeft <= 120) {
            if (this.activity.maintenanceTimeLeft <= 0) {
                if (this.activity.maintenanceTimer != null) {
                    // Cancelling the Timer from inside its own task makes this run the last one.
                    this.activity.maintenanceTimer.cancel();
                    this.activity.maintenanceTimer = null;
                }
                // The label update below is still posted after finish, and at exactly 0 it shows
                // "00:00".
                this.activity.finish();
            }
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // Worked example: 125 gives minutes 2 and seconds 5, shown as "02:05".
                    int minutes = TableMaintenanceCountdown.this.activity.maintenanceTimeLeft / 60;
                    int seconds = TableMaintenanceCountdown.this.activity.maintenanceTimeLeft % 60;
                    TableMaintenanceCountdown.this.activity.mmTimeLabel.setVisibility(View.VISIBLE);
                    TableMaintenanceCountdown.this.activity.mmTimeLabel.setText("         Game wil go under maintenance after " + String.format("%02d:%02d", minutes, seconds) + "         ");
                }
            });
        }
    }
}
