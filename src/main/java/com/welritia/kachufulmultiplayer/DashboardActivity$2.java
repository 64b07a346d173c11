package com.welritia.kachufulmultiplayer;

final class DashboardActivity$2 implements Runnable {
	
	final DashboardActivity dashboard;	
	
	
	DashboardActivity$2(DashboardActivity activity) {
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
