/*
 * Parses the signed purchase JSON once into public fields and keeps the original text and
 * signature beside them.
 */
package com.welritia.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it. purchaseData is the signed JSON text and
 * signature its signature; both go to the server unchanged.
 */
public class Purchase {

	public String orderId;
	// The purchase token: it consumes the purchase and stands in for an empty orderId.
	public String token;
	public String sku;
	public String purchaseData;
	public String signature;

	Purchase(String purchaseData, String signature) throws JSONException
	{
		// Text that is not JSON throws JSONException, which BillingHelper turns into an error
		// result.
		JSONObject json = new JSONObject(purchaseData);
		// optString gives "" for a missing key, so none of these fields is null.
		this.orderId = json.optString("orderId");
		this.token = json.optString("purchaseToken");
		this.sku = json.optString("productId");
		this.purchaseData = purchaseData;
		this.signature = signature;
	}
}
