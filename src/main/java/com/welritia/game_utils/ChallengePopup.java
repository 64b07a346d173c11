/*
 * Shows another player's challenge, with profile picture, name, bet amount and table type, and
 * sends the player's accept, reject or never-again answer over the game socket. getInstance keeps
 * one popup per Context in static fields and builds a new one only when none exists, the dialog is
 * missing or the Context differs. The constructor inflates and sizes the layout, then calls
 * showChallenge. showChallenge reads the incoming JSON, fills the views, binds one shared touch
 * listener to the three buttons, shows the dialog and starts a 10 second timer that closes it. The
 * listener encrypts each answer through GameManager and emits it through GameSocketManager.
 */
package com.welritia.game_utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welritia.kachufulmultiplayer.R;

import org.json.JSONObject;

public final class ChallengePopup {
    public static ChallengePopup instance;
    private static Dialog dialog;
    private static Context context;
    private ImageHelper imageLoader;
    GameManager gameManager;
    GameSocketManager socketManager;
    /**
     * Time of the last handled ACTION_UP, in elapsedRealtime milliseconds; touches within 500 ms
     * of it are ignored.
     */
    long lastTouchTime = 0;
    /**
     * Holds the pending auto-close; showChallenge clears the previous one before posting and
     * closeDialog clears and nulls it, so at most one timer is pending per popup.
     */
    private Handler handler;
    private String tag = "ChallengePopup";

    private ImageView profileImage;
    private TextView userNameText, betAmountText, roomTypeText;
    public Button acceptButton, rejectButton, neverButton;
    private ProgressBar  progressBar;

    private int screenWidth;
    /**
     * Id from the last shown challenge, read by the touch listener when sending an accept or
     * reject.
     */
    String challengerId = "";

