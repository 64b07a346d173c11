/*
 * Keeps one Socket.IO connection to the game server. It sends encrypted requests on the "req"
 * event, decodes encrypted "res" replies, and routes each reply by its "en" event code to the
 * static Handler of whichever screen is open, to PendingMessages, or to the fallback
 * messageTarget. When the socket connects, a 5-second heartbeat loop and a 600-second idle
 * countdown start. Connect errors and unplanned disconnects start a round of up to five retries, 5
 * seconds apart, while a 30-second timer ends a failed attempt with a connection-lost alert.
 * Static appContext, activity and gameManager are shared by every callback and must point at a
 * live Activity, because most UI work casts appContext to Activity. ggcPending picks whether the
 * first request after connecting is the GGC handshake or an SP login.
 */
package com.welritia.game_utils;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.welritia.kachufulmultiplayer.BuddiesActivity;
import com.welritia.kachufulmultiplayer.ChipsStoreActivity;
import com.welritia.kachufulmultiplayer.DashboardActivity;
import com.welritia.kachufulmultiplayer.GameSplashActivity;
import com.welritia.kachufulmultiplayer.GlobalLoader;
import com.welritia.kachufulmultiplayer.LuckyDrawActivity;
import com.welritia.kachufulmultiplayer.PlayActivity;
import com.welritia.kachufulmultiplayer.RequestAcceptPopup;
import com.welritia.kachufulmultiplayer.SelectBootActivity;
import com.welritia.kachufulmultiplayer.SettingActivity;
import com.welritia.kachufulmultiplayer.SpecialOfferActivity;
import com.welritia.kachufulmultiplayer.UserProfileActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Used as a lazily created singleton through getInstance. The listeners and handlers built in the
 * constructor are reused by every socket that connect creates.
 */
