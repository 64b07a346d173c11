/*
 * Shows a popup list of chip packs and buys one through Play billing. onCreate scales the popup
 * from a 1280-wide design and installs a static Handler that wraps StoreMessageHandler as the
 * socket message target. It then replays the launch Intent's data through that handler. A tap on a
 * row's price button calls buyPack, which records skuId and planId and starts the purchase.
 * purchaseListener consumes the matching purchase, and consumeListener reports it to the server as
 * HP and shows a wait status. The row position is the shared index into chipValues, prices,
 * inAppIds and itemIds.
 */
package com.welritia.kachufulmultiplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.welritia.billing.BillingHelper;
import com.welritia.billing.BillingResult;
import com.welritia.billing.Purchase;
import com.welritia.game_utils.FontHelper;
import com.welritia.game_utils.GameManager;
import com.welritia.game_utils.GameSocketManager;
import com.welritia.game_utils.NumberFormatter;
import com.welritia.game_utils.ProtocolCodes;
import com.welritia.game_utils.ScreenMetrics;
import com.welritia.game_utils.SoundManager;
import com.welritia.game_utils.TouchFeedback;

import java.util.List;

import org.json.JSONObject;

/**
 * Chip store, opened with the CS reply ("data"): one row per chip pack with its store price.
 * A pack is bought through Play billing, consumed, and then reported to the server with HP
 * (StoreType "chip_store"); the HP reply is handled by StoreMessageHandler.
 */
public class ChipsStoreActivity extends Activity {

	FrameLayout popupBackground;
	FrameLayout contentFrame;
	TextView titleText;
	Button closeButton;
	ListView storeList;
	StoreAdapter adapter;
	/**
	 * Larger side of the screen, from ScreenMetrics.maxDimension. setScaledSize scales against it.
	 */
	int screenWidth;
	/**
	 * Outputs of setScaledSize. Each call overwrites both values before the next layout reads
	 * them.
	 */
	int scaledWidth;
	int scaledHeight;
	GameManager gameManager;
	GameSocketManager socketManager;
	SoundManager soundPlayer;
	/**
	 * Touches are ignored until 500 ms past this time. onResume and onPause set it 300 ms ahead,
	 * so touches are dropped for 800 ms. For example, a resume at 10000 ms sets 10300, and a touch
	 * at 10700 gives 400 < 500, so it is ignored.
	 */
	long lastTouchTime = 0;

	// Index-aligned pack data, filled by StoreMessageHandler from the CS reply
	long[] chipValues = new long[0];
	String[] prices = new String[0];
	String[] inAppIds = new String[0];
	/**
	 * buyPack turns itemIds[position] into planId and the lowercased inAppIds[position] into
	 * skuId.
	 */
	String[] itemIds = new String[0];

	boolean billingEnabled = false;
	ServiceConnection serviceConnection;
	IInAppBillingService billingService;
	Bundle skuDetailsBundle;
	BillingHelper billingHelper;
	List<String> skuList;
	// The pack being bought: its product id and the server's _id sent as PlanId
	String skuId = "";
	String planId = "";

	/**
	 * Static: GameSocketManager gives HP to this screen first while it is open; null after
	 * finish().
	 */
	public static Handler messageHandler;

