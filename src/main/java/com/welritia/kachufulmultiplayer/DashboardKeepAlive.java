/*
 * Keeps the server session alive. Each run encrypts an empty cmdGac message and emits it while the
 * socket is connected, then posts itself again on DashboardActivity.idleHandler. The loop ends on
 * the first run that finds the socket disconnected or idleHandler null.
 */
package com.welritia.kachufulmultiplayer;

import com.welritia.game_utils.ProtocolCodes;

import org.json.JSONObject;

// Sends a keep-alive to the server every 30 seconds while connected
final class DashboardKeepAlive implements Runnable {
	
	final DashboardActivity dashboard;	
	
	
	DashboardKeepAlive(DashboardActivity activity) {
		this.dashboard = activity;
	}
	
	
	@Override
	public final void run() {
		if (dashboard.socketManager.isConnected()) {
			JSONObject msgData = new JSONObject();
			String keepLive = dashboard.appHelper.encrypt(ProtocolCodes.cmdGac, msgData);								
			dashboard.socketManager.emit(ProtocolCodes.cmdGac, keepLive);
			
			// Reschedules only while idleHandler exists.
			if (DashboardActivity.idleHandler != null) {
				DashboardActivity.idleHandler.postDelayed(this, 30000);
			}				
		} else {
			// Once disconnected, pending keep-alives are cleared and the loop stops until it is
			// posted again.
			if (DashboardActivity.idleHandler != null) {
				// Passing null removes every pending callback and message on idleHandler, not just
				// this Runnable.
				DashboardActivity.idleHandler.removeCallbacksAndMessages(null);
			}
		}
	}
		
}
