/*
 * Holds one shared GameManager whose public fields are filled from server replies and read by the
 * screens, so every caller of getInstance sees the same profile, lobby and table values. The
 * constructor reads the AES key and IV from string resources, and encrypt and decrypt use them for
 * every socket payload. Static helpers read network and foreground state, pull a category id out
 * of a table-list reply and copy user flags from a reply into the instance. The status, alert and
 * popup methods hand off to the popup classes and keep the status popup so later calls can change
 * or close it.
 */
package com.welritia.game_utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.View;

import com.welritia.kachufulmultiplayer.AlertPopup;
import com.welritia.kachufulmultiplayer.GlobalLoader;
import com.welritia.kachufulmultiplayer.R;
import com.welritia.kachufulmultiplayer.RequestAcceptPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * App-wide singleton: server settings from the GGC reply, the user's profile and flags from the SP
 * reply, the lobby and table state, the status popup and the alert (GlobalLoader and AlertPopup),
 * the popups the socket opens, and the cipher of the socket payloads.
 */
public final class GameManager {

	/**
	 * Created by the first getInstance and dropped by resetInstance; the static helpers that write
	 * fields use it directly.
	 */
	private static GameManager instance = null;

	/**
	 * Application context, set by the first getInstance.
	 */
	public static Context appContext;
	public static String appVersion = "";
	public static String osVersion = "";
	/**
	 * The network type (getNetworkType), sent as "nwt".
	 */
	public static String networkType = "";
	/**
	 * The socket server URL proto://host:port from the server lookup; "" until one is chosen.
	 */
	public static String socketUrl = "";

	/**
	 * AES key and IV of the socket payloads, 16 bytes each, read from the cipher_key and cipher_iv
	 * string resources.
	 */
	public byte[] cipherIv;
	/**
	 * Stays null if the resource read fails; encrypt then lands in its catch and returns "".
	 */
	private byte[] cipherKey;

	// Server settings from the GGC reply. pictureBaseUrl goes in front of relative picture paths.
	public String userId = "", sessionToken = "", serverUrl = "", socialId = "", pictureBaseUrl = "", termsUrl = "", privacyUrl = "";
	/**
	 * Public and written by the screens; nothing here reads it.
	 */
	public boolean isLoggedIn = false;
	/**
	 * The round-start countdown, the bid time and the turn time, in seconds.
	 */
	public int roundStartSeconds = 0, bidTime = 0, turnTime = 0;
	public int luckyDrawBonusMultiplier = 0, roundLimit = 0, turnLimit = 0, luckyDrawGames = 0, magicBoxSeconds = 0;
	public long luckyDrawReward = 0, guestFreeChips = 0, facebookFreeChips = 0, chipsPerInvitedFriend = 0;

	// The user from the SP reply.
	public long chips = 0, quickModeSelection = 0, roundModeSelection = 0;
	public int levelCount = 0, levelPercent = 0, invitedFriendCount = 0;
	public String pictureUrl = "", userName = "", uniqueId = "", referralLink = "", facebookId = "", lastBonusCollectTime = "", serverTime = "";
	/**
	 * Flags of the user, 1 = on.
	 */
	public int challengeFlag = 0, vipFlag = 0, soundFlag = 0, notiFlag = 0, vibeFlag = 0, adsFlag = 0;

	// Lobby: gameMode is 0 quick, 1 round; categoryId is sent as "catid".
	public int gameMode = 0, privateTableFlag = 0;
	public long bootValue = 0;
	public String categoryId = "", quickCategoryId = "", roundCategoryId = "";
	/**
	 * referrerCode (install referrer) and giftCode are sent with one login only.
	 */
	public String pushToken = "", referrerCode = "", giftCode = "";

	// Connection and table. tableId is "" when not at a table, dealerSeat -1010 when there is
	// none, trumpSuit the suit letter.
	public boolean isOnline = false;
	public boolean isFirstRun = true;
	public int roundNumber = 0;
	public String tableId = "", chatPartnerId = "";
	/**
	 * Each chat line is a map of string fields; reset replaces the list rather than clearing it.
	 */
	public ArrayList<HashMap<String, String>> tableChat = new ArrayList<HashMap<String, String>>();
	public int unreadChatCount = 0;
	/**
	 * -1010 is the no-dealer value that reset puts back.
	 */
	public int dealerSeat = -1010;
	public String trumpSuit = "";

	/**
	 * The status popup opened by showStatus, null until then.
	 */
	public GlobalLoader statusPopup = null;

