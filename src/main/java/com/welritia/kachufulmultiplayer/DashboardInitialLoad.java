/*
 * A Runnable the dashboard uses for its initial load, holding only the activity whose two methods
 * it calls in turn.
 */
package com.welritia.kachufulmultiplayer;

final class DashboardInitialLoad implements Runnable {
	
	final DashboardActivity dashboard;	
	
	
	DashboardInitialLoad(DashboardActivity activity) {
		this.dashboard = activity;
	}
	
	
	/**
	 * Refreshes buddy counts first, then billing.
	 */
	@Override
	public final void run() {
		dashboard.refreshBuddyCounts();
		dashboard.startBillingIfReady();
	}
		
}
