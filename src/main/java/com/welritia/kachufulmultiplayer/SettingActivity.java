/*
 * Shows a settings popup whose views are sized from a 1280-wide design. It has four toggles
 * mirrored from GameManager flags and a grid of action rows, each a frame holding an icon and a
 * button. Toggles and most actions send an encrypted request over the game socket and show a
 * status dialog, and the reply comes back through the static messageHandler. The handler either
 * opens the matching screen and closes this one, or applies new user settings and redraws through
 * updateViews. One shared lastClickTime value debounces the touch, click and check listeners, and
 * onResume and onPause push it ahead to block input briefly.
 */
package com.welritia.kachufulmultiplayer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritia.game_utils.FontHelper;
import com.welritia.game_utils.GameManager;
import com.welritia.game_utils.GameSocketManager;
import com.welritia.game_utils.PrefData;
import com.welritia.game_utils.ProtocolCodes;
import com.welritia.game_utils.ScreenMetrics;
import com.welritia.game_utils.SoundManager;
import com.welritia.game_utils.TouchFeedback;

import org.json.JSONObject;

public class SettingActivity extends Activity {

    FrameLayout popupBackground;
    TextView titleView;
    ImageView closeButton;

    FrameLayout contentFrame;
    ImageView topDividerView;
    LinearLayout topLayout;

    /**
     * Each toggle row is a frame holding a label and a check box; updateViews fills the box from a
     * GameManager flag.
     */
    FrameLayout notificationRow, soundRow, vibrateRow, challengesRow;
    TextView notificationLabel, soundLabel, vibrateLabel, challengesLabel;
    CheckBox notificationCheckBox, soundCheckBox, vibrateCheckBox, challengesCheckBox;

    /**
     * row1Layout holds the four frames 11–14, row2Layout holds 21–24, and row3Layout holds the ID
     * frame 33; each frame pairs an icon with a button.
     */
    LinearLayout row1Layout, row2Layout, row3Layout;
    FrameLayout row11Frame, row12Frame, row13Frame, row14Frame;
    FrameLayout row21Frame, row22Frame, row23Frame, row24Frame;
    FrameLayout row33Frame;      //id
    Button logoutButton, chipsHistoryButton, weeklyWinnerButton, dailyRewardButton;
    Button howToPlayButton, feedbackButton, tosButton, privacyButton, idButton;

    ImageView logoutIcon, chipsHistoryIcon, weeklyWinnerIcon, dailyRewardIcon;
    ImageView howToPlayIcon, feedbackIcon, tosIcon, privacyIcon, idIcon;

    /**
     * userData holds the setting flags, uniqueId, the terms and privacy URLs and the status
     * dialog, and it also encrypts every outgoing request.
     */
    GameManager userData;
    GameSocketManager socketManager;
    SoundManager soundPlayer;

    /**
     * scaleSize writes scaledWidth and scaledHeight, and each block reads them right after its
     * call, so they hold only the last size asked for; screenWidth is the input and must be set
     * before the first scaleSize call.
     */
    int scaledWidth, scaledHeight;
    int screenWidth;
    /**
     * Public and static so the socket layer can post server replies to it after setMessageTarget;
     * it is set to null in finish and onDestroy.
     */
    public static Handler messageHandler;
    String tag = "Setting Activity";
    /**
     * Holds a SystemClock.elapsedRealtime timestamp in milliseconds. Touches within 500 ms of it
     * are ignored, clicks within 1000 ms and toggles within 700 ms. It can be set in the future,
     * which makes the gap negative and blocks input longer.
     */
    long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The layout must be inflated before any findViewById call below, or every lookup
            // returns null and the first use throws into the catch.
            setContentView(R.layout.setting_screen);

            overridePendingTransition(R.anim.from_top_to_bottom, R.anim.none);

            popupBackground = (FrameLayout) findViewById(R.id.frmsetbkgpopup);
            titleView = (TextView) findViewById(R.id.tvsettitle);
            closeButton = (ImageView) findViewById(R.id.ivsetbtnclose);

            contentFrame = (FrameLayout) findViewById(R.id.frmsetcontent);
            topDividerView = (ImageView) findViewById(R.id.ivtopdivider);
            topLayout = (LinearLayout) findViewById(R.id.lltop);

