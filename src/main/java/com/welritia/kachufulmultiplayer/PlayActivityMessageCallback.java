/*
 * Routes each game event that reaches PlayActivity's handler to the matching update of the table
 * screen. The message object is parsed as JSON, the event name is read from "en", and an if-else
 * chain on ProtocolCodes constants runs the branch for that event. Branches share state only
 * through the activity's fields. Some flags are set by one event and read by a later one:
 * switchingTable is written by cmdLt and consumed by cmdGti, and cmdGti re-posts queued
 * PendingMessages once the table is rebuilt. Delayed work runs through Handler.postDelayed in the
 * nested runnables, and a JSONException ends the current branch early.
 */
package com.welritia.kachufulmultiplayer;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.welritia.game_utils.GameManager;
import com.welritia.game_utils.LoginDataSender;
import com.welritia.game_utils.NumberFormatter;
import com.welritia.game_utils.PendingMessages;
import com.welritia.game_utils.PlayerInfo;
import com.welritia.game_utils.PrefData;
import com.welritia.game_utils.ProtocolCodes;
import com.welritia.game_utils.ScreenMetrics;
import com.welritia.game_utils.SoundManager;
import com.welritia.game_utils.TableInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler callback bound to one PlayActivity. It updates that activity's fields and views
 * directly, so it must run on the thread that owns those views.
 */
final class PlayActivityMessageCallback implements Handler.Callback {

    final PlayActivity activity;