	/**
	 * Used by the purchase-success alert. Clicking only dismisses the GameManager alert.
	 */
	View.OnClickListener alertListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			gameManager.dismissAlert();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.screens2_chipsstore);
			overridePendingTransition(R.anim.from_top_to_bottom, R.anim.none);

			popupBackground = (FrameLayout) findViewById(R.id.frmstorebkgpopup);
			titleText = (TextView) findViewById(R.id.tvstoretitle);
			closeButton = (Button) findViewById(R.id.btnstoreclose);
			contentFrame = (FrameLayout) findViewById(R.id.frmstorecontent);
			storeList = (ListView) findViewById(R.id.storelst);

			// Created before setMessageTarget and the Intent replay below, because both use it.
			messageHandler = new Handler(new StoreMessageHandler(this));

			ScreenMetrics.init(this);
			screenWidth = ScreenMetrics.maxDimension();
			FontHelper.initTypeface(this);
			gameManager = GameManager.getInstance(this);
			socketManager = GameSocketManager.getInstance(this);
			GameSocketManager.setMessageTarget(messageHandler);
			soundPlayer = SoundManager.getInstance(this);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			// Side margins of 50 and 60 design units keep the full-size popup background off the
			// screen edges.
			params.setMargins(ScreenMetrics.scaleWidth(50), 0, ScreenMetrics.scaleWidth(60), 0);
			popupBackground.setLayoutParams(params);

			params = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			params.topMargin = ScreenMetrics.scaleHeight(55);
			titleText.setLayoutParams(params);

			// Close button is 160 design units wide with height 70/160 of that width. On a 1920
			// screen that gives 1920*160/1280 = 240 wide and 240*70/160 = 105 high.
			setScaledSize(160, 70);
			params = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.TOP | Gravity.RIGHT);
			params.topMargin = ScreenMetrics.scaleHeight(50);
			params.rightMargin = ScreenMetrics.scaleWidth(20);
			closeButton.setLayoutParams(params);

			// Only scaledWidth is used for the content frame. Its height comes from
			// scaleHeight(540), not from the 550 ratio.
			setScaledSize(1000, 550);
			params = new FrameLayout.LayoutParams(
					scaledWidth, ScreenMetrics.scaleHeight(540), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			params.topMargin = ScreenMetrics.scaleHeight(130);
			contentFrame.setLayoutParams(params);
			storeList.setDividerHeight(ScreenMetrics.scaleWidth(4));

			titleText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(titleText, 22);
			closeButton.setTypeface(FontHelper.typeface);
			FontHelper.setButtonSize(closeButton, 16);

			// The close button and every row's price button share touchListener, which tells them
			// apart by identity.
			closeButton.setOnTouchListener(touchListener);

			Intent i = getIntent();
			// The CS reply goes through the same handler as live replies, after onCreate.
			if (i.hasExtra("data")) {
				Message msg = new Message();
				msg.obj = i.getStringExtra("data");
				messageHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			// setup failures are ignored
		}
	}

	/**
	 * Runs when the server has credited a purchase (HP reply): tells the user the chips of the
	 * pack were added.
	 */
	void showPurchaseSuccess() {
		gameManager.showAlert(ChipsStoreActivity.this, "Purchase success.\nChips added in your account.", 1, alertListener);
	}

	/**
	 * Store prices are read on the UI thread, because SkuDetailsRunnable also rebuilds the list.
	 */
	void querySkuDetails(Bundle querySkus) {
		// Keeps the product ids listed under ITEM_ID_LIST in the given bundle.
		skuList = querySkus.getStringArrayList("ITEM_ID_LIST");
		runOnUiThread(new SkuDetailsRunnable(this, querySkus));
	}

	void showError(String message) {
		final String text = "Error: " + message;
		// Billing callbacks may arrive off the main thread, so the dialog is built on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(ChipsStoreActivity.this);
				alertDialog.setMessage(text);
				alertDialog.setNeutralButton("OK", new DismissClickListener(ChipsStoreActivity.this));
				// An error that arrives after the store has started closing shows no dialog.
				if (!isFinishing())
					alertDialog.create().show();
			}
		});
	}

	/**
	 * Starts the Play purchase of the pack at position; needs a network and billing set up.
	 */
	void buyPack(int position) {
		try {
			// Does nothing when the network type is "-" or billing is not set up, so such a tap
			// has no effect.
			if (!GameManager.getNetworkType().equals("-") && billingHelper != null) {
				// Lowercased here. purchaseListener compares it ignoring case, so the server's
				// casing does not matter.
				skuId = inAppIds[position].toLowerCase();
				planId = itemIds[position];
				// skuId and planId stay set after this call, for the consume check and for the HP
				// report that follow.
				billingHelper.launchPurchaseFlow(ChipsStoreActivity.this, skuId, purchaseListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
		@Override
		public void onPurchaseFinished(BillingResult result, Purchase purchase) {
			// On failure nothing is consumed and no HP is sent. skuId and planId keep this
			// attempt's values.
			if (result.isFailure()) {
				showError(result.response == 7 ? "There is some problem purchasing this pack" : "Error purchasing: " + result);
				return;
			}
			// Only the pack that was asked for is consumed
			if (purchase.sku.equalsIgnoreCase(skuId)) {
				billingHelper.consume(purchase, consumeListener);
			}
		}
	};

	/**
	 * The server learns of the purchase only after the consume succeeds.
	 */
	BillingHelper.ConsumeListener consumeListener = new BillingHelper.ConsumeListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, BillingResult result) {
			if (result.isFailure()) {
				showError("Error while consuming: " + result);
				return;
			}
			try {
				// The HP body carries order id, plan, store type, raw purchase data and signature.
				// It is encrypted with the HP code and emitted under that same code.
				JSONObject obj = new JSONObject();
				// With an empty orderId, the purchase token is sent as OrderId instead.
				obj.put("OrderId", purchase.orderId.equals("") ? purchase.token : purchase.orderId);
				obj.put("PlanId", planId);
				obj.put("StoreType", "chip_store");
				obj.put("PurData", purchase.purchaseData);
				obj.put("Signature", purchase.signature);
				obj.put("det", "android");
				String msg = gameManager.encrypt(ProtocolCodes.cmdHp, obj);
				socketManager.emit(ProtocolCodes.cmdHp, msg);
				// finish() hides this status along with any alert.
				gameManager.showStatus(ChipsStoreActivity.this, "Please wait...");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing helper gets the first chance at the result.
		if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		GameSocketManager.registerContext(this);
		lastTouchTime = SystemClock.elapsedRealtime() + 300;
	}

	@Override
	protected void onPause() {
		super.onPause();
		lastTouchTime = SystemClock.elapsedRealtime() + 300;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared both here and in finish(), whichever runs first, so the static field does not
		// keep pointing at a dead screen.
		messageHandler = null;
		try {
			if (billingHelper != null)
				billingHelper.dispose();
			// billingService is non-null only while the store's own connection is up
			if (billingService != null)
				unbindService(serviceConnection);
			// Set to null after dispose, so buyPack and onActivityResult treat billing as
			// unavailable from now on.
			billingHelper = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Plays the exit slide that reverses the from_top_to_bottom entry set in onCreate.
		overridePendingTransition(R.anim.none, R.anim.to_bottom_to_top);
		messageHandler = null;
		// Any open alert and the wait status are closed together with the screen.
		gameManager.dismissAlert();
		gameManager.hideStatus();
	}

	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ignore touches within 500 ms of the last handled one
			if (SystemClock.elapsedRealtime() - lastTouchTime < 500)
				return false;

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				TouchFeedback.touchDown(v);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				TouchFeedback.touchUp(v);
				soundPlayer.playClickSound();
				if (v == closeButton) {
					finish();
				} else {
					// The price buttons of the rows carry their row position as tag
					buyPack((Integer) v.getTag());
				}
				// Only a completed tap restarts the 500 ms window. Down and cancel events leave
				// lastTouchTime alone.
				lastTouchTime = SystemClock.elapsedRealtime();
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				TouchFeedback.touchUp(v);
			}
			// Consumes every event it does not ignore, so the button's own click handling never
			// runs.
			return true;
		}
	};

	private void setScaledSize(int width, int height) {
		// Scales a 1280-wide design size to the screen, keeping its aspect ratio.
		scaledWidth = (screenWidth * width) / 1280;
		// Height keeps the design ratio, with integer division. Width 1000 and height 550 at
		// scaledWidth 1500 give 1500*550/1000 = 825.
		scaledHeight = (scaledWidth * height) / width;
	}

	/**
	 * One row per pack: its chips and a buy button showing the price.
	 */
	final class StoreAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows chipValues, so prices, inAppIds and itemIds must be at least
			// as long.
			return chipValues.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				// Recycled rows are reused. Text, tag and listener are set again on every call, so
				// a reused row shows and buys its new position.
				view = getLayoutInflater().inflate(R.layout.screens2_chipsstore_row, parent, false);
			}
			TextView chipsText = (TextView) view.findViewById(R.id.tvstorechips);
			Button buyButton = (Button) view.findViewById(R.id.btnstorebuy);

			chipsText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(chipsText, 18);
			buyButton.setTypeface(FontHelper.typeface);
			FontHelper.setButtonSize(buyButton, 16);

			chipsText.setText(NumberFormatter.formatIndianCurrency("" + chipValues[position]) + " Chips");
			buyButton.setText(prices[position]);
			// touchListener reads this tag back and passes it to buyPack as the pack index.
			buyButton.setTag(Integer.valueOf(position));
			buyButton.setOnTouchListener(touchListener);
			return view;
		}
	}
}