            notificationRow = (FrameLayout) findViewById(R.id.frmnot);
            soundRow = (FrameLayout) findViewById(R.id.frmsound);
            vibrateRow = (FrameLayout) findViewById(R.id.frmvibrate);
            challengesRow = (FrameLayout) findViewById(R.id.frmchallenges);

            notificationLabel = (TextView) findViewById(R.id.tvsetnoti);
            soundLabel = (TextView) findViewById(R.id.tvsetsound);
            vibrateLabel = (TextView) findViewById(R.id.tvsetvibrate);
            challengesLabel = (TextView) findViewById(R.id.tvsetchallenges);

            notificationCheckBox = (CheckBox) findViewById(R.id.chksetnoti);
            soundCheckBox = (CheckBox) findViewById(R.id.chksetsound);
            vibrateCheckBox = (CheckBox) findViewById(R.id.chksetvibrate);
            challengesCheckBox = (CheckBox) findViewById(R.id.chksetchallenges);

            row1Layout = (LinearLayout) findViewById(R.id.llrow1);
            row11Frame = (FrameLayout) findViewById(R.id.frmrow11);     //Logout
            logoutIcon = (ImageView) findViewById(R.id.ivLogout);
            logoutButton = (Button) findViewById(R.id.btnLogout);
            row12Frame = (FrameLayout) findViewById(R.id.frmrow12);     //CH
            chipsHistoryIcon = (ImageView) findViewById(R.id.ivchiphistory);
            chipsHistoryButton = (Button) findViewById(R.id.btnchipshistory);
            row13Frame = (FrameLayout) findViewById(R.id.frmrow13);		//WW
            weeklyWinnerIcon = (ImageView) findViewById(R.id.ivww);
            weeklyWinnerButton = (Button) findViewById(R.id.btnww);
            row14Frame = (FrameLayout) findViewById(R.id.frmrow14);
            dailyRewardIcon = (ImageView) findViewById(R.id.ivdr);
            dailyRewardButton = (Button) findViewById(R.id.btndr);


            row2Layout = (LinearLayout) findViewById(R.id.llrow2);
            row21Frame = (FrameLayout) findViewById(R.id.frmrow21);     //HTP
            howToPlayIcon = (ImageView) findViewById(R.id.ivhtp);
            howToPlayButton = (Button) findViewById(R.id.btnhtp);
            row22Frame = (FrameLayout) findViewById(R.id.frmrow22);     //  Feed
            feedbackIcon = (ImageView) findViewById(R.id.ivfeed);
            feedbackButton = (Button) findViewById(R.id.btnfeed);
            row23Frame = (FrameLayout) findViewById(R.id.frmrow23);     //TOS
            tosIcon = (ImageView) findViewById(R.id.ivTOS);
            tosButton = (Button) findViewById(R.id.btnTOS);
            row24Frame = (FrameLayout) findViewById(R.id.frmrow24);     //PP
            privacyIcon = (ImageView) findViewById(R.id.ivPP);
            privacyButton = (Button) findViewById(R.id.btnPP);


            row3Layout = (LinearLayout) findViewById(R.id.llrow3);
            row33Frame = (FrameLayout) findViewById(R.id.frmrow33);     //ID
            idIcon = (ImageView) findViewById(R.id.ivID);
            idButton = (Button) findViewById(R.id.btnID);