    PlayActivityMessageCallback(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        try {
            // The payload is the text of msg.obj. Text that is not a JSON object throws
            // JSONException, which is caught at the end, so that message changes nothing beyond
            // the steps already done.
            JSONObject obj = new JSONObject(msg.obj.toString());
            // Every event must carry "en"; without it getString throws and the whole message is
            // ignored.
            String Event = obj.getString("en");
            new StringBuilder("PLAYING ACTIVITY Event come ").append(Event).append("        DATA  ").append(obj);
            // Full table snapshot. Side seats are cleared first, then the own seat is located, the
            // other seats are filled, table settings are read, a running timer is restored, and
            // the queued messages are flushed last.
            if (Event.equals(ProtocolCodes.cmdGti)) {
                activity.sound.stopAllMusic();
                activity.hideThrowProgress();
                activity.privateTable = false;
                activity.leftPlayer = null;
                activity.topPlayer = null;
                activity.rightPlayer = null;
                // Placeholder seats that differ from one another. They stay in place until the own
                // entry is found below and nextSeat gives the real side seats.
                activity.leftSeat = -2;
                activity.topSeat = -3;
                activity.rightSeat = -4;
                activity.seatLeft.showEmptySeat();
                activity.seatTop.showEmptySeat();
                activity.seatRight.showEmptySeat();
                activity.mainLayer.invalidate();
                activity.sound.stopLastTenSound();
                activity.timerPhase = 0;
                boolean foundSelf = false;
                JSONObject data = obj.getJSONObject("data");
                // "rjt" is optional. When it is absent, rejoining keeps whatever value it already
                // had, including one left set by an earlier path.
                if (data.has("rjt")) {
                    activity.rejoining = data.getBoolean("rjt");
                }
                JSONArray players;
                // On a switch or rejoin, PlayActivity is started again only while GameManager
                // reports the app on top. Otherwise only PrefData.isSecondLaunch is set.
                if (activity.switchingTable || activity.rejoining) {
                    if (GameManager.isAppOnTop(activity)) {
                        Intent playIntent = new Intent(activity, PlayActivity.class);
                        activity.startActivity(playIntent);
                    } else {
                        PrefData.isSecondLaunch = true;
                    }
                }
                // This runs before the switch or rejoin reset below, so it draws whatever
                // centerCards holds at this point.
                activity.refreshCenterCards();
                if (activity.switchingTable || activity.rejoining) {
                    // Chat history and the unread count are cleared only after a table switch
                    // (switchingTable comes from cmdLt with "swt" 1), not on a plain rejoin.
                    if (activity.switchingTable) {
                        activity.gameData.tableChat = new ArrayList();
                        activity.gameData.unreadChatCount = 0;
                        activity.chatCount.setVisibility(View.INVISIBLE);
                    }
                    // switchingTable is consumed here, so this reset runs once per switch.
                    activity.switchingTable = false;
                    activity.resetTable();
                    activity.hukumButton.setVisibility(View.INVISIBLE);
                    // The pot is cleared in both the field and its label, so the next boot
                    // collection starts from zero.
                    activity.potValue = 0;
                    activity.bootCount.setText("0");
                }
                players = data.getJSONArray("pi");
                // The first pass finds this user's own entry by "_id". Its seat becomes
                // bottomSeat, and left, top and right follow by chaining nextSeat. foundSelf only
                // records that the own entry was found. If it is never found, bottomSeat keeps its
                // old value.
                int i = 0;
                while (i < players.length()) {
                    JSONObject playerObj = players.getJSONObject(i);
                    if (playerObj.has("ui")) {
                        JSONObject infoObj = playerObj.getJSONObject("ui");
                        if (infoObj.has("_id")) {
                            if (PrefData.getSavedUserId().equals(infoObj.getString("_id"))) {
                                activity.centerText.setVisibility(View.VISIBLE);
                                activity.centerText.setText("Please! Wait for opponent");
                                activity.bottomSeat = playerObj.getInt("si");
                                activity.leftSeat = PlayActivity.nextSeat(activity.bottomSeat);
                                activity.topSeat = PlayActivity.nextSeat(activity.leftSeat);
                                activity.rightSeat = PlayActivity.nextSeat(activity.topSeat);
                                activity.bottomPlayer = new PlayerInfo(infoObj);
                                // On a rejoin, the own entry's payload is passed to addUserCards
                                // before the loop stops.
                                if (activity.rejoining) {
                                    activity.userCards = new ArrayList();
                                    activity.addUserCards(playerObj.toString());
                                    foundSelf = true;
                                    break;
                                }
                                foundSelf = true;
                                break;
                            }
                        }
                    }
                    i++;
                }
                // The second pass runs only if there is at least one entry besides the user's own.
                // Every entry with "ui" reaches extraInfoOnGti, but only other seats reach
                // setPlayerInfo.
                if (players.length() - (foundSelf ? 1 : 0) > 0) {
                    for (i = 0; i < players.length(); i++) {
                        JSONObject playerObj = players.getJSONObject(i);
                        if (playerObj.has("ui")) {
                            JSONObject userInfo = playerObj.getJSONObject("ui");
                            int userSeat = playerObj.getInt("si");
                            if (userSeat != activity.bottomSeat) {
                                activity.setPlayerInfo(userSeat, userInfo);
                            }
                            activity.extraInfoOnGti(userSeat, playerObj);
                        }
                    }
                }
                // "_ip" is compared as text, so only the string "1" marks a private table. If the
                // key is missing, getString throws and every later step of this branch is skipped,
                // including the pending-message flush.
                String value = data.getString("_ip");
                if (value.equals("1")) {
                    activity.privateTable = true;
                } else {
                    activity.privateTable = false;
                }
                if (activity.privateTable) {
                    // GONE frees the label's layout space; INVISIBLE elsewhere keeps the space.
                    activity.tableTypeLabel.setVisibility(View.VISIBLE);
                } else {
                    activity.tableTypeLabel.setVisibility(View.GONE);
                }
                new StringBuilder("isPrivateTable ===== ").append(activity.privateTable);
                activity.gameData.bootValue = data.getLong("bv");
                // The label is built as HTML: a coloured heading, a line break, then the
                // abbreviated boot value.
                activity.bootLabel.setText(Html.fromHtml("<font color=#f3f31e>Boot Value</font><br>" + NumberFormatter.abbreviateLong(activity.gameData.bootValue)));
                activity.gameData.gameMode = data.getInt("mode");
                activity.gameData.roundNumber = data.getInt("round");
                // Mode 0 shows the qmode image and leaves scoreHolder unchanged. Any other mode
                // shows the rmode image and shows scoreHolder only from round 2 on. For example,
                // mode 1 in round 1 hides it.
                if (activity.gameData.gameMode == 0) {
                    activity.centerImage.setBackgroundResource(R.drawable.text_qmode);
                } else {
                    activity.centerImage.setBackgroundResource(R.drawable.text_rmode);
                    if (activity.gameData.roundNumber > 1) {
                        activity.scoreHolder.setVisibility(View.VISIBLE);
                    } else {
                        activity.scoreHolder.setVisibility(View.GONE);
                    }
                }
                // Trump is optional in the snapshot. Without "HukumCard", trumpSuit keeps its
                // previous value.
                if (data.has("HukumCard")) {
                    activity.gameData.trumpSuit = data.getString("HukumCard");
                }
                // "tst" is required. Its value is used only below, compared without regard to
                // case, to detect a round timer that is already running.
                String tst = data.getString("tst");
                // tableInfo is replaced from this snapshot. Its recordId becomes gameData.tableId,
                // and cmdRf later sends the same recordId as "tId".
                activity.tableInfo = new TableInfo(data);
                activity.gameData.tableId = activity.tableInfo.recordId;
                activity.refreshSeats();
                // Once every seat is filled, the waiting text is cleared and any open invite
                // screen is closed.
                if (!activity.hasEmptySeat()) {
                    activity.centerText.setVisibility(View.INVISIBLE);
                    activity.centerText.setText("");
                    if (PlayInviteActivity.instance != null) {
                        PlayInviteActivity.instance.finish();
                    }
                }
                // A round timer that is already running is restored through the same
                // handleTableStatus path as a rejoin. rejoining is cleared right after so later events take the
                // normal path.
                if (activity.rejoining) {
                    activity.handleTableStatus(data);
                    activity.rejoining = false;
                } else if (tst.equalsIgnoreCase("RoundTimerStarted")) {
                    activity.rejoining = true;
                    activity.handleTableStatus(data);
                    activity.rejoining = false;
                }
                // Each queued entry is wrapped in a new Message and sent in list order.
                // sendMessage only queues it, so each entry is handled after this call returns,
                // not inside it. The list is then replaced rather than cleared.
                for (i = 0; i < PendingMessages.messages.size(); i++) {
                    Message message = new Message();
                    message.obj = PendingMessages.messages.get(i);
                    PlayActivity.uiHandler.sendMessage(message);
                }
                PendingMessages.messages = new ArrayList();
            } else if (Event.equals(ProtocolCodes.cmdJt)) {
                int joinSeat;
                JSONObject joinData = obj.getJSONObject("data");
                joinSeat = joinData.getInt("si");
                activity.setPlayerInfo(joinSeat, joinData);
                if (joinSeat == activity.bottomSeat) {
                    activity.bindSeatPlayer(activity.seatBottom, activity.bottomPlayer);
                } else if (joinSeat == activity.leftSeat) {
                    activity.bindSeatPlayer(activity.seatLeft, activity.leftPlayer);
                } else if (joinSeat == activity.topSeat) {
                    activity.bindSeatPlayer(activity.seatTop, activity.topPlayer);
                } else if (joinSeat == activity.rightSeat) {
                    activity.bindSeatPlayer(activity.seatRight, activity.rightPlayer);
                    // Only a join at the right seat hides the text with GONE. Joins at other seats
                    // hide it only through the empty-seat check below.
                    activity.centerText.setVisibility(View.GONE);
                }
                if (!activity.hasEmptySeat()) {
                    activity.centerText.setVisibility(View.INVISIBLE);
                }
                activity.gameData.hideStatus();
            } else if (Event.equals(ProtocolCodes.cmdRts)) {
                activity.centerText.setText("");
                activity.timerHelper.start(activity.socketManager, activity.sound, activity.gameData.roundStartSeconds, activity.centerText, activity.countdownEnabled, true);
                if (ScoreboardActivity.messageHandler != null) {
                    ScoreboardActivity.messageHandler.sendMessage(LoginDataSender.buildMessage(ProtocolCodes.cmdRefreshLastTen));
                }
            } else if (Event.equals(ProtocolCodes.cmdSmc)) {
                if (PlayInviteActivity.instance != null) {
                    PlayInviteActivity.instance.finish();
                }
                JSONObject roundData = obj.getJSONObject("data");
                activity.gameData.dealerSeat = roundData.getInt("cd");
                activity.gameData.gameMode = roundData.getInt("mode");
                activity.gameData.roundNumber = roundData.getInt("round");
                if (activity.gameData.roundNumber > 1) {
                    activity.scoreHolder.setVisibility(View.VISIBLE);
                } else {
                    activity.scoreHolder.setVisibility(View.GONE);
                }
                // Boots are collected in mode 0 on every round, but in mode 1 only on round 1 or
                // earlier. Mode 1 on round 3, for example, skips the collection.
                if (activity.gameData.gameMode == 0 || (activity.gameData.gameMode == 1 && activity.gameData.roundNumber <= 1)) {
                    JSONArray bootSeatArray = roundData.getJSONArray("s");
                    ArrayList<Integer> bootSeats = new ArrayList();
                    for (int i = 0; i < bootSeatArray.length(); i++) {
                        // Each element is turned into text and then parsed, so both 2 and "2" give
                        // the seat 2.
                        bootSeats.add(Integer.valueOf(bootSeatArray.get(i) + ""));
                    }
                    activity.sound.playMagicCollectSound();
                    if (activity.uiVisible) {
                        activity.collectBootValue(bootSeats);
                    } else {
                        // Without animation, the pot is set directly. For example, 4 seats with
                        // bootValue 100 give potValue 400.
                        activity.potValue = bootSeats.size() * activity.gameData.bootValue;
                        activity.bootCount.setText(NumberFormatter.abbreviate(activity.potValue));
                    }
                }
                activity.setSeatTurn(activity.gameData.dealerSeat);
            } else if (Event.equals(ProtocolCodes.cmdCbv)) {
                // The whole "data" object is passed as text to addUserCards, which builds the hand
                // from it.
                activity.addUserCards(obj.getJSONObject("data").toString());
            } else if (Event.equals(ProtocolCodes.cmdSdc)) {
                JSONObject cardData = obj.getJSONObject("data");
                activity.gameData.trumpSuit = cardData.getString("hc");
                JSONArray dealSeatArray = cardData.getJSONArray("s");
                activity.dealSeats = new ArrayList();
                for (int i = 0; i < dealSeatArray.length(); i++) {
                    activity.dealSeats.add(Integer.valueOf(dealSeatArray.get(i) + ""));
                }
                // For example, 5 cards in hand give 20 deal steps. cmdUbts treats a value above 0
                // as a deal that is still running.
                activity.cardsToDeal = activity.userCards.size() * 4;
                activity.startDealing();
            } else if (Event.equals(ProtocolCodes.cmdUbts)) {
                int turn;
                // If bidding starts before the deal animation ends, the deal is cut short: the
                // counter is zeroed, the animation is cleared and the final hand is drawn.
                if (activity.cardsToDeal > 0) {
                    activity.cardsToDeal = 0;
                    if (activity.dealCardView.getAnimation() != null) {
                        activity.dealCardView.clearAnimation();
                    }
                    activity.updateHukumButton();
                    activity.refreshUserCards();
                    activity.dealCardFirstView.setVisibility(View.INVISIBLE);
                    activity.dealCardView.setVisibility(View.INVISIBLE);
                }
                turn = obj.getJSONObject("data").getInt("nt");
                if (turn == activity.bottomSeat) {
                    for (int i = 0; i < activity.bidButtons.length; i++) {
                        // Buttons 0 through the hand size get the touch listener. For example,
                        // with 3 cards, buttons 0 to 3 are active and every later button is tinted
                        // and untouchable.
                        if (i <= activity.userCards.size()) {
                            activity.bidButtons[i].setOnTouchListener(activity.bidTouchListener);
                            activity.bidButtons[i].setBackgroundResource(R.drawable.btn_bid_simple);
                        } else {
                            activity.bidButtons[i].setOnTouchListener(null);
                            activity.bidButtons[i].setBackgroundResource(R.drawable.btn_bid_tint);
                        }
                    }
                    activity.bidLayer.bringToFront();
                    activity.bidLayer.setVisibility(View.VISIBLE);
                    // The bid layer is shown only for the own turn and is scheduled to hide after
                    // gameData.bidTime.
                    activity.hideBidLater(activity.gameData.bidTime);
                }
                // The turn timer and turn effect run for every seat's turn, not only the own one.
                // This call passes false, while card turns in cmdUts pass true.
                activity.startFullTurnTimer(activity.gameData.bidTime, turn, false);
                activity.playTurnEffect(turn);
                new StringBuilder("IsGameOn = ").append(GameManager.isAppOnTop(activity));
                if (!GameManager.isAppOnTop(activity) && turn == activity.bottomSeat) {
                    activity.showNotification("Please select your bid...");
                } else {
                    new StringBuilder("Game is ").append(GameManager.isAppOnTop(activity)).append(" Seat = ").append(turn).append(" My seat = ").append(activity.bottomSeat);
                }
            } else if (Event.equals(ProtocolCodes.cmdSb)) {
                // A seat's bid: the own bid layer closes, the bid appears as pop text and on the
                // seat, and the per-seat totals are refreshed from "userBids".
                JSONObject bidData = obj.getJSONObject("data");
                int si = bidData.getInt("si");
                if (si == activity.bottomSeat) {
                    activity.bidLayer.setVisibility(View.INVISIBLE);
                }
                activity.showPopText(si, "I bid " + bidData.getInt("bid"));
                activity.setSeatBidCount(si, bidData.getInt("bid"));
                activity.setBidCounts(bidData.getJSONObject("userBids"));
            } else if (Event.equals(ProtocolCodes.cmdUts)) {
                // Card turn. "cs" is handed to disableCardsNotOfSuit to restrict which cards the
                // user may play.
                JSONObject cardData = obj.getJSONObject("data");
                int seat = cardData.getInt("nt");
                String card = cardData.getString("cs");
                if (seat == activity.bottomSeat) {
                    // With one card left, index 0 goes straight to throwCard instead of enabling
                    // touch.
                    if (activity.userCards.size() == 1) {
                        activity.throwCard(0);
                    } else {
                        activity.canPlayCard = true;
                        activity.disableCardsNotOfSuit(card);
                    }
                } else {
                    // Another seat's turn always blocks card touches here, even if an earlier own
                    // turn had enabled them.
                    activity.canPlayCard = false;
                }
                activity.startFullTurnTimer(activity.gameData.turnTime, seat, true);
                activity.playTurnEffect(seat);
                new StringBuilder("IsGameOn = ").append(GameManager.isAppOnTop(activity));
                if (!GameManager.isAppOnTop(activity) && seat == activity.bottomSeat) {
                    activity.showNotification("Its your turn, please take your turn...");
                }
            } else if (Event.equals(ProtocolCodes.cmdTc)) {
                JSONObject cardData = obj.getJSONObject("data");
                int si = cardData.getInt("si");
                String auto = "0";
                if (cardData.has("auto")) {
                    auto = "1";
                }
                activity.resetSeatView(si);
                String card = cardData.getString("c");
                if (si == activity.bottomSeat) {
                    activity.sound.stopLastTenSound();
                    // Stopping the own timer first keeps the last-ten sound and the turn timer
                    // from running after the own card is already down.
                    if (activity.turnTimer != null) {
                        activity.turnTimer.cancel();
                        activity.turnTimer = null;
                    }
                    activity.canPlayCard = false;
                    if (activity.userCards.contains(card)) {
                        activity.selectedCardIndex = activity.userCards.indexOf(card);
                    } else {
                        // A card not found in the hand falls back to index 0.
                        activity.selectedCardIndex = 0;
                    }
                    // With the UI hidden, the card is removed from the hand at once.
                    // ThrownCardRemover still runs later, and its contains check keeps it from
                    // removing anything twice.
                    if (!activity.uiVisible) {
                        activity.cardIndex = -1;
                        activity.previousCardIndex = -2;
                        if (activity.userCards.contains(card)) {
                            activity.userCards.remove(card);
                        }
                        activity.refreshUserCards();
                    }
                    // This applies on both paths: the own card leaves the hand 260 ms after the
                    // event, using a Handler on the current thread.
                    new Handler().postDelayed(new ThrownCardRemover(this, card), 260);
                }
                JSONArray turnFlow = cardData.getJSONArray("turnFlow");
                JSONArray currentHand = cardData.getJSONArray("currentHand");
                // The trick is rebuilt as "seat#card" strings, with the seat from turnFlow and the
                // card from currentHand at the same index. For example, turnFlow [2, 3] with
                // currentHand [a, b] gives "2#a" and "3#b". The loop length comes from
                // currentHand.
                activity.centerCards = new ArrayList();
                for (int i = 0; i < currentHand.length(); i++) {
                    activity.centerCards.add(turnFlow.getInt(i) + "#" + currentHand.getString(i));
                }
                if (activity.uiVisible) {
                    activity.throwCardAnimation(si, card);
                } else {
                    activity.enableCardTouch();
                    if (si == activity.bottomSeat) {
                        activity.refreshUserCards();
                    }
                    activity.throwProgress.bringToFront();
                }
                activity.sound.playThrowCardSound();
                activity.hideThrowProgress();
                if (activity.uiVisible) {
                    // The highlight is scheduled only while the UI is visible, 100 ms after the
                    // throw. It acts only when auto is "1".
                    new Handler().postDelayed(new AutoThrowHighlight(this, auto, si), 100);
                }
                activity.setBidCounts(cardData.getJSONObject("userBids"));
            } else if (Event.equals(ProtocolCodes.cmdTut)) {
                JSONObject cardData = obj.getJSONObject("data");
                int si = cardData.getInt("si");
                activity.resetSeatView(si);
                String ctth = cardData.getString("ctth");
                if (si == activity.bottomSeat) {
                    activity.canPlayCard = false;
                    if (activity.userCards.contains(ctth)) {
                        activity.selectedCardIndex = activity.userCards.indexOf(ctth);
                    } else {
                        activity.selectedCardIndex = 0;
                    }
                }
                activity.sound.playThrowCardSound();
                if (activity.uiVisible) {
                    activity.throwCardAnimation(si, ctth);
                }
            } else if (Event.equals(ProtocolCodes.cmdWh)) {
                // A hand was won. The trick is cleared, then either animated into the winner's
                // seat or just redrawn empty when the UI is hidden.
                JSONObject winData = obj.getJSONObject("data");
                int winnerSeat = winData.getInt("winIndex");
                activity.centerCards = new ArrayList();
                if (activity.uiVisible) {
                    activity.collectHandToSeat(winnerSeat);
                } else {
                    activity.refreshCenterCards();
                }
                SoundManager sound = activity.sound;
                // The hath_coming sound plays only when the game's sound flag is 1, the screen is
                // not locked and the game is on.
                if (SoundManager.game.soundFlag == 1 && !sound.isScreenLocked() && sound.isGameOn()) {
                    try {
                        // The player is created once and reused on later hands.
                        if (sound.hathComingPlayer == null) {
                            sound.hathComingPlayer = MediaPlayer.create(sound.context, R.raw.hath_coming);
                        }
                        // A sound that is still playing is paused and rewound so it restarts from
                        // the beginning.
                        if (sound.hathComingPlayer.isPlaying()) {
                            sound.hathComingPlayer.pause();
                            sound.hathComingPlayer.seekTo(0);
                        }
                        sound.hathComingPlayer.start();
                    } catch (Exception e) {
                        if (sound.hathComingPlayer != null)
                            sound.hathComingPlayer.release();
                        sound.hathComingPlayer = MediaPlayer.create(sound.context, R.raw.hath_coming);
                        new StringBuilder("sliderTouchSound ").append(e);
                        e.printStackTrace();
                    }
                }
                // The hand counts in "userHands" update the seat scores.
                activity.setScores(winData.getJSONObject("userHands"));
            } else if (Event.equals(ProtocolCodes.cmdWd)) {
                // This event reads "WinnerDeclared" and "round" from the top level of the message,
                // not from "data". Both are required.
                boolean winnerDeclared = obj.getBoolean("WinnerDeclared");
                activity.gameData.roundNumber = obj.getInt("round");
                if (activity.gameData.roundNumber > 1) {
                    activity.scoreHolder.setVisibility(View.VISIBLE);
                } else {
                    activity.scoreHolder.setVisibility(View.GONE);
                }
                // When a winner is declared, the pot is cleared and scoreHolder is hidden even if
                // the round check above had just shown it.
                if (winnerDeclared) {
                    activity.potValue = 0;
                    activity.bootCount.setText("0");
                    activity.scoreHolder.setVisibility(View.GONE);
                }
                // The scoreboard receives the whole message, and the table is reset after that
                // screen is started.
                Intent scoreIntent = new Intent(activity, ScoreboardActivity.class);
                scoreIntent.putExtra("data", obj.toString());
                activity.startActivity(scoreIntent);
                activity.resetTable();
            } else if (Event.equals(ProtocolCodes.cmdLt)) {
                // A player leaves a seat. "si" and "uid" are both required.
                JSONObject ltData = obj.getJSONObject("data");
                int ltSeat = ltData.getInt("si");
                String ltUid = ltData.getString("uid");
                // "swt" 1 means the user is switching tables. The value is stored in switchingTable,
                // which the next cmdGti reads.
                int switchState = 0;
                if (ltData.has("swt")) {
                    switchState = ltData.getInt("swt");
                }
                if (switchState == 1) {
                    activity.switchingTable = true;
                } else {
                    activity.switchingTable = false;
                }
                // The own leave needs both the seat and the saved user id to match. A seat match
                // alone does not run this path.
                if (ltSeat == activity.bottomSeat && ltUid.equals(PrefData.getSavedUserId())) {
                    activity.scoreHolder.setVisibility(View.GONE);
                    activity.gameData.hideStatus();
                    activity.timerHelper.stop();
                    activity.sound.stopAllMusic();
                    activity.centerCards = new ArrayList();
                    activity.gameData.tableId = "";
                    // On a switch, the user stays on this screen. The side seats are emptied the
                    // same way cmdGti empties them, and chat is kept for cmdGti to clear.
                    if (activity.switchingTable) {
                        activity.leftPlayer = null;
                        activity.topPlayer = null;
                        activity.rightPlayer = null;
                        activity.leftSeat = -2;
                        activity.topSeat = -3;
                        activity.rightSeat = -4;
                        activity.seatLeft.showEmptySeat();
                        activity.seatTop.showEmptySeat();
                        activity.seatRight.showEmptySeat();
                        activity.mainLayer.invalidate();
                        activity.resetTable();
                        activity.bootCount.setText("0");
                    } else {
                        // On a real leave, chat is cleared, an optional server update is sent, the
                        // dashboard is opened and this activity finishes.
                        activity.gameData.tableChat = new ArrayList();
                        activity.gameData.unreadChatCount = 0;
                        activity.chatCount.setVisibility(View.INVISIBLE);
                        int auto = 0;
                        int nochip = 0;
                        if (ltData.has("auto")) {
                            auto = ltData.getInt("auto");
                        }
                        if (ltData.has("noChips")) {
                            nochip = ltData.getInt("noChips");
                        }
                        if (auto == 1) {
                            // Sent only when "auto" is 1: an object with "key" "lasts.timeout" and
                            // "value" 0, passed through gameData.encrypt with the cmdUus code and
                            // then emitted.
                            JSONObject ltObj = new JSONObject();
                            ltObj.put("key", "lasts.timeout");
                            ltObj.put("value", 0);
                            activity.socketManager.emit(ProtocolCodes.cmdUus, activity.gameData.encrypt(ProtocolCodes.cmdUus, ltObj));
                        }
                        activity.startActivity(new Intent(activity, DashboardActivity.class));
                        activity.finish();
                        // These notices go to the dashboard's static handler after finish is
                        // requested. Each one is sent only when that handler is set, and
                        // cmdAdsShow is sent on every such leave.
                        if (auto == 1 && DashboardActivity.messageHandler != null) {
                            DashboardActivity.messageHandler.sendMessage(LoginDataSender.buildMessage(ProtocolCodes.cmdAutoLt));
                        }
                        if (nochip == 1 && DashboardActivity.messageHandler != null) {
                            DashboardActivity.messageHandler.sendMessage(LoginDataSender.buildMessage(ProtocolCodes.cmdNoChip));
                        }
                        if (DashboardActivity.messageHandler != null) {
                            DashboardActivity.messageHandler.sendMessage(LoginDataSender.buildMessage(ProtocolCodes.cmdAdsShow));
                        }
                    }
                } else if (ltSeat == activity.leftSeat) {
                    // Another seat left: its player is dropped and the seat is shown empty. A seat
                    // that matches none of the three is ignored.
                    activity.leftPlayer = null;
                    activity.seatLeft.showEmptySeat();
                } else if (ltSeat == activity.topSeat) {
                    activity.topPlayer = null;
                    activity.seatTop.showEmptySeat();
                } else if (ltSeat == activity.rightSeat) {
                    activity.rightPlayer = null;
                    activity.seatRight.showEmptySeat();
                }
            } else if (Event.equals(ProtocolCodes.cmdIfip)) {
                // Several events only open a screen and pass the whole message as the "data"
                // extra.
                Intent inviteIntent = new Intent(activity, PlayInviteActivity.class);
                inviteIntent.putExtra("data", obj.toString());
                activity.startActivity(inviteIntent);
            } else if (Event.equals(ProtocolCodes.cmdGacm)) {
                Intent chatIntent = new Intent(activity, ChatTableActivity.class);
                chatIntent.putExtra("data", obj.toString());
                activity.startActivity(chatIntent);
            } else if (Event.equals(ProtocolCodes.cmdCot)) {
                // Table chat. "_id", "text", "fu" and "pp" are all required, and the entry is
                // added to the history before the pop text is shown.
                JSONObject chatData = obj.getJSONObject("data");
                int si = chatData.getInt("si");
                HashMap<String, String> chatMap = new HashMap();
                chatMap.put("id", chatData.getString("_id"));
                chatMap.put("msg", chatData.getString("text"));
                chatMap.put("nm", chatData.getString("fu"));
                chatMap.put("pp", chatData.getString("pp"));
                activity.gameData.tableChat.add(chatMap);
                activity.showPopText(si, chatData.getString("text"));
                // With the chat screen open, its history is refreshed and nothing counts as
                // unread. Otherwise only messages from other seats raise the unread badge.
                if (ChatTableActivity.handler != null) {
                    ChatTableActivity.handler.sendMessage(LoginDataSender.buildMessage(ProtocolCodes.cmdRefreshHistory));
                    activity.gameData.unreadChatCount = 0;
                    activity.chatCount.setVisibility(View.INVISIBLE);
                } else if (si != activity.bottomSeat) {
                    activity.gameData.unreadChatCount++;
                    if (activity.gameData.unreadChatCount > 0) {
                        activity.chatCount.setText("" + activity.gameData.unreadChatCount);
                        activity.chatCount.setVisibility(View.VISIBLE);
                    } else {
                        activity.gameData.unreadChatCount = 0;
                        activity.chatCount.setVisibility(View.INVISIBLE);
                    }
                }
            } else if (Event.equals(ProtocolCodes.cmdRf)) {
                new StringBuilder("RF come ").append(obj);
                Intent buddiesIntent = new Intent(activity, BuddiesActivity.class);
                buddiesIntent.putExtra("data", obj.toString());
                // tableInfo is set by cmdGti, so this reads the table from the latest snapshot.
                buddiesIntent.putExtra("tId", activity.tableInfo.recordId);
                activity.startActivity(buddiesIntent);
            } else if (Event.equals(ProtocolCodes.cmdMp)) {
                Intent profileIntent = new Intent(activity, UserProfileActivity.class);
                profileIntent.putExtra("data", obj.toString());
                activity.startActivity(profileIntent);
            } else if (Event.equals(ProtocolCodes.cmdLocalLt)) {
                // Leave request raised inside the app. It asks for confirmation first, and
                // LeaveTableClickListener sends the leave only for the primary button.
                activity.gameData.showAlertWithTitle(activity, "Leave Table!", "Are you sure to leave the current table?", 2, 0, new LeaveTableClickListener(this));
            } else if (Event.equals(ProtocolCodes.cmdLocalLtFromScore)) {
                // Leave request raised from the scoreboard. It leaves without asking.
                activity.sendLeaveTable();
            } else if (Event.equals(ProtocolCodes.cmdLocalSwt)) {
                // The status dialog is shown before the switch is sent and stays open until a
                // later branch calls hideStatus.
                activity.gameData.showStatus(activity, "Please! wait.\nSwitching table.");
                activity.sendSwitchTable();
            } else if (Event.equals(ProtocolCodes.cmdUc)) {
                JSONObject ucData = obj.getJSONObject("data");
                // "Chips" is read as a long and shown in abbreviated form.
                activity.gameData.chips = ucData.getLong("Chips");
                activity.ucCount.setText(NumberFormatter.abbreviate(activity.gameData.chips));
            } else if (Event.equals(ProtocolCodes.cmdWinnerTrue)) {
                activity.centerText.setVisibility(View.VISIBLE);
                activity.centerText.setText("New game start in few seconds.....!");
            } else if (Event.equals(ProtocolCodes.cmdWinnerFalse)) {
                activity.centerText.setVisibility(View.VISIBLE);
                activity.centerText.setText("New round start in few seconds.....!");
            } else if (Event.equals(ProtocolCodes.cmdCs)) {
                activity.gameData.hideStatus();
                Intent storeIntent = new Intent(activity, ChipsStoreActivity.class);
                storeIntent.putExtra("data", obj.toString());
                activity.startActivity(storeIntent);
            } else if (Event.equals(ProtocolCodes.cmdDisconnected)) {
                // timerPhase is zeroed here as well as in cmdGti, so the next snapshot starts from
                // phase 0.
                activity.timerPhase = 0;
                activity.sound.stopAllMusic();
            } else if (Event.equals(ProtocolCodes.cmdFinishAll)) {
                activity.sound.stopAllMusic();
                // All music is stopped, then PlayActivity is started again.
                Intent playIntent = new Intent(activity, PlayActivity.class);
                activity.startActivity(playIntent);
            } else if (Event.equals(ProtocolCodes.cmdMmn)) {
                activity.gameData.hideStatus();
                JSONObject mmnData = obj.getJSONObject("data");
                // Only "StartAfter" is passed to the maintenance countdown.
                int diff = mmnData.getInt("StartAfter");
                mmnData.getInt("RemoveAfter");
                activity.startMaintenanceCountdown(diff);
            } else if (Event.equals(ProtocolCodes.cmdGrh)) {
                activity.gameData.hideStatus();
                JSONObject ghData = obj.getJSONObject("data");
                // The status is hidden in every case, but the round history screen opens only when
                // "roundHistory" has at least one entry.
                if (ghData.getJSONArray("roundHistory").length() > 0) {
                    Intent ghIntent = new Intent(activity, ScoreboardPagerActivity.class);
                    ghIntent.putExtra("data", obj.toString());
                    activity.startActivity(ghIntent);
                }
            }
        } catch (JSONException e) {
            new StringBuilder("Listen Event == EXP == ").append(e);
            e.printStackTrace();
        }
        // Returning false lets the Handler also pass this message to its own handleMessage.
        return false;
    }

