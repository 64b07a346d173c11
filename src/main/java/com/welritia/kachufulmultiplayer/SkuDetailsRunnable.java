/*
 * Fetches in-app product details from the billing service and copies each product's price into
 * prices at the index whose in-app id matches, ignoring case. It then sets a new StoreAdapter.
 * Only response code 0 updates anything, and an exception is printed and stops the remaining
 * updates.
 */
package com.welritia.kachufulmultiplayer;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONObject;

final class SkuDetailsRunnable implements Runnable {
	final ChipsStoreActivity activity;
	final Bundle bundle;
	
	SkuDetailsRunnable(ChipsStoreActivity activity, Bundle bundle)
	{
		this.activity = activity;
		this.bundle = bundle;
	}
	public void run()
    {    	
		try {
			
			// API version 3, one-time "inapp" products, with ids taken from the bundle.
			activity.skuDetailsBundle = activity.billingService.getSkuDetails(3, activity.getPackageName(), "inapp", bundle);
			
			int response = activity.skuDetailsBundle.getInt("RESPONSE_CODE");
			
			if (response == 0) {						
				
				ArrayList<String> responseList = activity.skuDetailsBundle.getStringArrayList("DETAILS_LIST");
				
				for (int i = 0; i < responseList.size(); i++)
				{
					JSONObject object = new JSONObject(responseList.get(i));
					String price = object.getString("price");
					String sku = object.getString("productId");
					
					for(int j=0; j<activity.inAppIds.length; j++){
						
						if(sku.equalsIgnoreCase(activity.inAppIds[j])){
							
							activity.prices[j] = price;
							
							// The first matching id wins; products that match no id are skipped.
							break;
						}
					}
				}
				
				activity.storeList.setAdapter(activity.new StoreAdapter());
			}
			
		} catch (Exception e) {
		
			e.printStackTrace();
		}
	}
}