            messageHandler = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {

                    try {
                        // msg.obj is turned into a string and parsed as JSON, and its "en" field
                        // names the event. A parse failure or a missing "en" is caught below and
                        // the message is dropped.
                        JSONObject jObj = new JSONObject(msg.obj.toString());
                        String cmdEvent = jObj.getString("en");

                        // Each navigation reply hides the "Please wait" status, passes the whole
                        // reply JSON on as the "data" extra and finishes this popup, so the new
                        // screen replaces it.
                        if (cmdEvent.equals(ProtocolCodes.cmdCfdbc)) {
                            userData.hideStatus();

                            Intent intent = new Intent(SettingActivity.this, DailyRewardActivity.class);
                            intent.putExtra("data", jObj.toString());
                            startActivity(intent);
                            finish();
                        }
                        else if (cmdEvent.equals(ProtocolCodes.cmdClr)) {
                            userData.hideStatus();

                            Intent intent = new Intent(SettingActivity.this, ChipsHistoryActivity.class);
                            intent.putExtra("data", jObj.toString());
                            startActivity(intent);
                            finish();
                        }
                        else if (cmdEvent.equals(ProtocolCodes.cmdPwl)) {
                            userData.hideStatus();

                            Intent intent = new Intent(SettingActivity.this, WeeklyWinnerMultiActivity.class);
                            intent.putExtra("data", jObj.toString());
                            startActivity(intent);
                            finish();
                        }
                        else if (cmdEvent.equals(ProtocolCodes.cmdUus)) {
                            userData.hideStatus();

                            GameManager.applyUserSettings(jObj);
                            updateViews();
                        }
                    } catch (Exception e) {
                        new StringBuilder("Listen Event == EXP == ").append(e);
                        e.printStackTrace();
                    }
                    // Returning false lets the Handler's own handleMessage also run, and the
                    // default one does nothing.
                    return false;
                }
            });

            // ScreenMetrics must be initialised before any scaleWidth or scaleHeight call and
            // before maxDimension supplies screenWidth for scaleSize.
            ScreenMetrics.init(SettingActivity.this);
            screenWidth = ScreenMetrics.maxDimension();
            FontHelper.initTypeface(SettingActivity.this);
            userData = GameManager.getInstance(SettingActivity.this);
            // The handler is registered as the socket's message target before the socket instance
            // is fetched.
            GameSocketManager.setMessageTarget(messageHandler);
            socketManager = GameSocketManager.getInstance(SettingActivity.this);
            soundPlayer = SoundManager.getInstance(SettingActivity.this);

            //popup margins: marginLeft="50dip" | marginRight="60dip"

            int leftMargin = ScreenMetrics.scaleWidth(50);
            int rightMargin = ScreenMetrics.scaleWidth(60);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            params.setMargins(leftMargin, 0, rightMargin, 0);
            popupBackground.setLayoutParams(params);

            //marginTop 53dip | marginLeft 7dip
            FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            titleParams.topMargin = ScreenMetrics.scaleHeight(53);
            titleParams.leftMargin = ScreenMetrics.scaleWidth(7);
            titleView.setLayoutParams(titleParams);

            //layout_width + Height='85dip'
            //marginTop='73dip' | marginRight='-15dip'
            scaleSize(85, 85);
            FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.TOP | Gravity.RIGHT);
            closeParams.topMargin = ScreenMetrics.scaleHeight(73);
            // The negated margin moves the close button past the popup's right edge by the scaled
            // amount.
            closeParams.rightMargin = ScreenMetrics.scaleWidth(15) * (-1);
            closeButton.setLayoutParams(closeParams);

            //ivtopdivider -- marginTop='110dip'
            FrameLayout.LayoutParams topDivParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenMetrics.scaleWidth(3),
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            topDivParams.topMargin = ScreenMetrics.scaleHeight(110);
            topDividerView.setLayoutParams(topDivParams);

            //frmsetcontent -- layout_width='1000dip' | layout_height='530dip'  --marginLeft='15dip' & marginTop='130dip'
            scaleSize(1000, 550);
            FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(scaledWidth,
                    ScreenMetrics.scaleHeight(530), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            contentParams.leftMargin = ScreenMetrics.scaleWidth(15);
            contentParams.topMargin = ScreenMetrics.scaleHeight(130);
            contentFrame.setLayoutParams(contentParams);

            //check boxes in frmnot, frmsound, frmvibrate and frmchallenges
            //layout_width="95dip" | layout_height="55dip"
            scaleSize(95, 55);
            FrameLayout.LayoutParams chkBoxParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            chkBoxParams.topMargin = ScreenMetrics.scaleWidth(50);
            // One LayoutParams object is shared by all four check boxes, so changing it later
            // would move all of them.
            notificationCheckBox.setLayoutParams(chkBoxParams);
            soundCheckBox.setLayoutParams(chkBoxParams);
            vibrateCheckBox.setLayoutParams(chkBoxParams);
            challengesCheckBox.setLayoutParams(chkBoxParams);

            //layout for Notificationrow, Soundrow, Vibraterow and Challengesrow as topLayout
            topLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

            //frame layout params  -- marginTop="140dip"- row1,  marginTop="270dip"- row2, marginTop="400dip"- row3
            FrameLayout.LayoutParams llRow1Params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            llRow1Params.topMargin = ScreenMetrics.scaleWidth(140);
            row1Layout.setLayoutParams(llRow1Params);

            FrameLayout.LayoutParams llRow2Params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            llRow2Params.topMargin = ScreenMetrics.scaleWidth(270);
            row2Layout.setLayoutParams(llRow2Params);

            FrameLayout.LayoutParams llRow3Params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            llRow3Params.topMargin = ScreenMetrics.scaleWidth(400);
            row3Layout.setLayoutParams(llRow3Params);

            //imageView scale params -- layout_width="50dip" | layout_height="50dip"
            scaleSize(50, 50);
            FrameLayout.LayoutParams ivIconParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            logoutIcon.setLayoutParams(ivIconParams);
            chipsHistoryIcon.setLayoutParams(ivIconParams);
            weeklyWinnerIcon.setLayoutParams(ivIconParams);
            dailyRewardIcon.setLayoutParams(ivIconParams);
            howToPlayIcon.setLayoutParams(ivIconParams);
            feedbackIcon.setLayoutParams(ivIconParams);
            tosIcon.setLayoutParams(ivIconParams);
            privacyIcon.setLayoutParams(ivIconParams);
            idIcon.setLayoutParams(ivIconParams);

            //button layout
            //layout_width="240dip"  layout_height="90dip" | layout_marginTop="20dip"
            scaleSize(240, 90);
            FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            buttonParams.topMargin = ScreenMetrics.scaleWidth(20);
            howToPlayButton.setLayoutParams(buttonParams);
            weeklyWinnerButton.setLayoutParams(buttonParams);
            dailyRewardButton.setLayoutParams(buttonParams);
            logoutButton.setLayoutParams(buttonParams);
            feedbackButton.setLayoutParams(buttonParams);
            tosButton.setLayoutParams(buttonParams);
            privacyButton.setLayoutParams(buttonParams);
            chipsHistoryButton.setLayoutParams(buttonParams);
            idButton.setLayoutParams(buttonParams);


            // The top padding pushes each button's text down by a scaled 10 units inside its
            // frame.
            int pdTop = ScreenMetrics.scaleWidth(10);
            howToPlayButton.setPadding(0, pdTop, 0, 0);
            weeklyWinnerButton.setPadding(0, pdTop, 0, 0);
            dailyRewardButton.setPadding(0, pdTop, 0, 0);
            logoutButton.setPadding(0, pdTop, 0, 0);
            feedbackButton.setPadding(0, pdTop, 0, 0);
            tosButton.setPadding(0, pdTop, 0, 0);
            privacyButton.setPadding(0, pdTop, 0, 0);
            chipsHistoryButton.setPadding(0, pdTop, 0, 0);
            idButton.setPadding(0, pdTop, 0, 0);


            // The title uses size 25, the toggle labels 18 and the buttons 15, all in FontHelper's
            // shared typeface.
            titleView.setTypeface(FontHelper.typeface);
            FontHelper.setTextViewSize(titleView, 25);

            notificationLabel.setTypeface(FontHelper.typeface);
            soundLabel.setTypeface(FontHelper.typeface);
            vibrateLabel.setTypeface(FontHelper.typeface);
            challengesLabel.setTypeface(FontHelper.typeface);
            FontHelper.setTextViewSize(notificationLabel, 18);
            FontHelper.setTextViewSize(soundLabel, 18);
            FontHelper.setTextViewSize(vibrateLabel, 18);
            FontHelper.setTextViewSize(challengesLabel, 18);

            howToPlayButton.setTypeface(FontHelper.typeface);
            weeklyWinnerButton.setTypeface(FontHelper.typeface);
            dailyRewardButton.setTypeface(FontHelper.typeface);
            FontHelper.setButtonSize(howToPlayButton, 15);
            FontHelper.setButtonSize(weeklyWinnerButton, 15);
            FontHelper.setButtonSize(dailyRewardButton, 15);

            logoutButton.setTypeface(FontHelper.typeface);
            feedbackButton.setTypeface(FontHelper.typeface);
            tosButton.setTypeface(FontHelper.typeface);
            privacyButton.setTypeface(FontHelper.typeface);
            FontHelper.setButtonSize(logoutButton, 15);
            FontHelper.setButtonSize(feedbackButton, 15);
            FontHelper.setButtonSize(tosButton, 15);
            FontHelper.setButtonSize(privacyButton, 15);

            chipsHistoryButton.setTypeface(FontHelper.typeface);
            idButton.setTypeface(FontHelper.typeface);
            FontHelper.setButtonSize(chipsHistoryButton, 15);
            FontHelper.setButtonSize(idButton, 15);

            // The close button and the row frames take raw touches, while the buttons inside the
            // frames take clicks. Both paths reach the same actions through their own debounce
            // windows.
            closeButton.setOnTouchListener(touchListener);

            row11Frame.setOnTouchListener(touchListener);
            logoutButton.setOnClickListener(clickListener);

            row12Frame.setOnTouchListener(touchListener);
            chipsHistoryButton.setOnClickListener(clickListener);

            row13Frame.setOnTouchListener(touchListener);
            weeklyWinnerButton.setOnClickListener(clickListener);
            row14Frame.setOnTouchListener(touchListener);
            dailyRewardButton.setOnClickListener(clickListener);

            row21Frame.setOnTouchListener(touchListener);
            howToPlayButton.setOnClickListener(clickListener);
            row22Frame.setOnTouchListener(touchListener);
            feedbackButton.setOnClickListener(clickListener);
            row23Frame.setOnTouchListener(touchListener);
            tosButton.setOnClickListener(clickListener);
            row24Frame.setOnTouchListener(touchListener);
            privacyButton.setOnClickListener(clickListener);


            // updateViews detaches these listeners while it sets the boxes from code and then
            // attaches them again.
            notificationCheckBox.setOnCheckedChangeListener(checkListener);
            soundCheckBox.setOnCheckedChangeListener(checkListener);
            vibrateCheckBox.setOnCheckedChangeListener(checkListener);
            challengesCheckBox.setOnCheckedChangeListener(checkListener);

            // The ID row only displays userData.uniqueId. It is disabled and gets no touch or
            // click listener.
            row33Frame.setEnabled(false);
            idButton.setEnabled(false);

            Intent intent = getIntent();
            if (intent.hasExtra("data")) {
                Message message = new Message();
                message.obj = intent.getStringExtra("data");
                messageHandler.sendMessage(message);
            }

            updateViews();
        } catch (Exception e) {
            new StringBuilder("onCreate == EXP == ").append(e);
            e.printStackTrace();
        }
    }

    /**
     * Redraws the ID, the toggles and the logout label from userData and PrefData; both onCreate
     * and onResume call it, as does the settings reply.
     */
    void updateViews() {

        // Concatenating with an empty string turns uniqueId into text whatever its type.
        idButton.setText("" + userData.uniqueId);

        // Listeners are removed during setChecked so that setting the boxes from code neither
        // sends a cmdUus update nor trips the 700 ms revert check.
        notificationCheckBox.setOnCheckedChangeListener(null);
        soundCheckBox.setOnCheckedChangeListener(null);
        vibrateCheckBox.setOnCheckedChangeListener(null);
        challengesCheckBox.setOnCheckedChangeListener(null);

        // Only a flag value of exactly 1 shows as checked; 0 or any other value shows unchecked.
        notificationCheckBox.setChecked(userData.notiFlag == 1);
        soundCheckBox.setChecked(userData.soundFlag == 1);
        vibrateCheckBox.setChecked(userData.vibeFlag == 1);
        challengesCheckBox.setChecked(userData.challengeFlag == 1);

        notificationCheckBox.setOnCheckedChangeListener(checkListener);
        soundCheckBox.setOnCheckedChangeListener(checkListener);
        vibrateCheckBox.setOnCheckedChangeListener(checkListener);
        challengesCheckBox.setOnCheckedChangeListener(checkListener);

        // For a login type of "GUEST" (matched case-insensitively) the row reads "Connect
        // Facebook", but a press still runs dismissAndLogout as for a normal logout.
        if (PrefData.getLoginType().equalsIgnoreCase("GUEST")) {
            logoutButton.setText("Connect Facebook");
        }
        else {
            logoutButton.setText("Logout");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with the socket layer each time it returns to the foreground.
        GameSocketManager.registerContext(this);
        // Setting the timestamp 100 ms ahead blocks touches for about 600 ms, toggles for 800 ms
        // and clicks for 1100 ms after resuming, so a tap already under way is ignored.
        lastClickTime = SystemClock.elapsedRealtime() + 100;

        updateViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pushed 300 ms ahead so input that arrives as the popup leaves the foreground falls
        // inside every debounce window.
        lastClickTime = SystemClock.elapsedRealtime() + 300;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static handler so replies are no longer sent to a destroyed activity.
        messageHandler = null;
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so the popup slides back up as it closes.
        overridePendingTransition(R.anim.none, R.anim.to_bottom_to_top);

        // The handler is cleared as soon as the popup closes, so socket replies that arrive later
        // are not handled here.
        messageHandler = null;
        // Dismisses any alert and the "Please wait" status so no dialog stays tied to this closing
        // activity.
        userData.dismissAlert();
        userData.hideStatus();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    //-------------------------Custom Methods------------------//

    /*
 	* SCALING METHOD --> To set image view size based on scaled design.
 	* The design base width is 1280, so the width is scaled by screenWidth/1280
 	* and the height keeps the given aspect ratio.
   */

    private void scaleSize(int newWidth, int newHeight) {
        // Integer math truncates the result. With screenWidth 2560 and a width of 240 this is
        // 2560*240/1280 = 480, and with screenWidth 1280 the design size is kept unchanged.
        scaledWidth = (screenWidth * newWidth) / 1280;
        // The height is scaled from scaledWidth rather than from the screen height, so the design
        // aspect ratio is kept; with 480 and (240, 90) this is 480*90/240 = 180. Every caller
        // passes a nonzero newWidth.
        scaledHeight = (scaledWidth * newHeight) / newWidth;
    }


    // -------------------------------------Touch Listeners------------------------------------\\

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Within 500 ms of the last action the event is returned unconsumed to the view's own
            // handling, and nothing happens here.
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 500)
                return false;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (view == closeButton)
                    TouchFeedback.touchDown(view);

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // The click sound plays on every accepted ACTION_UP, even for a view none of the
                // branches below matches.
                soundPlayer.playClickSound();

                if (view == closeButton) {
                    TouchFeedback.touchUp(view);

                    // finish is posted to the next turn of the message loop, so this touch
                    // dispatch returns before the activity closes.
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
                else if (view == row11Frame) {
                    // Dismiss Settings Activity & Logout the User
                    dismissAndLogout();
                }
                else if (view == row13Frame) {
                    openWeeklyWinner();
                }
                else if (view == row14Frame) {
                    openDailyReward();
                }
                else if (view == row21Frame) {

                    // The new screen is started first and this popup is finished on the next loop
                    // turn, so the transition goes straight to How to Play.
                    Intent in = new Intent(SettingActivity.this, HowToPlayActivity.class);
                    startActivity(in);
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
                else if (view == row22Frame) {
                    Intent intent = new Intent(SettingActivity.this, FeedbackActivity.class);
                    startActivity(intent);
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
                else if (view == row23Frame) {
                    // openLink catches the failures, so a URL no app can show leaves the popup
                    // open and unchanged.
                    openLink(userData.termsUrl);
                }
                else if (view == row24Frame) {
                    openLink(userData.privacyUrl);
                }
                else if (view == row12Frame) {
                    // Sends an empty JSON body encrypted for cmdClr. The reply is handled in
                    // messageHandler, which hides this status and opens ChipsHistoryActivity.
                    String encrypted = userData.encrypt(ProtocolCodes.cmdClr, new JSONObject());
                    socketManager.emit(ProtocolCodes.cmdClr, encrypted);
                    userData.showStatus(SettingActivity.this, "Please wait...!");

                }

                // The timestamp is set only on an accepted ACTION_UP, so the next touch within 500
                // ms and the next click within 1000 ms are ignored.
                lastClickTime = SystemClock.elapsedRealtime();
            }

            else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture undoes the pressed feedback started on ACTION_DOWN.
                TouchFeedback.touchUp(view);

            }

            // Returning true consumes the gesture, which is what lets the later ACTION_UP reach
            // this listener.
            return true;
        }
    };

    /**
     * Handles the buttons inside the row frames and runs the same actions as the touch listener
     * with a longer 1000 ms window. It plays no click sound and has no close action.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000)
                return;

            if (view == logoutButton) {
                // Dismiss Settings Activity & Logout the User
                dismissAndLogout();
            }
            else if (view == weeklyWinnerButton) {
                openWeeklyWinner();
            }
            else if (view == dailyRewardButton) {
                openDailyReward();
            }
            else if (view == howToPlayButton) {

                Intent in = new Intent(SettingActivity.this, HowToPlayActivity.class);
                startActivity(in);
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
            else if (view == feedbackButton) {
                Intent intent = new Intent(SettingActivity.this, FeedbackActivity.class);
                startActivity(intent);
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
            else if (view == tosButton) {
                openLink(userData.termsUrl);
            }
            else if (view == privacyButton) {
                openLink(userData.privacyUrl);
            }
            else if (view == chipsHistoryButton) {
                String encrypted = userData.encrypt(ProtocolCodes.cmdClr, new JSONObject());
                socketManager.emit(ProtocolCodes.cmdClr, encrypted);
                userData.showStatus(SettingActivity.this, "Please wait...!");
            }

            // The timestamp is set after any accepted click, including one that matched no branch.
            lastClickTime = SystemClock.elapsedRealtime();
        }
    };

    /**
     * Each branch sets a GameManager flag to 1 or 0 from the box, sends it as a cmdUus key and
     * value pair, and shows a status dialog. The cmdUus reply in messageHandler hides that status
     * and redraws the boxes.
     */
    private CheckBox.OnCheckedChangeListener checkListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Revert changes made too soon after the last action
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 700) {
                buttonView.setChecked(!buttonView.isChecked());
                return;
            }

            new StringBuilder("Check Box is checked = ").append(buttonView.isChecked()).append("   and bool is = ").append(isChecked);

            soundPlayer.playClickSound();

            // The local flag changes before the server answers, so the box and userData already
            // agree even if the reply never arrives.
            if (buttonView == notificationCheckBox){

                if (notificationCheckBox.isChecked())
                    userData.notiFlag = 1;
                else
                    userData.notiFlag = 0;

                try {
                    JSONObject updateObj = new JSONObject();
                    // The key is a dotted path of the form "flags._noti"; the other branches send
                    // "flags._sound", "flags._vibe" and "flags._challenge" the same way.
                    updateObj.put("key", "flags._noti");
                    updateObj.put("value", userData.notiFlag);

                    // The event code is passed both to encrypt and to emit, so the payload is
                    // encrypted for the same event it is sent under.
                    String encrypted = userData.encrypt(ProtocolCodes.cmdUus, updateObj);
                    socketManager.emit(ProtocolCodes.cmdUus, encrypted);

                    userData.showStatus(SettingActivity.this,"Please wait...");
                } catch (Exception e) {
                    new StringBuilder("sendUpdateEvent == EXP == ").append(e);
                    e.printStackTrace();
                }
            }

            else if (buttonView == soundCheckBox){

                if (soundCheckBox.isChecked())
                    userData.soundFlag = 1;
                else
                    userData.soundFlag = 0;

                try {
                    JSONObject updateObj = new JSONObject();
                    updateObj.put("key", "flags._sound");
                    updateObj.put("value", userData.soundFlag);

                    String encrypted = userData.encrypt(ProtocolCodes.cmdUus, updateObj);
                    socketManager.emit(ProtocolCodes.cmdUus, encrypted);

                    userData.showStatus(SettingActivity.this,"Please wait...");
                } catch (Exception e) {
                    new StringBuilder("sendUpdateEvent == EXP == ").append(e);
                    e.printStackTrace();
                }
            }

            else if (buttonView == vibrateCheckBox){

                if (vibrateCheckBox.isChecked())
                    userData.vibeFlag = 1;
                else
                    userData.vibeFlag = 0;

                try {
                    JSONObject updateObj = new JSONObject();
                    updateObj.put("key", "flags._vibe");
                    updateObj.put("value", userData.vibeFlag);

                    String encrypted = userData.encrypt(ProtocolCodes.cmdUus, updateObj);
                    socketManager.emit(ProtocolCodes.cmdUus, encrypted);

                    userData.showStatus(SettingActivity.this,"Please wait...");
                } catch (Exception e) {
                    new StringBuilder("sendUpdateEvent == EXP == ").append(e);
                    e.printStackTrace();
                }
            }

            else if (buttonView == challengesCheckBox){

                if (challengesCheckBox.isChecked())
                    userData.challengeFlag = 1;
                else
                    userData.challengeFlag = 0;

                try {
                    JSONObject updateObj = new JSONObject();
                    updateObj.put("key", "flags._challenge");
                    updateObj.put("value", userData.challengeFlag);

                    String encrypted = userData.encrypt(ProtocolCodes.cmdUus, updateObj);
                    socketManager.emit(ProtocolCodes.cmdUus, encrypted);

                    userData.showStatus(SettingActivity.this,"Please wait...");
                } catch (Exception e) {
                    new StringBuilder("sendUpdateEvent == EXP == ").append(e);
                    e.printStackTrace();
                }
            }

            // An accepted toggle restarts every debounce window, so a second toggle within 700 ms
            // is caught by the check above.
            lastClickTime = SystemClock.elapsedRealtime();
        }
    };

    /**
     * Ends the session. It marks the dashboard not alive and the user offline, disconnects the
     * socket, clears the stored login details and resets GameManager, then relaunches the splash
     * screen as the root of a new task.
     */
    private  void dismissAndLogout() {

        DashboardActivity.activityAlive = false;
        userData.isOnline=false;
        // ggcPending is set before disconnect and set again after it, so it is true once
        // disconnect returns, whatever disconnect does with it.
        socketManager.ggcPending = true;

        socketManager.disconnect();
        socketManager.ggcPending = true;
        // Clears GameSocketManager's static instance field after the disconnect.
        GameSocketManager.instance = null;

        // Every stored login field is set to an empty string; updateViews treats any login type
        // but "GUEST" as a normal login.
        PrefData.setLoginType("");
        PrefData.setFbToken("");
        PrefData.setFbId("");
        PrefData.setUserId("");
        PrefData.setUserName("");
        PrefData.setEmailId("");

        userData.hideStatus();
        GameManager.resetInstance();

        Intent settingsIntent = new Intent(SettingActivity.this, SettingActivity.class);
        startActivity(settingsIntent);

        Intent splashIntent = new Intent(SettingActivity.this, GameSplashActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the activities already in the task, so the
        // splash becomes the root and back cannot return to a logged-in screen.
        splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        splashIntent.putExtra("logoAnim", false);         // No Animation...
        // Tells the splash screen it was started by a logout.
        splashIntent.putExtra("LOGOUT",true);
        startActivity(splashIntent);

        // finish also clears messageHandler and dismisses the status through the userData field
        // this activity already holds.
        finish();
    }

    /**
     * Requests the weekly winner list; the cmdPwl reply in messageHandler opens
     * WeeklyWinnerMultiActivity. If encrypt or emit throws, the catch prints it and no status is
     * shown.
     */
    private void openWeeklyWinner() {
        try {

            String encrypted = userData.encrypt(ProtocolCodes.cmdPwl, new JSONObject());
            socketManager.emit(ProtocolCodes.cmdPwl, encrypted);
            userData.showStatus(SettingActivity.this,"Please Wait...");

        } catch (Exception e) {
            new StringBuilder("WW Click == EXP == ").append(e);
            e.printStackTrace();
        }
    }

    /**
     * Requests daily reward data under cmdCfdbc; the reply in messageHandler opens
     * DailyRewardActivity with the reply as its "data" extra.
     */
    private void openDailyReward() {
        try {

            String encrypted = userData.encrypt(ProtocolCodes.cmdCfdbc, new JSONObject());
            socketManager.emit(ProtocolCodes.cmdCfdbc, encrypted);
            userData.showStatus(SettingActivity.this, "Please wait...");

        } catch (Exception e) {
            new StringBuilder("openDailyReward == EXP == ").append(e);
            e.printStackTrace();
        }
    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW, and the popup stays open underneath.
     */
    private void openLink(String url) {

        try {
            Uri uriUrl = Uri.parse(url);
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
            // If no installed app can view the URL, startActivity throws
            // ActivityNotFoundException, which the catch prints.
            startActivity(launchBrowser);
            // Sets this activity's animation for the move to the viewer app, sliding in from the
            // right.
            overridePendingTransition(R.anim.from_righttoleft, R.anim.none);

        } catch (Exception e) {
            new StringBuilder("goToLink == EXP == ").append(e);
            e.printStackTrace();
        }
    }
}
