/*
 * Runs the card game's lucky-draw screen, which has three tabs: the player's owned draw cards, a
 * 13-card picker per suit with buy and play/claim buttons, and the winners list with the announced
 * lucky card. Taps go through touchListener, which sends encrypted socket commands through
 * gameManager and socketManager. The JSON replies come back as strings to the static handler,
 * which updates the shared fields (ownedCards, playedGames, winners, luckyCard, skuId, planId) and
 * redraws the tabs. Opening the screen requests the in-app plan list; that reply sets up billing,
 * and each finished purchase is consumed and reported to the server with the chosen card.
 * setCardSize writes the shared cardWidth and cardHeight fields, so each layout step reads them
 * right after calling it.
 */
package com.welritia.kachufulmultiplayer;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.welritia.billing.BillingHelper;
import com.welritia.billing.BillingHelper.ConsumeListener;
import com.welritia.billing.BillingHelper.InventoryListener;
import com.welritia.billing.BillingHelper.PurchaseListener;
import com.welritia.billing.BillingHelper.SetupListener;
import com.welritia.billing.BillingResult;
import com.welritia.billing.Inventory;
import com.welritia.billing.Purchase;
import com.welritia.game_utils.CardData;
import com.welritia.game_utils.FontHelper;
import com.welritia.game_utils.GameManager;
import com.welritia.game_utils.GameSocketManager;
import com.welritia.game_utils.ImageHelper;
import com.welritia.game_utils.NumberFormatter;
import com.welritia.game_utils.ProtocolCodes;
import com.welritia.game_utils.ScreenMetrics;
import com.welritia.game_utils.SoundManager;
import com.welritia.game_utils.TouchFeedback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LuckyDrawActivity extends Activity {

	// UI Controls
	TextView 			tab1Description, tab1Message;
	LinearLayout 		tab1Layout, tab1CardHolder, tab2Layout, tab3Layout, headerLayout, cardHolder, buttonHolder;
	HorizontalScrollView tab1Scroll, cardScroll;
	TextView 			tab1Button, tab2Button, tab3Button, topDescription, winnerMessage;
	Button 				buyButton, playButton;
	ListView 			winnerList;
	ImageView 			topDivider, suitButtonK, suitButtonC, suitButtonF, suitButtonL, luckyCardView;
	FrameLayout 		tab1ScrollHolder, contentFrame, popupFrame, topFrame;
	LinearLayout 		topLayout;
	TextView 			titleText;
	ImageView 			closeButton;

	int retryCount = 0;
	int attemptCount = 0;
	// Other parameters
	LuckyDrawAdapter 	adapter;
	String 				logTag = "LuckyDraw Activity", skuId, planId, price;
	int 				screenWidth, cardWidth, cardHeight;
	long 				lastClickTime = 0;
	/**
	 * Static so that onCreate can hand it to GameSocketManager as the target for socket replies;
	 * finish and onDestroy set it back to null.
	 */
	public static Handler 	handler;
	SoundManager 		soundPlayer;
	ImageHelper 		imageLoader;
	GameManager 		gameManager;
	GameSocketManager 	socketManager;
	/**
	 * Holds the 13 cards of the current suit in tab 2. Each unowned card's view carries its card
	 * code as its tag, and that tag is what gets sent to the server.
	 */
	ImageView[] 		suitCardViews = new ImageView[13];
	/**
	 * Has one slot per card of a 52-card deck for tab 1. layoutViews hides all of them, and
	 * showOwnedCards shows the first ownedCards.size() slots.
	 */
	ImageView[] 		tab1CardViews = new ImageView[52];
	/**
	 * Holds the suit code for the picker; refreshSuitCards maps it to a block of 13 in
	 * CardData.orderedCardCodes.
	 */
	String 				selectedSuit = "k";
	String 				descriptionText = "";
	/**
	 * Card codes the player already holds. Each cmdGmlc or cmdClc reply replaces the whole list.
	 */
	ArrayList<String> 	ownedCards = new ArrayList<String>();
	ArrayList<HashMap<String, String>> winners = new ArrayList<HashMap<String, String>>();
	/**
	 * Index into suitCardViews of the highlighted card, or -1 for none. refreshSuitCards resets it
	 * to -1 each time it runs.
	 */
	int 				selectedCardIndex = -1;
	String 				tab1Text = "";
	BillingHelper 		billingHelper;
	IInAppBillingService billingService;
	ServiceConnection 	serviceConnection;
	/**
	 * Once playedGames reaches totalGames, the play button stops joining a game and claims the
	 * selected card instead.
	 */
	int 				totalGames = 10, playedGames = 0;
	/**
	 * Set to false when the screen is opened with the isSingle extra; the winners tab then shows
	 * the winners already held and asks the server for nothing.
	 */
	boolean 			isMultiMode = true;
	/**
	 * Stays empty until a winner-list reply arrives; while it is empty, refreshWinners keeps the
	 * lucky card view invisible.
	 */
	String 				luckyCard = "";
	boolean 			billingEnabled = false;
	Bundle 				skuDetails = new Bundle();
	final int 			requestCode = 10001;

	/**
	 * Acts on the ten controls wired in onCreate, and only on ACTION_UP. A 500 ms guard measured
	 * from lastClickTime blocks taps that come too close together.
	 */
	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Returning false leaves the gesture unclaimed, so the view gets no later events of
			// this touch and shows no press feedback.
			if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
				return false;
			}

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				TouchFeedback.touchDown(v);

			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				TouchFeedback.touchUp(v);

				soundPlayer.playClickSound();

				if (v == closeButton) {

					finish();
				}

				else if (v == buyButton) {

					try {

						// A purchase is tied to one card, because consumeListener later sends the
						// selected view's tag to the server.
						if (selectedCardIndex < 0) {

							gameManager.showAlert(LuckyDrawActivity.this,
									"Please select card first...!", 1,
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											gameManager.dismissAlert();
										}
									});

						} else {
							// A network type of "-" is treated as no connection. The billing
							// helper exists only after the plan list has arrived, so without a
							// connection or a helper the tap does nothing.
							if (!GameManager.getNetworkType().equals("-") && billingHelper != null) {
								billingHelper.launchPurchaseFlow(
										LuckyDrawActivity.this, skuId,
										purchaseListener);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				else if (v == playButton){

					// Example: with totalGames 10, playedGames 10 makes this tap claim the
					// selected card, while playedGames 3 starts a game instead.
					if (playedGames >= totalGames) {

						try {

							if (selectedCardIndex < 0) {
								gameManager.showAlert(LuckyDrawActivity.this,
										"Please select card first...!", 1, new OnClickListener() {
											@Override
											public void onClick(View v) {
												gameManager.dismissAlert();
											}
										});
							} else {
								/* Send after choosing a card */
								JSONObject data = new JSONObject();
								// The tag is the card code set by refreshSuitCards; the server
								// answers with cmdClc, which reaches the handler.
								data.put("card", suitCardViews[selectedCardIndex].getTag());
								String encrypted = gameManager.encrypt(ProtocolCodes.cmdClc, data);
								socketManager.emit(ProtocolCodes.cmdClc, encrypted);
								gameManager.showStatus(LuckyDrawActivity.this, "Please wait...");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						/* Send after clicking on Play option */
						gameManager.privateTableFlag = 0;
						// Copies the round settings into the fields that the join request below
						// and later game code read. The reply arrives as cmdGti.
						gameManager.categoryId = gameManager.roundCategoryId;
						gameManager.bootValue = gameManager.roundModeSelection;
						try {

							JSONObject data = new JSONObject();
							data.put("_ip", gameManager.privateTableFlag);
							data.put("bv", gameManager.bootValue);
							data.put("catid", gameManager.categoryId);
							data.put("mode", 0);
							String encrypted = gameManager.encrypt(ProtocolCodes.cmdPwba, data);
							socketManager.emit(ProtocolCodes.cmdPwba, encrypted);
							gameManager.showStatus(LuckyDrawActivity.this, "Please wait...");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				else if (v == suitButtonK || v == suitButtonC || v == suitButtonF|| v == suitButtonL) {

					if (v == suitButtonK) {
						selectedSuit = "k";
					} else if (v == suitButtonC) {
						selectedSuit = "c";
					} else if (v == suitButtonF) {
						selectedSuit = "f";
					} else if (v == suitButtonL) {
						selectedSuit = "l";
					}
					refreshSuitCards();
				}

				else if (v == tab1Button || v == tab2Button || v == tab3Button) {

					selectTab((TextView) v);

					// Switching tabs happens in both modes, but only multi mode asks the server
					// for a fresh winners list.
					if (v == tab3Button && isMultiMode) {

						/* Send after clicking leader board option */
						JSONObject data = new JSONObject();
						String encrypted = gameManager.encrypt(ProtocolCodes.cmdLwl, data);
						socketManager.emit(ProtocolCodes.cmdLwl, encrypted);
						gameManager.showStatus(LuckyDrawActivity.this, "Please Wait...");
					}
				}

				// Only completed taps restart the 500 ms guard; a touch that was ignored does not
				// extend it.
				lastClickTime = SystemClock.elapsedRealtime();
			}

			else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				TouchFeedback.touchUp(v);
			}

			return true;
		}
	};

	/**
	 * Only unowned cards carry this listener (see refreshSuitCards), so an owned card can never
	 * become the selection.
	 */
	private OnClickListener cardClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			for (int i = 0; i < suitCardViews.length; i++) {

				if (v == suitCardViews[i]) {

					if (selectedCardIndex >= 0 && selectedCardIndex < suitCardViews.length) {
						// Puts the previous pick back to the same white MULTIPLY filter that
						// refreshSuitCards gives unselected cards, removing its highlight.
						suitCardViews[selectedCardIndex].clearColorFilter();
						suitCardViews[selectedCardIndex].setColorFilter(Color.WHITE, Mode.MULTIPLY);
					}

					if (i >= 0 && i < suitCardViews.length) {
						// A half-transparent tint drawn over the card marks the current choice.
						suitCardViews[i].setColorFilter(0x80F3F31E,PorterDuff.Mode.SRC_ATOP);
					}

					selectedCardIndex = i;

					break;
				}
			}
		}
	};

	/**
	 * Runs once billing setup succeeds. Any purchase of skuId still held in the inventory is
	 * consumed, which reports it to the server through consumeListener just like a fresh purchase.
	 */
	InventoryListener inventoryListener = new InventoryListener() {

		@Override
		public void onQueryInventoryFinished(BillingResult result,
				Inventory inventory) {

			if (result.isFailure()) {
				showMessage("Failed to query inventory: " + result);
			} else {
				String id = skuId;
				if (inventory.hasPurchase(id)) {
					billingHelper.consume(inventory.getPurchase(id),
							consumeListener);
				}
			}
		}
	};

	/**
	 * Reports a consumed purchase to the server as cmdHp. The success alert appears only when the
	 * server's cmdHp reply reaches the handler, not here.
	 */
	ConsumeListener consumeListener = new ConsumeListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, BillingResult result) {

			if (result.isSuccess()) {

				try {

					JSONObject data = new JSONObject();

					// Uses the purchase token as the order id when the order id is empty.
					if (purchase.orderId.equals(""))
						data.put("OrderId", purchase.token);
					else
						data.put("OrderId", purchase.orderId);

					data.put("PlanId", planId);
					data.put("StoreType", "other_plans");
					data.put("PurData", purchase.purchaseData);
					data.put("Signature", purchase.signature);
					// Needs selectedCardIndex to point at a card. At -1 this access throws; the
					// catch logs it and nothing is sent.
					data.put("card", suitCardViews[selectedCardIndex].getTag());
					data.put("det", "android");

					String encrypted = gameManager.encrypt(ProtocolCodes.cmdHp, data);
					socketManager.emit(ProtocolCodes.cmdHp, encrypted);
					gameManager.showStatus(LuckyDrawActivity.this, "Please wait...");

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				showMessage("Error while consuming: " + result);
			}
		}
	};

	/**
	 * Consumes a successful purchase only when its sku equals skuId, ignoring case; a purchase of
	 * any other sku is left unconsumed.
	 */
	PurchaseListener purchaseListener = new PurchaseListener() {

		int response;

		@Override
		public void onPurchaseFinished(BillingResult result,
				Purchase purchase) {

			response = result.response;

			if (result.isFailure()) {

				// Failures with response 7 get their own message; every other failure shows the
				// generic failure alert.
				if (response == 7)
					showMessage("There is some problem purchasing this pack");
				else
					showPurchaseResult(false);

				return;
			} else {

				String id = skuId;

				if (purchase.sku.toString().equalsIgnoreCase(id)) {
					billingHelper.consume(purchase, consumeListener);
				}
			}

		}
	};

	/**
	 * Listener meant for gameManager's VIP dialog; it starts the same purchase flow as the buy
	 * button, with the same network and helper checks.
	 */
	private OnClickListener buyClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A purchase starts only when the tap came from the VIP dialog's purchase button.
			// closeVipDialog closes the dialog after every click either way.
			if (v == gameManager.vipDialog.purchaseButton) {

				try {

					boolean networkAvailable = !GameManager.getNetworkType()
							.equals("-");

					if (networkAvailable && billingHelper != null) {
						billingHelper.launchPurchaseFlow(LuckyDrawActivity.this,
								skuId, purchaseListener);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			gameManager.closeVipDialog();

		}
	};

	// ------------------------------------> On Create <--------------------------------------/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any exception during setup is only logged, so a failure part way through leaves the
		// remaining fields unset.
		try {
			// Set Layout
			setContentView(R.layout.luckydraw_screen);

			// Animation
			overridePendingTransition(R.anim.from_top_to_bottom,R.anim.none);

			// Find controls
			popupFrame 			= (FrameLayout) findViewById(R.id.frmldbkgpopup);
			titleText 			= (TextView) findViewById(R.id.tvldtitle);
			closeButton 		= (ImageView) findViewById(R.id.ivldbtnclose);
			contentFrame 		= (FrameLayout) findViewById(R.id.frmldcontent);
			topFrame 			= (FrameLayout) findViewById(R.id.frmldtop);
			topLayout 			= (LinearLayout) findViewById(R.id.llldtop);
			tab1Button 			= (TextView) findViewById(R.id.tvld1);
			tab2Button 			= (TextView) findViewById(R.id.tvld2);
			tab3Button 			= (TextView) findViewById(R.id.tvld3);
			topDivider 			= (ImageView) findViewById(R.id.ivldtopdivider);
			tab2Layout 			= (LinearLayout) findViewById(R.id.frmld2);
			topDescription 		= (TextView) findViewById(R.id.tvldtopdes);
			headerLayout 		= (LinearLayout) findViewById(R.id.lllddheader);
			suitButtonK 		= (ImageView) findViewById(R.id.ivldk);
			suitButtonC 		= (ImageView) findViewById(R.id.ivldc);
			suitButtonF 		= (ImageView) findViewById(R.id.ivldf);
			suitButtonL 		= (ImageView) findViewById(R.id.ivldl);
			cardScroll 			= (HorizontalScrollView) findViewById(R.id.srl2);
			cardHolder 			= (LinearLayout) findViewById(R.id.ll2CardHolder);
			// The 13 picker views are created here but left unsized. layoutViews sizes them and
			// then calls refreshSuitCards to put card faces on them.
			for (int i = 0; i < suitCardViews.length; i++) {
				suitCardViews[i] = createCardView();
				cardHolder.addView(suitCardViews[i]);
			}
			buttonHolder 		= (LinearLayout) findViewById(R.id.ll2ButtonHolder);
			buyButton 			= (Button) findViewById(R.id.btnBuy);
			playButton 			= (Button) findViewById(R.id.btnPlayNow);

			// TAB1 Layout setup
			tab1Layout 			= (LinearLayout) findViewById(R.id.lltdtab1);
			tab1Description 	= (TextView) findViewById(R.id.tvldtab1des);
			tab1ScrollHolder 	= (FrameLayout) findViewById(R.id.frmsrlHolder);
			tab1Scroll 			= (HorizontalScrollView) findViewById(R.id.tab1srl);
			tab1CardHolder 		= (LinearLayout) findViewById(R.id.lltab1CardHolder);
			tab1Message 		= (TextView) findViewById(R.id.tvldmsg);
			// All 52 owned-card slots are created up front; showOwnedCards only changes their
			// images and visibility.
			for (int i = 0; i < tab1CardViews.length; i++) {
				tab1CardViews[i] = createCardView();
				tab1CardHolder.addView(tab1CardViews[i]);
			}

			// TAB3 Layout setup
			tab3Layout 			= (LinearLayout) findViewById(R.id.frmld3);
			luckyCardView 		= (ImageView) findViewById(R.id.ivLuckyCard);
			winnerMessage 		= (TextView) findViewById(R.id.tvmsg3);
			winnerList 			= (ListView) findViewById(R.id.lstld);

			// Handler
			handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg){
					try {

						JSONObject object = new JSONObject(msg.obj.toString());
						String event = object.getString("en");

						if (event.equals(ProtocolCodes.cmdLdwl)
								|| event.equals(ProtocolCodes.cmdLwl)) {
							/*
							 * Received winner list Event
							 */

							gameManager.hideStatus();
							selectTab(tab3Button);

							JSONObject data = object.getJSONObject("data");
							luckyCard = data.getString("lCard");
							// Finds the card's image by position: the code's index in
							// CardData.cardCodes selects the drawable in CardData.cardImages. A
							// code missing from cardCodes gives -1, so the lookup throws and this
							// message stops here.
							int cardId = CardData.cardImages[Arrays.asList(CardData.cardCodes).indexOf(luckyCard)];
							luckyCardView.setBackgroundResource(cardId);

							JSONArray users = data.getJSONArray("users");
							// A new list replaces the old one. The adapter reads the winners field
							// on every call, so notifyDataSetChanged picks up the replacement.
							winners = new ArrayList<HashMap<String, String>>();
							for (int i = 0; i < users.length(); i++) {
								JSONObject user = users.getJSONObject(i);
								HashMap<String, String> map = new HashMap<String, String>();
								String pictureUrl = user.getString("pp");
								// Picture paths that are not absolute http(s) URLs are prefixed
								// with gameManager.pictureBaseUrl before being stored.
								if (!pictureUrl.startsWith("http://") && !pictureUrl.startsWith("https://")) {
									pictureUrl = gameManager.pictureBaseUrl + pictureUrl;
								}
								map.put("un", user.getString("un"));
								map.put("pp", pictureUrl);
								// Reads the reward as a long and formats it with
								// formatIndianCurrency for the chip column.
								map.put("chip", NumberFormatter.formatIndianCurrency("" + user.getLong("reward")));
								winners.add(map);
							}

							refreshTexts();
							refreshWinners();
						}

						else if (event.equals(ProtocolCodes.cmdGmlc)
								|| event.equals(ProtocolCodes.cmdClc)) {
							/*
							 * Received my luckyCard & Choose lucky card Event
							 */

							gameManager.hideStatus();
							JSONObject data = object.getJSONObject("data");
							JSONObject luckyDraw = data.getJSONObject("luckyD");
							// gp is the number of games played toward the draw; refreshTexts
							// compares it with totalGames.
							playedGames = luckyDraw.getInt("gp");
							JSONArray array = luckyDraw.getJSONArray("cards");

							ownedCards = new ArrayList<String>();
							for (int i = 0; i < array.length(); i++) {
								ownedCards.add(array.getString(i));
							}

							refreshTexts();
							showOwnedCards();
							// Switching to tab 2 reruns refreshSuitCards, so cards just received
							// turn grey and any selection is cleared. After a claim (cmdClc), the
							// view then moves on to the owned-cards tab.
							selectTab(tab2Button);

							if (event.equals(ProtocolCodes.cmdClc)) {
								selectTab(tab1Button);
							}

						} else if (event.equals(ProtocolCodes.cmdGti)) {
							/*
							 * Received result of the play request
							 */
							gameManager.hideStatus();
							// On success the whole reply is handed to PlayActivity and this screen
							// closes.
							if (object.getBoolean("flag")) {

								Intent intent = new Intent(
										LuckyDrawActivity.this,
										PlayActivity.class);
								intent.putExtra("data", object.toString());
								startActivity(intent);
								finish();

							} else {
								gameManager.showAlert(LuckyDrawActivity.this,
										object.getString("msg"), 1,	new OnClickListener() {
											@Override
											public void onClick(View v) {
												gameManager.dismissAlert();
											}
										});
							}

						} else if (event.equals(ProtocolCodes.cmdOps)) {
							/*
							 * Received Inapp data
							 */
							final String packageName = "kachufulmultiplayerluckydraw";
							// Only the plan whose InAppId equals this id is used. With no match,
							// skuId and planId stay unset and billing is never started.
							JSONArray array = object.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {

								JSONObject Obj = array.getJSONObject(i);
								if (Obj.getString("InAppId").equals(packageName)) {
									skuId = Obj.getString("InAppId");
									planId = Obj.getString("_id");
									// The server's price is shown first; the store's own price
									// text replaces it once the sku details query succeeds.
									price = "$ "+ Obj.getDouble("Price");
									buyButton.setText("Buy for " + price);
									break;
								}
							}

							if (!GameManager.getNetworkType().equals("-"))
								billingEnabled = true;

							if (billingEnabled && planId != null && skuId != null && !planId.equals("")
									&& !skuId.equals("")) {

								// The thread only builds the service connection and the billing
								// helper. The connection callback runs later, and the sku query
								// inside it is posted back to the UI thread before it touches
								// buyButton.
								Thread thread = new Thread(new Runnable() {
									@Override
									public void run() {

										serviceConnection = new ServiceConnection() {
											@Override
											public void onServiceConnected(ComponentName name,
													IBinder service) {
												billingService = IInAppBillingService.Stub.asInterface(service);

												ArrayList<String> skuList = new ArrayList<String>();
												// The sku is lowercased for the query, and each
												// returned productId is matched back against skuId
												// ignoring case.
												skuList.add(skuId.toLowerCase());
												final Bundle querySkus = new Bundle();
												querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														try {
															// Queries details for the inapp type at billing API
															// version 3; the list is read only when
															// RESPONSE_CODE is zero.
															skuDetails = billingService.getSkuDetails(3,
																			getPackageName(),
																			"inapp", querySkus);
															int response = skuDetails.getInt("RESPONSE_CODE");
															if (response == 0) {

																ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
																for (int i = 0; i < responseList.size(); i++) {
																	JSONObject thisResponse = new JSONObject(responseList.get(i).toString());
																	String price = thisResponse.getString("price");

																	if (thisResponse.getString("productId").equalsIgnoreCase(skuId)) {
																		LuckyDrawActivity.this.price = price;
																		buyButton.setText(LuckyDrawActivity.this.price);
																		break;
																	}

																}
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												});

											}

											@Override
											public void onServiceDisconnected(ComponentName name) {
												billingService = null;
											}
										};

										// Setting the package explicitly makes the bind intent
										// reach the store app's billing service.
										Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
										serviceIntent.setPackage("com.android.vending");
										bindService(serviceIntent, serviceConnection,Context.BIND_AUTO_CREATE);

										// Base64 encoded public key of the app
										billingHelper = new BillingHelper(LuckyDrawActivity.this,
												"YOUR_BASE64_ENCODED_PUBLIC_KEY");
										billingHelper.prepare();
										// Setup finishes asynchronously, and the inventory is
										// queried only after it succeeds, so a leftover purchase
										// is consumed before any new one.
										billingHelper.startSetup(new SetupListener() {
											@Override
											public void onSetupFinished(BillingResult result) {
												if (!result.isSuccess()) {
													// There was a problem.
													showMessage("Problem setting up in-app billing: "
																	+ result);
													return;
												}
												try {
													// IAB is fully set up. Now, let's get an inventory of
													// stuff we own.
													billingHelper
															.queryInventoryAsync(inventoryListener);
												} catch (Exception e) {
													showMessage("Problem setting up In-App Billing");

												}
											}
										});
									}
								});
								thread.start();
							}

							// Posted rather than run at once, so the status is hidden after the
							// current message has been handled.
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									gameManager.hideStatus();
								}
							});

						} else if (event.equals(ProtocolCodes.cmdHp)) {
							/*
							 * Success of purchase
							 */
							gameManager.hideStatus();
							showPurchaseResult(true);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}});

			// Helpers
			ScreenMetrics.init(LuckyDrawActivity.this);
			// Takes the larger screen dimension; setCardSize scales every size from a 1280-wide
			// design against this value.
			screenWidth 		= ScreenMetrics.maxDimension();
			FontHelper.initTypeface(this);
			gameManager 		= GameManager.getInstance(this);
			socketManager 		= GameSocketManager.getInstance(this);
			// From here on, socket replies are delivered to this activity's handler.
			GameSocketManager.setMessageTarget(LuckyDrawActivity.handler);
			imageLoader 		= ImageHelper.getInstance(this);
			// The default of 10 is replaced here by gameManager.luckyDrawGames. This value is the
			// number of games shown in the "played/total" counter.
			totalGames 			= gameManager.luckyDrawGames;
			soundPlayer 		= SoundManager.getInstance(this);

			layoutViews();

			// Font apply
			titleText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(titleText, 22);
			topDescription.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(topDescription, 13);
			tab1Description.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(tab1Description, 16);
			tab1Message.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(tab1Message, 16);
			winnerMessage.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(winnerMessage, 18);
			buyButton.setTypeface(FontHelper.typeface);
			playButton.setTypeface(FontHelper.typeface);
			FontHelper.setButtonSize(buyButton, 15);
			FontHelper.setButtonSize(playButton, 15);
			tab1Button.setTypeface(FontHelper.typeface);
			tab2Button.setTypeface(FontHelper.typeface);
			tab3Button.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(tab1Button, 18);
			FontHelper.setTextViewSize(tab2Button, 18);
			FontHelper.setTextViewSize(tab3Button, 18);

			// Touch
			closeButton.setOnTouchListener(touchListener);
			playButton.setOnTouchListener(touchListener);
			buyButton.setOnTouchListener(touchListener);
			suitButtonK.setOnTouchListener(touchListener);
			suitButtonC.setOnTouchListener(touchListener);
			suitButtonF.setOnTouchListener(touchListener);
			suitButtonL.setOnTouchListener(touchListener);
			tab1Button.setOnTouchListener(touchListener);
			tab2Button.setOnTouchListener(touchListener);
			tab3Button.setOnTouchListener(touchListener);

			// Set Data
			Intent intent = getIntent();
			// Data passed by the opener goes through the handler as if it came from the socket.
			// sendMessage queues it, so it is handled after onCreate returns.
			if (intent.hasExtra("data")) {
				Message msg = new Message();
				msg.obj = intent.getStringExtra("data");
				handler.sendMessage(msg);
			}

			// If isSingleMode
			if (intent.hasExtra("isSingle")) {

				isMultiMode = false;
				topFrame.setVisibility(View.GONE);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tab3Layout
						.getLayoutParams();
				// This margin is in raw pixels, not scaled; it replaces the offset that the hidden
				// top frame would have needed.
				params.topMargin = 10;
				titleText.setText("Lucky Draw Winner");
			}

			/* Send after LuckyDraw dialog opens */
			try {
				// Requests the plan list. Its cmdOps reply hides the status and may start billing.
				JSONObject Dt = new JSONObject();
				Dt.put("det", "android");
				String encrypted = gameManager.encrypt(ProtocolCodes.cmdOps, Dt);
				socketManager.emit(ProtocolCodes.cmdOps, encrypted);
				gameManager.showStatus(LuckyDrawActivity.this, "Please wait...");

			} catch (Exception e) {
				e.printStackTrace();
			}

			// After 50 ms the picker scrolls right by scaleWidth(200) over one second and then
			// back to 0 over another, showing the user that the row can scroll.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					final long animationDuration = 1000;
					ObjectAnimator scrollAnimator = ObjectAnimator.ofInt(cardScroll,"scrollX", ScreenMetrics.scaleWidth(200));
					scrollAnimator.setDuration(animationDuration);
					scrollAnimator.start();

					// Animation listener to go back
					scrollAnimator.addListener(new AnimatorListener() {
						@Override
						public void onAnimationStart(Animator arg0) {
						}

						@Override
						public void onAnimationRepeat(Animator arg0) {
						}

						@Override
						public void onAnimationEnd(Animator arg0) {

							ObjectAnimator.ofInt(cardScroll, "scrollX", 0).setDuration(animationDuration).start();
						}

						@Override
						public void onAnimationCancel(Animator arg0) {
						}
					});

				}
			}, 50);

		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	// ------------------------------------> On Create Ends <--------------------------------------/
	// --------------------------------> Other Private Methods <-----------------------------------/


	
	final void refreshTexts(){
		// gameManager.luckyDrawReward is shown as the chip reward and gameManager.luckyDrawBonusMultiplier as the
		// bonus multiplier for purchased cards.
		tab1Text = "If selected card matches with Lucky Card you will get "
				+ NumberFormatter.formatIndianCurrency(""+ gameManager.luckyDrawReward)
				+ " chips for free! " + "It's a purchased card, you will get "
				+ gameManager.luckyDrawBonusMultiplier + "X Bonus chips! "
				+ "Choose more cards you increase your winning chances.";

		descriptionText = "Choose any card and wait for the Lucky Card Announcement at 5:30 AM(IST),"
				+ "If selected card matches with Lucky Card you will get "
				+ NumberFormatter.formatIndianCurrency(""+ gameManager.luckyDrawReward)
				+ " chips for free! " + "It's a purchased card, you will get "
				+ gameManager.luckyDrawBonusMultiplier + "X Bonus chips! "
				+ "Choose more cards you increase your winning chances.";
		topDescription.setText(descriptionText);
		tab1Description.setText(tab1Text);

		String buttonText = "";
		if (playedGames >= totalGames) {
			buttonText = "Get Card";
		}else{
			// Example: playedGames 3 and totalGames 10 show "Play" in white followed by a small
			// yellow 3/10 subscript; Html.fromHtml turns this markup into styled text.
			buttonText = "<font color='#FFFFFF'>Play </font><font color='#f3f31e'><sub><small>"+ playedGames + "/"+ totalGames+ "</small></sub></font>";
		}
		playButton.setText(Html.fromHtml(buttonText));
	}
	
	// Layout views
	private void layoutViews() {

		// Popup frame
		int sideMargin 		= ScreenMetrics.scaleWidth(50);
		int holderSideMargin = ScreenMetrics.scaleWidth(60);
		FrameLayout.LayoutParams popupParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		// Side margins of 50 and 60 design units, scaled to the screen.
		popupParams.setMargins(sideMargin, 0, holderSideMargin, 0);
		popupFrame.setLayoutParams(popupParams);

		// Title text
		FrameLayout.LayoutParams titleTextParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		titleTextParams.topMargin = ScreenMetrics.scaleHeight(55);
		titleTextParams.leftMargin = ScreenMetrics.scaleWidth(7);
		titleText.setLayoutParams(titleTextParams);

		// Close button
		setCardSize(85, 85);
		// With setCardSize(85, 85) on a screen 1920 wide: 1920*85/1280 = 127 after integer
		// division, and the height is 127*85/85 = 127.
		FrameLayout.LayoutParams closeButParams = new FrameLayout.LayoutParams(
				cardWidth, cardHeight, Gravity.RIGHT | Gravity.TOP);
		closeButParams.topMargin = ScreenMetrics.scaleHeight(73);
		// The negative margin pushes the close button partly past the right edge of the popup.
		closeButParams.rightMargin = ScreenMetrics.scaleWidth(15) * -1;
		closeButton.setLayoutParams(closeButParams);

		// Content frame
		setCardSize(1000, 550);
		// Only cardWidth comes from setCardSize(1000, 550) here; the height uses scaleHeight(540)
		// instead.
		FrameLayout.LayoutParams frmParams = new FrameLayout.LayoutParams(
				cardWidth, ScreenMetrics.scaleHeight(540),
				Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		frmParams.leftMargin = ScreenMetrics.scaleWidth(15);
		frmParams.topMargin = ScreenMetrics.scaleHeight(120);
		contentFrame.setLayoutParams(frmParams);

		// top
		FrameLayout.LayoutParams topFrameParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		topFrameParams.topMargin = ScreenMetrics.scaleWidth(10);
		topFrame.setLayoutParams(topFrameParams);

		FrameLayout.LayoutParams llTopParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, ScreenMetrics.scaleWidth(3),
				Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		llTopParams.topMargin = ScreenMetrics.scaleWidth(70);
		topDivider.setLayoutParams(llTopParams);

		// Top Tab Buttons
		setCardSize(220, 80);
		LinearLayout.LayoutParams topButParams = new LinearLayout.LayoutParams(cardWidth, cardHeight);
		tab1Button.setLayoutParams(topButParams);

		// tab2Button and tab3Button share this one params object, so both get the 30-unit left
		// margin.
		topButParams = new LinearLayout.LayoutParams(cardWidth, cardHeight);
		topButParams.leftMargin = ScreenMetrics.scaleWidth(30);
		tab2Button.setLayoutParams(topButParams);
		tab3Button.setLayoutParams(topButParams);

		int pad = ScreenMetrics.scaleWidth(10);
		tab1Button.setPadding(0, pad, 0, 0);
		tab2Button.setPadding(0, pad, 0, 0);
		tab3Button.setPadding(0, pad, 0, 0);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		layoutParams.topMargin = ScreenMetrics.scaleWidth(90);
		// All three tab layouts share one params object, so they sit at the same 90-unit offset
		// under the tabs.
		tab2Layout.setLayoutParams(layoutParams);
		tab1Layout.setLayoutParams(layoutParams);
		tab3Layout.setLayoutParams(layoutParams);

		// ----> Tab 2
		// Header
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		headerParams.topMargin = ScreenMetrics.scaleWidth(10);
		headerLayout.setLayoutParams(headerParams);

		// Header buttons
		setCardSize(150, 80);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(cardWidth, cardHeight);
		suitButtonK.setLayoutParams(buttonParams);

		// The C, F and L suit buttons share these params; only K, the first button, has no left
		// margin.
		buttonParams = new LinearLayout.LayoutParams(cardWidth, cardHeight);
		buttonParams.leftMargin = ScreenMetrics.scaleWidth(30);
		suitButtonC.setLayoutParams(buttonParams);
		suitButtonF.setLayoutParams(buttonParams);
		suitButtonL.setLayoutParams(buttonParams);

		// Card holder
		LinearLayout.LayoutParams scrollParms = new LinearLayout.LayoutParams(ScreenMetrics.scaleWidth(870), LayoutParams.WRAP_CONTENT);
		scrollParms.topMargin = ScreenMetrics.scaleWidth(20);
		cardScroll.setLayoutParams(scrollParms);

		cardScroll.setFadingEdgeLength(ScreenMetrics.scaleWidth(50));
		tab1Scroll.setFadingEdgeLength(ScreenMetrics.scaleWidth(50));
		cardScroll.setPadding(pad, 0, pad, 0);
		tab1Scroll.setPadding(pad, 0, pad, 0);

		// Example: a screen 1280 wide gives cards of 120 by 160 pixels, and one 1920 wide gives
		// 180 by 240.
		setCardSize(120, 160);
		for (int i = 0; i < suitCardViews.length; i++) {
			int leftMargin = 0;
			if (i > 0) {
				leftMargin = 10;
			}

			LinearLayout.LayoutParams cardViewParams = new LinearLayout.LayoutParams(cardWidth, cardHeight);
			cardViewParams.leftMargin = ScreenMetrics.scaleWidth(leftMargin);
			suitCardViews[i].setLayoutParams(cardViewParams);
		}

		// TAB1
		setCardSize(120, 160);

		for (int i = 0; i < tab1CardViews.length; i++) {
			int leftMargin = 0;
			if (i > 0) {
				leftMargin = 10;
			}

			LinearLayout.LayoutParams cardViewParams = new LinearLayout.LayoutParams(
					cardWidth, cardHeight);
			cardViewParams.leftMargin = ScreenMetrics.scaleWidth(leftMargin);
			tab1CardViews[i].setLayoutParams(cardViewParams);

			// Kept hidden until showOwnedCards gives the slot an owned card.
			tab1CardViews[i].setVisibility(View.GONE);
		}

		// Buttons
		LinearLayout.LayoutParams buttonHolderParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonHolderParams.topMargin = ScreenMetrics.scaleWidth(10);
		buttonHolder.setLayoutParams(buttonHolderParams);

		setCardSize(200, 70);
		LinearLayout.LayoutParams tab2ButParams = new LinearLayout.LayoutParams(
				cardWidth, cardHeight);
		buyButton.setLayoutParams(tab2ButParams);

		setCardSize(200, 70);
		tab2ButParams = new LinearLayout.LayoutParams(cardWidth, cardHeight);
		tab2ButParams.leftMargin = ScreenMetrics.scaleWidth(30);

		playButton.setLayoutParams(tab2ButParams);

		// Tab1 scroll
		LinearLayout.LayoutParams tab1ScrollParams = new LinearLayout.LayoutParams(
				ScreenMetrics.scaleWidth(870), LayoutParams.WRAP_CONTENT);
		tab1ScrollParams.topMargin = ScreenMetrics.scaleWidth(50);
		tab1ScrollHolder.setLayoutParams(tab1ScrollParams);

		// ---> Tab 3

		// Lucky card
		setCardSize(120, 160);
		LinearLayout.LayoutParams luckyCardPar = new LinearLayout.LayoutParams(cardWidth, cardHeight);
		luckyCardView.setLayoutParams(luckyCardPar);

		// Listview
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(ScreenMetrics.scaleWidth(900), LayoutParams.WRAP_CONTENT);
		listParams.topMargin = ScreenMetrics.scaleWidth(10);
		winnerList.setLayoutParams(listParams);
		winnerList.setFadingEdgeLength(ScreenMetrics.scaleWidth(20));

		// Winner Message
		LinearLayout.LayoutParams winnerMessageParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		winnerMessageParams.topMargin = ScreenMetrics.scaleWidth(20);
		winnerMessage.setLayoutParams(winnerMessageParams);

		// Refresh cards
		refreshSuitCards();

	}

	// Highlights the given tab header and shows its content
	final void selectTab(TextView header) {
		tab1Button.setBackgroundResource(R.drawable.bkg_title);
		tab2Button.setBackgroundResource(R.drawable.bkg_title);
		tab3Button.setBackgroundResource(R.drawable.bkg_title);
		tab1Button.setTextColor(Color.YELLOW);
		tab2Button.setTextColor(Color.YELLOW);
		tab3Button.setTextColor(Color.YELLOW);
		header.setBackgroundResource(R.drawable.bkg_title_selected);
		header.setTextColor(Color.WHITE);

		// Each branch refreshes its tab's content before showing it, so a tab switch always
		// redraws from the current fields. The tab 2 refresh also clears the card selection.
		if (header == tab1Button) {

			showOwnedCards();
			tab3Layout.setVisibility(View.GONE);
			tab2Layout.setVisibility(View.GONE);
			tab1Layout.setVisibility(View.VISIBLE);
		} else if (header == tab2Button) {

			refreshSuitCards();
			tab3Layout.setVisibility(View.GONE);
			tab1Layout.setVisibility(View.GONE);
			tab2Layout.setVisibility(View.VISIBLE);
		} else if (header == tab3Button) {

			refreshWinners();
			tab1Layout.setVisibility(View.GONE);
			tab2Layout.setVisibility(View.GONE);
			tab3Layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the list when winners has entries and the empty message otherwise. The adapter is
	 * created once and afterwards only notified of changes.
	 */
	final void refreshWinners(){
		if (luckyCard.equals("") || luckyCard == null) {
			luckyCardView.setVisibility(View.INVISIBLE);
		} else {
			luckyCardView.setVisibility(View.VISIBLE);
		}

		if (winners.size() > 0) {
			winnerList.setVisibility(View.VISIBLE);
			winnerMessage.setVisibility(View.GONE);
			if (adapter == null) {
				adapter = new LuckyDrawAdapter();
				winnerList.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} else {
			winnerMessage.setVisibility(View.VISIBLE);
			winnerList.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fills slots 0 to size-1 in list order. Slots past the list are left as they are, so the GONE
	 * set in layoutViews keeps unused ones hidden.
	 */
	final void showOwnedCards() {
		if (ownedCards.size() > 0) {
			tab1Scroll.setVisibility(View.VISIBLE);
			tab1Message.setVisibility(View.GONE);
			for (int i = 0; i < ownedCards.size(); i++) {
				String card = ownedCards.get(i);
				int cardId = CardData.cardImages[Arrays.asList(CardData.cardCodes).indexOf(card)];
				tab1CardViews[i].setImageResource(cardId);
				tab1CardViews[i].setVisibility(View.VISIBLE);
			}
		} else {
			tab1Scroll.setVisibility(View.GONE);
			tab1Message.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Redraws the 13 picker cards for selectedSuit. It clears the selection, scrolls the row back
	 * to the start, highlights the chosen suit button and greys out owned cards.
	 */
	final void refreshSuitCards() {

		selectedCardIndex = -1;

		final long animationDuration = 1000;
		ObjectAnimator scrollAnimator = ObjectAnimator.ofInt(cardScroll,"scrollX", 0);
		scrollAnimator.setDuration(animationDuration);
		scrollAnimator.start();

		suitButtonK.setBackgroundResource(R.drawable.ld_k);
		suitButtonC.setBackgroundResource(R.drawable.ld_c);
		suitButtonF.setBackgroundResource(R.drawable.ld_f);
		suitButtonL.setBackgroundResource(R.drawable.ld_l);

		// Each suit owns a block of 13 in CardData.orderedCardCodes: c from 0, l from 13, k from
		// 26 and f from 39. Example: suit k with i = 5 reads index 31. Any other suit code keeps
		// 0.
		int startIndex = 0;

		if (selectedSuit.equals("c")) {
			suitButtonC.setBackgroundResource(R.drawable.ld_c_s);
			startIndex = 0;
		} else if (selectedSuit.equals("l")) {
			suitButtonL.setBackgroundResource(R.drawable.ld_l_s);
			startIndex = 13;
		} else if (selectedSuit.equals("k")) {
			suitButtonK.setBackgroundResource(R.drawable.ld_k_s);
			startIndex = 26;
		} else if (selectedSuit.equals("f")) {
			suitButtonF.setBackgroundResource(R.drawable.ld_f_s);
			startIndex = 39;
		}

		for (int i = 0; i < suitCardViews.length; i++) {
			int index = startIndex + i;
			String card = CardData.orderedCardCodes[index];
			int cardId = CardData.cardImages[Arrays.asList(CardData.cardCodes).indexOf(card)];
			suitCardViews[i].setImageResource(cardId);

			// If owned, don't set tag & click listener
			if (ownedCards.contains(card)) {
				suitCardViews[i].setTag(null);
				suitCardViews[i].setOnClickListener(null);
				// A dark half-transparent overlay marks owned cards, and the null tag and null
				// listener keep them from being chosen.
				suitCardViews[i].setColorFilter(0x80000000, Mode.SRC_ATOP);
			} else {
				suitCardViews[i].setTag(card);
				// A white MULTIPLY filter leaves the image's colors as they are, while the clear
				// before it removes any earlier highlight tint.
				suitCardViews[i].clearColorFilter();
				suitCardViews[i].setOnClickListener(cardClickListener);
				suitCardViews[i].setColorFilter(Color.WHITE, Mode.MULTIPLY);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registers this activity with the socket manager each time it comes back to the front.
		GameSocketManager.registerContext(LuckyDrawActivity.this);

		// Sets the click time 300 ms ahead, so with the 500 ms guard in touchListener, taps are
		// ignored for about 800 ms.
		lastClickTime = SystemClock.elapsedRealtime() + 300;

		// Rebuilds the descriptions and the play button text from the current values.
		refreshTexts();
	}

	/**
	 * Each new card shows the card back until refreshSuitCards or showOwnedCards gives it a face.
	 */
	private ImageView createCardView() {
		ImageView newCard = new ImageView(LuckyDrawActivity.this);
		newCard.setImageResource(R.drawable.back_card);
		return newCard;
	}

	@Override
	protected void onPause() {
		super.onPause();
		lastClickTime = SystemClock.elapsedRealtime() + 300;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Scales a width from a 1280-unit design to screenWidth and keeps the design's aspect ratio
	 * for the height, using integer division, and overwrites the shared fields. Example: with
	 * screenWidth 1280, the call (200, 70) gives 200 by 70.
	 */
	private void setCardSize(int widthFactor, int heightFactor) {
		cardWidth = screenWidth * widthFactor / 1280;
		cardHeight = cardWidth * heightFactor / widthFactor;
	}

	// --------------------------------/Purchase related Methods /-----------------------------------

	// ----> Show result of succes
	final void showPurchaseResult(boolean success) {
		showMessage(success ? "Purchase success.\n"
				+ "You successfully purchased the card."
				: "There is some problem purchasing this pack.");
	}

	/**
	 * Shows the text in gameManager's alert, whose button only dismisses it.
	 */
	final void showMessage(String message) {
		gameManager.showAlert(LuckyDrawActivity.this, message, 1,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						gameManager.dismissAlert();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Pass on the activity result to the helper for handling
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			// Results that the billing helper does not recognise as part of its purchase flow go
			// to the default handling.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler = null;
		try {

			if (billingHelper != null) {
				billingHelper.dispose();
			}

			// billingService is non-null only while the service is connected, and unbinding uses
			// the same connection object that was bound.
			if (billingService != null) {
				unbindService(serviceConnection);
			}
			billingHelper = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Plays the reverse of the opening slide-down transition.
		overridePendingTransition(R.anim.none, R.anim.to_bottom_to_top);
		handler = null;
		gameManager.dismissAlert();
		gameManager.hideStatus();
	}

	/**
	 * Builds the winner rows from the winners field by position; getItem and getItemId are not
	 * used to fetch data.
	 */
	private final class LuckyDrawAdapter extends BaseAdapter {

		public LuckyDrawAdapter() {
			// Also hides the status overlay when the adapter is first created.
			gameManager.hideStatus();
		}

		@Override
		public int getCount() {
			return winners.size();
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
			ViewHolder holder;

			if (view == null) {

				view = getLayoutInflater().inflate(R.layout.leaderboard_row, parent, false);

				holder = new ViewHolder();

				holder.leaderRow 	= (FrameLayout) view.findViewById(R.id.leaderrowmain);
				holder.imageHolder 	= (FrameLayout) view.findViewById(R.id.frmimgholder);
				holder.textHolder 	= (FrameLayout) view.findViewById(R.id.frmtextholder);
				holder.tagIcon 		= (ImageView) view.findViewById(R.id.ivleadertag);
				holder.borderView 	= (ImageView) view.findViewById(R.id.ivleaderborder);
				holder.avatarView 	= (ImageView) view.findViewById(R.id.ivleaderimg);
				holder.progressBar 	= (ProgressBar) view.findViewById(R.id.ldpro);
				holder.tagText 		= (TextView) view.findViewById(R.id.tvleadertag);
				holder.nameText 	= (TextView) view.findViewById(R.id.tvleadernm);
				holder.levelText 	= (TextView) view.findViewById(R.id.tvleaderlevel);
				holder.chipText 	= (TextView) view.findViewById(R.id.tvleaderchip);

				view.setTag(holder);

			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Sizes are recomputed on every bind through setCardSize, which overwrites the
			// activity's cardWidth and cardHeight.
			setCardSize(850, 40);
			FrameLayout.LayoutParams rowParams = new FrameLayout.LayoutParams(
					cardWidth, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			holder.leaderRow.setLayoutParams(rowParams);

			setCardSize(50, 55);
			FrameLayout.LayoutParams tagIconParams = new FrameLayout.LayoutParams(
					cardWidth, cardHeight, Gravity.LEFT | Gravity.CENTER);
			holder.tagIcon.setLayoutParams(tagIconParams);

			FrameLayout.LayoutParams tagTextParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER);
			holder.tagText.setLayoutParams(tagTextParams);
			// Keeps the rank text between the widths of 50 and 75 design units.
			setCardSize(50, 55);
			holder.tagText.setMinWidth(cardWidth);
			setCardSize(75, 55);
			holder.tagText.setMaxWidth(cardWidth);
			holder.tagText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(holder.tagText, 15);

			FrameLayout.LayoutParams imgHolderParams = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.LEFT);
			imgHolderParams.leftMargin = ScreenMetrics.scaleWidth(80);
			holder.imageHolder.setLayoutParams(imgHolderParams);

			setCardSize(80, 80);
			FrameLayout.LayoutParams borderImgParams = new FrameLayout.LayoutParams(
					cardWidth, cardHeight, Gravity.LEFT | Gravity.CENTER);
			holder.borderView.setLayoutParams(borderImgParams);

			setCardSize(72, 72);
			FrameLayout.LayoutParams avatarImgParams = new FrameLayout.LayoutParams(
					cardWidth, cardHeight, Gravity.LEFT | Gravity.CENTER);
			avatarImgParams.topMargin = ScreenMetrics.scaleWidth(1) * -1;
			avatarImgParams.leftMargin = ScreenMetrics.scaleWidth(4);
			holder.avatarView.setLayoutParams(avatarImgParams);

			setCardSize(48, 48);
			FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
					cardWidth, cardHeight, Gravity.CENTER);
			holder.progressBar.setLayoutParams(progressParams);

			FrameLayout.LayoutParams textHolderParams = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.LEFT | Gravity.CENTER);
			textHolderParams.leftMargin = ScreenMetrics.scaleWidth(200);
			holder.textHolder.setLayoutParams(textHolderParams);

			FrameLayout.LayoutParams nameCardParams = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.LEFT | Gravity.TOP);
			holder.nameText.setLayoutParams(nameCardParams);
			holder.nameText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(holder.nameText, 15);

			FrameLayout.LayoutParams levelParams = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.LEFT | Gravity.BOTTOM);
			holder.levelText.setLayoutParams(levelParams);
			holder.levelText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(holder.levelText, 13);
			// The level line is always hidden in this list.
			holder.levelText.setVisibility(View.GONE);

			FrameLayout.LayoutParams chipParams = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.RIGHT | Gravity.CENTER);
			holder.chipText.setLayoutParams(chipParams);
			holder.chipText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(holder.chipText, 15);

			// Set data
			HashMap<String, String> data = winners.get(position);
			String chip = data.get("chip");
			String pp = data.get("pp");
			String un = data.get("un");

			String pictureUrl = pp;
			// Paths that are not absolute URLs are prefixed with gameManager.pictureBaseUrl, the same rule
			// used when the list was filled.
			if (!(pp.startsWith("http://") || pp.startsWith("https://"))) {
				pictureUrl = gameManager.pictureBaseUrl + pp;
			}

			// Loads the avatar into avatarView and passes progressBar along with it; the first
			// argument is passed as given.
			imageLoader.loadImage(4, pictureUrl,
					holder.avatarView, holder.progressBar);
			holder.nameText.setText(un);
			holder.chipText.setText(chip);
			// Shows the 1-based rank, so position 0 displays as "#1.".
			holder.tagText.setText("#" + (position + 1) + ".");
			holder.tagText.setVisibility(View.VISIBLE);
			holder.tagIcon.setVisibility(View.GONE);

			return view;
		}

		/**
		 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
		 */
		private final class ViewHolder {
			FrameLayout leaderRow, textHolder, imageHolder;
			ImageView 	tagIcon, borderView, avatarView;
			TextView 	tagText, nameText, levelText, chipText;
			ProgressBar progressBar;
		}
	}

}
