/*
 * Shows a chip offer popup built from the JSON in PendingMessages.promoOfferJson and runs its
 * in-app purchase. onCreate scales the layout to the screen, parses the offer into chips,
 * discount, SKU and a fallback price, then on a worker thread binds the store billing service to
 * fetch the store's price and starts BillingHelper setup. A Buy tap launches the purchase flow. A
 * successful purchase, or an owned one found by the inventory query, is consumed, and the consume
 * callback sends the order over the game socket and shows a wait status. A message on the static
 * messageHandler whose en field equals that same protocol code hides the status and shows the
 * success alert, whose OK closes the screen.
 */
package com.welritia.kachufulmultiplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.welritia.billing.BillingHelper;
import com.welritia.billing.BillingResult;
import com.welritia.billing.Inventory;
import com.welritia.billing.Purchase;
import com.welritia.game_utils.FontHelper;
import com.welritia.game_utils.GameManager;
import com.welritia.game_utils.GameSocketManager;
import com.welritia.game_utils.NumberFormatter;
import com.welritia.game_utils.PendingMessages;
import com.welritia.game_utils.ProtocolCodes;
import com.welritia.game_utils.ScreenMetrics;
import com.welritia.game_utils.SoundManager;
import com.welritia.game_utils.TouchFeedback;

import java.util.ArrayList;

import org.json.JSONObject;

public class SpecialOfferActivity extends Activity {

	String logTag = "SpecialOffer Activity";

	/**
	 * Elapsed-realtime mark used by touchListener's 500 ms gate; onResume and onPause push it 300
	 * ms into the future to hold off taps.
	 */
	long lastTouchTime = 0;
	/**
	 * scaledWidth and scaledHeight are scratch outputs of setScaledSize, valid only until its next
	 * call.
	 */
	int screenWidth, scaledWidth, scaledHeight;

	String skuId, offerId;

	FrameLayout frmBkgPopup, frmContent, frmButtonHolder;
	LinearLayout llContent, llText;
	TextView tvTitle, tvPrice, tvChips, tvDiscountTag, tvInfo;
	ImageView ivClose, ivImage, ivChipImg;
	Button btnBuy;

	SoundManager soundPlayer;
	GameSocketManager socketManager;
	GameManager gameManager;
	BillingHelper billingHelper;
	/**
	 * Static so other code can post to this screen; finish and onDestroy set it back to null.
	 */
	public static Handler messageHandler;

