/*
 * Runnable that lowers the dashboard's magicBoxTime by 1000 on each run and reposts itself on
 * magicBoxHandler one second later until the time drops below zero. Then it ends the countdown and
 * starts the dashboard's progress animation.
 */
package com.welritia.kachufulmultiplayer;

//Timer Task  
final class MagicBoxCountdown implements Runnable {
	
	final DashboardActivity dashboard;

	
	MagicBoxCountdown(DashboardActivity activity) {
		this.dashboard = activity;
	}
	
	
	@Override
	public final void run() {
		// Ticks once a second while magicBoxHandler exists. Setting it to null elsewhere stops the
		// countdown.
		if (dashboard.magicBoxHandler != null) {
			// The 1000 subtracted here matches the 1000 ms repost delay below, so each run
			// accounts for one elapsed second.
			dashboard.magicBoxTime = dashboard.magicBoxTime - 1000;
			
			// Zero still shows. From 2000 the ticks show 1000 and 0, and the next tick finishes:
			// it restores touch, drops the handler and shows "Collect".
			if (dashboard.magicBoxTime >=0) {
				dashboard.showCountdown(dashboard.magicBoxTime);
				dashboard.magicBoxHandler.postDelayed(this, 1000);
	        } else {
	        	dashboard.magicBoxHolder.setOnTouchListener(dashboard.touchListener);
				// Clears any pending ticks before the handler reference is dropped.
				dashboard.magicBoxHandler.removeCallbacksAndMessages(null);
				dashboard.magicBoxHandler = null;
				dashboard.magicBoxTimeText.setText("Collect");
				dashboard.startProgress();
	        }
		}
	}
		
}