    /**
     * Runs 260 ms after the own card is thrown. It removes that card if it is still in the hand,
     * redraws the hand, and resets both card indices to the same -1 and -2 used on the immediate
     * path.
     */
    static final class ThrownCardRemover implements Runnable
    {
        final PlayActivityMessageCallback callback;
        final String card;
    
        ThrownCardRemover(final PlayActivityMessageCallback callback, final String card) {
            this.callback = callback;
            this.card = card;
        }
    
        @Override
        public final void run() {
            if (this.callback.activity.userCards.contains(this.card)) {
                this.callback.activity.userCards.remove(this.card);
            }
            this.callback.activity.refreshUserCards();
            this.callback.activity.cardIndex = -1;
            this.callback.activity.previousCardIndex = -2;
        }
    }

    /**
     * Runs 100 ms after a throw. It acts only when state is "1". With the UI visible, it hides all
     * four seat images and then animates the thrower's image to the screen centre. With the UI
     * hidden, it only hides the four images.
     */
    static final class AutoThrowHighlight implements Runnable
    {
        final PlayActivityMessageCallback callback;
        final String state;
        final int seat;
    
        AutoThrowHighlight(final PlayActivityMessageCallback callback, final String state, final int seat) {
            this.callback = callback;
            this.state = state;
            this.seat = seat;
        }
    