	boolean billingAvailable = false;
	String price;
	long chips;
	Bundle skuDetails = new Bundle();
	final int RC_REQUEST = 10001;
	IInAppBillingService billingService;
	ServiceConnection serviceConnection;
	long pendingChips = 0;
	/**
	 * Copied from offerId when Buy is tapped and sent as PlanId after consumption.
	 */
	String planId = "";
	int discount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.specialoffer_screen);
			overridePendingTransition(R.anim.from_top_to_bottom, R.anim.none);

			frmBkgPopup = (FrameLayout) findViewById(R.id.frmSObkgpopup);
			tvTitle = (TextView) findViewById(R.id.tvSOtitle);
			ivClose = (ImageView) findViewById(R.id.ivSObtnclose);

			frmContent = (FrameLayout) findViewById(R.id.frmSOcontent);
			llContent = (LinearLayout) findViewById(R.id.llSOContent);
			tvInfo = (TextView) findViewById(R.id.tvSOinfotext);
			ivImage = (ImageView) findViewById(R.id.ivSOImg);
			llText = (LinearLayout) findViewById(R.id.llSOtext);
			tvPrice = (TextView) findViewById(R.id.tvSOPrice);
			ivChipImg = (ImageView) findViewById(R.id.ivSOChipimg);
			tvChips = (TextView) findViewById(R.id.tvSOChip);

			frmButtonHolder = (FrameLayout) findViewById(R.id.frmSOButtonHolder);
			tvDiscountTag = (TextView) findViewById(R.id.tvSODiscountTag);
			btnBuy = (Button) findViewById(R.id.btnSOBuy);

			// Created on the main thread, so messages run there. It is built before gameManager is
			// assigned, which is harmless for the intent replay below because sendMessage only
			// queues the message, and it runs after onCreate returns.
			messageHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message message) {
					try {
						JSONObject json = new JSONObject(
								message.obj.toString());
						// A missing en field throws, and the catch below swallows it, so the
						// message is ignored.
						String event = json.getString("en");
						if (event.equals(ProtocolCodes.cmdHp)) {
							gameManager.hideStatus();
							showPurchaseResult(true);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					return false;
				}
			});

			ScreenMetrics.init(this);
			// The larger screen side is the width basis for every setScaledSize call.
			screenWidth = ScreenMetrics.maxDimension();

			FontHelper.initTypeface(this);

			gameManager = GameManager.getInstance(this);
			socketManager = GameSocketManager.getInstance(this);
			soundPlayer = SoundManager.getInstance(this);

			int lMarg = ScreenMetrics.scaleWidth(50);
			int rMarg = ScreenMetrics.scaleWidth(60);

			FrameLayout.LayoutParams flpBkgPopUp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			flpBkgPopUp.setMargins(lMarg, 0, rMarg, 0);
			frmBkgPopup.setLayoutParams(flpBkgPopUp);

			FrameLayout.LayoutParams flpTitle = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			flpTitle.topMargin = ScreenMetrics.scaleHeight(55);
			flpTitle.leftMargin = ScreenMetrics.scaleWidth(7);
			tvTitle.setLayoutParams(flpTitle);

			int btnWidth = 85, btnHeight = 85;

			// With screenWidth 1920, 85 becomes 1920*85/1280 = 127 after truncation, giving a
			// 127x127 close button.
			setScaledSize(btnWidth, btnHeight);

			FrameLayout.LayoutParams flpClose = new FrameLayout.LayoutParams(
					scaledWidth, scaledHeight, Gravity.TOP | Gravity.RIGHT);
			flpClose.topMargin = ScreenMetrics.scaleHeight(73);
			// The negative right margin lets the close icon hang past the popup's right edge.
			flpClose.rightMargin = (-1) * ScreenMetrics.scaleWidth(15);
			ivClose.setLayoutParams(flpClose);

			int contentWidth = 1000, contentHeight = 550;

			setScaledSize(contentWidth, contentHeight);

			// Only the width from setScaledSize is used here; the height comes from
			// scaleHeight(540), not the 550-based scaledHeight.
			FrameLayout.LayoutParams flpContent = new FrameLayout.LayoutParams(
					scaledWidth,
					ScreenMetrics.scaleHeight(540), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			flpContent.leftMargin = ScreenMetrics.scaleWidth(15);
			flpContent.topMargin = ScreenMetrics.scaleHeight(120);
			frmContent.setLayoutParams(flpContent);

			FrameLayout.LayoutParams flpInfo = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			tvInfo.setLayoutParams(flpInfo);

			// When adsFlag is 0, the info line is removed from layout entirely, not just hidden.
			if (gameManager.adsFlag == 0) {
				tvInfo.setVisibility(View.GONE);
			}

			int imgWidth = 600, imgHeight = 355;

			setScaledSize(imgWidth, imgHeight);

			LinearLayout.LayoutParams llpImage = new LinearLayout.LayoutParams(
					scaledWidth, scaledHeight);
			// The negative top margin pulls the image up over the space below the info text.
			llpImage.topMargin = ScreenMetrics.scaleWidth(-20);

			ivImage.setLayoutParams(llpImage);

			LinearLayout.LayoutParams llpText = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			llpText.topMargin = ScreenMetrics.scaleWidth(-5);
			llText.setLayoutParams(llpText);

			int iconw = 45, iconh = 45;

			setScaledSize(iconw, iconh);

			LinearLayout.LayoutParams llpImg = new LinearLayout.LayoutParams(
					scaledWidth, scaledHeight);
			llpImg.leftMargin = ScreenMetrics.scaleWidth(15);
			llpImg.rightMargin = ScreenMetrics.scaleWidth(15);
			ivChipImg.setLayoutParams(llpImg);

			LinearLayout.LayoutParams llpFrame = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			llpFrame.topMargin = ScreenMetrics.scaleWidth(20);
			frmButtonHolder.setLayoutParams(llpFrame);

			int tagWidth = 200, tagHeight = 70;

			setScaledSize(tagWidth, tagHeight);

			FrameLayout.LayoutParams flpTagLayout = new FrameLayout.LayoutParams(
					scaledWidth, scaledHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			tvDiscountTag.setLayoutParams(flpTagLayout);
			tvDiscountTag.setPadding(0, ScreenMetrics.scaleWidth(10), 0, 0);

			int btnWidthBuy = 300, btnHeightBuy = 70;

			setScaledSize(btnWidthBuy, btnHeightBuy);

			FrameLayout.LayoutParams flpBtnBuy = new FrameLayout.LayoutParams(
					scaledWidth, scaledHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			flpBtnBuy.topMargin = ScreenMetrics.scaleWidth(55);
			btnBuy.setLayoutParams(flpBtnBuy);

			btnBuy.setSelected(true);

			tvTitle.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(tvTitle, 22);

			tvInfo.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(tvInfo, 17);

			tvChips.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(tvChips, 17);

			tvPrice.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(tvPrice, 17);

			btnBuy.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(btnBuy, 15);

			tvDiscountTag.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(tvDiscountTag, 15);

			// One listener serves both controls and tells them apart by view identity.
			ivClose.setOnTouchListener(touchListener);
			btnBuy.setOnTouchListener(touchListener);

			Intent intent = this.getIntent();
			// An offer screen opened with a data extra replays it through messageHandler, as if it
			// had arrived by message.
			if (intent.hasExtra("data")) {
				Message m = new Message();
				m.obj = intent.getStringExtra("data");
				messageHandler.sendMessage(m);
			}

			// Without a non-empty pending offer, nothing is shown and the activity finishes at
			// once.
			if (PendingMessages.promoOfferJson != null &&
					!PendingMessages.promoOfferJson.equals("")) {
				JSONObject json = new JSONObject(PendingMessages.promoOfferJson);

				chips = json.getLong("Chips");
				// Discount is free chips as a percentage of base chips, truncated. Chips 1000 and
				// FreeChips 250 give 25, and the displayed total becomes 1250. Chips of 0 makes
				// the division throw, and the outer catch absorbs it before any view is filled.
				discount = (int) (json.getLong("FreeChips") * 100 / json
						.getLong("Chips"));
				chips += json.getLong("FreeChips");
				skuId = json.getString("InAppId");
				offerId = json.getString("_id");
				// Fallback label such as "$ 4.99", shown until the store returns its own price
				// string.
				price = "$ " + json.getDouble("Price");

				updateViews();

				// A network type of "-" leaves billing off, so no price lookup or purchase setup
				// happens.
				if (!GameManager.getNetworkType().equals("-")) {
					billingAvailable = true;
				}

				if (billingAvailable) {
					// Binding and helper setup happen off the UI thread; the service callbacks and
					// the price lookup return to the UI thread.
					new Thread(new Runnable() {
						public void run() {
							serviceConnection = new ServiceConnection() {
								@Override
								public void onServiceDisconnected(
										ComponentName name) {
									billingService = null;
								}

								@Override
								public void onServiceConnected(
										ComponentName name, IBinder service) {
									billingService = IInAppBillingService.Stub.asInterface(service);
									ArrayList<String> skuList = new ArrayList<String>();

									// The SKU is queried in lower case, and the reply is matched
									// ignoring case below.
									skuList.add(skuId.toLowerCase());
									final Bundle querySkus = new Bundle();
									querySkus.putStringArrayList("ITEM_ID_LIST",
											skuList);
									SpecialOfferActivity.this.runOnUiThread(new Runnable() {
										public void run() {
											try {
												// A zero response code is the only case in which the
												// details list is read; any other code keeps the
												// fallback price.
												skuDetails = billingService.getSkuDetails(3, getPackageName(), "inapp", querySkus);

												int response = skuDetails.getInt("RESPONSE_CODE");
												if (response == 0) {
													ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

													for (int i = 0; i < responseList
															.size(); i++) {
														JSONObject object = new JSONObject(
																responseList.get(i)
																		.toString());
														String storePrice = object
																.getString("price");
														String productId = object.getString("productId");

														if (productId
																.equalsIgnoreCase(skuId)) {
															// The first matching product's store price replaces
															// the fallback, and the loop stops.
															price = storePrice;
															break;
														}
													}

													updateViews();
												}
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}
									});
								}
							};

							Intent serviceIntent = new Intent(
									"com.android.vending.billing.InAppBillingService.BIND");
							serviceIntent.setPackage("com.android.vending");
							bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

							String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

							billingHelper = new BillingHelper(
									SpecialOfferActivity.this, base64EncodedPublicKey);
							// Inventory is queried only after setup reports success; any failure
							// shows an error dialog instead.
							billingHelper.prepare();

							billingHelper
									.startSetup(new BillingHelper.SetupListener() {
										public void onSetupFinished(BillingResult result) {

											if (!result.isSuccess()) {
												showError("Problem setting up in-app billing: "
														+ result);
												return;
											}

											try {
												billingHelper
														.queryInventoryAsync(mInventoryListener);
											} catch (Exception ex) {
												showError("Problem setting up In-App Billing");
											}
										}
									});
						}
					}).start();
				}
			} else {
				finish();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Runs once with the offer's fallback price and again if the store supplies its own price
	 * string.
	 */
	void updateViews() {
		tvDiscountTag.setText(discount + "% off");
		tvChips.setText(NumberFormatter.abbreviateLong(chips));
		tvPrice.setText(price);
		btnBuy.setText("Buy only for " + price);
	}

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// Ignore touches arriving too soon after the previous click
			if (SystemClock.elapsedRealtime() - lastTouchTime < 500)
				return false;

			// ACTION_DOWN and ACTION_CANCEL only change the visual pressed state; actions fire on
			// ACTION_UP.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				TouchFeedback.touchDown(v);
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				TouchFeedback.touchUp(v);
				soundPlayer.playClickSound();

				if (v == ivClose) {
					finish();
				} else if (v == btnBuy) {
					try {
						// The chips and plan are captured at tap time, so the consume callback
						// later sends the PlanId of this offer.
						pendingChips = chips;
						planId = offerId;
						boolean isNetworkAvailable = (!GameManager
								.getNetworkType().equals("-"));

						// Without a network, or before the helper exists, a tap only plays the
						// click sound.
						if (isNetworkAvailable && billingHelper != null) {
							billingHelper.launchPurchaseFlow(SpecialOfferActivity.this, skuId, mPurchaseListener);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				// Only a completed tap restarts the 500 ms gate.
				lastTouchTime = SystemClock.elapsedRealtime();
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL)
				TouchFeedback.touchUp(v);

			// Returning true consumes the event, so the views' own click handling does not run.
			return true;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		GameSocketManager
				.registerContext(SpecialOfferActivity.this);
		// With this +300, the 500 ms gate blocks taps until 800 ms after the screen resumes.
		lastTouchTime = SystemClock.elapsedRealtime() + 300;
	};

	@Override
	protected void onPause() {
		super.onPause();
		lastTouchTime = SystemClock.elapsedRealtime() + 300;
	}

	/**
	 * The back key is ignored; the screen closes only via the close icon, a confirmed purchase, or
	 * a missing offer.
	 */
	@Override
	public void onBackPressed() {
	}

	// Scales a size designed for a 1280-wide screen, keeping its aspect ratio
	private void setScaledSize(int width, int height) {
		// Both results land in shared fields that the next call overwrites, so each layout block
		// reads them right after its own call. With screenWidth 1920, 1000x550 becomes 1500x825;
		// integer division truncates.
		scaledWidth = screenWidth * width / 1280;
		scaledHeight = scaledWidth * height / width;
	}

	/**
	 * On success, the alert's OK closes the screen; on failure, it only dismisses the alert so the
	 * user can retry.
	 */
	void showPurchaseResult(final boolean status) {
		String message = "";

		if (status)
			message = "Purchase success.\nChips added in your account.";
		else
			message = "Your chips could not be added.\nPlease try again.";

		gameManager.showAlert(SpecialOfferActivity.this, message,
				1, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gameManager.dismissAlert();

						if (status)
							finish();
					}
				});
	}

	BillingHelper.InventoryListener mInventoryListener = new BillingHelper.InventoryListener() {
		@Override
		public void onQueryInventoryFinished(BillingResult result,
				Inventory inventory) {
			// A failed query stops here, so no pending purchase is consumed during this session's
			// setup.
			if (result.isFailure()) {
				showError("Failed to query inventory: " + result);
				return;
			}

			String sku = skuId;

			// check for consumables
			if (inventory.hasPurchase(sku)) {
				// if one found consume it
				billingHelper.consume(inventory.getPurchase(sku),
						mConsumeFinishedListener);
			}
		}
	};

	/**
	 * Callers include billing callbacks, so the dialog is posted to the UI thread.
	 */
	void showError(final String msg) {
		final String m = "Error: " + msg;

		SpecialOfferActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						SpecialOfferActivity.this);
				alertDialog.setMessage(m);
				alertDialog.setNeutralButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

				// No dialog is shown once the activity is finishing, because it has no window left
				// to attach to.
				if (!isFinishing())
					alertDialog.create().show();
			}
		});
	}

	BillingHelper.PurchaseListener mPurchaseListener = new BillingHelper.PurchaseListener() {
		int resCode = 0;

		@Override
		public void onPurchaseFinished(BillingResult result,
				Purchase info) {
			resCode = result.response;

			// Response code 7 gets an error dialog; every other failure gets the "could not be
			// added" alert.
			if (result.isFailure())
				if (resCode == 7) {
					showError("There is some problem purchasing this pack");
				} else {
					showPurchaseResult(false);
				}
			else {
				String sku = skuId;

				// A purchase for any other SKU is left unconsumed and gets no message.
				if (info.sku.toString().equalsIgnoreCase(sku)) {
					billingHelper.consume(info, mConsumeFinishedListener);
				}
			}
		};
	};

	BillingHelper.ConsumeListener mConsumeFinishedListener = new BillingHelper.ConsumeListener() {
		@Override
		public void onConsumeFinished(Purchase purchase,
				BillingResult result) {
			// Only a successful consume reports the purchase; a failed one leaves it owned, to be
			// found by the next inventory query.
			if (result.isSuccess()) {
				try {
					JSONObject jsonObj = new JSONObject();

					// An empty order id falls back to the purchase token, so OrderId is never the
					// empty string unless both are.
					if (purchase.orderId.equals("")) {
						jsonObj.put("OrderId", purchase.token);
					} else {
						jsonObj.put("OrderId", purchase.orderId);
					}

					jsonObj.put("PlanId", planId);
					jsonObj.put("StoreType", "chip_store");
					jsonObj.put("PurData", purchase.purchaseData);
					jsonObj.put("Signature", purchase.signature);
					jsonObj.put("det", "android");

					// The payload is encrypted under the same protocol code used as the socket
					// event name.
					String jsonString = gameManager.encrypt(
							ProtocolCodes.cmdHp, jsonObj);
					socketManager.emit(ProtocolCodes.cmdHp, jsonString);
					// This status stays up until a matching message reaches messageHandler or the
					// screen finishes.
					gameManager.showStatus(SpecialOfferActivity.this,
							"Please wait...");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				showError("Error while consuming: " + result);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing helper gets first claim on the result; only results it does not handle go to
		// the default handling.
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			// The helper is null when billing was never started, such as with no network.
			if (billingHelper != null)
				billingHelper.dispose();
			// billingService is non-null only while connected, so the service is unbound only if
			// the connection came up and has not dropped.
			if (billingService != null) {
				unbindService(serviceConnection);
			}
			billingHelper = null;
			messageHandler = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.none, R.anim.to_bottom_to_top);

		// Clearing the static handler here means a message arriving after close is not delivered
		// to this screen, and any open alert or wait status is dismissed with it.
		messageHandler = null;
		gameManager.dismissAlert();
		gameManager.hideStatus();
	}
}
