/*
 * Wraps the Play in-app billing service bound over AIDL: startSetup binds it and stores the stub
 * in service, and every other call goes through that stub until the service disconnects or dispose
 * clears it. queryInventory pages through the owned purchases and keeps those that verify accepts;
 * queryInventoryAsync runs it on a new thread and posts the answer to the main thread. A purchase
 * starts in launchPurchaseFlow, which saves the listener, and ends when the caller's
 * onActivityResult passes the result to handleActivityResult, which takes that listener and checks
 * the returned data. Calls therefore go startSetup, wait for a success result, then query, buy or
 * consume, and dispose last.
 */
package com.welritia.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing over the Play billing service (API version 3, item type "inapp"): setup,
 * owned purchases, the purchase flow and consuming. Every purchase is checked against the
 * Base64 RSA public key the caller passes; a purchase whose signature does not verify is
 * treated as not bought.
 */
public class BillingHelper {

	public interface SetupListener {
		void onSetupFinished(BillingResult result);
	}

	/**
	 * inventory is null whenever the result is not OK, so check the result before reading it.
	 */
	public interface InventoryListener {
		void onQueryInventoryFinished(BillingResult result, Inventory inventory);
	}

	/**
	 * purchase is non-null only together with a RESULT_OK result whose signature verified.
	 */
	public interface PurchaseListener {
		void onPurchaseFinished(BillingResult result, Purchase purchase);
	}

	/**
	 * Called on the thread that called consume, before consume returns.
	 */
	public interface ConsumeListener {
		void onConsumeFinished(Purchase purchase, BillingResult result);
	}

	// Play billing response codes used here
	static final int RESULT_OK = 0;
	/**
	 * handleActivityResult reports every non-OK activity result with this code, whatever the
	 * reason.
	 */
	static final int RESULT_USER_CANCELED = 1;
	/**
	 * Used for a failed bind, a bindService that returned false and any exception while asking
	 * isBillingSupported.
	 */
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * Stands for every local failure: an exception from the service, a missing result Intent or a
	 * bad signature.
	 */
	static final int RESULT_ERROR = 6;

	// The purchase screen answers through the caller's onActivityResult with this request code.
	static final int PURCHASE_REQUEST_CODE = 10001;

	/**
	 * The application context, so the helper does not keep the caller's activity alive.
	 */
	Context context;
	String publicKey;
	boolean debugLog = false;
	/**
	 * Null until onServiceConnected and again after a disconnect or dispose; queryInventory then
	 * throws to its caller, while the async query, the purchase flow and consume report
	 * RESULT_ERROR.
	 */
	IInAppBillingService service;
	ServiceConnection connection;
	/**
	 * Only one purchase can be pending: a second launchPurchaseFlow replaces the listener and the
	 * first caller never hears back.
	 */
	PurchaseListener purchaseListener;
	/**
	 * Used to hand the async inventory answer to the UI thread.
	 */
	Handler mainHandler = new Handler(Looper.getMainLooper());
	String tag = "BillingHelper";

	public BillingHelper(Context context, String base64PublicKey)
	{
		this.context = context.getApplicationContext();
		this.publicKey = base64PublicKey;
	}

	/**
	 * Called right after construction: turns on the log of each billing step.
	 */
	public void prepare()
	{
		// Only debugLog changes, so it can be called at any time; log output starts with the next
		// step.
		debugLog = true;
	}