        @Override
        public final void run() {
            if (this.state.equals("1")) {
                if (this.callback.activity.uiVisible) {
                    final PlayActivity activity = this.callback.activity;
                    if (activity.bottomSeatImage.getAnimation() != null) {
                        activity.bottomSeatImage.clearAnimation();
                    }
                    if (activity.leftSeatImage.getAnimation() != null) {
                        activity.leftSeatImage.clearAnimation();
                    }
                    if (activity.topSeatImage.getAnimation() != null) {
                        activity.topSeatImage.clearAnimation();
                    }
                    if (activity.rightSeatImage.getAnimation() != null) {
                        activity.rightSeatImage.clearAnimation();
                    }
                    activity.bottomSeatImage.setVisibility(View.INVISIBLE);
                    activity.leftSeatImage.setVisibility(View.INVISIBLE);
                    activity.topSeatImage.setVisibility(View.INVISIBLE);
                    activity.rightSeatImage.setVisibility(View.INVISIBLE);
                    if (activity.pendingHandler != null) {
                        // Passing null drops every pending callback and message on this handler,
                        // so no earlier highlight step runs after this one starts.
                        activity.pendingHandler.removeCallbacksAndMessages(null);
                    }
                    if (activity.pendingHandler == null) {
                        activity.pendingHandler = new Handler();
                    }
                    // Bottom is the default, so a seat that matches none of left, top or right
                    // animates the bottom image.
                    ImageView seatImage = activity.bottomSeatImage;
                    if (seat == activity.leftSeat) {
                        seatImage = activity.leftSeatImage;
                    }
                    else if (seat == activity.topSeat) {
                        seatImage = activity.topSeatImage;
                    }
                    else if (seat == activity.rightSeat) {
                        seatImage = activity.rightSeatImage;
                    }
                    activity.computeCardSize(200, 48);
                    // Move the seat's image to the screen centre while scaling it up
                    final int centerX = ScreenMetrics.screenWidth / 2 - activity.cardWidth / 2;
                    final int centerY = ScreenMetrics.screenHeight / 2 - activity.cardHeight / 2;
                    final int deltaX = centerX - activity.absoluteLeft(seatImage);
                    final int deltaY = centerY - activity.absoluteTop(seatImage);
                    final AnimationSet set = new AnimationSet(true);
                    final TranslateAnimation translate = new TranslateAnimation(0.0f, deltaX, 0.0f, deltaY);
                    translate.setDuration(700L);
                    // The image scales to 2.7 times its size around its own centre, since the
                    // pivot is 0.5 of its own width and height.
                    final ScaleAnimation scale = new ScaleAnimation(1.0f, 2.7f, 1.0f, 2.7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scale.setDuration(700L);
                    set.addAnimation(scale);
                    set.addAnimation(translate);
                    // Fill-after keeps the image at its moved and scaled position once the 700 ms
                    // animation ends.
                    set.setFillAfter(true);
                    // Order matters: each call raises its view above the previous one, so the seat
                    // image ends on top of the timeout holder and the throw progress.
                    activity.timeoutHolder.bringToFront();
                    activity.throwProgress.bringToFront();
                    seatImage.setVisibility(View.VISIBLE);
                    seatImage.bringToFront();
                    if (activity.uiVisible) {
                        seatImage.startAnimation(set);
                        // The listener receives the activity, seat and image, so it handles
                        // whatever follows once the highlight ends.
                        set.setAnimationListener(new SeatTimeoutAnimationListener(activity, seat, seatImage));
                    }
                    else {
                        seatImage.setVisibility(View.INVISIBLE);
                    }
                }
                else {
                    this.callback.activity.bottomSeatImage.setVisibility(View.INVISIBLE);
                    this.callback.activity.leftSeatImage.setVisibility(View.INVISIBLE);
                    this.callback.activity.topSeatImage.setVisibility(View.INVISIBLE);
                    this.callback.activity.rightSeatImage.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Click handler for the leave confirmation. Every click dismisses the alert, and only the
     * alert's primary view sends the leave.
     */
    static final class LeaveTableClickListener implements View.OnClickListener
    {
        final PlayActivityMessageCallback callback;
    
        LeaveTableClickListener(final PlayActivityMessageCallback callback) {
            this.callback = callback;
        }
    
        @Override
        public final void onClick(final View view) {
            this.callback.activity.gameData.dismissAlert();
            if (view == this.callback.activity.gameData.getAlertPrimaryView()) {
                this.callback.activity.sendLeaveTable();
            }
        }
    }
}