    private ChallengePopup(Context mContext, JSONObject json) {
        context = mContext;
        try {
            dialog = new Dialog(context, R.style.Theme_Floating_Transparent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.challengepopup);
            // Cancelable, so back or an outside tap can dismiss it without closeDialog; the timer
            // stays posted and later finds the dialog not showing, only clearing the handler.
            dialog.setCancelable(true);

            try {
                ScreenMetrics.init(context);
                screenWidth = ScreenMetrics.maxDimension();
                FontHelper.initTypeface(context);
            } catch (Exception e) {
                e.printStackTrace();
            }

            FrameLayout mainFrame = (FrameLayout) dialog.findViewById(R.id.main_frame);
            TextView title = (TextView) dialog.findViewById(R.id.title);
            LinearLayout imageLinear = (LinearLayout) dialog.findViewById(R.id.image_linear);
            FrameLayout imageBack = (FrameLayout) dialog.findViewById(R.id.image_back);
            profileImage = (ImageView) dialog.findViewById(R.id.image);
            userNameText = (TextView) dialog.findViewById(R.id.user_name);
            TextView invitedText = (TextView) dialog.findViewById(R.id.invited_text);
            FrameLayout frame1 = (FrameLayout) dialog.findViewById(R.id.frame1);
            ImageView frame1Pattern1 = (ImageView) dialog.findViewById(R.id.frame1_pattern1);
            TextView betText = (TextView) dialog.findViewById(R.id.bet_text);
            ImageView frame1Pattern2 = (ImageView) dialog.findViewById(R.id.frame1_pattern2);
            betAmountText = (TextView) dialog.findViewById(R.id.bet_amount);
            LinearLayout linear2 = (LinearLayout) dialog.findViewById(R.id.linear2);
            FrameLayout frame2 = (FrameLayout) dialog.findViewById(R.id.frame2);
            ImageView frame2Pattern1 = (ImageView) dialog.findViewById(R.id.frame2_pattern1);
            TextView roomText = (TextView) dialog.findViewById(R.id.room_text);
            ImageView frame2Pattern2 = (ImageView) dialog.findViewById(R.id.frame2_pattern2);
            roomTypeText = (TextView) dialog.findViewById(R.id.room_type);
            acceptButton = (Button) dialog.findViewById(R.id.accept_btn);
            rejectButton = (Button) dialog.findViewById(R.id.reject_btn);
            neverButton = (Button) dialog.findViewById(R.id.never_btn);
            progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar1);

            // Sizes below scale a 680 by 445 reference box to the screen. On a 1280-wide screen
            // width is 680 and height 445. At 1920 wide they are 1020 and 667, since 1020*445/680
            // = 667.5 truncates.
            int width = ((680 * ScreenMetrics.screenWidth)/1280);
            int height = (width * 445)/680;

            // The main frame is 10 percent wider than the reference box, 748 pixels when width is
            // 680, while its height is not widened.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(width * 1.1), height, Gravity.CENTER);
            mainFrame.setLayoutParams(params);

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Vertical margins scale with height and horizontal sizes with width, so each view
            // keeps its place in the reference design.
            params2.topMargin = ((height * 32)/445);
            title.setLayoutParams(params2);

            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params3.topMargin = ((height * 23)/445);
            params3.bottomMargin = ((height * 28)/445);
            imageLinear.setLayoutParams(params3);

            LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(((width * 120)/680), ((width * 120)/680));
            params4.rightMargin = ((width * 25)/680);
            imageBack.setLayoutParams(params4);

            FrameLayout.LayoutParams params5 = new FrameLayout.LayoutParams(((width * 112)/680), ((width * 112)/680), Gravity.CENTER);
            profileImage.setLayoutParams(params5);

            FrameLayout.LayoutParams params6 = new FrameLayout.LayoutParams(((width * 20)/680), ((width * 20)/680), Gravity.CENTER);
            progressBar.setLayoutParams(params6);

            LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(((width * 300)/680), ((height * 30)/445));
            params7.bottomMargin = ((height * 20)/445);
            frame1.setLayoutParams(params7);

            LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams(((width * 270)/680), ((height * 30)/445));
            params8.bottomMargin = ((height * 20)/445);
            frame2.setLayoutParams(params8);


            // Height is derived from the already truncated width to keep the 57 by 20 ratio: width
            // 1020 gives 85 by 85*20/57 = 29. The same params object serves the matching pattern
            // in both frames.
            FrameLayout.LayoutParams params9 = new FrameLayout.LayoutParams(((width * 57)/680), ((width * 57)/680 * 20)/57, Gravity.LEFT | Gravity.CENTER);
            frame1Pattern1.setLayoutParams(params9);
            frame2Pattern1.setLayoutParams(params9);

            FrameLayout.LayoutParams params10 = new FrameLayout.LayoutParams(((width * 57)/680), ((width * 57)/680 * 20)/57, Gravity.RIGHT| Gravity.CENTER);
            frame1Pattern2.setLayoutParams(params10);
            frame2Pattern2.setLayoutParams(params10);

            FrameLayout.LayoutParams params11 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
            params11.bottomMargin  = ScreenMetrics.scaleWidth(20);
            dialog.findViewById(R.id.bottom_linear).setLayoutParams(params11);

            // Buttons keep a 174 by 63 ratio, exactly 174 by 63 when width is 680.
            LinearLayout.LayoutParams params13 = new LinearLayout.LayoutParams(((width * 174)/680), ((width * 174)/680 * 63)/174);
            acceptButton.setLayoutParams(params13);

            LinearLayout.LayoutParams params12 = new LinearLayout.LayoutParams(((width * 174)/680), ((width * 174)/680 * 63)/174);
            params12.leftMargin = ((width * 10)/680);
            rejectButton.setLayoutParams(params12);

            // The never button reuses the reject button's params, left margin included.
            neverButton.setLayoutParams(params12);

            LinearLayout.LayoutParams params14 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params14.leftMargin = ((width * 15)/680);
            linear2.setLayoutParams(params14);

            acceptButton.setTypeface(FontHelper.typeface);
            rejectButton.setTypeface(FontHelper.typeface);
            neverButton.setTypeface(FontHelper.typeface);
            FontHelper.setButtonSize(acceptButton, 16);
            FontHelper.setButtonSize(rejectButton, 16);
            FontHelper.setButtonSize(neverButton, 16);

            title.setTypeface(FontHelper.typeface);
            FontHelper.setTextViewSize(title, 22);

            FontHelper.setTextViewSize(userNameText, 18);
            FontHelper.setTextViewSize(invitedText, 15);
            FontHelper.setTextViewSize(betText, 15);
            FontHelper.setTextViewSize(betAmountText, 15);
            FontHelper.setTextViewSize(roomTypeText, 15);
            FontHelper.setTextViewSize(roomText, 15);

            userNameText.setTypeface(FontHelper.typeface);
            invitedText.setTypeface(FontHelper.typeface);
            betText.setTypeface(FontHelper.typeface);
            betAmountText.setTypeface(FontHelper.typeface);
            roomText.setTypeface(FontHelper.typeface);
            roomTypeText.setTypeface(FontHelper.typeface);
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Called after the try block, so the challenge is still shown when layout setup fails
        // partway.
        showChallenge(json);
    }