	// Popups the socket opens, each with the context it was made for.
	public ChallengePopup challengeDialog = null;
	/**
	 * Each Context field holds the screen its popup was built for, next to the popup field it
	 * belongs to.
	 */
	public Context challengeDialogContext = null;
	public BuddiesRequestPopup buddiesRequestPopup = null;
	public Context buddiesRequestPopupContext = null;
	public RequestAcceptPopup requestPopup = null;
	public Context requestPopupContext = null;
	public VipPurchaseDialog vipDialog = null;
	public Activity vipDialogActivity = null;


	/**
	 * Private, so getInstance is the only way to build one; a failed resource read is printed and
	 * leaves the key and IV unset.
	 */
	private GameManager(Context context) {
		try {
			appContext = context.getApplicationContext();
			cipherKey = appContext.getString(R.string.cipher_key).getBytes("UTF-8");
			cipherIv = appContext.getString(R.string.cipher_iv).getBytes("UTF-8");
		} catch (Exception e) {
			new StringBuilder("GameManager == EXP == ").append(e);
			e.printStackTrace();
		}
	}

	/**
	 * The context is used only on the first call; later calls ignore it and return the same
	 * object.
	 */
	public static GameManager getInstance(Context context) {
		if (instance == null) {
			instance = new GameManager(context);
		}
		return instance;
	}

	/**
	 * Drops the singleton; the next getInstance starts with fresh fields. The static fields stay.
	 */
	public static void resetInstance() {
		// After this, applyUserSettings finds no instance and only prints the exception until
		// getInstance runs again.
		instance = null;
	}

