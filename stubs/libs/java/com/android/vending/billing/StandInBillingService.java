/*
 * Stand-in for the Play Store's in-app billing service (the IInAppBillingService behind the intent
 * "com.android.vending.billing.InAppBillingService.BIND"). It answers unpaid: nothing is owned,
 * SKU details are made from the asked SKU ids, and a purchase ends not bought (RESULT_CANCELED,
 * RESPONSE_CODE 1) unless a test set a purchase for that SKU.
 * Not in the manifest: the host registers onBind's binder with Robolectric for the BIND intent.
 * The buy intent's PendingIntent starts an Intent (action ACTION_PURCHASE) that carries the result:
 * EXTRA_RESULT_CODE for the activity result and RESPONSE_CODE / INAPP_PURCHASE_DATA /
 * INAPP_DATA_SIGNATURE as its data; the host hands it back to the buying activity's onActivityResult.
 * Test hooks (stand-in only): setPrice, setPurchase, clearPurchases.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInBillingService extends Service {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    public static final String EXTRA_RESULT_CODE = "RESULT_CODE";
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final Map<String, String> prices = new HashMap<String, String>();
    private static final Map<String, String[]> purchases = new HashMap<String, String[]>();
    private static int buyRequests;

    /** Test hook: the price string getSkuDetails gives for a SKU (default "$0.99"). */
    public static synchronized void setPrice(String sku, String price) {
        prices.put(sku, price);
    }

    /** Test hook: the next purchase of sku ends bought with this purchase JSON and signature. */
    public static synchronized void setPurchase(String sku, String purchaseData, String dataSignature) {
        purchases.put(sku, new String[] {purchaseData, dataSignature});
    }

    /** Test hook. */
    public static synchronized void clearPurchases() {
        purchases.clear();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new BillingBinder();
    }

    static final class BillingBinder extends IInAppBillingService.Stub {

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Always 0 for any version or type; the Play service answers 3 for an API version or
            // type it does not support.
            return RESULT_OK;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<String>();
            ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
            try {
                for (String sku : skus != null ? skus : new ArrayList<String>()) {
                    String price;
                    synchronized (StandInBillingService.class) {
                        price = prices.containsKey(sku) ? prices.get(sku) : "$0.99";
                    }
                    // The Play service reports the micros it holds; here they come from the price
                    // string: "$0.99" keeps "0.99" and gives 990000, and a price with no digits
                    // gives 0.
                    String amount = price.replaceAll("[^0-9.]", "");
                    long micros = amount.isEmpty() ? 0 : Math.round(Double.parseDouble(amount) * 1000000);
                    details.add(new JSONObject().put("productId", sku).put("type", type).put("price", price)
                            .put("price_amount_micros", micros).put("title", sku).put("description", sku).toString());
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            // developerPayload is ignored: the Play service copies it into the purchase data,
            // while here that data is exactly the JSON setPurchase stored.
            String[] purchase;
            int request;
            synchronized (StandInBillingService.class) {
                // The entry stays after this call, so a second buy is not answered 7 (already
                // owned) as the Play service would; only consumePurchase or clearPurchases removes
                // it.
                purchase = purchases.get(sku);
                request = ++buyRequests;
            }
            Intent result = new Intent(ACTION_PURCHASE);
            if (purchase != null) {
                result.putExtra(EXTRA_RESULT_CODE, Activity.RESULT_OK);
                result.putExtra("RESPONSE_CODE", RESULT_OK);
                result.putExtra("INAPP_PURCHASE_DATA", purchase[0]);
                result.putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
            } else {
                result.putExtra(EXTRA_RESULT_CODE, Activity.RESULT_CANCELED);
                result.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(ActivityThread.currentApplication(), request, result, 0));
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (StandInBillingService.class) {
                for (Map.Entry<String, String[]> entry : purchases.entrySet()) {
                    try {
                        if (new JSONObject(entry.getValue()[0]).optString("purchaseToken").equals(purchaseToken)) {
                            purchases.remove(entry.getKey());
                            return RESULT_OK;
                        }
                    } catch (JSONException e) {
                        // a purchase JSON that does not parse has no token to match
                    }
                }
            }
            return RESULT_ITEM_NOT_OWNED;
        }
    }
}
