/*
 * Connects the dashboard to the Play billing service. On connect it stores the binder in
 * dashboard.serviceBinder, builds a one-SKU query bundle from skuId and hands it to
 * VipSkuDetailsRunnable on the UI thread. On disconnect it clears the binder, so later calls see
 * null.
 */
package com.welritia.kachufulmultiplayer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

final class VipBillingServiceConnection implements ServiceConnection {
	
	/**
	 * The dashboard whose serviceBinder, skuId and runOnUiThread this connection uses.
	 */
	final DashboardActivity dashboard;

	
	VipBillingServiceConnection(DashboardActivity activity) {
		this.dashboard = activity;
	}

	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// skuId must be set before the service connects. It is lowercased and sent as the only
		// entry of ITEM_ID_LIST.
		dashboard.serviceBinder = IInAppBillingService.Stub.asInterface(service);
		ArrayList<String> skuList = new ArrayList<String> ();
		skuList.add(dashboard.skuId.toLowerCase());
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		// On the UI thread, as the VIP dialog that VipSkuDetailsRunnable shows is built there.
		dashboard.runOnUiThread(new VipSkuDetailsRunnable(dashboard, querySkus));
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		dashboard.serviceBinder = null;
	}
		
}
