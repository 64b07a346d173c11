/*
 * Reads the SKU details for the queried bundle through the billing binder and turns the matching
 * price into the VIP dialog. The result bundle and the price are stored on the dashboard as
 * skuDetails and vipPrice. GameManager keeps the dialog and the activity that owns it, so a later
 * run for the same dashboard refreshes the existing dialog instead of building another one.
 */
package com.welritia.kachufulmultiplayer;

import android.os.Bundle;

import com.welritia.game_utils.GameManager;
import com.welritia.game_utils.VipPurchaseDialog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Fetches in-app details for the SKUs in bundle and shows or updates the VIP purchase dialog with
 * the store price of skuId.
 */
final class VipSkuDetailsRunnable implements Runnable {
	
	final DashboardActivity dashboard;
	final Bundle bundle;
	

	VipSkuDetailsRunnable(DashboardActivity activity, Bundle bundle) {
		this.dashboard = activity;
		this.bundle = bundle;
	}
	
	
	@Override
	public final void run() {						
		try {						
			// Uses API version 3 for type "inapp". A RESPONSE_CODE other than 0 does nothing.
			dashboard.skuDetails = dashboard.serviceBinder.getSkuDetails(3, dashboard.getPackageName(), "inapp", bundle);
			
									
			if (dashboard.skuDetails.getInt("RESPONSE_CODE") == 0) {
				// Each DETAILS_LIST entry is a JSON string; price and productId are read from it,
				// and a missing one throws into the catch.
				ArrayList<String> responseData = dashboard.skuDetails.getStringArrayList("DETAILS_LIST");
				
				// Stops at the first match. If no SKU matches, no dialog is shown.
				for (int i = 0; i < responseData.size(); i++) {
					JSONObject plan = new JSONObject(responseData.get(i));
					String price = plan.getString("price");
					String sku = plan.getString("productId");
					
					// Case is ignored to match the lowercased id sent in the query.
					if (sku.equalsIgnoreCase(dashboard.skuId)) {
						dashboard.appHelper.hideStatus();
						// The wait status is hidden only when a match is found; without a match,
						// any status that is showing stays.
						dashboard.vipPrice = price;
						GameManager gameManager = dashboard.appHelper;
						// Other dialogs are closed first, and a dialog owned by another activity
						// is replaced.
						gameManager.closeDialogs();
						
						// Reuse the open VIP dialog when it belongs to this activity
						if (gameManager.vipDialog != null && gameManager.vipDialogActivity == dashboard) {
							gameManager.vipDialog.show(price, dashboard.clickListener);
							return;
						}
						
						gameManager.vipDialogActivity = dashboard;
						gameManager.vipDialog = VipPurchaseDialog.getInstance(dashboard, price, dashboard.clickListener);
						return;
					}
				}
				return;
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}	
	}
		
}
