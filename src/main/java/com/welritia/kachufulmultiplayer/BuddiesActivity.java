/*
 * Runs the buddies screen: onCreate finds and scales every view, routes server events to a Handler
 * built on MessageCallback, and then replays the cmdRf reply it was started with through that
 * Handler. Tab taps, row buttons and the profile card send encrypted requests through
 * GameSocketManager and usually show a wait status. Each reply comes back to MessageCallback,
 * which either rebuilds allFriends, onlineFriends or blockedPlayers, sets tabIndex and calls
 * refreshList, or opens the chat, profile or play screen and finishes this one. BuddyAdapter and
 * rowClickListener both read tabIndex and shownList, so the two must always be set together.
 */
package com.welritia.kachufulmultiplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.welritia.game_utils.FontHelper;
import com.welritia.game_utils.GameManager;
import com.welritia.game_utils.GameSocketManager;
import com.welritia.game_utils.ImageHelper;
import com.welritia.game_utils.NumberFormatter;
import com.welritia.game_utils.PrefData;
import com.welritia.game_utils.ProtocolCodes;
import com.welritia.game_utils.ScreenMetrics;
import com.welritia.game_utils.SoundManager;
import com.welritia.game_utils.TouchFeedback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Buddies screen, opened with the cmdRf reply ("data") and, from a table, its id ("tId"). Tabs:
 * 1 all buddies, 2 online buddies, 3 blocked players, 4 search by unique id. Tapping a buddy or a
 * search hit shows a profile card (cmdIu) that adds or removes the buddy.
 */
public class BuddiesActivity extends Activity {

	/**
	 * Static so GameSocketManager can post cmdRf/cmdBul here and close the screen on a failed
	 * cmdGti. Both are null after finish() or onDestroy().
	 */
	public static BuddiesActivity instance;
	/**
	 * Created on the main thread in onCreate, so every message it receives, including the replayed
	 * cmdRf reply, is handled on the UI thread by MessageCallback.
	 */
	public static Handler messageHandler;
	// The cmdRf reply and the table id this screen was opened with.
	static String cachedData;
	/**
	 * Null when the screen is opened without a "tId" extra. When it is set, each online buddy's
	 * table button sends an invite (cmdMjtr) to this table instead of asking for the buddy's own
	 * table.
	 */
	static String cachedTable;

	FrameLayout popupBackground, contentFrame;
	TextView titleText;
	Button closeButton;
	LinearLayout headerLayer;
	TextView friendsTab, onlineTab, blockedTab, searchTab;
	LinearLayout searchLayout;
	EditText searchInput;
	Button searchButton;
	ListView buddyList;
	TextView emptyText;
	FrameLayout tableInfoHolder;
	TextView hostNameText, tableInfoText, balanceText;
	Button joinButton, tableCloseButton;
	FrameLayout contentLayer, cardImageHolder;
	ImageView cardImage;
	ProgressBar cardProgress;
	TextView nameText;
	LinearLayout cardButtons;
	Button actionButton, profileButton, blockButton, backButton;

	GameManager gameManager;
	GameSocketManager socketManager;
	ImageHelper imageLoader;
	SoundManager soundManager;
	CallbackManager callbackManager;
	View.OnClickListener alertDismissListener;
	View.OnTouchListener friendTouchListener;
	BuddyAdapter adapter;
	int screenWidth, scaledWidth, scaledHeight;
	/**
	 * Time base of the 500 ms tap guard that touchListener and rowClickListener share. onResume
	 * and onPause set it 300 ms ahead, so taps are ignored for 800 ms after either.
	 */
	long lastTouchTime = 0;

	/**
	 * Also picks the row layout in BuddyAdapter and the list in refreshList. closeCard uses
	 * tabIndex - 1 as an array index, so the value must stay within 1 to 4.
	 */
	int tabIndex = 1;
	// The tab to return to when the profile card closes.
	int lastListTab = 1;
	/**
	 * Facebook ids already sent chips. It is rebuilt from "sent" on every cmdRf reply and appended
	 * to by SendChipsCallback, and a row offers the gift button only while its fid is absent from
	 * it.
	 */
	ArrayList<String> sentList = new ArrayList<String>();
	/**
	 * Each online friend's map object is added to both onlineFriends and allFriends. shownList
	 * always points at one of the three lists rather than a copy, so removing from shownList
	 * removes from that list.
	 */
	ArrayList<HashMap<String, String>> onlineFriends, allFriends, blockedPlayers, shownList;