public final class GameSocketManager {
    /**
     * Set only by getInstance. It is used to reach the UI thread when the socket connects and to
     * launch the splash screen when emit fails.
     */
    private static Activity activity;
    /**
     * Replaced by each getInstance or registerContext call, so alerts and popups appear over the
     * most recently registered screen. It is cast to Activity in many places, so it must be an
     * Activity.
     */
    public static Context appContext;
    static GameManager gameManager;
    /**
     * Fallback receiver for forwardMessage. While it is null, forwarded payloads are dropped.
     */
    private static Handler messageTarget;
    /**
     * Written by decodeData and read at once by the response listener, which copies it into a
     * local before the next reply can overwrite it.
     */
    String decodedMessage;
    /**
     * Receives payloads whose "flag" is false and shows their "msg" text as an alert.
     */
    Handler errorHandler;
    public Socket socket;
    /**
     * Retry budget for one reconnect round. It is set to 5 when the socket connects, on an
     * unplanned disconnect and when the idle alert is confirmed, and retryConnect lowers it by one
     * per attempt. A value of exactly 5 also tells attemptReconnect to show a fresh status popup
     * instead of only changing its text.
     */
    int retryCount;
    /**
     * Guard armed by scheduleTimeout. If no connection exists after 30 seconds, the attempt is
     * given up; the timer is cancelled when the socket connects or when retries run out.
     */
    Timer timeoutTimer;
    String logTag = "SocketManager";
    /**
     * Number of heartbeats sent since the last "hb" reply. Ten unanswered beats at 5000 ms each,
     * about 50 seconds, force a disconnect.
     */
    int missedHeartbeats = 0;
    /**
     * One-second ticker started by startCountdown that lowers remainingTime.
     */
    Timer countdownTimer;
    /**
     * Stays true until a GGC reply arrives, and is set back to true by cmdNcc or a failed emit, so
     * the next connection begins with GGC again.
     */
    public boolean ggcPending = true;
    /**
     * Set when the idle countdown expires. The disconnect listener then shows the idle alert
     * instead of retrying, and the 30-second timeout does not show its own alert.
     */
    public boolean timedOut = false;
    /**
     * Records that the idle expiry happened while the splash screen was resumed. It is cleared
     * again when the socket connects.
     */
    public boolean splashTimedOut = false;
    /**
     * Seconds left before an idle disconnect. Every emit except cmdGac sets it back to 600, which
     * is ten minutes at one tick per second.
     */
    public long remainingTime = 600L;
    /**
     * Holds the single pending 5-second retry. attemptReconnect replaces it, so no more than one
     * retry is queued.
     */
    private Timer reconnectTimer = null;
    public static GameSocketManager instance = null;
    /**
     * Delay in milliseconds between heartbeat runs, so 10 missed beats take about 50 seconds.
     */
    private final int heartbeatInterval = 5000;
    /**
     * Shows challenge, buddy-request and request-result popups on the thread that built this
     * object.
     */
    private Handler popupHandler;
    /**
     * Created anew by startHeartbeat on the UI thread and used to repost heartbeatRunnable.
     */
    Handler heartbeatHandler;
    /**
     * Hides any status popup, then shows a titled alert whose button runs reconnectClickListener.
     * It always runs on the UI thread, and exceptions are caught and printed.
     */
    private void showConnectionLost(final String message) {
        ((Activity) appContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    gameManager.hideStatus();
                    gameManager.showAlertWithTitle(appContext, "Oops! Connection Lost", message, 1, ProtocolCodes.cmdRoundReportInstantBot, reconnectClickListener);
                } catch (Exception e) {
                    new StringBuilder("showNoNetMessage == EXP == ").append(e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Cancels and clears the pending 5-second retry so that a retry scheduled earlier cannot fire
     * after a connection or a manual restart.
     */
    private void cancelReconnectTimer() {
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer = null;
        }
    }

    /**
     * Runs from reconnectTimer's thread and hops to the UI thread. While retryCount is above zero
     * it calls connect and decrements the count. Once the count is zero it cancels the 30-second
     * timer and shows the connection-lost alert. Starting from 5, each connect_error brings
     * another call, so attempts run with counts 5, 4, 3, 2 and 1, and the sixth call shows the
     * alert.
     */
    private void retryConnect() {
        if (isConnected()) {
            gameManager.hideStatus();
        } else {
            ((Activity) appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Connection is checked again here because the socket may have connected
                    // between the timer firing and this UI-thread run.
                    if (retryCount > 0) {
                        if (!isConnected()) {
                            connect();
                            retryCount--;
                        }
                    } else {
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                            timeoutTimer = null;
                        }
                        gameManager.hideStatus();
                        showDisconnectDialog(ProtocolCodes.requestCodeForInviteRewardActivity);
                    }
                }
            });
        }
    }

    /**
     * Starts or continues a reconnect round only while gameManager.isOnline is true; otherwise it
     * just hides the status. On the first attempt (retryCount 5) it shows a "Reconnecting..."
     * popup, and on later attempts it only updates that popup's text. Then, unless already
     * connected, it schedules retryConnect 5 seconds later.
     */
    private void attemptReconnect() {
        if (!gameManager.isOnline) {
            gameManager.hideStatus();
        } else {
            if (retryCount == 5) {
                ((Activity) appContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gameManager.showStatus(appContext, "Reconnecting...");
                    }
                });
            } else {
                ((Activity) appContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gameManager.setStatusText("Reconnecting...");
                    }
                });
            }

            // Skips the retry if the socket connected in the meantime.
            if (isConnected()) {
                gameManager.hideStatus();
            } else {
                new StringBuilder("Reconnecting bcz now your connection = ").append(isConnected()).append("   count = ").append(retryCount);
                // Any earlier pending retry is dropped so that rapid connect errors do not stack
                // several connect calls.
                if (reconnectTimer != null) {
                    reconnectTimer.cancel();
                    reconnectTimer = null;
                }
                reconnectTimer = new Timer();
                if (reconnectTimer != null) {
                    reconnectTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Connection is checked again when the timer fires, 5 seconds after
                            // scheduling.
                            if (!isConnected()) {
                                retryConnect();
                            }
                        }
                    }, 5000L);
                }
            }
        }
    }

    /**
     * Refreshes the shared gameManager, appContext and activity on every call, then creates the
     * instance only once. The context is cast to Activity here, so it must be one.
     */
    public static GameSocketManager getInstance(Context context) {
        gameManager = GameManager.getInstance(context);
        appContext = context;
        activity = (Activity) context;
        if (instance == null) instance = new GameSocketManager();
        return instance;
    }

    /**
     * The Handlers built here bind to the calling thread's Looper, so construction must happen on
     * a thread that has one, normally the UI thread, and their messages run on that thread.
     */
    public GameSocketManager() {
        // While the socket is connected, sends a heartbeat, counts it as unanswered and reposts
        // itself every heartbeatInterval. When a run finds the socket down, it does not repost; it
        // hands over to scheduleTimeout, which also removes any queued run.
        heartbeatRunnable = new Runnable() {
            @Override
            public void run() {
                if (isConnected()) {
                    emitHB();
                    missedHeartbeats++;
                    new StringBuilder("Heart Beat Count = ").append(missedHeartbeats);
                    // A reply to any beat sets the counter back to 0, so only ten beats in a row
                    // with no reply reach this branch.
                    if (missedHeartbeats >= 10) {
                        try {
                            disconnect();
                        } catch (Exception e) {
                            new StringBuilder("EXP == ").append(e);
                            e.printStackTrace();
                        }
                        missedHeartbeats = 0;
                    }
                    // The runnable keeps reposting after a forced disconnect; the disconnect
                    // listener removes the queued run, and otherwise the next run finds no
                    // connection.
                    heartbeatHandler.postDelayed(this, heartbeatInterval);
                } else {
                    scheduleTimeout();
                }
            }
        };


        // Runs on the socket's thread for each "res" event. After decoding, an "hb" reply only
        // clears the heartbeat counter. Other replies with "flag" false go to errorHandler, apart
        // from cmdTc and cmdSb failures, which are dropped. Replies with "flag" true, or with no
        // "flag" at all, go to handleValidMessage.
        encryptedResponseListener = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    // A missing argument throws here and is caught by the outer handler.
                    String encryptedData = args[0].toString();
                    try {
                        decodeData(encryptedData);
                        String eventCode = new JSONObject(decodedMessage).getString("en");
                        // The decoded text is copied into a final local because decodedMessage is
                        // overwritten by the next reply and the posted runnables need a stable
                        // value.
                        final String payload = decodedMessage;
                        if (eventCode.equalsIgnoreCase("hb")) {
                            missedHeartbeats = 0;
                        } else {
                            new StringBuilder("Event Received => ").append(eventCode).append(" AND data = ").append(payload);
                            JSONObject json = new JSONObject(payload);
                            if (json.has("flag")) {
                                if (!json.getBoolean("flag")) {
                                    // Failed cmdTc and cmdSb replies are ignored without any
                                    // alert.
                                    if (!eventCode.equals(ProtocolCodes.cmdTc) && !eventCode.equals(ProtocolCodes.cmdSb)) {
                                        // A failed cmdGti response, received while no game screen
                                        // is open and tableId is empty, first opens the
                                        // dashboard. The double post delays the error alert to a
                                        // later pass of the main-thread queue.
                                        if (eventCode.equals(ProtocolCodes.cmdGti) && PlayActivity.uiHandler == null && gameManager.tableId.equals("")) {
                                            Intent intent = new Intent(appContext, DashboardActivity.class);
                                            appContext.startActivity(intent);
                                            ((Activity) appContext).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    new Handler().post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Message msg = new Message();
                                                            msg.obj = payload;
                                                            errorHandler.sendMessage(msg);
                                                        }
                                                    });
                                                }
                                            });
                                        } else if (eventCode.equals(ProtocolCodes.cmdGti) && BuddiesActivity.instance != null) {
                                            // A failed cmdGti while the buddies screen is open
                                            // closes that screen before the error alert is shown.
                                            BuddiesActivity.instance.finish();
                                            ((Activity) appContext).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    new Handler().post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Message msg = new Message();
                                                            msg.obj = payload;
                                                            errorHandler.sendMessage(msg);
                                                        }
                                                    });
                                                }
                                            });
                                        } else {
                                            // All other failures go straight to the error alert.
                                            Message msg = new Message();
                                            msg.obj = payload;
                                            errorHandler.sendMessage(msg);
                                        }
                                    }
                                } else {
                                    handleValidMessage(eventCode, payload);
                                }
                            } else {
                                handleValidMessage(eventCode, payload);
                            }
                        }
                    } catch (Exception e) {
                        // A reply that cannot be decoded or parsed is discarded here and is never
                        // routed.
                        new StringBuilder("decodeData  ==  EXP == ").append(e);
                    }
                } catch (Exception e) {
                    new StringBuilder("EXP == ").append(e);
                    e.printStackTrace();
                }
            }
        };


        // Handles the Reconnect button of the connection-lost alert. When
        // GameManager.getNetworkType() returns "-", the same alert is shown again; otherwise a
        // status popup appears and a new connection attempt starts.
        reconnectClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gameManager.dismissAlert();
                new StringBuilder("Alert Click ").append(GameManager.getNetworkType());
                if (!GameManager.getNetworkType().equals("-")) {
                    showStatus("Reconnecting...");
                    connect();
                } else {
                    showConnectionLost("It's looks like the server is disconnected due to no or slow internet connection.Please check that you are connected to internet and then press Reconnect.\nSorry for inconvenience!");
                }
            }
        };

        // Reads the "msg" text from a failed reply, hides the status popup and shows a one-button
        // alert. The alert is dismissed only when the click lands on the alert's tertiary view.
        errorHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                try {
                    final JSONObject json = new JSONObject(message.obj.toString());
                    final String errorMessage = json.getString("msg");
                    gameManager.hideStatus();
                    gameManager.showAlert(appContext, errorMessage, 1, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (view == gameManager.getAlertTertiaryView()) {
                                gameManager.dismissAlert();
                            }
                        }
                    });
                } catch (Exception e) {
                    new StringBuilder("errorHandler == EXP == ").append(e);
                    e.printStackTrace();
                }
                // Returning false lets the Handler fall back to its own handleMessage, which does
                // nothing in a plain Handler.
                return false;
            }
        });


        if (popupHandler != null) {
            popupHandler.removeCallbacksAndMessages(null);
            popupHandler = null;
        }

        // Shows popups by event code. A cmdChp challenge appears only when no game screen is open.
        // A cmdAbr buddy request first closes any open request dialog. A cmdHbr delivers the
        // result of a sent request. Each existing dialog is reused only when it was made for the
        // current appContext; otherwise a new one is created and tied to that context.
        popupHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                try {
                    JSONObject json = new JSONObject(message.obj.toString());
                    String eventCode = json.getString("en");
                    gameManager.hideStatus();
                    new StringBuilder("DAAAAAAAAAAAAAAAAAAAAAAAAA  ").append(json);
                    if (eventCode.equals(ProtocolCodes.cmdChp)) {
                        if (PlayActivity.uiHandler == null) {
                            // A dialog made for another screen's context is not reused, because it
                            // belongs to that screen's window.
                            if (gameManager.challengeDialog != null && gameManager.challengeDialogContext == appContext) {
                                gameManager.challengeDialog.showChallenge(json);
                            } else {
                                gameManager.challengeDialogContext = appContext;
                                gameManager.challengeDialog = ChallengePopup.getInstance(appContext, json);
                            }
                        }
                    } else if (eventCode.equals(ProtocolCodes.cmdAbr)) {
                        // A buddy request must contain data._id and data.un; if either is missing,
                        // the popup is skipped through the catch.
                        JSONObject dataObj = json.getJSONObject("data");
                        String userId = dataObj.getString("_id");
                        String userName = dataObj.getString("un");
                        if (gameManager.buddiesRequestPopup != null) {
                            BuddiesRequestPopup.closeDialog();
                        }
                        if (gameManager.buddiesRequestPopup != null && gameManager.buddiesRequestPopupContext == appContext) {
                            gameManager.buddiesRequestPopup.showDialog(userName, userId);
                        } else {
                            gameManager.buddiesRequestPopupContext = appContext;
                            gameManager.buddiesRequestPopup = BuddiesRequestPopup.getInstance(appContext, userName, userId);
                        }
                    } else if (eventCode.equals(ProtocolCodes.cmdHbr)) {
                        JSONObject dataObj = json.getJSONObject("data");
                        // A "t" value of "1" marks an accepted request.
                        boolean isAccepted = dataObj.getString("t").equals("1");
                        String imageUrl = dataObj.getString("pp");
                        if (!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")) {
                            imageUrl = gameManager.pictureBaseUrl + imageUrl;
                        }
                        String userName = dataObj.getString("un");
                        if (gameManager.requestPopup != null && gameManager.requestPopupContext == appContext) {
                            gameManager.requestPopup.showDialog(userName, imageUrl, isAccepted);
                        } else {
                            gameManager.requestPopupContext = appContext;
                            gameManager.requestPopup = RequestAcceptPopup.getInstance(appContext, userName, imageUrl, isAccepted);
                        }
                    }
                } catch (Exception e) {
                    new StringBuilder("popupHandler == EXP == ").append(e);
                    e.printStackTrace();
                }
                return false;
            }
        });
    }


    public Runnable heartbeatRunnable;

    View.OnClickListener reconnectClickListener;

    public Emitter.Listener encryptedResponseListener;

    /**
     * Does nothing but hide the status popup when already connected. Otherwise it first arms the
     * 30-second timeout, then builds a new socket with library reconnection turned off, so retries
     * come only from attemptReconnect and retryConnect. All listeners are registered before
     * connecting. Each call replaces the socket field with a new Socket object.
     */
    public final void connect() {
        if (isConnected()) {
            gameManager.hideStatus();
        } else {
            scheduleTimeout();
            try {
                IO.Options options = new IO.Options();
                // A negative timeout turns off the library's own connect timeout, which leaves the
                // 30-second timeoutTimer as the only limit on an attempt.
                options.timeout = -1L;
                options.reconnection = false;
                this.socket = IO.socket(GameManager.socketUrl, options);
                // The reply listener is attached before connecting so that no early reply is
                // missed.
                this.socket.on("res", encryptedResponseListener);
                this.socket.io().reconnection(false);
                // "Connecting..." is shown only while the GGC handshake is still pending.
                if (this.ggcPending) showStatus("Connecting...");
                // On connect, sets the retry budget back to 5, marks the client online, clears
                // both timeout flags and cancels any pending retry and the 30-second guard. It
                // then starts the heartbeat and countdown on the UI thread and sends the first
                // request: GGC while ggcPending is true, otherwise an SP login built from the
                // stored login type. An FB login needs a stored token. Any other login type only
                // hides the status popup.
                this.socket.on("connect", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        if ((socket != null) || ((
                                (socket.id() != null) &&
                                        (!socket.id().equals("")) &&
                                        (!socket.id().equals("null"))))) {
                            retryCount = 5;
                            gameManager.isOnline = true;
                            timedOut = false;
                            splashTimedOut = false;
                            cancelReconnectTimer();
                            if (timeoutTimer != null) {
                                timeoutTimer.cancel();
                                timeoutTimer = null;
                            }
                            // These run on the UI thread because startHeartbeat creates a Handler,
                            // which needs that thread's Looper.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    startHeartbeat();
                                    startCountdown();
                                }
                            });
                            if (ggcPending) {
                                gameManager.isOnline = true;
                                String key = "GGC";
                                // The event name also serves as the encrypt key argument, and the
                                // result is sent through emit, which also resets the idle
                                // countdown.
                                String encryptedPayload = gameManager.encrypt(key, new JSONObject());
                                emit(key, encryptedPayload);
                                showStatus("Please wait...");
                            } else {
                                String loginType = PrefData.getLoginType();
                                if (loginType.equals("FB") && !PrefData.getFbToken().equals("")) {
                                    String eventKey = "SP";
                                    JSONObject fbData = LoginDataSender.buildFbData();
                                    String encryptedPayload = gameManager.encrypt(eventKey, fbData);
                                    emit(eventKey, encryptedPayload);
                                    showStatus("Please wait...");
                                } else if (loginType.equals("GUEST")) {
                                    String eventKey = "SP";
                                    JSONObject guestData = LoginDataSender.buildGuestData();
                                    String encryptedPayload = gameManager.encrypt(eventKey, guestData);
                                    emit(eventKey, encryptedPayload);
                                    showStatus("Please wait...");
                                } else {
                                    gameManager.hideStatus();
                                }
                            }
                        }
                    }
                });
                this.socket.on("reconnect", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                    }
                });
                // A failed connect leads to a retry only while the client is still marked online.
                // After the 30-second timeout or a failed emit, isOnline is false and errors are
                // ignored.
                this.socket.on("connect_error", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        if (gameManager.isOnline) {
                            attemptReconnect();
                        }
                    }
                });
                this.socket.on("connect_timeout", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        if (gameManager.isOnline) {
                            attemptReconnect();
                        }
                    }
                });
                this.socket.on("error", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                    }
                });
                // On any disconnect, tells an open game screen, clears the heartbeat count, stops
                // the heartbeat, the dashboard's idle callbacks and the countdown. Then exactly
                // one branch runs: after an idle timeout it shows the idle alert, or a
                // server-unavailable message on a resumed splash with no socket URL. After an
                // unplanned drop while online it starts a new five-try reconnect round. Otherwise
                // it only hides the status popup.
                this.socket.on("disconnect", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        if (PlayActivity.uiHandler != null) {
                            Message msg = LoginDataSender.buildMessage(ProtocolCodes.cmdDisconnected);
                            PlayActivity.uiHandler.sendMessage(msg);
                        }
                        missedHeartbeats = 0;
                        if ((heartbeatHandler != null) && (heartbeatRunnable != null)) {
                            heartbeatHandler.removeCallbacks(heartbeatRunnable);
                        }

                        if (DashboardActivity.idleHandler != null) {
                            DashboardActivity.idleHandler.removeCallbacksAndMessages(null);
                        }

                        if (countdownTimer != null) {
                            countdownTimer.cancel();
                            countdownTimer = null;
                        }

                        if (timedOut) {
                            missedHeartbeats = 0;
                            if ((heartbeatHandler != null) && (heartbeatRunnable != null)) {
                                heartbeatHandler.removeCallbacks(heartbeatRunnable);
                            }
                            if (GameSplashActivity.resumed && ((GameManager.socketUrl.equals(""))
                                    || (GameManager.socketUrl == null) || (GameManager.socketUrl.equals(null)))) {
                                if (GameSplashActivity.uiHandler != null) {
                                    GameSplashActivity.uiHandler.sendMessage(LoginDataSender.buildMessage(ProtocolCodes.cmdServerUnavailable));
                                }
                            } else {
                                showDisconnectDialog(ProtocolCodes.requestCodeForInviteHistoryActivity);
                            }
                        } else if (gameManager.isOnline) {
                            // A full budget makes attemptReconnect open a fresh "Reconnecting..."
                            // popup.
                            retryCount = 5;
                            attemptReconnect();
                        } else {
                            gameManager.hideStatus();
                        }
                    }
                });
                // The connection is checked again before connecting, since another path may
                // already have connected.
                if (!this.isConnected()) this.socket.connect();
                else gameManager.hideStatus();
            } catch (Exception e) {
                new StringBuilder("connect == EXP == ").append(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a new loader popup only when none exists or the existing one is not showing. Otherwise
     * it only changes the loader's text, so repeated calls do not stack popups. Both paths run on
     * the UI thread.
     */
    private void showStatus(final String text) {
        boolean loaderInactive = gameManager.statusPopup == null;
        if (!loaderInactive) loaderInactive = !GlobalLoader.isShowing();
        if (loaderInactive) {
            ((Activity) appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gameManager.showStatus(appContext, text);
                }
            });
        } else {
            ((Activity) appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gameManager.setStatusText(text);
                }
            });
        }
    }

    /**
     * Sends an already encrypted payload on the "req" event. Any event except cmdGac resets the
     * idle countdown to 600 seconds. When the socket is down, the payload is not queued: the
     * client is marked offline and the connection-lost alert is shown. If an exception occurs, a
     * resumed splash screen is told to show login; otherwise ggcPending is set back to true and
     * the splash screen is opened again, so the next connection starts with GGC.
     */
    public final void emit(String event, String payload) {
        try {
            // The payload is decrypted here before sending, so one that fails to decrypt is never
            // sent and goes to the catch branch.
            new StringBuilder("Event Sending => ").append(event).append(" data = ").append(gameManager.decrypt(payload));
            if (isConnected()) {
                socket.emit("req", payload);
                // cmdGac does not count as user activity, so sending it leaves the idle countdown
                // running.
                if (!event.equals(ProtocolCodes.cmdGac)) {
                    remainingTime = 600L;
                }
            } else {
                gameManager.dismissAlert();
                gameManager.hideStatus();
                gameManager.isOnline = false;
                showDisconnectDialog(ProtocolCodes.requestCodeForInviteRewardActivity);
            }
        } catch (Exception e) {
            new StringBuilder("emit  ==  EXP == ").append(e);
            e.printStackTrace();
            if (GameSplashActivity.resumed) {
                GameSplashActivity.uiHandler.sendMessage(LoginDataSender.buildMessage(ProtocolCodes.cmdShowLogin));
            } else {
                ggcPending = true;
                Intent intent = new Intent(appContext, GameSplashActivity.class);
                intent.putExtra("logoAnim", false);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * On the UI thread, stops the heartbeat and countdown and replaces the 30-second guard. When
     * the guard fires with still no connection and no idle timeout, it cancels any pending retry,
     * marks the client offline, disconnects and shows the connection-lost alert. It is called by
     * connect before each attempt and by the heartbeat when it finds the socket down.
     */
    private void scheduleTimeout() {
        ((Activity) appContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    missedHeartbeats = 0;
                    if ((heartbeatHandler != null) && (heartbeatRunnable != null)) {
                        heartbeatHandler.removeCallbacks(heartbeatRunnable);
                    }

                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer = null;
                    }
                    timeoutTimer = new Timer();
                    timeoutTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // An idle timeout already leads to its own alert from the disconnect
                            // listener, so this guard stays silent in that case.
                            if ((!isConnected()) && (!timedOut)) {
                                cancelReconnectTimer();
                                gameManager.hideStatus();
                                gameManager.isOnline = false;
                                disconnect();
                                showDisconnectDialog(ProtocolCodes.requestCodeForInviteRewardActivity);
                            }
                        }
                    }, 30000L);
                } catch (Exception e) {
                    new StringBuilder("HB_Runnable == EXP == ").append(e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The code picks the alert. requestCodeForInviteRewardActivity shows the connection-lost
     * alert; requestCodeForInviteHistoryActivity shows the idle alert; any other code shows
     * nothing. The idle alert's button shows the connection-lost alert when
     * GameManager.getNetworkType() returns "-". Otherwise it marks the client online, refills the
     * retry budget, drops any pending retry and starts a reconnect round.
     */
    private void showDisconnectDialog(final int code) {
        ((Activity) appContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (code == ProtocolCodes.requestCodeForInviteRewardActivity) {
                        gameManager.hideStatus();
                        showConnectionLost("It's looks like the server is disconnected due to no or slow internet connection.Please check that you are connected to internet and then press Reconnect.\nSorry for inconvenience!");
                    } else if (code == ProtocolCodes.requestCodeForInviteHistoryActivity) {
                        gameManager.hideStatus();
                        gameManager.showAlertWithTitle(appContext, "Anyone home ??", "You have't performed any action from long time.\nSo you are disconnected from server!",
                                1, ProtocolCodes.cmdRoundReportInstantBot, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Posting delays the reconnect until after dismissAlert
                                        // below has closed this alert, so a new alert or status
                                        // popup is not dismissed along with it.
                                        new Handler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (GameManager.getNetworkType().equals("-")) {
                                                    showConnectionLost("It's looks like the server is disconnected due to no or slow internet connection.Please check that you are connected to internet and then press Reconnect.\nSorry for inconvenience!");
                                                } else {
                                                    gameManager.isOnline = true;
                                                    retryCount = 5;
                                                    cancelReconnectTimer();
                                                    attemptReconnect();
                                                }
                                            }
                                        });
                                        gameManager.dismissAlert();
                                    }
                                });
                    }
                } catch (Exception e) {
                    new StringBuilder("errorHandler == EXP == ").append(e);
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * First updates handshake state: GGC clears ggcPending, and SP closes any alert and status
     * popup. Then it routes the payload by event code. Most codes go to a fixed order of screen
     * handlers, taking the first that is non-null, and otherwise to PendingMessages or
     * forwardMessage. Codes that match no branch go to forwardMessage.
     */
    final void handleValidMessage(String eventCode, String payload) {
        // After the GGC reply, later connections log in with SP directly instead of repeating the
        // handshake.
        if (eventCode.equals("GGC")) {
            ggcPending = false;
        } else if (eventCode.equals("SP")) {
            gameManager.dismissAlert();
            gameManager.hideStatus();
        }

        if (eventCode.equals(ProtocolCodes.cmdWwl)) {
            PendingMessages.handleWwl(payload);
        } else if (eventCode.equals(ProtocolCodes.cmdUc)) {
            try {
                JSONObject json = new JSONObject(payload);
                JSONObject dataObj = json.getJSONObject("data");
                gameManager.chips = dataObj.getLong("Chips");
                forwardMessage(payload);
            } catch (Exception e) {
                new StringBuilder("handleChips ").append(e);
                e.printStackTrace();
            }
        } else if (eventCode.equals(ProtocolCodes.cmdUus)) {
            try {
                if (SettingActivity.messageHandler != null) {
                    Message msg = new Message();
                    msg.obj = payload;
                    SettingActivity.messageHandler.sendMessage(msg);
                } else if (UserProfileActivity.messageHandler != null) {
                    Message msg = new Message();
                    msg.obj = payload;
                    UserProfileActivity.messageHandler.sendMessage(msg);
                }
                routeMessage(eventCode, payload);
            } catch (Exception e) {
                new StringBuilder("handleChips ").append(e);
                e.printStackTrace();
            }
        } else if (eventCode.equals(ProtocolCodes.cmdNcc)) {
            gameManager.isOnline = false;
            ggcPending = true;
            disconnect();
            instance = null;
            gameManager.hideStatus();
            if (GameSplashActivity.uiHandler != null) {
                Message msg = new Message();
                msg.obj = payload;
                GameSplashActivity.uiHandler.sendMessage(msg);
            } else {
                routeMessage(eventCode, payload);
            }
        } else if (eventCode.equals("SP") || eventCode.equals(ProtocolCodes.cmdGptl) || eventCode.equals(ProtocolCodes.cmdGcmc) ||
                eventCode.equals(ProtocolCodes.cmdOfc) || eventCode.equals(ProtocolCodes.cmdNrc) ||
                eventCode.equals(ProtocolCodes.cmdCfdb) || eventCode.equals(ProtocolCodes.cmdLdwl) ||
                eventCode.equals(ProtocolCodes.cmdPrgu) || eventCode.equals(ProtocolCodes.cmdVipu) ||
                eventCode.equals(ProtocolCodes.cmdCb) || eventCode.equals(ProtocolCodes.cmdAlert) || eventCode.equals(ProtocolCodes.cmdMmn) ||
                eventCode.equals(ProtocolCodes.cmdRads)) {
            // These dashboard events reach the dashboard if it is open. Otherwise routeMessage
            // stores or forwards them.
            routeMessage(eventCode, payload);
        } else if (eventCode.equals(ProtocolCodes.cmdRf) || eventCode.equals(ProtocolCodes.cmdBul)) {
            // Buddy-list events go to the buddies screen when it is open, otherwise to the
            // fallback target.
            if (BuddiesActivity.messageHandler != null) {
                Message msg = new Message();
                msg.obj = payload;
                BuddiesActivity.messageHandler.sendMessage(msg);
            } else {
                forwardMessage(payload);
            }
        } else if (eventCode.equals(ProtocolCodes.cmdGti)) {
            // Table information goes to the first open screen in this order: game, boot selection,
            // dashboard, then the fallback target.
            gameManager.hideStatus();
            if (PlayActivity.uiHandler != null) {
                Message msg = new Message();
                msg.obj = payload;
                PlayActivity.uiHandler.sendMessage(msg);
            } else if (SelectBootActivity.messageHandler != null) {
                // The boot screen keeps the boot it joined with as the new default.
                Message msg = new Message();
                msg.obj = payload;
                SelectBootActivity.messageHandler.sendMessage(msg);
            } else if (DashboardActivity.messageHandler != null) {
                Message msg = new Message();
                msg.obj = payload;
                DashboardActivity.messageHandler.sendMessage(msg);
            } else {
                forwardMessage(payload);
            }
        } else if (eventCode.equals(ProtocolCodes.cmdJt) || eventCode.equals(ProtocolCodes.cmdCbv) || eventCode.equals(ProtocolCodes.cmdRts) || eventCode.equals(ProtocolCodes.cmdSmc) || eventCode.equals(ProtocolCodes.cmdSdc) || eventCode.equals(ProtocolCodes.cmdUbts) || eventCode.equals(ProtocolCodes.cmdSb) || eventCode.equals(ProtocolCodes.cmdUts) || eventCode.equals(ProtocolCodes.cmdTc) || eventCode.equals(ProtocolCodes.cmdTut) || eventCode.equals(ProtocolCodes.cmdWh) || eventCode.equals(ProtocolCodes.cmdWd) || eventCode.equals(ProtocolCodes.cmdLt) || eventCode.equals(ProtocolCodes.cmdIfip) || eventCode.equals(ProtocolCodes.cmdMp) || eventCode.equals(ProtocolCodes.cmdLocalLt) || eventCode.equals(ProtocolCodes.cmdLocalSwt) || eventCode.equals(ProtocolCodes.cmdGacm) || eventCode.equals(ProtocolCodes.cmdCot) || eventCode.equals(ProtocolCodes.cmdGrh)) {
            // Game-table events go to the game screen whenever it is open.
            if (PlayActivity.uiHandler != null) {
                Message msg = new Message();
                msg.obj = payload;
                PlayActivity.uiHandler.sendMessage(msg);
            } else {
                // A cmdJt received with no game screen open is queued in PendingMessages.messages
                // instead of being forwarded.
                if (eventCode.equals(ProtocolCodes.cmdJt)) {
                    PendingMessages.messages.add(payload);
                } else if (PlayActivity.uiHandler == null) {
                    forwardMessage(payload);
                }
            }
        } else if (eventCode.equals(ProtocolCodes.cmdAbr) || eventCode.equals(ProtocolCodes.cmdHbr) || eventCode.equals(ProtocolCodes.cmdChp)) {
            // Popup events go both to popupHandler and to forwardMessage, so a registered
            // messageTarget also receives them.
            if (popupHandler != null) {
                Message msg = new Message();
                msg.obj = payload;
                popupHandler.sendMessage(msg);
            }
            forwardMessage(payload);
        } else if (eventCode.equals(ProtocolCodes.cmdHp)) {
            // Purchase results go to the first open screen in this order: chips store, special
            // offer, lucky draw, dashboard, then the fallback target.
            if (ChipsStoreActivity.messageHandler != null) {
                Message msg = new Message();
                msg.obj = payload;
                ChipsStoreActivity.messageHandler.sendMessage(msg);
            } else if (SpecialOfferActivity.messageHandler != null) {
                Message msg = new Message();
                msg.obj = payload;
                SpecialOfferActivity.messageHandler.sendMessage(msg);
            } else if (LuckyDrawActivity.handler != null) {
                Message msg = new Message();
                msg.obj = payload;
                LuckyDrawActivity.handler.sendMessage(msg);
            } else if (DashboardActivity.messageHandler != null) {
                Message msg = new Message();
                msg.obj = payload;
                DashboardActivity.messageHandler.sendMessage(msg);
            } else {
                forwardMessage(payload);
            }
        } else {
            // Event codes not matched above go to the fallback target, or are dropped when none is
            // set.
            forwardMessage(payload);
        }
    }

    // Idle countdown: the socket is closed once remainingTime drops below zero.
    private void startCountdown() {
        // Any earlier ticker is cancelled so that only one ticker ever lowers remainingTime.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        remainingTime = 600L;
        countdownTimer = new Timer();
        // The first tick runs at once. Starting from 600, the count is 599 at 0 s and 0 at 599 s,
        // and reaches -1 at 600 s, which triggers the disconnect; each emit that resets the count
        // postpones this.
        countdownTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                remainingTime--;
                String message = new StringBuilder().append("Remain Time Count = ").append(remainingTime).toString();
                Log.e(logTag, "IIIIIIII Logger IIIIIIII " + message);
                if (remainingTime < 0L) {
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    // timedOut is set before disconnecting so that the disconnect listener shows
                    // the idle alert instead of retrying.
                    timedOut = true;
                    if (GameSplashActivity.resumed) {
                        splashTimedOut = true;
                    }
                    disconnect();
                }
            }
        }, 0L, 1000L);
    }

    /**
     * Removes any queued run, creates a Handler on the calling thread (the UI thread when called
     * from connect) and posts the first run right away, so a beat is sent as soon as the socket
     * connects.
     */
    private void startHeartbeat() {
        if (heartbeatHandler != null && heartbeatRunnable != null) {
            heartbeatHandler.removeCallbacks(heartbeatRunnable);
        }
        heartbeatHandler = new Handler();
        heartbeatHandler.post(heartbeatRunnable);
    }

    private void emitHB() {
        try {
            // The heartbeat is sent as an empty, unencrypted string on its own "hb" event. It does
            // not go through emit, so it does not reset the idle countdown.
            socket.emit("hb", "");
        } catch (Exception e) {
            new StringBuilder("emitHB  ==  EXP == ").append(e);
            e.printStackTrace();
        }
    }

    // Server payloads are Base64 text holding encrypted UTF-8 JSON.
    private void decodeData(String encryptedData) throws Exception {
        // The key comes from a string resource as UTF-8 bytes, and the IV comes from
        // gameManager.cipherIv. The Base64 text is decoded before decryption, and any failure is
        // thrown to the caller.
        byte[] key = appContext.getString(com.welritia.kachufulmultiplayer.R.string.cipher_key).getBytes("UTF-8");
        // The decrypted text is stored in decodedMessage for the caller to read right away.
        byte[] decrypted = AesDecryptor.decrypt(gameManager.cipherIv, key, Base64.decode(encryptedData, Base64.DEFAULT));
        this.decodedMessage = new String(decrypted, "UTF-8");
    }

    /**
     * Sets the fallback Handler used by forwardMessage. Passing null makes forwarded payloads be
     * dropped.
     */
    public static void setMessageTarget(Handler handler) {
        messageTarget = handler;
    }

    /**
     * Replaces only appContext; activity and gameManager keep the values from the last getInstance
     * call.
     */
    public static void registerContext(Context context) {
        appContext = context;
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        for (int i = 0; i < elements.length; i++) {
            new StringBuilder("Register Context(StackTrace) : ").append(i).append(" : ").append(elements[i].toString());
        }
    }

    /**
     * Wraps the payload in a Message for messageTarget, or drops it while no target is set.
     */
    private static void forwardMessage(String payload) {
        if (messageTarget != null) {
            Message msg = new Message();
            msg.obj = payload;
            messageTarget.sendMessage(msg);
        }
    }

    /**
     * Sends the payload to the dashboard when it is open. Otherwise several event codes keep only
     * their latest payload in PendingMessages; for example, two cmdNrc replies arriving with the
     * dashboard closed leave only the second in noticeData. cmdMmn goes to
     * PendingMessages.handleMmn, and any other code is forwarded.
     */
    private static void routeMessage(String eventCode, String payload) {
        if (DashboardActivity.messageHandler != null) {
            Message msg = new Message();
            msg.obj = payload;
            DashboardActivity.messageHandler.sendMessage(msg);
        } else {
            if (eventCode.equals(ProtocolCodes.cmdGcmc)) {
                PendingMessages.messageData = payload;
            } else if (eventCode.equals(ProtocolCodes.cmdNrc)) {
                PendingMessages.noticeData = payload;
            } else if (eventCode.equals(ProtocolCodes.cmdOfc)) {
                PendingMessages.buddyCountData = payload;
            } else if (eventCode.equals(ProtocolCodes.cmdCfdb)) {
                PendingMessages.bonusData = payload;
            } else if (eventCode.equals(ProtocolCodes.cmdLdwl)) {
                PendingMessages.luckyDrawWinnersData = payload;
            } else if (eventCode.equals(ProtocolCodes.cmdAlert)) {
                PendingMessages.alertData = payload;
            } else if (eventCode.equals(ProtocolCodes.cmdMmn)) {
                PendingMessages.handleMmn(payload);
            } else {
                forwardMessage(payload);
            }
        }
    }

    /**
     * Returns false before the first connect creates a socket, and also when checking the socket
     * throws.
     */
    public final boolean isConnected() {
        try {
            if (socket != null) {
                return socket.connected();
            }
        } catch (Exception e) {
            new StringBuilder("isConnected EXP == ").append(e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Closes the socket only if it is connected. When no socket exists yet, the exception is
     * caught and printed.
     */
    public final void disconnect() {
        try {
            if (this.socket.connected()) {
                this.socket.disconnect();
            }
        } catch (Exception e) {
            new StringBuilder("disconnect  ==   EXP == ").append(e);
            e.printStackTrace();
        }
    }
}
