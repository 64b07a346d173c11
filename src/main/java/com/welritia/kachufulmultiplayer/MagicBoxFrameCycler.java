/*
 * Runnable that puts the next image from the dashboard's magicBoxDrawables on magicBoxImage and
 * reposts itself on progressHandler every 500 ms. progressCount is the frame index it shares with
 * the dashboard.
 */
package com.welritia.kachufulmultiplayer;

// Cycles the magic box image every 500 ms
final class MagicBoxFrameCycler implements Runnable {
	
	final DashboardActivity dashboard;
	
	
	MagicBoxFrameCycler(DashboardActivity activity) {
		this.dashboard = activity;
	}
	
	
	@Override
	public final void run() {
		// The index is read before it is incremented, so the first run shows whatever frame
		// progressCount already held.
		dashboard.magicBoxImage.setBackgroundResource(dashboard.magicBoxDrawables[dashboard.progressCount]);
		dashboard.progressCount++;
		
		// Wraps the index to 0 so it stays inside magicBoxDrawables.
		if (dashboard.progressCount >= dashboard.magicBoxDrawables.length) {
			dashboard.progressCount = 0;
		}
		
		// Setting progressHandler to null stops the cycle after the current frame.
		if (dashboard.progressHandler != null) {
			dashboard.progressHandler.postDelayed(this, 500);
		}
	}
		
}