    /**
     * Rebuilds the popup, dismissing the old dialog first, only when there is none, the dialog is
     * missing or the Context changed. A reused popup is returned without reading json, so a new
     * challenge is displayed only through showChallenge. Errors are printed and the previous
     * instance, possibly null, is returned.
     */
    public static ChallengePopup getInstance(Context mContext, JSONObject json) {
        try {
            if (instance == null || dialog == null || context != mContext) {
                if ((dialog != null) && (dialog.isShowing())) {
                    dialog.dismiss();
                }
                instance = new ChallengePopup(mContext, json);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    public void showChallenge(JSONObject json) {
        try {
            gameManager = GameManager.getInstance(context);
            socketManager = GameSocketManager.getInstance(context);
            imageLoader = ImageHelper.getInstance(context);
            // Expects data with _id, pp, un and tbInfo holding bv, _ip and mode. A missing key
            // throws JSONException, which the outer catch prints, skipping every later step
            // including binding the buttons and showing the dialog.
            final JSONObject dataObj = json.getJSONObject("data");
            challengerId = dataObj.getString("_id");
            String url = dataObj.getString("pp");
            // A picture value without an http or https scheme is treated as a path relative to
            // pictureBaseUrl.
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = gameManager.pictureBaseUrl + url;
            }
            imageLoader.loadImage(1000, url, profileImage, progressBar);
            userNameText.setText(dataObj.getString("un"));
            JSONObject table = dataObj.getJSONObject("tbInfo");
            // The bet value is read as a long and shortened for display by
            // NumberFormatter.abbreviateLong.
            String betAmount = NumberFormatter.abbreviateLong(table.getLong("bv"));
            betAmountText.setText(betAmount);
            if (table.getInt("_ip") == 1) { // Table Is Private
                roomTypeText.setText("Private Table");
            } else { // Table Is Public
                roomTypeText.setText("Public Table");
            }
            if (table.getInt("mode") == 1) {
                roomTypeText.setText("Round Mode");
            } else {
                roomTypeText.setText("Quick Mode");
            }

            // One listener serves all three buttons and tells them apart by comparing the view.
            acceptButton.setOnTouchListener(touchListener);
            rejectButton.setOnTouchListener(touchListener);
            neverButton.setOnTouchListener(touchListener);

            // Dismisses a dialog already showing and cancels its timer before the new challenge is
            // shown.
            closeDialog();
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
            // close the dialog automatically after 10 seconds
            try {
                // Removing the old callbacks stops an earlier timer from closing this newer
                // challenge early.
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                    handler = null;
                }
                // new Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one. Otherwise it throws, and the popup stays open with no timer.
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeDialog();
                    }
                }, 10 * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeDialog() {
        try {
            if ((dialog != null) && (dialog.isShowing())) {
                dialog.dismiss();
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean cont = true;
            // Debounce: any event within 500 ms of the last handled ACTION_UP returns false, so
            // the button neither consumes it nor shows feedback.
            if (SystemClock.elapsedRealtime()-lastTouchTime>=500)  {
                cont = true;
            } else {
                return false;
            }
            // ACTION_DOWN only gives pressed feedback; the answer is sent on ACTION_UP, with no
            // check that the finger is still over the button.
            if (cont && event.getAction() == MotionEvent.ACTION_DOWN) {
                cont = true;
                TouchFeedback.touchDown(v);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                TouchFeedback.touchUp(v);
                cont = true;

                if (v == acceptButton) {
                    try {
                        // Sends _id with accepted 1 under cmdHallr and shows a waiting status; the
                        // dialog closes even if sending throws.
                        JSONObject json = new JSONObject();
                        json.put("_id", challengerId);
                        json.put("accepted", 1);
                        String enc = gameManager.encrypt(ProtocolCodes.cmdHallr, json);
                        socketManager.emit(ProtocolCodes.cmdHallr, enc);

                        gameManager.showStatus(context, "Please wait...!");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    closeDialog();
                } else if (v == rejectButton) {
                    try {
                        // Same message as accept but with accepted 0.
                        JSONObject json = new JSONObject();
                        json.put("_id", challengerId);
                        json.put("accepted", 0);
                        String enc = gameManager.encrypt(ProtocolCodes.cmdHallr, json);
                        socketManager.emit(ProtocolCodes.cmdHallr, enc);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    closeDialog();
                } else if (v == neverButton) {
                    try {
                        // Sends an update setting flags._challenge to 0 under cmdUus and clears
                        // the local challengeFlag. closeDialog sits inside the try here, so the
                        // popup stays open if this throws.
                        JSONObject json = new JSONObject();
                        json.put("key", "flags._challenge");
                        json.put("value", 0);
                        gameManager.challengeFlag = 0;
                        String enc = gameManager.encrypt(ProtocolCodes.cmdUus, json);
                        socketManager.emit(ProtocolCodes.cmdUus, enc);
                        closeDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Recorded only on ACTION_UP, starting the 500 ms window in which further touches
                // are ignored.
                lastTouchTime = SystemClock.elapsedRealtime();
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                TouchFeedback.touchUp(v);
            }
            // Returning true consumes the event so the button keeps receiving the rest of the
            // gesture.
            return cont;
        }
    };
}
