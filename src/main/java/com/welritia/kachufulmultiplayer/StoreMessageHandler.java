/*
 * Parses JSON store events for ChipsStoreActivity and writes the results into its fields. A cmdCs
 * event replaces the chip amounts, prices, in-app ids and item ids with the event's chipStore list
 * in reverse order. A cmdHp event hides the status and shows purchase success. After either, or
 * after any other event whose "en" could be read, it builds a new StoreAdapter and, when
 * billingEnabled is set, binds the billing service and starts BillingHelper setup.
 */
package com.welritia.kachufulmultiplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.android.vending.billing.IInAppBillingService;
import com.welritia.billing.BillingHelper;
import com.welritia.billing.BillingResult;
import com.welritia.game_utils.GameManager;
import com.welritia.game_utils.ProtocolCodes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

final class StoreMessageHandler implements Handler.Callback {

	final ChipsStoreActivity store;
	
	StoreMessageHandler(ChipsStoreActivity store)
	{
		this.store = store;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
	
		try {
			// A message whose obj is null, isn't JSON or lacks an "en" string throws and is
			// dropped by the outer catch before anything changes.
			JSONObject responseObj = new JSONObject(msg.obj.toString());
			
			String eventName = responseObj.getString("en");

			if(eventName.equals(ProtocolCodes.cmdCs)){

				JSONObject dataObj = responseObj.getJSONObject("data");
				JSONArray storeArray = dataObj.getJSONArray("chipStore");
				
				ArrayList<Long> inChips = new ArrayList<Long>();
				ArrayList<String> inPrices = new ArrayList<String>();
				ArrayList<String> inAppIds = new ArrayList<String>();
				ArrayList<String> itemIds = new ArrayList<String>();
				
				for(int i=0; i < storeArray.length(); i++){
					
					JSONObject item = storeArray.getJSONObject(i);
					
					// A missing key or a non-numeric Chips or Price throws before the store arrays
					// are replaced, so the previous arrays stay and the adapter isn't rebuilt.
					inChips.add(item.getLong("Chips"));
					// Formats with Double.toString, so 0.99 gives "$ 0.99" and 5 gives "$ 5.0";
					// SkuDetailsRunnable may later overwrite it with the store's price.
					inPrices.add("$ " + item.getDouble("Price"));
					inAppIds.add(item.getString("InAppId") + "");
					itemIds.add(item.getString("_id") + "");
				}
				
				// New arrays are sized to the item count; an empty chipStore gives zero-length
				// arrays.
				store.chipValues = new long[inChips.size()];
				store.prices = new String[inPrices.size()];
				store.inAppIds = new String[inAppIds.size()];
				store.itemIds = new String[itemIds.size()];
				
				// Store items in reverse order
				int j = inChips.size() - 1;
				// With items A, B and C, index 0 gets C, 1 gets B and 2 gets A, and the four
				// arrays stay aligned by index.
				for(int i=0; i<inChips.size(); i++){
					
					store.chipValues[i] = inChips.get(j);
					store.prices[i] = inPrices.get(j);
					store.inAppIds[i] = inAppIds.get(j);
					store.itemIds[i] = itemIds.get(j);
					
					j--;
				}
				
			}
			else if(eventName.equals(ProtocolCodes.cmdHp)){
			
				store.gameManager.hideStatus();
				
				store.showPurchaseSuccess();
			}
			
			// Runs for every message that reaches this point, not only cmdCs and cmdHp.
			try {
				
				// Set adapter
							
				store.adapter = store.new StoreAdapter();
				store.storeList.setAdapter(store.adapter);
				
				// Detect if in-app billing can be used
				if(!GameManager.getNetworkType().equals("-")){
					
					store.billingEnabled = true;
				}
				
				try {
					
					// Initialize billing service
					
			        if(store.billingEnabled){
			 		    // A new connection is created and bound each time this block runs with
			 		    // billing enabled.
			 		    store.serviceConnection = new ServiceConnection() {
			 		    	
			 		    @Override
						public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
							
							store.billingService = IInAppBillingService.Stub.asInterface(serviceBinder);
							
							ArrayList<String> skuList = new ArrayList<String>();
							for(int j=0; j<store.inAppIds.length; j++){
								
								// Ids are sent lowercased; SkuDetailsRunnable matches the returned
								// product ids back with equalsIgnoreCase.
								skuList.add(store.inAppIds[j].toLowerCase());
							}
							
				            Bundle querySkus = new Bundle();
				            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
				            
				            // Query price details for these items
				            store.querySkuDetails(querySkus);
						}

			 		    @Override
						public void onServiceDisconnected(ComponentName name) {
							
							// Cleared on disconnect, so billingService is null until the next
							// connection.
							store.billingService = null;
						}
					};
					
					// Bind to the Play Store billing service
					Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
				    // bindService needs an explicit intent on current Android, so the Play Store
				    // package is set.
				    serviceIntent.setPackage("com.android.vending");
					store.bindService(serviceIntent, store.serviceConnection, Context.BIND_AUTO_CREATE);
					
		        	store.billingHelper = new BillingHelper(store, "BASE64_PUBLIC_KEY_PLACEHOLDER");
		
		        	store.billingHelper.prepare();
		
		            // Initialize in-app purchases
		            store.billingHelper.startSetup(new BillingHelper.SetupListener() {
		            	
		            	@Override
		                public void onSetupFinished(BillingResult result) {
		
		              	  // On failure the result text is shown; on success the inventory is
		              	  // queried for store.skuList, a store field separate from the lowercased
		              	  // list built on connection.
		              	  if (!result.isSuccess()) {
		              		  
		              		  store.showError("Problem setting up in-app billing: " + result);
		                    } else
		                    {
		                    	try {
		                    		
		                    		store.billingHelper.queryInventory(store.skuList);
								} catch (Exception e) {
									
									store.showError("Problem setting up In-App Billing");
								}
		                    }
		                }
		            });
			        }
			        
				} catch (Exception e) {
					
					// Billing setup failures are ignored
				}
				
			} catch (Exception e) {
				
				// List setup failures are ignored
			}
			
		} catch (Exception e) {
			
			// Malformed events are ignored
		}
		
		// Returning false leaves the Handler's own handleMessage to run.
		return false;
	}
}
