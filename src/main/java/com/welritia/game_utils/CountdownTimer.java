/*
 * Runs a once-a-second countdown on the main thread by posting a Runnable that reschedules itself;
 * start stops any earlier count, and stop or a dropped socket ends it.
 */
package com.welritia.game_utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

/**
 * The round-start countdown: once a second it shows the seconds left in a TextView and can play the
 * timer tick. One instance per screen; a new start replaces the running count.
 */
public final class CountdownTimer {

	/**
	 * Null when no count is running; the Runnable checks it before rescheduling, so stop also ends
	 * a tick that is already running.
	 */
	private Handler handler = null;
	private Runnable tick = null;

	/**
	 * Counts seconds down to 0. showCount puts the count into label and hides label at 0;
	 * playSound plays the tick each second. The count stops early when the socket drops, since the
	 * round cannot start then.
	 */
	public void start(final GameSocketManager socketManager, final SoundManager sound, final int seconds, final TextView label, final boolean showCount, final boolean playSound) {
		// Stops the earlier count first, so two counts never write the same label.
		stop();
		handler = new Handler(Looper.getMainLooper());
		tick = new Runnable() {
			// Each start gets its own counter inside the Runnable.
			int secondsLeft = seconds;

			@Override
			public void run() {
				try {
					// Example: seconds 3 shows 3, 2 and 1 one second apart and hides the label on
					// the fourth run; seconds 0 only hides it.
					if (secondsLeft <= 0 || !socketManager.isConnected()) {
						if (showCount) {
							label.setVisibility(View.INVISIBLE);
						}
						return;
					}
					if (showCount) {
						label.setVisibility(View.VISIBLE);
						label.setText("" + secondsLeft);
					}
					if (playSound) {
						// The tick plays even when showCount is false.
						sound.playTimerCountSound();
					}
					secondsLeft--;
					if (handler != null) {
						handler.postDelayed(this, 1000);
					}
				} catch (Exception e) {
					new StringBuilder("CountdownTimer == EXP == ").append(e);
					e.printStackTrace();
				}
			}
		};
		handler.post(tick);
	}

	public void stop() {
		if (handler != null) {
			// stop leaves the label as it is; only the zero or disconnect path hides it.
			handler.removeCallbacks(tick);
			handler = null;
		}
	}
}