	/**
	 * Name of the active network ("WIFI", "MOBILE", ...), or "-" when there is no connection.
	 */
	public static String getNetworkType() {
		// Stays "-" when there is no active network, when it is not connected or when the lookup
		// throws.
		String networkType = "-";
		try {
			ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				networkType = info.getTypeName();
			}
		} catch (Exception e) {
			new StringBuilder("getNetworkType == EXP == ").append(e);
			e.printStackTrace();
		}
		return networkType;
	}

	/**
	 * True while this app's process is in the foreground.
	 */
	public static boolean isAppOnTop(Context context) {
		// Uses the first process named like the package; no match, a null list or an exception all
		// give false.
		try {
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
			if (processes != null) {
				for (RunningAppProcessInfo process : processes) {
					if (process.processName.equals(context.getPackageName())) {
						return process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
					}
				}
			}
		} catch (Exception e) {
			new StringBuilder("isAppOnTop == EXP == ").append(e);
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the keys in the order the JSONObject iterator gives them.
	 */
	public static ArrayList<String> getKeys(JSONObject json) {
		ArrayList<String> keys = new ArrayList<String>();
		Iterator<String> iterator = json.keys();
		while (iterator.hasNext()) {
			keys.add(iterator.next());
		}
		return keys;
	}

	/**
	 * The key of data.retArr in the table-list reply whose boot array holds bootValue, or "" when
	 * none does.
	 */
	public static String getCategoryId(String tableListJson, long bootValue) {
		// Example: retArr {"2":[100,500],"5":[1000]} with bootValue 500 gives "2"; 700 matches
		// nothing and gives "". Missing data or retArr, or a value that is not an array, also ends
		// in "".
		try {
			JSONObject retArr = new JSONObject(tableListJson).getJSONObject("data").getJSONObject("retArr");
			ArrayList<String> keys = getKeys(retArr);
			for (int i = 0; i < keys.size(); i++) {
				JSONArray boots = retArr.getJSONArray(keys.get(i));
				for (int j = 0; j < boots.length(); j++) {
					if (boots.getLong(j) == bootValue) {
						return keys.get(i);
					}
				}
			}
		} catch (Exception e) {
			new StringBuilder("getCategoryId == EXP == ").append(e);
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Takes the flags of a UUS reply (data.flags, the keys of the SP flags) into the singleton.
	 */
	public static void applyUserSettings(JSONObject reply) {
		try {
			// The flags are set one by one, so a missing key such as _noti leaves _challenge and
			// _sound already set and _noti and _vibe unchanged.
			JSONObject flags = reply.getJSONObject("data").getJSONObject("flags");
			instance.challengeFlag = flags.getInt("_challenge");
			instance.soundFlag = flags.getInt("_sound");
			instance.notiFlag = flags.getInt("_noti");
			instance.vibeFlag = flags.getInt("_vibe");
		} catch (Exception e) {
			new StringBuilder("applyUserSettings == EXP == ").append(e);
			e.printStackTrace();
		}
	}

	/**
	 * Clears the table state before a table is joined.
	 */
	public void reset() {
		// chatPartnerId, isOnline and the lobby values are kept across tables.
		roundNumber = 0;
		tableId = "";
		tableChat = new ArrayList<HashMap<String, String>>();
		unreadChatCount = 0;
		dealerSeat = -1010;
		trumpSuit = "";
	}

	/**
	 * The request text for emit: {"en": eventName, "data": data} as UTF-8, encrypted with
	 * AES/CBC/PKCS5 and Base64 encoded on one line. "" if it cannot be built.
	 */
	public String encrypt(String eventName, JSONObject data) {
		// Example: a 20-byte message pads to 32 bytes of cipher text, which is 44 Base64
		// characters; the cipher text is always a multiple of 16 bytes.
		try {
			JSONObject message = new JSONObject();
			message.put("en", eventName);
			message.put("data", data);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(cipherKey, "AES"), new IvParameterSpec(cipherIv));
			// NO_WRAP keeps the text on one line, with no line breaks inside it.
			return Base64.encodeToString(cipher.doFinal(message.toString().getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			new StringBuilder("encrypt == EXP == ").append(e);
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Opens Base64 text encrypted as encrypt does (requests, server replies, the lookup reply).
	 */
	public String decrypt(String text) throws Exception {
		// Malformed Base64 or a failed decryption throws to the caller, unlike encrypt, which
		// returns "".
		byte[] plain = AesDecryptor.decrypt(cipherIv, cipherKey, Base64.decode(text, Base64.DEFAULT));
		return new String(plain, "UTF-8");
	}

	/**
	 * Opens the status popup with text, or changes its text when it is already showing.
	 */
	public void showStatus(Context context, String text) {
		try {
			// The popup is kept in statusPopup so setStatusText and hideStatus can reach it.
			statusPopup = GlobalLoader.getInstance(context, text);
			if (GlobalLoader.isShowing()) {
				statusPopup.messageText.setText(text);
			} else {
				statusPopup.startProgress(text);
			}
		} catch (Exception e) {
			new StringBuilder("showStatus == EXP == ").append(e);
			e.printStackTrace();
		}
	}

	public void setStatusText(String text) {
		// Does nothing before the first showStatus.
		if (statusPopup != null) {
			statusPopup.messageText.setText(text);
		}
	}

	/**
	 * Closes the status popup that this GameManager opened.
	 */
	public void hideStatus() {
		if (statusPopup != null) {
			// statusPopup stays set after this, so showStatus reuses the same popup afterwards.
			statusPopup.stopProgress();
		}
	}

	/**
	 * An alert titled "Alert"; buttonMode 1 shows Ok, 2 shows Yes and No.
	 */
	public void showAlert(Context context, String message, int buttonMode, View.OnClickListener listener) {
		// The title passed on is "" and actionMode is 0.
		showAlertWithTitle(context, "", message, buttonMode, 0, listener);
	}

	/**
	 * actionMode 0, or one of the ProtocolCodes values AlertPopup turns into Reconnect, Download or
	 * Download / Skip Now. The listener gets every button click; a click does not close the alert.
	 */
	public void showAlertWithTitle(Context context, String title, String message, int buttonMode, int actionMode, View.OnClickListener listener) {
		// The current popup is read before getInstance so a reused popup can be told apart from a
		// new one.
		AlertPopup current = AlertPopup.instance;
		AlertPopup popup = AlertPopup.getInstance(context, title, message, buttonMode, actionMode, listener);
		// A popup of the same context is returned as it was, so it is given the new text here.
		if (popup != null && popup == current) {
			popup.showDialog(title, message, buttonMode, actionMode, listener);
		}
	}

	public void dismissAlert() {
		AlertPopup.closeDialog();
	}

	/**
	 * Yes of a two-button alert.
	 */
	public View getAlertPrimaryView() {
		// Throws NullPointerException when no alert has been made yet, as do the two getters
		// below.
		return AlertPopup.instance.yesButton;
	}

	/**
	 * No of a two-button alert.
	 */
	public View getAlertSecondaryView() {
		return AlertPopup.instance.noButton;
	}

	/**
	 * Ok of a single-button alert.
	 */
	public View getAlertTertiaryView() {
		return AlertPopup.instance.okButton;
	}

	/**
	 * Closes the alert and the challenge, friend-request and request-answer popups.
	 */
	public void closeDialogs() {
		AlertPopup.closeDialog();
		if (challengeDialog != null) {
			// The challenge popup is closed through the field, which stays set afterwards; the
			// other popups close through their static methods.
			challengeDialog.closeDialog();
		}
		BuddiesRequestPopup.closeDialog();
		RequestAcceptPopup.closeDialog();
	}

	/**
	 * Closes the VIP purchase dialog.
	 */
	public void closeVipDialog() {
		VipPurchaseDialog.close();
	}
}