	/**
	 * Binds the billing service; the listener hears whether in-app billing is supported.
	 */
	public void startSetup(final SetupListener listener)
	{
		// Kept in a field so dispose can unbind exactly this connection.
		connection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				BillingResult result;
				try {
					// The stub is stored before the support check, so a later call can use the
					// service even when isBillingSupported fails.
					service = IInAppBillingService.Stub.asInterface(binder);
					// API version 3 and type "inapp" are the same values every other call here
					// sends.
					int response = service.isBillingSupported(3, context.getPackageName(), "inapp");
					result = new BillingResult(response, response == RESULT_OK ? "Setup successful" : "In-app billing is not supported");
				} catch (Exception e) {
					result = new BillingResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable");
				}
				log(new StringBuilder("Setup finished: ").append(result).toString());
				// onServiceConnected runs on the main thread, so the listener hears the result
				// there.
				listener.onSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// The connection stays set, so dispose still unbinds it after a disconnect.
				service = null;
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package makes the Intent explicit; bindService rejects implicit service
		// Intents on Android 5.0 and later.
		serviceIntent.setPackage("com.android.vending");
		boolean bound = false;
		try {
			bound = context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			log(new StringBuilder("Bind failed: ").append(e).toString());
		}
		// A failed bind calls the listener at once from inside startSetup; a successful one calls
		// it later from onServiceConnected.
		if (!bound) {
			listener.onSetupFinished(new BillingResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"));
		}
	}

	/**
	 * The owned purchases among skus (all owned purchases when skus is null). Purchases whose
	 * signature does not verify are left out. Throws when the service refuses the query.
	 */
	public Inventory queryInventory(List<String> skus) throws Exception
	{
		Inventory inventory = new Inventory();
		// Null asks for the first page; each reply may carry a token for the next one.
		String continuationToken = null;
		do {
			Bundle owned = service.getPurchases(3, context.getPackageName(), "inapp", continuationToken);
			int response = responseCode(owned);
			if (response != RESULT_OK) {
				// The exception reaches the caller, and purchases already gathered from earlier
				// pages are dropped with it.
				throw new Exception(new StringBuilder("Owned items query failed, response ").append(response).toString());
			}
			ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// A reply without a data list adds nothing for that page; signatures are paired with
			// data by index.
			for (int i = 0; dataList != null && i < dataList.size(); i++) {
				if (!verify(dataList.get(i), signatureList.get(i))) {
					log("Owned purchase with a bad signature skipped");
					continue;
				}
				// The Purchase constructor throws JSONException on data that is not JSON, and that
				// ends the whole query.
				Purchase purchase = new Purchase(dataList.get(i), signatureList.get(i));
				// Matching ignores case; an empty skus list adds nothing, while null adds every
				// verified purchase.
				if (skus == null || containsIgnoreCase(skus, purchase.sku)) {
					inventory.addPurchase(purchase);
				}
			}
			continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (continuationToken != null && !continuationToken.equals(""));
		return inventory;
	}

	/**
	 * queryInventory(null) on a worker thread; the listener is called on the main thread.
	 */
	public void queryInventoryAsync(final InventoryListener listener)
	{
		// A new thread per call, with no cancel; the listener is posted even if dispose ran
		// meanwhile.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Inventory inventory = null;
				BillingResult result;
				try {
					inventory = queryInventory(null);
					result = new BillingResult(RESULT_OK, "Inventory refreshed");
				} catch (Exception e) {
					// Every failure, including a null service, comes back as RESULT_ERROR with a
					// null inventory.
					result = new BillingResult(RESULT_ERROR, "Error refreshing inventory: " + e.getMessage());
				}
				final Inventory found = inventory;
				final BillingResult outcome = result;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(outcome, found);
					}
				});
			}
		}).start();
	}

	/**
	 * Opens the Play purchase screen for sku. The answer comes back through the activity's
	 * onActivityResult, which must hand it to handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, PurchaseListener listener)
	{
		try {
			// The developer payload is always empty.
			Bundle buyBundle = service.getBuyIntent(3, context.getPackageName(), sku, "inapp", "");
			int response = responseCode(buyBundle);
			if (response != RESULT_OK) {
				// The service's own code is passed on unchanged, for example 7 when the item is
				// already owned.
				listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent buyIntent = buyBundle.getParcelable("BUY_INTENT");
			// Stored before the screen opens, because the answer comes back only through
			// handleActivityResult.
			purchaseListener = listener;
			log(new StringBuilder("Launching purchase flow for ").append(sku).toString());
			// The request code lets handleActivityResult tell this result from the activity's
			// others; the empty Intent and zero flags add nothing.
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			// Cleared so a later unrelated result with the same request code reaches no listener.
			purchaseListener = null;
			listener.onPurchaseFinished(new BillingResult(RESULT_ERROR, "Failed to start the purchase"), null);
		}
	}

	/**
	 * Returns false for results of other requests. A purchase counts only when its signature
	 * verifies with the caller's key.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != PURCHASE_REQUEST_CODE) {
			return false;
		}
		// Taken and cleared first, so each purchase answer reaches its listener at most once.
		PurchaseListener listener = purchaseListener;
		purchaseListener = null;
		if (listener == null) {
			// A result with no pending purchase is still claimed as handled.
			return true;
		}
		if (resultCode != Activity.RESULT_OK) {
			listener.onPurchaseFinished(new BillingResult(RESULT_USER_CANCELED, "Purchase canceled"), null);
			return true;
		}
		// A missing result Intent counts as an error, while an Intent without RESPONSE_CODE counts
		// as OK through responseCode.
		int response = data == null ? RESULT_ERROR : responseCode(data.getExtras());
		if (response != RESULT_OK) {
			listener.onPurchaseFinished(new BillingResult(response, "Problem purchasing item"), null);
			return true;
		}
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		try {
			// Data or signature missing, or a signature that does not verify, gives RESULT_ERROR
			// with no Purchase.
			if (purchaseData == null || signature == null || !verify(purchaseData, signature)) {
				listener.onPurchaseFinished(new BillingResult(RESULT_ERROR, "Purchase signature verification failed"), null);
			} else {
				listener.onPurchaseFinished(new BillingResult(RESULT_OK, "Purchase successful"), new Purchase(purchaseData, signature));
			}
		} catch (Exception e) {
			// Reached when the verified data is not valid JSON.
			listener.onPurchaseFinished(new BillingResult(RESULT_ERROR, "Bad purchase data"), null);
		}
		return true;
	}

	/**
	 * Consumes the purchase so the item can be bought again.
	 */
	public void consume(Purchase purchase, ConsumeListener listener)
	{
		BillingResult result;
		try {
			// A blocking binder call on the caller's thread; the token comes from the purchase
			// JSON.
			int response = service.consumePurchase(3, context.getPackageName(), purchase.token);
			// Any non-OK code from the service is passed on in the result.
			result = new BillingResult(response, response == RESULT_OK ? "Consumed " + purchase.sku : "Error consuming " + purchase.sku);
		} catch (Exception e) {
			result = new BillingResult(RESULT_ERROR, "Error consuming " + purchase.sku);
		}
		log(new StringBuilder("Consume finished: ").append(result).toString());
		listener.onConsumeFinished(purchase, result);
	}

	public void dispose()
	{
		try {
			if (connection != null) {
				// Exceptions, such as unbinding a connection that was never bound, are only
				// logged.
				context.unbindService(connection);
			}
		} catch (Exception e) {
			log(new StringBuilder("Unbind failed: ").append(e).toString());
		}
		// Clearing the fields makes later calls fail with error results and drops a pending
		// purchase listener.
		connection = null;
		service = null;
		purchaseListener = null;
	}

	/**
	 * RSA SHA1 signature check of signedData against the caller's Base64 public key. A key that
	 * does not decode verifies nothing.
	 */
	boolean verify(String signedData, String signature)
	{
		try {
			// The key is decoded again on every call; a key or signature that is not valid Base64
			// or not an RSA key lands in the catch and gives false.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(signedData.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			log(new StringBuilder("Signature check failed: ").append(e).toString());
			return false;
		}
	}

	/**
	 * RESPONSE_CODE comes as an Integer or a Long; a missing code means OK.
	 */
	static int responseCode(Bundle bundle)
	{
		Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
		// Example: an Integer 0 gives 0, a Long 7 gives 7, no key or a null bundle gives 0 (OK); a
		// value that is not a Number throws ClassCastException.
		return code == null ? RESULT_OK : ((Number) code).intValue();
	}

	static boolean containsIgnoreCase(List<String> skus, String sku)
	{
		for (String s : skus) {
			// Returns on the first match; an empty list gives false.
			if (s.equalsIgnoreCase(sku)) {
				return true;
			}
		}
		return false;
	}

	void log(String text)
	{
		// Nothing is written unless prepare has been called.
		if (debugLog) {
			Log.d(tag, text);
		}
	}
}
