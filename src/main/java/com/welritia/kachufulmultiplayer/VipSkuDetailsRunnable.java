package com.welritia.kachufulmultiplayer;

import android.os.Bundle;
import android.view.View;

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
			dashboard.extras = dashboard.serviceBinder.getSkuDetails(3, dashboard.getPackageName(), "inapp", bundle);
			
									
			if (dashboard.extras.getInt("RESPONSE_CODE") == 0) {
				ArrayList<String> responseData = dashboard.extras.getStringArrayList("DETAILS_LIST");
				
				// Stops at the first match. If no SKU matches, no dialog is shown.
				for (int dp = 0; dp < responseData.size(); dp++) {
					JSONObject plan = new JSONObject(responseData.get(dp).toString());
					String price = plan.getString("price");
					String sku = plan.getString("productId");
					
					// Case is ignored to match the lowercased id sent in the query.
					if (sku.equalsIgnoreCase(dashboard.skuId)) {
						dashboard.appHelper.hideStatus();
						dashboard.pendingSkuName = price;
						GameManager helper = dashboard.appHelper;
						DashboardActivity activity = dashboard;
						String skuPrice = dashboard.pendingSkuName;
						View.OnClickListener listener = dashboard.clickListener;
						// Other dialogs are closed first, and a dialog owned by another activity
						// is replaced.
						helper.closeDialogs();
						
						// Reuse the open VIP dialog when it belongs to this activity
						if (helper.vipDialog != null && helper.vipDialogActivity == activity) {
							helper.vipDialog.show(skuPrice, listener);
							return;
						}
						
						helper.vipDialogActivity = activity;
						helper.vipDialog = VipPurchaseDialog.getInstance(activity, skuPrice, listener);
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
