/*
 * Handles server replies for the dashboard. Each message's text is parsed, its event name selects
 * one branch, and that branch updates fields on appHelper and the dashboard's views, or opens
 * another screen with the raw reply as the "data" extra. The SP branch loads the profile and
 * requests cmdGptl, plus cmdGptcl on the initial load, and both replies come back here. Flags on
 * the dashboard connect requests to later replies: rejoinPending links SP to the next cmdGti,
 * tableListRequested gates cmdGptcl, and inAppRequested gates cmdOps. While PlayActivity.uiHandler
 * is set, level-up, VIP and ads payloads are kept in pending fields instead of opening screens.
 */
package com.welritia.kachufulmultiplayer;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

import com.welritia.game_utils.GameManager;
import com.welritia.game_utils.LoginDataSender;
import com.welritia.game_utils.NumberFormatter;
import com.welritia.game_utils.GameSocketManager;
import com.welritia.game_utils.InterstitialAdHelper;
import com.welritia.game_utils.PendingMessages;
import com.welritia.game_utils.PrefData;
import com.welritia.game_utils.ProtocolCodes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dispatches each server message to the dashboard by the "en" field of the JSON text in msg.obj.
 * Any exception is caught at the end, so a missing key or bad JSON skips the rest of that event's
 * handling.
 */
final class DashboardMessageCallback implements Handler.Callback {
	
	final DashboardActivity dashboard;	
	
	DashboardMessageCallback(DashboardActivity activity) {
		this.dashboard = activity;
	}
	