	// cmdGui: the buddy's table
	long bootValue;
	int privateFlag, modeFlag;
	/**
	 * Filled by a cmdGui reply and sent with cmdJtof when Join is tapped. Both are empty until a
	 * table card has been shown.
	 */
	String hostId = "", tableId = "";
	// cmdIu: the player on the profile card
	String selectedId = "", selectedFriendStatus = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.buddies_screen);
			overridePendingTransition(R.anim.from_top_to_bottom, R.anim.none);

			popupBackground = (FrameLayout) findViewById(R.id.frmbuddiesbkgpopup);
			titleText = (TextView) findViewById(R.id.tvbuddiestitle);
			closeButton = (Button) findViewById(R.id.btnbuddiesclose);
			contentFrame = (FrameLayout) findViewById(R.id.frmbuddiescontent);
			headerLayer = (LinearLayout) findViewById(R.id.llbuddiestabs);
			friendsTab = (TextView) findViewById(R.id.tvbuddiesfriends);
			onlineTab = (TextView) findViewById(R.id.tvbuddiesonline);
			blockedTab = (TextView) findViewById(R.id.tvbuddiesblocked);
			searchTab = (TextView) findViewById(R.id.tvbuddiessearch);
			searchLayout = (LinearLayout) findViewById(R.id.llbuddiessearch);
			searchInput = (EditText) findViewById(R.id.txtbuddiessearch);
			searchButton = (Button) findViewById(R.id.btnbuddiesfind);
			buddyList = (ListView) findViewById(R.id.buddieslst);
			emptyText = (TextView) findViewById(R.id.tvbuddiesmsg);
			tableInfoHolder = (FrameLayout) findViewById(R.id.frmbuddiestable);
			hostNameText = (TextView) findViewById(R.id.tvbuddieshost);
			tableInfoText = (TextView) findViewById(R.id.tvbuddiestableinfo);
			balanceText = (TextView) findViewById(R.id.tvbuddiesbalance);
			joinButton = (Button) findViewById(R.id.btnbuddiesjoin);
			tableCloseButton = (Button) findViewById(R.id.btnbuddiestableclose);
			contentLayer = (FrameLayout) findViewById(R.id.frmbuddiescard);
			cardImageHolder = (FrameLayout) findViewById(R.id.frmbuddiescardimg);
			cardImage = (ImageView) findViewById(R.id.ivbuddiescardimg);
			cardProgress = (ProgressBar) findViewById(R.id.buddiescardpro);
			nameText = (TextView) findViewById(R.id.tvbuddiescardname);
			cardButtons = (LinearLayout) findViewById(R.id.llbuddiescardbuttons);
			actionButton = (Button) findViewById(R.id.btnbuddiesaction);
			profileButton = (Button) findViewById(R.id.btnbuddiesprofile);
			blockButton = (Button) findViewById(R.id.btnbuddiesblock);
			backButton = (Button) findViewById(R.id.btnbuddiesback);

			// From here on GameSocketManager can reach this screen through the statics. finish and
			// onDestroy set them back to null.
			instance = this;
			messageHandler = new Handler(new MessageCallback(this));
			alertDismissListener = new AlertDismissListener(this);
			// touchListener is an instance field initialised at construction, so it is already set
			// here even though it is declared further down. The copy lets the cmdIu reply put the
			// listener back on actionButton after a cmdAb or cmdRb reply has removed it.
			friendTouchListener = touchListener;
			// Receives the Facebook game request results that onActivityResult forwards.
			callbackManager = new CallbackManagerImpl();

			// ScreenMetrics.init must run before maxDimension and applyLayout. screenWidth is the
			// base that every setScaledSize call divides by 1280.
			ScreenMetrics.init(this);
			screenWidth = ScreenMetrics.maxDimension();
			FontHelper.initTypeface(this);

			gameManager = GameManager.getInstance(this);
			socketManager = GameSocketManager.getInstance(this);
			GameSocketManager.setMessageTarget(messageHandler);
			imageLoader = ImageHelper.getInstance(this);
			soundManager = SoundManager.getInstance(this);

			applyLayout();

			searchInput.setFilters(new InputFilter[] { new SearchInputFilter(this) });
			// Every fixed tappable view shares touchListener, which tells them apart by identity.
			// List rows use rowClickListener instead.
			View[] touchViews = { closeButton, friendsTab, onlineTab, blockedTab, searchTab, searchButton,
					joinButton, tableCloseButton, actionButton, profileButton, blockButton, backButton };
			for (int i = 0; i < touchViews.length; i++) {
				touchViews[i].setOnTouchListener(touchListener);
			}

			// Highlights the all-buddies tab to match tabIndex's initial value of 1 before any
			// data arrives.
			selectTab(friendsTab);

			Intent intent = getIntent();
			// cachedData is null when "data" is missing, and then no message is queued, so the
			// lists stay empty until a tab is tapped.
			cachedTable = intent.hasExtra("tId") ? intent.getStringExtra("tId") : null;
			cachedData = intent.getStringExtra("data");
			// The cmdRf reply is queued through the handler, so the lists are built after onCreate.
			if (cachedData != null) {
				// The Message carries the same JSON text the socket delivers, so MessageCallback
				// handles it like a live cmdRf reply. The "data" extra must therefore hold the
				// whole reply, including its "en" field.
				Message msg = new Message();
				msg.obj = cachedData;
				messageHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			// Any failure during setup is caught and printed, and the screen stays open with
			// whatever was set before the failure.
			new StringBuilder("onCreate == EXP == ").append(e);
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the XML sizes with sizes scaled from screenWidth. setScaledSize writes shared
	 * fields, so each call must come right before the params that read scaledWidth and
	 * scaledHeight.
	 */
	private void applyLayout() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		params.setMargins(ScreenMetrics.scaleWidth(50), 0, ScreenMetrics.scaleWidth(60), 0);
		popupBackground.setLayoutParams(params);

		params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		params.topMargin = ScreenMetrics.scaleHeight(40);
		titleText.setLayoutParams(params);

		setScaledSize(140, 60);
		params = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.TOP | Gravity.RIGHT);
		params.topMargin = ScreenMetrics.scaleHeight(40);
		params.rightMargin = ScreenMetrics.scaleWidth(20);
		closeButton.setLayoutParams(params);

		// Only the width of 1050 x 560 is used here; the frame's height comes from
		// scaleHeight(580) instead.
		setScaledSize(1050, 560);
		params = new FrameLayout.LayoutParams(scaledWidth, ScreenMetrics.scaleHeight(580), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		params.topMargin = ScreenMetrics.scaleHeight(110);
		contentFrame.setLayoutParams(params);

		params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		params.topMargin = ScreenMetrics.scaleWidth(10);
		headerLayer.setLayoutParams(params);
		setScaledSize(200, 60);
		TextView[] tabs = { friendsTab, onlineTab, blockedTab, searchTab };
		for (int i = 0; i < tabs.length; i++) {
			LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
			// The first tab gets no left margin, so the 15-unit gaps fall only between tabs.
			tabParams.leftMargin = ScreenMetrics.scaleWidth(i == 0 ? 0 : 15);
			tabs[i].setLayoutParams(tabParams);
			tabs[i].setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(tabs[i], 17);
		}

		params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		params.topMargin = ScreenMetrics.scaleWidth(100);
		searchLayout.setLayoutParams(params);
		setScaledSize(500, 65);
		searchInput.setLayoutParams(new LinearLayout.LayoutParams(scaledWidth, scaledHeight));
		setScaledSize(160, 65);
		LinearLayout.LayoutParams findParams = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
		findParams.leftMargin = ScreenMetrics.scaleWidth(15);
		searchButton.setLayoutParams(findParams);

		params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		params.topMargin = ScreenMetrics.scaleWidth(90);
		buddyList.setLayoutParams(params);
		buddyList.setDividerHeight(ScreenMetrics.scaleWidth(6));

		params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		emptyText.setLayoutParams(params);

		params = new FrameLayout.LayoutParams(ScreenMetrics.scaleWidth(640), ScreenMetrics.scaleWidth(330), Gravity.CENTER);
		tableInfoHolder.setLayoutParams(params);

		params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		params.topMargin = ScreenMetrics.scaleWidth(40);
		cardImageHolder.setLayoutParams(params);
		setScaledSize(200, 200);
		cardImage.setLayoutParams(new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.CENTER));
		setScaledSize(48, 48);
		cardProgress.setLayoutParams(new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.CENTER));

		params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		params.topMargin = ScreenMetrics.scaleWidth(260);
		nameText.setLayoutParams(params);

		params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		params.bottomMargin = ScreenMetrics.scaleWidth(40);
		cardButtons.setLayoutParams(params);

		setScaledSize(240, 65);
		Button[] buttons = { searchButton, joinButton, tableCloseButton, actionButton, profileButton, blockButton, backButton, closeButton };
		for (int i = 0; i < buttons.length; i++) {
			// Only the card buttons get the 240 x 65 size in this loop. The other buttons keep the
			// sizes set above or in the layout, but every button gets the typeface and text size.
			if (buttons[i].getParent() == cardButtons) {
				LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
				buttonParams.leftMargin = ScreenMetrics.scaleWidth(15);
				buttons[i].setLayoutParams(buttonParams);
			}
			buttons[i].setTypeface(FontHelper.typeface);
			FontHelper.setButtonSize(buttons[i], 15);
		}

		TextView[] texts = { titleText, emptyText, hostNameText, tableInfoText, balanceText, nameText };
		// The sizes pair with texts by index, so both arrays must keep the same order and length.
		int[] sizes = { 22, 18, 18, 16, 16, 20 };
		for (int i = 0; i < texts.length; i++) {
			texts[i].setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(texts[i], sizes[i]);
		}
		searchInput.setTypeface(FontHelper.typeface);
		FontHelper.setEditTextSize(searchInput, 17);
	}

	/**
	 * Highlights the given tab. The search row shows only on the search tab (4), the list only on
	 * the others.
	 */
	void selectTab(View tab) {
		TextView[] tabs = { friendsTab, onlineTab, blockedTab, searchTab };
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == tab) {
				tabs[i].setTextColor(Color.WHITE);
				tabs[i].setBackgroundResource(R.drawable.bkg_title_selected);
			} else {
				tabs[i].setTextColor(Color.YELLOW);
				tabs[i].setBackgroundResource(R.drawable.bkg_title);
			}
		}
		if (tab == searchTab) {
			searchLayout.setVisibility(View.VISIBLE);
			buddyList.setVisibility(View.INVISIBLE);
			emptyText.setVisibility(View.INVISIBLE);
		} else {
			// On the other tabs the list and the empty message are left as they are until
			// refreshList sets them.
			searchLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shows the list of the current tab (1 all buddies, 2 online, 3 blocked) with a new adapter,
	 * whose constructor hides the status; an empty list shows the message instead.
	 */
	void refreshList() {
		// For tab 4 the method returns without touching the list views, which selectTab has
		// already hidden.
		if (tabIndex == 1)
			shownList = allFriends;
		else if (tabIndex == 2)
			shownList = onlineFriends;
		else if (tabIndex == 3)
			shownList = blockedPlayers;
		else
			return;
		if (shownList != null && shownList.size() > 0) {
			buddyList.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.INVISIBLE);
			adapter = new BuddyAdapter();
			buddyList.setAdapter(adapter);
		} else {
			// A list that is empty or was never loaded (null) still clears the wait status,
			// because no adapter is built on this path.
			gameManager.hideStatus();
			buddyList.setVisibility(View.INVISIBLE);
			emptyText.setVisibility(View.VISIBLE);
			if (tabIndex == 3)
				emptyText.setText("You haven't blocked anyone....!");
			else if (tabIndex == 2)
				emptyText.setText("None of your buddies is online....!");
			else
				emptyText.setText("You haven't any buddy yet....!");
		}
	}

	/**
	 * Asks the server for a tab's data: cmdRf for the buddy tabs, cmdBul for the blocked list. The
	 * search tab needs no request.
	 */
	void loadTab(int tab) {
		try {
			// Tabs 1 and 2 have tabIndex set by the caller before this call. Tab 3 gets it only
			// when the cmdBul reply arrives, so the blocked tab is highlighted after the reply
			// rather than on the tap.
			if (tab == 1 || tab == 2) {
				send(ProtocolCodes.cmdRf, new JSONObject());
				gameManager.showStatus(this, "Please wait...");
			} else if (tab == 3) {
				send(ProtocolCodes.cmdBul, new JSONObject());
				gameManager.showStatus(this, "Please wait...");
			} else {
				// Tab 4 sends nothing, so it is switched to at once.
				tabIndex = 4;
				selectTab(searchTab);
			}
		} catch (Exception e) {
			new StringBuilder("loadTab == EXP == ").append(e);
			e.printStackTrace();
		}
	}

	private void send(String code, JSONObject obj) {
		// Every request takes this path: gameManager.encrypt gets the code with the payload, and
		// its result is emitted under that same code.
		socketManager.emit(code, gameManager.encrypt(code, obj));
	}

	static void showToast(BuddiesActivity activity, String text) {
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reports chips sent to a Facebook friend through a game request (cmdScfb). The friend is
	 * already in sentList, so the row loses its gift button.
	 */
	static void sendChipsTo(BuddiesActivity activity, String friendId, String requestId) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("fid", friendId);
			obj.put("requestId", requestId);
			activity.send(ProtocolCodes.cmdScfb, obj);
			if (activity.adapter != null)
				activity.adapter.notifyDataSetChanged();
		} catch (Exception e) {
			new StringBuilder("sendChipsTo == EXP == ").append(e);
			e.printStackTrace();
		}
	}

	// Asks the server for a player's card (cmdIu), by id or, from the search, by unique id.
	private void requestCard(String key, String value) throws Exception {
		// Saved before the cmdIu reply sets tabIndex to 4, so closeCard can restore the list tab.
		// From the search tab the saved value is 4, and closing the card returns to search.
		lastListTab = tabIndex;
		JSONObject obj = new JSONObject();
		obj.put(key, value);
		send(ProtocolCodes.cmdIu, obj);
		gameManager.showStatus(this, "Please wait...");
	}

	// Closes the profile card and reloads the tab it was opened from.
	private void closeCard() {
		contentLayer.setVisibility(View.INVISIBLE);
		headerLayer.setVisibility(View.VISIBLE);
		closeButton.setVisibility(View.VISIBLE);
		tabIndex = lastListTab;
		TextView[] tabs = { friendsTab, onlineTab, blockedTab, searchTab };
		// The tabs array is in tab-number order, so a lastListTab of 3 selects blockedTab.
		selectTab(tabs[tabIndex - 1]);
		// Reloading from the server rather than redrawing picks up a remove or block done from the
		// card.
		loadTab(tabIndex);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result lets the GameRequestDialog deliver it to the SendChipsCallback
		// registered on callbackManager.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen again on resume, so socket events reach it after another screen
		// opened from here returns.
		GameSocketManager.registerContext(this);
		GameSocketManager.setMessageTarget(messageHandler);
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
		// The statics are cleared only while they still point here, so an older screen destroyed
		// late does not cut off a newer one.
		if (instance == this) {
			instance = null;
			messageHandler = null;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The exit animation is set right after super.finish so that it applies to this close.
		overridePendingTransition(R.anim.none, R.anim.to_bottom_to_top);
		instance = null;
		messageHandler = null;
		// Any alert and wait status this screen showed are closed with it, so they do not outlive
		// the screen.
		gameManager.dismissAlert();
		gameManager.hideStatus();
	}

	/**
	 * One listener serves every fixed button. DOWN and CANCEL only drive the press feedback, and
	 * the action runs on UP, chosen by comparing v with each field.
	 */
	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touches within 500 ms of the last handled one are ignored
			if (SystemClock.elapsedRealtime() - lastTouchTime < 500)
				return false;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				TouchFeedback.touchDown(v);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				TouchFeedback.touchUp(v);
				soundManager.playClickSound();
				try {
					if (v == closeButton) {
						finish();
					} else if (v == friendsTab || v == onlineTab) {
						// The cmdRf reply shows the tab, so a buddy added meanwhile is listed.
						tabIndex = v == friendsTab ? 1 : 2;
						selectTab(v);
						loadTab(tabIndex);
					} else if (v == blockedTab) {
						loadTab(3);
					} else if (v == searchTab) {
						loadTab(4);
					} else if (v == searchButton) {
						// trim drops the spaces that SearchInputFilter lets through, so a search
						// of only spaces counts as blank and just clears the field.
						String uniqueId = searchInput.getText().toString().trim();
						// A blank search sends nothing.
						if (uniqueId.equals(""))
							searchInput.setText("");
						else
							requestCard("unique_id", uniqueId);
					} else if (v == actionButton) {
						// A buddy is removed (cmdRb); anyone else gets a buddy request (cmdAb).
						String code = selectedFriendStatus.equals("1") ? ProtocolCodes.cmdRb : ProtocolCodes.cmdAb;
						JSONObject obj = new JSONObject();
						// selectedId and selectedFriendStatus come from the last successful cmdIu
						// reply.
						obj.put("uid", selectedId);
						send(code, obj);
						gameManager.showStatus(BuddiesActivity.this, "Please wait...");
					} else if (v == profileButton) {
						// The cmdMp reply opens the full profile.
						JSONObject obj = new JSONObject();
						obj.put("uid", selectedId);
						send(ProtocolCodes.cmdMp, obj);
					} else if (v == blockButton) {
						JSONObject obj = new JSONObject();
						obj.put("uid", selectedId);
						send(ProtocolCodes.cmdBu, obj);
						// A blocked player leaves the buddy lists at once.
						removeFriend(allFriends, selectedId);
						removeFriend(onlineFriends, selectedId);
						// closeCard reloads the saved tab from the server, so the server's list
						// then replaces this local removal.
						closeCard();
					} else if (v == backButton) {
						closeCard();
					} else if (v == joinButton) {
						// Joins the table last shown by a cmdGui reply, sending its host's id as
						// "uid".
						tableInfoHolder.setVisibility(View.INVISIBLE);
						JSONObject obj = new JSONObject();
						obj.put("tId", tableId);
						obj.put("uid", hostId);
						send(ProtocolCodes.cmdJtof, obj);
						gameManager.showStatus(BuddiesActivity.this, "Joining table...");
					} else if (v == tableCloseButton) {
						tableInfoHolder.setVisibility(View.INVISIBLE);
					}
				} catch (Exception e) {
					new StringBuilder("onTouch == EXP == ").append(e);
					e.printStackTrace();
				}
				// Set after the action even when it threw, so the next tap must wait 500 ms.
				lastTouchTime = SystemClock.elapsedRealtime();
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				TouchFeedback.touchUp(v);
			}
			// Every touch that passes the guard is consumed, so the view's own touch and click
			// handling does not run for it.
			return true;
		}
	};

	/**
	 * Walks backwards so that a removal does not shift entries not yet checked, and every entry
	 * with that id is removed. Each map must hold "id", which the cmdRf maps always do.
	 */
	private static void removeFriend(ArrayList<HashMap<String, String>> list, String id) {
		if (list == null)
			return;
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).get("id").equals(id))
				list.remove(i);
		}
	}

	/**
	 * Row buttons of the buddy tabs: chat (cmdGcth), the buddy's table (cmdGui) or, when opened
	 * from a table, an invite to it (cmdMjtr), and chips by a Facebook game request. The blocked
	 * tab has only unblock (cmdUbu). A tap on the row shows the profile card.
	 */
	private OnClickListener rowClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Shares lastTouchTime with touchListener, so a row tap within 500 ms of any handled
			// tap is dropped.
			if (SystemClock.elapsedRealtime() - lastTouchTime < 500)
				return;
			soundManager.playClickSound();
			try {
				// The tag is the row position that getView stored on the row and on its buttons.
				// It indexes shownList, which must not have changed since the rows were bound.
				int position = (Integer) v.getTag();
				HashMap<String, String> map = shownList.get(position);
				String id = map.get("id");
				// obj carries the row's id as "uid" for the table, invite and unblock requests.
				// Chat sends its own object with "_id".
				JSONObject obj = new JSONObject();
				obj.put("uid", id);
				if (v.getId() == R.id.btnbuddyrowchat) {
					// ChatActivity addresses its messages to chatPartnerId.
					gameManager.chatPartnerId = id;
					JSONObject chat = new JSONObject();
					chat.put("_id", id);
					send(ProtocolCodes.cmdGcth, chat);
					gameManager.showStatus(BuddiesActivity.this, "Please wait...");
				} else if (v.getId() == R.id.btnbuddyrowtable) {
					// A non-null cachedTable means the screen was opened from a table, so the
					// button sends an invite there instead of asking for the buddy's table.
					if (cachedTable != null) {
						obj.put("tId", cachedTable);
						send(ProtocolCodes.cmdMjtr, obj);
						gameManager.showAlert(BuddiesActivity.this, "Invitation sent to " + map.get("unm"), 1, new InviteSentAlertListener(BuddiesActivity.this));
					} else {
						send(ProtocolCodes.cmdGui, obj);
						gameManager.showStatus(BuddiesActivity.this, "Please wait...");
					}
				} else if (v.getId() == R.id.btnbuddyrowgift) {
					String fid = map.get("fid");
					GameRequestDialog requestDialog = new GameRequestDialog(BuddiesActivity.this);
					// A new callback holding this row's fid is registered on every tap, before the
					// dialog opens.
					requestDialog.registerCallback(callbackManager, new SendChipsCallback(BuddiesActivity.this, fid));
					requestDialog.show(new GameRequestContent.Builder().setMessage("Free chips for you!").setTo(fid).build());
				} else if (v.getId() == R.id.btnbuddyrowunblock) {
					send(ProtocolCodes.cmdUbu, obj);
					// The removal is local and immediate: shownList is blockedPlayers here, and
					// refreshList builds a new adapter or, after the last entry, shows the empty
					// message.
					shownList.remove(position);
					refreshList();
				} else if (tabIndex != 3) {
					requestCard("uid", id);
				}
			} catch (Exception e) {
				new StringBuilder("rowClick == EXP == ").append(e);
				e.printStackTrace();
			}
			lastTouchTime = SystemClock.elapsedRealtime();
		}
	};

	// Scales a size given for a 1280-wide screen, keeping its aspect ratio
	private void setScaledSize(int width, int height) {
		// Integer division truncates. With screenWidth 1920, (140, 60) gives 1920 * 140 / 1280 =
		// 210 and then 210 * 60 / 140 = 90; the height is derived from the truncated width.
		scaledWidth = (screenWidth * width) / 1280;
		scaledHeight = (scaledWidth * height) / width;
	}

	/**
	 * Reads shownList directly. A new adapter is built for each new list.
	 */
	final class BuddyAdapter extends BaseAdapter {
		public BuddyAdapter() {
			gameManager.hideStatus();
		}

		@Override
		public int getCount() {
			// Counts shownList as it is now, so a list changed in place must be followed by
			// refreshList or notifyDataSetChanged.
			return shownList.size();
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
			RowHolder holder;
			// Layout, fonts and listeners are set only when a row is inflated. A recycled row
			// keeps them and gets its RowHolder back from the view tag.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.buddies_row, parent, false);
				holder = new RowHolder();
				holder.rowLayout = (LinearLayout) view.findViewById(R.id.llbuddyrow);
				holder.imageHolder = (FrameLayout) view.findViewById(R.id.frmbuddyrowimg);
				holder.avatarImage = (ImageView) view.findViewById(R.id.ivbuddyrowimg);
				holder.progressBar = (ProgressBar) view.findViewById(R.id.buddyrowpro);
				holder.nameText = (TextView) view.findViewById(R.id.tvbuddyrownm);
				holder.infoText = (TextView) view.findViewById(R.id.tvbuddyrowinfo);
				holder.buttons = new Button[] { (Button) view.findViewById(R.id.btnbuddyrowchat),
						(Button) view.findViewById(R.id.btnbuddyrowtable),
						(Button) view.findViewById(R.id.btnbuddyrowgift),
						(Button) view.findViewById(R.id.btnbuddyrowunblock) };
				view.setTag(holder);

				// These calls overwrite the activity's shared scaledWidth and scaledHeight, the
				// same fields applyLayout uses.
				setScaledSize(950, 100);
				holder.rowLayout.setLayoutParams(new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.CENTER));
				setScaledSize(90, 90);
				holder.imageHolder.setLayoutParams(new LinearLayout.LayoutParams(scaledWidth, scaledHeight));
				setScaledSize(40, 40);
				holder.progressBar.setLayoutParams(new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.CENTER));
				LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1F);
				textParams.leftMargin = ScreenMetrics.scaleWidth(15);
				textParams.gravity = Gravity.CENTER_VERTICAL;
				((View) holder.nameText.getParent()).setLayoutParams(textParams);
				holder.nameText.setTypeface(FontHelper.typeface);
				FontHelper.setTextViewSize(holder.nameText, 16);
				holder.infoText.setTypeface(FontHelper.typeface);
				FontHelper.setTextViewSize(holder.infoText, 13);
				setScaledSize(140, 60);
				for (int i = 0; i < holder.buttons.length; i++) {
					LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
					buttonParams.leftMargin = ScreenMetrics.scaleWidth(10);
					buttonParams.gravity = Gravity.CENTER_VERTICAL;
					holder.buttons[i].setLayoutParams(buttonParams);
					holder.buttons[i].setTypeface(FontHelper.typeface);
					FontHelper.setButtonSize(holder.buttons[i], 13);
					// The four buttons and the row itself share rowClickListener, which tells them
					// apart by view id.
					holder.buttons[i].setOnClickListener(rowClickListener);
				}
				holder.rowLayout.setOnClickListener(rowClickListener);
			} else {
				holder = (RowHolder) view.getTag();
			}

			HashMap<String, String> map = shownList.get(position);
			String imageUrl = map.get("pp");
			// A "pp" without an http or https scheme is treated as a path under pictureBaseUrl.
			if (!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")) {
				imageUrl = gameManager.pictureBaseUrl + imageUrl;
			}
			imageLoader.loadImage(1000, imageUrl, holder.avatarImage, holder.progressBar);
			holder.nameText.setText(map.get("unm"));

			// Tags are rewritten on every bind, because a recycled row may last have shown another
			// position.
			holder.rowLayout.setTag(position);
			for (int i = 0; i < holder.buttons.length; i++) {
				holder.buttons[i].setTag(position);
				// All buttons start gone on each bind, so a recycled row loses the buttons of its
				// previous item.
				holder.buttons[i].setVisibility(View.GONE);
			}
			// Blocked maps hold only id, unm and pp, while the other branch parses "chip", so
			// tabIndex 3 must always pair with blockedPlayers as shownList.
			if (tabIndex == 3) {
				holder.infoText.setText("");
				holder.buttons[3].setVisibility(View.VISIBLE);
			} else {
				boolean online = "1".equals(map.get("online"));
				holder.infoText.setText("Level : " + map.get("lvl") + "   Chips : "
						+ NumberFormatter.abbreviateLong(Long.parseLong(map.get("chip"))) + (online ? "   Online" : ""));
				holder.buttons[0].setVisibility(View.VISIBLE);
				// An online buddy can be invited to this table, or else have his table shown.
				if (online) {
					holder.buttons[1].setText(cachedTable != null ? "Invite" : "Table");
					holder.buttons[1].setVisibility(View.VISIBLE);
				}
				// Chips go by a Facebook game request, once, to Facebook friends of a Facebook login.
				String fid = map.get("fid");
				// equalsIgnoreCase also matches a lowercase login type, and a buddy with an empty
				// fid never gets the gift button.
				if (PrefData.getLoginType().equalsIgnoreCase("FB") && !fid.equals("") && !sentList.contains(fid)) {
					holder.buttons[2].setVisibility(View.VISIBLE);
				}
			}
			return view;
		}

		private final class RowHolder {
			LinearLayout rowLayout;
			FrameLayout imageHolder;
			ImageView avatarImage;
			ProgressBar progressBar;
			TextView nameText, infoText;
			Button[] buttons;
		}
	}

	/**
	 * Receives server events for this screen and picks a branch by the "en" field. Returning false
	 * lets the Handler's own handleMessage run afterwards.
	 */
	static final class MessageCallback implements Handler.Callback {

		final BuddiesActivity activity;

		MessageCallback(BuddiesActivity activity) {
			this.activity = activity;
		}

		public final boolean handleMessage(Message message) {
			try {
				// message.obj must hold JSON text. A parse error or a missing key is caught below, so
				// the event is dropped, but any fields already assigned stay changed.
				JSONObject response = new JSONObject(message.obj.toString());
				String event = response.getString("en");
				if (event.equals(ProtocolCodes.cmdRf)) {
					JSONObject friendData = response.getJSONObject("data");
					JSONArray friendArray = friendData.getJSONArray("ff");
					// Both "ff" and "sent" are read before any list is replaced, so a reply
					// missing either leaves every list unchanged.
					JSONArray sentArray = friendData.getJSONArray("sent");
					// The list is replaced rather than appended to, so friends no longer in "sent" are
					// removed. A failure mid-loop leaves the list partly filled.
					activity.sentList = new ArrayList<String>();
					for (int k = 0; k < sentArray.length(); k++) {
						activity.sentList.add(sentArray.getString(k));
					}

					new StringBuilder("sent array is = = ").append(activity.sentList);
					// Fresh lists are built on each reply. The current adapter keeps reading the
					// old shownList until refreshList replaces it.
					activity.onlineFriends = new ArrayList<HashMap<String, String>>();
					activity.allFriends = new ArrayList<HashMap<String, String>>();
					for (int l = 0; l < friendArray.length(); l++) {
						JSONObject friend = friendArray.getJSONObject(l);
						HashMap<String, String> friendMap = new HashMap<String, String>();
						String id = friend.getString("_id");
						String userName = friend.getString("un");
						String fbId = friend.getString("fid");
						String picture = friend.getString("pp");
						// Numbers are kept as strings in the row map, so the online check below
						// compares against the string "1".
						String chips = String.valueOf(friend.getLong("Chips"));
						// "lvc" and "_io" must be ints inside "counters" and "flags", or the whole
						// reply is dropped.
						String level = String.valueOf(friend.getJSONObject("counters").getInt("lvc"));
						String online = String.valueOf(friend.getJSONObject("flags").getInt("_io"));
						friendMap.put("id", id);
						friendMap.put("unm", userName);
						friendMap.put("fid", fbId);
						friendMap.put("pp", picture);
						friendMap.put("chip", chips);
						friendMap.put("lvl", level);
						friendMap.put("online", online);
						// A friend counts as online only when "_io" is 1. Every friend also goes into
						// allFriends, so online friends appear in both lists.
						if (online.equals("1")) {
							activity.onlineFriends.add(friendMap);
						}
						activity.allFriends.add(friendMap);
					}

					// Only a tab index above 2 is moved back to the friends tab. Tabs 1 and 2 keep
					// their selection.
					if (activity.tabIndex > 2) {
						activity.tabIndex = 1;
						activity.selectTab(activity.friendsTab);
					}
					// Builds the adapter for the list the current tabIndex selects.
					activity.refreshList();
				} else
				if (event.equals(ProtocolCodes.cmdBul)) {
					// Here "data" is an array of players, unlike the object that cmdRf carries.
					JSONArray blockedArray = response.getJSONArray("data");
					activity.blockedPlayers = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < blockedArray.length(); i++) {
						JSONObject blockedPlayer = blockedArray.getJSONObject(i);
						HashMap<String, String> blockedMap = new HashMap<String, String>();
						String blockedId = blockedPlayer.getString("_id");
						String blockedName = blockedPlayer.getString("un");
						String blockedPicture = blockedPlayer.getString("pp");
						blockedMap.put("id", blockedId);
						blockedMap.put("unm", blockedName);
						blockedMap.put("pp", blockedPicture);
						activity.blockedPlayers.add(blockedMap);
					}

					// A blocked list always switches the view to tab 3.
					activity.tabIndex = 3;
					activity.selectTab(activity.blockedTab);
					activity.refreshList();
				} else
				if (event.equals(ProtocolCodes.cmdBu)) {
					// The block was already applied to the local lists when the button was tapped,
					// so the reply only clears the status and redraws.
					activity.gameManager.hideStatus();
					if (activity.adapter != null)
						activity.adapter.notifyDataSetChanged();
				} else
				if (event.equals(ProtocolCodes.cmdMp)) {
					Intent profileIntent = new Intent(activity, UserProfileActivity.class);
					// The whole reply, not just its "data", goes to UserProfileActivity.
					profileIntent.putExtra("data", response.toString());
					activity.startActivity(profileIntent);
				} else
				if (event.equals(ProtocolCodes.cmdRefreshComponent)) {
					// A server-triggered refresh always resets to the all-buddies tab and requests
					// a new list.
					activity.tabIndex = 1;
					activity.selectTab(activity.friendsTab);
					activity.loadTab(1);
				} else
				if (event.equals(ProtocolCodes.cmdRefreshBlock)) {
					activity.tabIndex = 3;
					activity.selectTab(activity.blockedTab);
					activity.loadTab(3);
				} else
				if (event.equals(ProtocolCodes.cmdGcth)) {
					activity.gameManager.hideStatus();
					Intent chatIntent = new Intent(activity, ChatActivity.class);
					// The whole reply goes to ChatActivity, and this screen closes behind it.
					chatIntent.putExtra("data", response.toString());
					activity.startActivity(chatIntent);
					// Static caches are cleared before finishing, so a later BuddiesActivity does not
					// show stale table data.
					BuddiesActivity.cachedData = null;
					BuddiesActivity.cachedTable = null;
					activity.finish();
				} else
				if (event.equals(ProtocolCodes.cmdRb)) {
					activity.gameManager.hideStatus();
					// Reloads whichever tab is current. On the profile tab (4) the action button is
					// also disabled.
					activity.loadTab(activity.tabIndex);
					if (activity.tabIndex == 4) {
						activity.actionButton.setOnTouchListener(null);
						activity.actionButton.setAlpha(0.7F);
					}
				} else
				if (event.equals(ProtocolCodes.cmdGui)) {
					activity.gameManager.hideStatus();
					JSONObject tableData = response.getJSONObject("data");
					// These fields stay set after the table card closes, and Join reads hostId and
					// tableId from them.
					activity.bootValue = tableData.getLong("bv");
					activity.privateFlag = tableData.getInt("_ip");
					activity.modeFlag = tableData.getInt("mode");
					activity.hostId = tableData.getJSONObject("ui").getString("_id");
					activity.tableId = tableData.getString("_id");
					// Only a "_ip" of 1 means private, and only a mode of 1 means Round Mode. Any
					// other value falls to the other label.
					String tableType = activity.privateFlag != 1 ? " - Public Table" : " - Private Table";
					String modeName = activity.modeFlag != 1 ? "Quick Mode" : "Round Mode";
					String hostName = tableData.getJSONObject("ui").getString("un");
					activity.hostNameText.setText(hostName + " playing on...");
					activity.tableInfoText.setText(modeName + tableType);
					activity.balanceText.setText(NumberFormatter.abbreviateLong(activity.bootValue));
					// The table card shows over the list until Join or its close button hides it.
					activity.tableInfoHolder.setVisibility(View.VISIBLE);
				} else
				if (event.equals(ProtocolCodes.cmdGti)) {
					activity.gameManager.hideStatus();
					// A false flag shows the server's message and stays on this screen. Otherwise the
					// play screen opens and this one closes.
					if (!response.getBoolean("flag")) {
						// The alert's listener only dismisses it, so the screen stays as it was.
						activity.gameManager.showAlert(activity, response.getString("msg"), 1, activity.alertDismissListener);
					} else {
						Intent playIntent = new Intent(activity, PlayActivity.class);
						playIntent.putExtra("data", response.toString());
						activity.startActivity(playIntent);
						BuddiesActivity.cachedData = null;
						BuddiesActivity.cachedTable = null;
						activity.finish();
					}
				} else
				if (event.equals(ProtocolCodes.cmdIu)) {
					activity.gameManager.hideStatus();
					if (!response.getBoolean("flag")) {
						// Invisible rather than gone, so the button keeps its layout space.
						activity.profileButton.setVisibility(View.INVISIBLE);
						activity.gameManager.showAlert(activity, response.getString("msg"), 1, activity.alertDismissListener);
					} else {
						// While the card is open, tabIndex 4 makes a cmdRb reply disable the
						// action button and reload the search tab.
						activity.tabIndex = 4;
						// Re-enables the action button, which a block or remove response may have
						// disabled.
						activity.actionButton.setOnTouchListener(activity.friendTouchListener);
						activity.actionButton.setAlpha(1F);
						activity.contentLayer.setVisibility(View.VISIBLE);
						activity.profileButton.setVisibility(View.VISIBLE);
						// Hiding the close button and the tabs leaves the card's own buttons as
						// the only way off it.
						activity.closeButton.setVisibility(View.INVISIBLE);
						activity.headerLayer.setVisibility(View.INVISIBLE);
						// The search row is shown under the card, so closing it from the search
						// tab lands where the search started.
						activity.selectTab(activity.searchTab);
						JSONObject profileData = response.getJSONObject("data");
						String pictureUrl = profileData.getString("pp");
						// Relative picture paths are resolved against the server base URL
						if (!pictureUrl.startsWith("http://") && !pictureUrl.startsWith("https://"))
							pictureUrl = activity.gameManager.pictureBaseUrl + pictureUrl;
						activity.selectedId = profileData.getString("_id");
						activity.selectedFriendStatus = profileData.getString("_if");
						// A "_if" of "1" means already a friend, so the button offers removal. Any
						// other value offers adding.
						if (activity.selectedFriendStatus.equals("1"))
							activity.actionButton.setText("Remove Friend");
						else
							activity.actionButton.setText("Add as Friend");
						activity.nameText.setText(profileData.getString("un"));
						activity.imageLoader.loadImage(4, pictureUrl, activity.cardImage, activity.cardProgress);
					}
				} else
				if (event.equals(ProtocolCodes.cmdAb) || event.equals(ProtocolCodes.cmdRb)) {
					activity.gameManager.hideStatus();
					// Disables the button after the action so it cannot be sent twice.
					activity.actionButton.setOnTouchListener(null);
					activity.actionButton.setAlpha(0.7F);
				}
			} catch (Exception exception) {
				new StringBuilder("Listen Event == EXP == ").append(exception);
				exception.printStackTrace();
			}
			// Always false, including after an exception.
			return false;
		}
	}

	static final class SearchInputFilter implements InputFilter {

		final BuddiesActivity activity;

		SearchInputFilter(BuddiesActivity activity) {
			this.activity = activity;
		}

		// Input with a symbol is rejected; if that symbol is a space, a single space is kept
		public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Stops at the first character that is not a letter or digit. The whole inserted chunk,
			// including letters before it, is then replaced.
			for (int index = start; index < end; index++) {
				// isLetterOrDigit accepts letters and digits of any script, not just ASCII. For
				// example, pasting "ab c" stops at the space and the chunk becomes " ", while
				// "a-b" becomes nothing.
				if (!Character.isLetterOrDigit(source.charAt(index))) {
					if (source.charAt(index) == ' ')
						return " ";
					else
						return "";
				}
			}
			// Null accepts the input unchanged.
			return null;
		}
	}

	/**
	 * A shared dismiss handler, created once in onCreate, for the failure alerts of the cmdGti and
	 * cmdIu replies.
	 */
	static final class AlertDismissListener implements View.OnClickListener {

		final BuddiesActivity activity;

		AlertDismissListener(BuddiesActivity activity) {
			this.activity = activity;
		}

		/**
		 * Only dismisses the gameManager's dialog and takes no other action.
		 */
		public final void onClick(View view) {
			activity.gameManager.dismissAlert();
		}
	}

	/**
	 * A raw FacebookCallback, so onSuccess receives an Object and casts it. One instance is
	 * created per gift tap and holds that row's fid.
	 */
	static final class SendChipsCallback
		implements FacebookCallback {

		final BuddiesActivity activity;
		final String friendId;

		SendChipsCallback(BuddiesActivity activity, String friendId) {
			this.activity = activity;
			this.friendId = friendId;
		}

		/**
		 * Cancel and error only show a toast and leave sentList unchanged.
		 */
		public final void onCancel() {
			BuddiesActivity.showToast(activity, "Send chips canceled....!");
		}

		public final void onError(FacebookException error) {
			// The error is only reported; the friend stays out of sentList, so the gift button
			// remains for another try.
			BuddiesActivity.showToast(activity, "There is some error while sending chips...!");
			new StringBuilder("<<<<<<<< error ").append(error);
		}

		public final void onSuccess(Object obj) {
			// The result type comes from the Facebook share library.
			GameRequestDialog.Result result = (GameRequestDialog.Result)obj;
			try {
				new StringBuilder("FBF FBFFBFBFF FBFBFBF RESULT = ").append(result);
				// The friend is marked as sent before the chips call, so the mark stays even if
				// sendChipsTo throws.
				activity.sentList.add(friendId);
				// The Facebook request id travels with the fid, so the server gets both in the
				// cmdScfb request.
				BuddiesActivity.sendChipsTo(activity, friendId, result.getRequestId());
			}
			catch (Exception exception) {
				new StringBuilder("onSuccess == EXP == ").append(exception);
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Passed to showAlert after a cmdMjtr invite, so the confirmation closes on tap and the list
	 * stays as it was.
	 */
	static final class InviteSentAlertListener implements View.OnClickListener {

		final BuddiesActivity activity;

		InviteSentAlertListener(BuddiesActivity activity) {
			this.activity = activity;
		}

		/**
		 * Only dismisses the gameManager's dialog and takes no other action.
		 */
		public final void onClick(View view) {
			activity.gameManager.dismissAlert();
		}
	}
}
