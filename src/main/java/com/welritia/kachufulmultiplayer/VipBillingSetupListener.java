/*
 * Receives the result of BillingHelper setup for the dashboard. Only when setup succeeds does it
 * start the asynchronous inventory query with the dashboard's inventoryListener. A failure in
 * either step reaches the user through dashboard.showMessage.
 */
package com.welritia.kachufulmultiplayer;

import com.welritia.billing.BillingHelper;
import com.welritia.billing.BillingResult;

final class VipBillingSetupListener implements BillingHelper.SetupListener {
	
	final DashboardActivity dashboard;

	
	VipBillingSetupListener(DashboardActivity activity) {
		this.dashboard = activity;
	}
	

	@Override
	public final void onSetupFinished(BillingResult result) {
		// On failure the inventory is not queried at all.
		if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            dashboard.showMessage("Problem setting up in-app billing: " + result);
            return;
        } else {
        	// Any exception from queryInventory is shown as a message instead of being thrown.
        	try {
        		// inventoryListener is passed as it stands, so it must already be set on the
        		// dashboard when setup finishes.
        		dashboard.billingHelper.queryInventoryAsync(dashboard.inventoryListener);
        	} catch (Exception exc) {
        		dashboard.showMessage("Problem setting up In-App Billing");
        	}
        }
	}
		
}