	/**
	 * Always returns false, so the message is never reported as handled by this callback.
	 */
	@Override
	public final boolean handleMessage(Message msg) {		
		try {
					JSONObject resEvent = new JSONObject(msg.obj.toString());
					String event = resEvent.getString("en");
					
					// Most fields here are read with getX, which throws on a missing key. So a
					// missing "Chips", "counters" or "flags" aborts everything after it, including
					// refreshViews and startIdleTimer.
					if (event.equals("SP")) {
						// The status is hidden first, so it goes away even if parsing below fails.
						dashboard.appHelper.hideStatus();						
						
						// A reply without data or counters stops here, before any appHelper field
						// is written.
						JSONObject data = resEvent.getJSONObject("data");						
						JSONObject counters = data.getJSONObject("counters");
						
						if (data.has("promp")){
							JSONObject promp = data.getJSONObject("promp");							
							ArrayList<String> promKeys = GameManager.getKeys(promp);
							
							// The offer banner shows only when the promo object has at least one
							// key. An empty object hides it, as does a missing "promp".
							if (promp.toString() != null && 
								!promp.toString().equals("") && promKeys.size() > 0) {
									dashboard.offerHolder.setVisibility(View.VISIBLE);
									// The promo object is stored as text in
									// PendingMessages.promoOfferJson whenever the banner is shown.
									PendingMessages.promoOfferJson = promp.toString();
									
									// The offer screen opens by itself only on first run, while
									// refreshPending is false and the app is in front.
									if (dashboard.appHelper.isFirstRun && 
										!dashboard.refreshPending &&
										GameManager.isAppOnTop(dashboard)) {
										
										Intent intent = new Intent(dashboard, SpecialOfferActivity.class);
										dashboard.startActivity(intent);
									}
							} else {
								dashboard.offerHolder.setVisibility(View.GONE);
							}
						} else {
							dashboard.offerHolder.setVisibility(View.GONE);
						}
						
						// Chips, lvc and pper are required. A missing one stops SP before the
						// profile fields below are set.
						dashboard.appHelper.chips = data.getLong("Chips");
						dashboard.appHelper.levelCount = counters.getInt("lvc");
						// pper is read as a double and rounded, as in the cmdPrgu branch, so 42.7
						// gives 43.
						dashboard.appHelper.levelPercent = (int) Math.round(counters.getDouble("pper"));
												
						// A missing "irfcount" counts as zero, so no invite reward message is
						// queued.
						if (counters.has("irfcount")) {
							dashboard.appHelper.invitedFriendCount = counters.getInt("irfcount");
						} else {
							dashboard.appHelper.invitedFriendCount = 0;
						}
						
						if (dashboard.appHelper.invitedFriendCount > 0) {
							// The cmdSocketEventInvite branch below shows the reward only while
							// invitedFriendCount is still above zero.
							DashboardActivity.messageHandler.sendMessage(LoginDataSender.buildMessage(ProtocolCodes.cmdSocketEventInvite));
						}
						
						dashboard.appHelper.quickModeSelection = data.getLong("quick_mode_sel");
						dashboard.appHelper.roundModeSelection = data.getLong("round_mode_sel");
						PrefData.setUserId(data.getString("_id"));
						
						// pp, un, unique_id and rfl are all required keys. Any of them missing
						// aborts the rest of SP.
						String pic = data.getString("pp");
						
						// Only a relative picture path gets appHelper.pictureBaseUrl put in front, so
						// "a.png" becomes email + "a.png". Full http or https URLs are kept as
						// they are.
						if (!pic.startsWith("http://") && !pic.startsWith("https://")) {
							 pic = dashboard.appHelper.pictureBaseUrl + pic;
						}
						
						dashboard.appHelper.pictureUrl = pic;
						dashboard.appHelper.userName = data.getString("un");
						dashboard.appHelper.uniqueId = data.getString("unique_id");
						
						dashboard.appHelper.referralLink = data.getString("rfl");
						
						// fid is read only for FB logins. Any other login clears facebookId so an
						// earlier value does not linger.
						if (PrefData.getLoginType().equalsIgnoreCase("FB")) {
							dashboard.appHelper.facebookId = data.getString("fid");
						} else {
							dashboard.appHelper.facebookId = "";
						}
						
						String ecId = dashboard.appHelper.encrypt(ProtocolCodes.cmdGptl, new JSONObject());
						// The reply to this request is handled by the cmdGptl branch.
						dashboard.socketManager.emit(ProtocolCodes.cmdGptl, ecId);
						
						// cmdGptcl is sent only on the initial load. Its reply opens the table
						// list only if tableListRequested is set.
						if (dashboard.initialLoad) {
							dashboard.startInitialLoad();
							
							String ecTable = dashboard.appHelper.encrypt(ProtocolCodes.cmdGptcl, new JSONObject());
							dashboard.socketManager.emit(ProtocolCodes.cmdGptcl, ecTable);
						}
						
						// A missing "rejoin" counts as 0. Values other than 0 and 1 do nothing.
						int rejoinFlag = 0;
						
						if (data.has("rejoin")) {
							rejoinFlag = data.getInt("rejoin");
						}
						
						if (rejoinFlag == 1) {
							dashboard.appHelper.showStatus(dashboard, "Rejoining previous table...");
							// rejoinPending makes the next successful cmdGti reply start
							// PlayActivity with the "rejoin" extra.
							dashboard.rejoinPending = true;
							// The rejoin request carries only the saved user id under "_id".
							JSONObject rejoinRequest = new JSONObject();
							rejoinRequest.put("_id", PrefData.getSavedUserId());
							String encryptedRejoin = dashboard.appHelper.encrypt(ProtocolCodes.cmdRjt, rejoinRequest);
							dashboard.socketManager.emit(ProtocolCodes.cmdRjt, encryptedRejoin);
						} else if (rejoinFlag == 0) {
							// Only while PlayActivity.uiHandler is set. The dashboard is brought
							// to the top if the app is in front, otherwise PrefData.isFirstLaunch
							// is set instead.
							if (PlayActivity.uiHandler != null) {
								if (GameManager.isAppOnTop(dashboard)) {
									Intent resetTop = new Intent(dashboard, DashboardActivity.class);
									dashboard.startActivity(resetTop);									
								} else {
									PrefData.isFirstLaunch = true;
								}
							}
						}
						
						if (data.has("lasts")) {
							// A missing lbct or ll throws here and skips flags, refreshViews and
							// startIdleTimer as well.
							JSONObject lasts = data.getJSONObject("lasts");
							
							dashboard.appHelper.lastBonusCollectTime = lasts.getString("lbct");
							dashboard.appHelper.serverTime = lasts.getString("ll");
							
							// A result of -1 is treated as unknown and leaves the magic box timer
							// unstarted.
							long timeDifference = DashboardActivity.getTimeDifference(dashboard.appHelper.lastBonusCollectTime, dashboard.appHelper.serverTime);
							// With magicBoxSeconds 3600 and a difference of 600000, 3600 * 1000 -
							// 600000 = 3000000 goes to startMagicBoxTimer. A difference of -1 shows
							// "Wait..." instead.
							long remainingTime = (dashboard.appHelper.magicBoxSeconds * 1000) - timeDifference;
							
							if (timeDifference != -1) {
								dashboard.startMagicBoxTimer(remainingTime);								
			                } else{
			                	dashboard.magicBoxTimeText.setText("Wait...");
			                }
							
							// The timeout alert needs "timeout" equal to 1 and a todt-to-ll
							// difference of at most 300000.
							if (lasts.has("timeout") &&
								lasts.getInt("timeout") == 1 &&
								DashboardActivity.getTimeDifference(lasts.getString("todt"), 
										dashboard.appHelper.serverTime) <= 300000L) {
								// Brings the dashboard to the top before the time-out alert is
								// shown on it.
								Intent resetTop = new Intent(dashboard, DashboardActivity.class);
								dashboard.startActivity(resetTop);
								
								dashboard.appHelper.showAlertWithTitle(dashboard, 
										"Time out", 
										"You haven't perform any action twice\nso system leads you to dashboard...",
										1, 0, new TimeoutDismissListener(this));
							}
						} else {
							// Without "lasts", any touch listener on the magic box is removed and
							// its text stays "Wait...".
							dashboard.magicBoxHolder.setOnTouchListener(null);
							dashboard.magicBoxTimeText.setText("Wait...");
						}
						
						JSONObject flags = data.getJSONObject("flags");
						
						// Each flag is stored as the int that was sent. A missing one throws
						// before the later flags and refreshViews.
						dashboard.appHelper.challengeFlag = flags.getInt("_challenge");
						dashboard.appHelper.vipFlag = flags.getInt("_ivip");
						dashboard.appHelper.soundFlag = flags.getInt("_sound");
						dashboard.appHelper.notiFlag = flags.getInt("_noti");
						dashboard.appHelper.vibeFlag = flags.getInt("_vibe");
						dashboard.appHelper.adsFlag = flags.getInt("_showad");
						
						// Opens HowToPlayActivity every time this event arrives with _ftp set to
						// 1.
						if (flags.getInt("_ftp") == 1) {
							Intent howToPlay = new Intent(dashboard, HowToPlayActivity.class);
							dashboard.startActivity(howToPlay);
						}
						
						// Runs last, after every helper field above has been set.
						dashboard.refreshViews();
						dashboard.startIdleTimer();
					} else if (event.equals(ProtocolCodes.cmdGptl)) {
						dashboard.appHelper.hideStatus();
						// The raw reply is kept so SelectBootActivity can be started with it now
						// or later.
						dashboard.pendingData = resEvent.toString();
						JSONObject data = resEvent.getJSONObject("data");
						
						// quick_mode_sel is optional here, but round_mode_sel is required.
						if (data.has("quick_mode_sel")) {
							dashboard.appHelper.quickModeSelection = data.getLong("quick_mode_sel");
						}
						
						dashboard.appHelper.roundModeSelection = data.getLong("round_mode_sel");						
						// Runs after both mode selections are stored, so it sees this reply's
						// values.
						dashboard.updateBootValues();

						// This branch never clears waitingForTable, so each cmdGptl reply while it
						// is true opens SelectBootActivity again.
						if (dashboard.waitingForTable) {
							Intent selectBoot = new Intent(dashboard, SelectBootActivity.class);
							selectBoot.putExtra("data", dashboard.pendingData);
							selectBoot.putExtra("mode", dashboard.appHelper.gameMode);
							dashboard.startActivity(selectBoot);
						}
					} else if (event.equals(ProtocolCodes.cmdMp)) {
						dashboard.appHelper.hideStatus();
						// Opens the profile screen with the full reply and reads nothing from it
						// here.
						Intent profile = new Intent(dashboard, UserProfileActivity.class);
						profile.putExtra("data", resEvent.toString());
						dashboard.startActivity(profile);
					} else if (event.equals(ProtocolCodes.cmdUc)) {
						JSONObject data = resEvent.getJSONObject("data");
						// Only the chip count and its abbreviated label change. The level and
						// other fields are untouched.
						dashboard.appHelper.chips = data.getLong("Chips");
						dashboard.chipCountText.setText(NumberFormatter.abbreviateLong(dashboard.appHelper.chips));
					}  else if (event.equals(ProtocolCodes.cmdPrgu)) {
						JSONObject data = resEvent.getJSONObject("data");
						
						// Only level_up equal to 1 changes anything.
						if (data.getInt("level_up") == 1) {
							//Normal User Level Up
							if (PlayActivity.uiHandler == null) {
								dashboard.pendingMessage = "";
								Intent rankIntent = new Intent(dashboard, LevelUpActivity_Normal.class);
								rankIntent.putExtra("data", resEvent.toString());
								dashboard.startActivity(rankIntent);								
							} else {
								dashboard.pendingMessage = resEvent.toString();
							}							

							// pper is read as a double and rounded, so 42.5 gives 43.
							dashboard.appHelper.levelPercent = (int) Math.round(data.getDouble("pper"));
							dashboard.appHelper.levelCount = data.getInt("lvc");
														
							// The level text and progress bar update whether the screen opened or
							// the payload was kept.
							dashboard.levelStarText.setText(NumberFormatter.formatIndianCurrency("" + dashboard.appHelper.levelCount));
							
							dashboard.levelBar.setProgress(dashboard.appHelper.levelPercent);
						}
						
					} else if (event.equals(ProtocolCodes.cmdVipu)) {
						// vipFlag is set before the screen decision, so it holds in both cases.
						dashboard.appHelper.vipFlag = 1;
						
						// Same rule as the level-up: while PlayActivity.uiHandler is set, the
						// payload waits in pendingResponse.
						if (PlayActivity.uiHandler == null) {
							dashboard.pendingResponse = "";
							//VIP User Level Up
							Intent vipIntent = new Intent(dashboard, LevelUpActivity_VIP.class);
							dashboard.startActivity(vipIntent);
						} else {
							dashboard.pendingResponse = resEvent.toString();
						}
					} else if (event.equals(ProtocolCodes.cmdGptcl)) {
						// The flag is cleared so a later unrequested cmdGptcl reply, such as the
						// one sent on initial load, does not open the list.
						if (dashboard.tableListRequested) {
							dashboard.appHelper.hideStatus();
							dashboard.tableListRequested = false;
							Intent tableList = new Intent(dashboard, PlayOnTableActivity.class);
							tableList.putExtra("data", resEvent.toString());
							dashboard.startActivity(tableList);
						}
					} else if (event.equals(ProtocolCodes.cmdIdle)) {
						dashboard.showReconnectDialog("IDLE", "U r idle for long time.\nTry to Reconnect!!!!!");
					} else if (event.equals(ProtocolCodes.cmdNoInternet)) {
						dashboard.showNoInternetDialog("NoNet", "You have no internet connection");
					} else if (event.equals(ProtocolCodes.cmdRf)) {
						dashboard.appHelper.hideStatus();
						
						new StringBuilder("RF come ").append(resEvent);
						Intent buddies = new Intent(dashboard, BuddiesActivity.class);
						buddies.putExtra("data", resEvent.toString());
						dashboard.startActivity(buddies);
					} else if (event.equals(ProtocolCodes.cmdLb)) {
						dashboard.appHelper.hideStatus();
						Intent leaderboard = new Intent(dashboard, LeaderboardActivity.class);
						leaderboard.putExtra("data", resEvent.toString());
						dashboard.startActivity(leaderboard);
					} else if (event.equals(ProtocolCodes.cmdCs)) {
						dashboard.appHelper.hideStatus();
						Intent store = new Intent(dashboard, ChipsStoreActivity.class);
						store.putExtra("data", resEvent.toString());
						dashboard.startActivity(store);
					} else if (event.equals(ProtocolCodes.cmdNrd)) {
						dashboard.appHelper.hideStatus();
						Intent notification = new Intent(dashboard, NotificationActivity.class);
						notification.putExtra("data", resEvent.toString());
						dashboard.startActivity(notification);
					} else if (event.equals(ProtocolCodes.cmdWwl)) {
						dashboard.appHelper.hideStatus();
						JSONObject data = resEvent.getJSONObject("data");
						
						// isWinner chooses between the single-winner and multi-winner screens, and
						// both get the full reply.
						if (data.getBoolean("isWinner")) {
							Intent winner = new Intent(dashboard, WeeklyWinnerActivity.class);
							winner.putExtra("data", resEvent.toString());
							dashboard.startActivity(winner);
						} else {
							Intent winner = new Intent(dashboard, WeeklyWinnerMultiActivity.class);
							winner.putExtra("data", resEvent.toString());
							dashboard.startActivity(winner);
						}
					} else if (event.equals(ProtocolCodes.cmdGgch)) {
						dashboard.appHelper.hideStatus();
						Intent message = new Intent(dashboard, MessageActivity.class);
						message.putExtra("data", resEvent.toString());
						dashboard.startActivity(message);
					} else if (event.equals(ProtocolCodes.cmdGcmc)) {
						JSONObject data = resEvent.getJSONObject("data");
						// ct sets the message badge. A count of 3 shows "3".
						int count = data.getInt("ct");

						// A zero or negative count hides the badge and resets its text to "0".
						if (count > 0) {
							dashboard.messageCountText.setVisibility(View.VISIBLE);
							dashboard.messageCountText.setText(String.valueOf(count));								
						} else {
							dashboard.messageCountText.setVisibility(View.INVISIBLE);
							dashboard.messageCountText.setText("0");
						}
					} else if (event.equals(ProtocolCodes.cmdOfc)) {
						JSONObject data = resEvent.getJSONObject("data");
						int count = data.getInt("ct");

						// Same badge rule as messages, applied to the buddy count.
						if (count > 0) {
							dashboard.buddyCountText.setVisibility(View.VISIBLE);
							dashboard.buddyCountText.setText(String.valueOf(count));								
						} else {
							dashboard.buddyCountText.setVisibility(View.INVISIBLE);
							dashboard.buddyCountText.setText("0");
						}
					} else if (event.equals(ProtocolCodes.cmdNrc)) {
						JSONObject data = resEvent.getJSONObject("data");
						int count = data.getInt("ct");

						// For notifications, the button itself is removed with GONE when the count
						// is zero or less.
						if (count > 0) {
							dashboard.notificationButton.setVisibility(View.VISIBLE);
							dashboard.notificationCountText.setVisibility(View.VISIBLE);
							dashboard.notificationCountText.setText(String.valueOf(count));								
						} else {
							dashboard.notificationButton.setVisibility(View.GONE);
							dashboard.notificationCountText.setVisibility(View.INVISIBLE);
							dashboard.notificationCountText.setText("0");
						}
					} else if (event.equals(ProtocolCodes.cmdCfdb)) {
						// Unlike most branches, the status is not hidden before the daily reward
						// screen opens.
						Intent giftIntent = new Intent(dashboard, DailyRewardActivity.class);
						giftIntent.putExtra("data", resEvent.toString());
						dashboard.startActivity(giftIntent);
					} else if (event.equals(ProtocolCodes.cmdGti)) {
						// Sets lastTouchTime 1000 ms after the current elapsedRealtime.
						dashboard.lastTouchTime = SystemClock.elapsedRealtime() + 1000;
						// The dashboard is brought to the top before either the alert or
						// PlayActivity.
						Intent refresh = new Intent(dashboard, DashboardActivity.class);
						dashboard.startActivity(refresh);
						
						// With flag false, the reply's msg is shown as an alert and no game
						// starts.
						if (!resEvent.getBoolean("flag")) {
							dashboard.appHelper.hideStatus();
							
							dashboard.appHelper.showAlert(dashboard, 
									resEvent.getString("msg"), 
									1, new JoinFailedDismissListener(this));
						} else {
							// The wait status stays up while PlayActivity starts.
							dashboard.appHelper.showStatus(dashboard, "Please wait...");
							Intent play = new Intent(dashboard, PlayActivity.class);
							play.putExtra("data", resEvent.toString());
							
							// The rejoin extra is added once and the flag cleared, so later table
							// joins go without it.
							if (dashboard.rejoinPending) {
								play.putExtra("rejoin", true);
								dashboard.rejoinPending = false;
							}
							
							dashboard.startActivity(play);
						}						
					} else if (event.equals(ProtocolCodes.cmdRefreshComponent)) {
						// Posted to the current thread's looper, so it runs after this message has
						// been handled.
						Handler lobbyHandler = new Handler();
						lobbyHandler.post(new Runnable(){
							@Override
							public void run(){
								dashboard.closeAllActivityAndDisconnect();
							}   
						});
					} else if (event.equals(ProtocolCodes.cmdNoChip)) {
						Handler lobbyHandler = new Handler();
						// Posted like the refresh branch, so the alert appears after this message
						// has been handled.
						lobbyHandler.post(new NoChipsAlert(this));
					} else if (event.equals(ProtocolCodes.cmdAutoLt)) {
						// An automatic leave from the table shows the time-out dialog.
						Handler lobbyHandler = new Handler();
						lobbyHandler.post(new AutoLeaveAlert(this));
					} else if (event.equals(ProtocolCodes.cmdNcc)) {
						// Clears the login type and resets GameManager before returning to the
						// splash screen with the duplicate-login extra, then finishes the
						// dashboard.
						PrefData.setLoginType("");
						dashboard.appHelper.hideStatus();
						GameManager.resetInstance();
						
						Intent topReset = new Intent(dashboard, DashboardActivity.class);
						dashboard.startActivity(topReset);
						
						Intent intent = new Intent(dashboard, GameSplashActivity.class);
						intent.putExtra(ProtocolCodes.cmdDuplicateLogin, true);
						intent.putExtra("logoAnim", false);
						intent.putExtra("data", resEvent.toString());
						dashboard.startActivity(intent);
						dashboard.finish();
					} else if (event.equals(ProtocolCodes.cmdFbReLogin)) {
						PrefData.setLoginType("");
						// ggcPending is set before the disconnect. The dashboard then finishes
						// after opening the splash screen with "ReLogin".
						dashboard.socketManager.ggcPending = true;
						dashboard.appHelper.hideStatus();
						dashboard.appHelper.isOnline = false;
						dashboard.socketManager.disconnect();
						
						Intent topReset = new Intent(dashboard, DashboardActivity.class);
						dashboard.startActivity(topReset);
						
						Intent intent = new Intent(dashboard, GameSplashActivity.class);
						intent.putExtra("ReLogin", true);
						intent.putExtra("logoAnim", false);
						dashboard.startActivity(intent);
						dashboard.finish();
					} else if (event.equals(ProtocolCodes.cmdLdwl)) {
						dashboard.appHelper.hideStatus();
						JSONObject data = resEvent.getJSONObject("data");
						
						// A winner sees LuckyDrawWinnerActivity. Anyone else gets
						// LuckyDrawActivity with isSingle true, which the cmdGmlc branch never
						// sets.
						if (data.getBoolean("isWinner")) {
							Intent winner = new Intent(dashboard, LuckyDrawWinnerActivity.class);
							winner.putExtra("data", resEvent.toString());
							dashboard.startActivity(winner);
						} else {
							Intent winner = new Intent(dashboard, LuckyDrawActivity.class);
							winner.putExtra("isSingle", true);
							winner.putExtra("data", resEvent.toString());
							dashboard.startActivity(winner);
						}
					} else if (event.equals(ProtocolCodes.cmdGmlc)) {
						dashboard.appHelper.hideStatus();
						Intent intent = new Intent(dashboard, LuckyDrawActivity.class);
						intent.putExtra("data", resEvent.toString());
						dashboard.startActivity(intent);
					} else if (event.equals(ProtocolCodes.cmdUus)) {
						// GameManager applies the settings from the full reply. The status is left
						// as it is.
						GameManager.applyUserSettings(resEvent);						
					} else if (event.equals(ProtocolCodes.cmdCb)) {
						dashboard.appHelper.hideStatus();
						new StringBuilder("CollectBonus data == ").append(resEvent.toString());
						JSONObject data = resEvent.getJSONObject("data");
						
						JSONObject lasts = data.getJSONObject("lasts");
						
						// Unlike SP, lasts is required here. Its absence throws before the alert
						// is shown.
						dashboard.appHelper.lastBonusCollectTime = lasts.getString("lbct");
						dashboard.appHelper.serverTime = lasts.getString("ll");
						
						// bonus only feeds the message text. The chip label below is redrawn from
						// appHelper.chips as it stands.
						long bonus = data.getLong("bonus");
						
						String msgString = "You successfully collected Magic Box chips.";
						
						String commaString = NumberFormatter.formatIndianCurrency("" + bonus);
						
						msgString += "\n" + commaString + " Chips added in your account...!";
						
						dashboard.appHelper.showAlert(dashboard, msgString, 1, new BonusDismissListener(this));
						
						dashboard.chipCountText.setText(NumberFormatter.abbreviateLong(dashboard.appHelper.chips));
						
						// Same magic box calculation as in SP, using the lbct and ll just stored.
						long timeDifference = DashboardActivity.getTimeDifference(dashboard.appHelper.lastBonusCollectTime, dashboard.appHelper.serverTime);
						long remainingTime = (dashboard.appHelper.magicBoxSeconds * 1000) - timeDifference;
						
						if (timeDifference != -1) {
							dashboard.startMagicBoxTimer(remainingTime);								
		                } else{
		                	dashboard.magicBoxTimeText.setText("Wait...");
		                }
					} else if (event.equals(ProtocolCodes.cmdOps)) {
						dashboard.appHelper.showStatus(dashboard, "Please wait...");
						
						// "Please wait..." is shown either way. The plan list is acted on only
						// once per request.
						if (dashboard.inAppRequested) {
							dashboard.inAppRequested = false;
							// Here data is an array of plan objects, not a single object as in the
							// other branches.
							JSONArray inAppData = resEvent.getJSONArray("data");
							
							// Only the first plan with InAppId "kachufulmultiplayervip" is used.
							// If none matches, skuId, planId and vipPrice keep their old
							// values and startBillingIfReady still runs.
							for(int idp = 0; idp < inAppData.length(); idp++) {
								JSONObject plans = inAppData.getJSONObject(idp);										
								// Every plan before the match must have InAppId, or getString
								// throws and billing is never started.
								String productId = plans.getString("InAppId");
								
								if (productId.equals("kachufulmultiplayervip")) {
									// skuId, planId and vipPrice are left on the dashboard for its
									// billing step.
									dashboard.skuId = plans.getString("InAppId");
									dashboard.planId = plans.getString("_id");										
									// A Price of 1.99 gives "$ 1.99".
									dashboard.vipPrice = "$ " + plans.getDouble("Price");
									break;
								}
							}
							
							dashboard.startBillingIfReady();
						}
					} else if (event.equals(ProtocolCodes.cmdAlert)) {
						// pendingNotice holds the alert payload until the alert is closed.
						dashboard.pendingNotice = resEvent.toString();
						
						JSONObject data = resEvent.getJSONObject("data");
						String title = data.getString("title");
						String alertMsg = data.getString("m");
						
						dashboard.appHelper.showAlertWithTitle(dashboard, title, alertMsg, 1, 0, new NoticeDismissListener(this));
					} else if (event.equals(ProtocolCodes.cmdHp)) {
						dashboard.appHelper.hideStatus();
						// Any HP reply reaching this callback is reported as a success. The reply
						// body is not read.
						dashboard.showPurchaseResult(true);
					} else if (event.equals(ProtocolCodes.cmdFinishAll)) {
						Intent refresh = new Intent(dashboard, DashboardActivity.class);
						// Only raises the dashboard. Nothing is read from the reply.
						dashboard.startActivity(refresh);
					} else if (event.equals(ProtocolCodes.cmdAdsShow)) {
						// While PlayActivity.uiHandler is set, the payload waits in pendingAlert
						// instead of the alert being shown.
						if (PlayActivity.uiHandler == null) {
							dashboard.pendingAlert = "";

							// Built on the UI thread. The click handler empties pendingAlert again
							// before dismissing.
							dashboard.runOnUiThread(new Runnable() {
								public void run() {
									dashboard.appHelper.showAlert(dashboard, "No Internet Connection !", 
											1, new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											dashboard.pendingAlert = "";
											dashboard.appHelper.dismissAlert();
										}			            	
									});
								}
							});
						} else {
							dashboard.pendingAlert = resEvent.toString();
						}
					} else if (event.equals(ProtocolCodes.cmdMmn)) {
						// The maintenance message is forwarded to PlayActivity when it is active.
						// It is also stored and shown here on the app context.
						if (PlayActivity.uiHandler != null) {
							Message mmMessage = new Message();
							mmMessage.obj = resEvent.toString();
							// A new Message is sent, so PlayActivity's handler receives its own
							// copy of the reply text.
							PlayActivity.uiHandler.sendMessage(mmMessage);
						}
						
						PendingMessages.maintenanceData = resEvent.toString();
						
						dashboard.appHelper.hideStatus();
												
						JSONObject data = resEvent.getJSONObject("data");
						
						// This alert uses GameSocketManager.appContext rather than the dashboard
						// as its context.
						dashboard.appHelper.showAlertWithTitle(GameSocketManager.appContext, "Maintenance Mode", data.getString("m"), 1, 0, new MaintenanceDismissListener(this));					
						
						// StartAfter and RemoveAfter are passed in that order. A missing one
						// throws after the alert is already up.
						dashboard.startCountdownTimer(data.getInt("StartAfter"), data.getInt("RemoveAfter"));
					} else if (event.equals(ProtocolCodes.cmdRads)) {
						// Only the ads flag is cleared. No view changes.
						dashboard.appHelper.adsFlag = 0;							
					} else if (event.equals(ProtocolCodes.cmdSocketEventInvite)) {
						// The reward alert is shown only while invitedFriendCount is above zero.
						if (dashboard.appHelper.invitedFriendCount > 0) {
							// pendingInvite keeps the reply until InviteRewardDismissListener
							// empties it.
							dashboard.pendingInvite = resEvent.toString();
							
							String titleString = "Invite Friend Reward!";
							String msgString = "You successfully invite " + dashboard.appHelper.invitedFriendCount + " friends.";
							
							// 3 friends with chipsPerInvitedFriend 500 give 1500 chips.
							long bonus = dashboard.appHelper.invitedFriendCount * dashboard.appHelper.chipsPerInvitedFriend;																
							String commaString = NumberFormatter.formatIndianCurrency("" + bonus);
							
							msgString += "\nSo you got " + commaString + " free chips.";
							
							dashboard.appHelper.showAlertWithTitle(dashboard, titleString, msgString, 1, 0, new InviteRewardDismissListener(this));
						}
					}
				} catch (Exception exc) {
					new StringBuilder("Listen Event == EXP == ").append(exc);
					exc.printStackTrace();				
				}
		return false;
	}

	/**
	 * Click handler whose only action is closing the GameManager alert.
	 */
	static final class TimeoutDismissListener implements View.OnClickListener {
		final DashboardMessageCallback parent;

		TimeoutDismissListener(DashboardMessageCallback parent) {
			this.parent = parent;
		}

		@Override
		public final void onClick(View view) {
			parent.dashboard.appHelper.dismissAlert();
		}
	}

	/**
	 * Closes the current GameManager alert on click and does nothing else.
	 */
	static final class JoinFailedDismissListener implements View.OnClickListener {
		final DashboardMessageCallback parent;

		JoinFailedDismissListener(DashboardMessageCallback parent) {
			this.parent = parent;
		}

		@Override
		public final void onClick(View view) {
			parent.dashboard.appHelper.dismissAlert();
		}
	}

	/**
	 * Posted by the cmdAutoLt branch, so the time-out alert shows after the current message has
	 * been handled.
	 */
	static final class AutoLeaveAlert implements Runnable {
		final DashboardMessageCallback parent;

		AutoLeaveAlert(DashboardMessageCallback parent) {
			this.parent = parent;
		}

		@Override
		public final void run() {
			// Shows the time-out dialog, whose single button only dismisses it without navigating
			// anywhere.
			parent.dashboard.appHelper.showAlertWithTitle(parent.dashboard, "Time out", "You haven't perform any action twice\nso system leads you to dashboard...", 1, 0, new DismissListener(this));
		}

		/**
		 * Closes the time-out dialog; dismissing it is the only effect.
		 */
		static final class DismissListener implements View.OnClickListener {
			final AutoLeaveAlert parent;

			DismissListener(AutoLeaveAlert parent) {
				this.parent = parent;
			}

			@Override
			public final void onClick(View view) {
				parent.parent.dashboard.appHelper.dismissAlert();
			}
		}
	}

	/**
	 * Posted by the cmdNoChip branch, so the insufficient-chips alert appears after the current
	 * message returns.
	 */
	static final class NoChipsAlert implements Runnable {
		final DashboardMessageCallback parent;

		NoChipsAlert(DashboardMessageCallback parent) {
			this.parent = parent;
		}

		@Override
		public final void run() {
			// Shows the insufficient-chips notice; its button only closes the dialog again.
			parent.dashboard.appHelper.showAlertWithTitle(parent.dashboard, "Insufficient Chips", "You haven't enough chips to continue\nthe game...!", 1, 0, new DismissListener(this));
		}

		/**
		 * Dismisses the insufficient-chips dialog and does nothing else on click.
		 */
		static final class DismissListener implements View.OnClickListener {
			final NoChipsAlert parent;

			DismissListener(NoChipsAlert parent) {
				this.parent = parent;
			}

			@Override
			public final void onClick(View view) {
				parent.parent.dashboard.appHelper.dismissAlert();
			}
		}
	}

	/**
	 * Click handler that only dismisses whatever alert GameManager is showing.
	 */
	static final class BonusDismissListener implements View.OnClickListener {
		final DashboardMessageCallback parent;

		BonusDismissListener(DashboardMessageCallback parent) {
			this.parent = parent;
		}

		@Override
		public final void onClick(View view) {
			parent.dashboard.appHelper.dismissAlert();
		}
	}

	/**
	 * Click handler for the cmdAlert notice. It clears the stored notice and then closes the
	 * alert.
	 */
	static final class NoticeDismissListener implements View.OnClickListener {
		final DashboardMessageCallback parent;

		NoticeDismissListener(DashboardMessageCallback parent) {
			this.parent = parent;
		}

		@Override
		public final void onClick(View view) {
			// Empty pendingNotice so it no longer holds the dismissed notice.
			parent.dashboard.pendingNotice = "";
			parent.dashboard.appHelper.dismissAlert();
		}
	}

	/**
	 * Holds the callback only to reach its dashboard when run.
	 */
	static final class InterstitialAdLoader implements Runnable {
		final DashboardMessageCallback parent;

		InterstitialAdLoader(DashboardMessageCallback parent) {
			this.parent = parent;
		}

		@Override
		public final void run() {
			// Loads an interstitial ad for the dashboard whenever this Runnable is run.
			InterstitialAdHelper.loadAd(parent.dashboard);
		}
	}

	/**
	 * Click handler for the maintenance alert shown by the cmdMmn branch.
	 */
	static final class MaintenanceDismissListener implements View.OnClickListener {
		final DashboardMessageCallback parent;

		MaintenanceDismissListener(DashboardMessageCallback parent) {
			this.parent = parent;
		}

		@Override
		public final void onClick(View view) {
			parent.dashboard.appHelper.dismissAlert();
			// Clear the stored maintenance notice (maintenanceData) after dismissing, so every reader
			// of PendingMessages sees none pending.
			PendingMessages.maintenanceData = null;
		}
	}

	/**
	 * Click handler for the invite reward alert shown by the cmdSocketEventInvite branch.
	 */
	static final class InviteRewardDismissListener implements View.OnClickListener {
		final DashboardMessageCallback parent;

		InviteRewardDismissListener(DashboardMessageCallback parent) {
			this.parent = parent;
		}

		@Override
		public final void onClick(View view) {
			parent.dashboard.appHelper.dismissAlert();
			// Reset pendingInvite to empty once its dialog has been closed.
			parent.dashboard.pendingInvite = "";
		}
	}
}
