/*
 * Shows the daily-bonus popup: five day tiles and a four-row breakdown table, filled from a JSON
 * message, plus a collect action that sends a request over the game socket, optionally after a
 * Facebook share. onCreate binds the views, installs the static handler, sizes views with
 * ScreenMetrics and scaleSize, builds the tiles, and then queues the intent's "data" JSON to the
 * handler. The handler and the touch listener share the reward fields and views, and the checkbox
 * chooses between collecting at once and sharing first. A shared lastTouchTime throttles taps
 * across pause, resume and clicks.
 */
package com.welritia.kachufulmultiplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.widget.ShareDialog;
import com.facebook.share.model.ShareLinkContent;

import org.json.JSONObject;

public class DailyRewardActivity extends Activity {
    /**
     * Public and static, so reward JSON can be posted to the open screen from outside the
     * activity; each onCreate overwrites it with a handler bound to the newest instance.
     */
    public static Handler handler;
    /**
     * The handler this instance installed, kept so onDestroy can compare it with the static one.
     */
    Handler ownHandler;
    Button collectButton;
    CallbackManager callbackManager;
    FrameLayout checkHolder;
    CheckBox checkBox;
    TextView checkText;
    /**
     * 1-based streak day from key dbc; only the tile with the same number is highlighted, so a
     * value outside 1 to 5 highlights no tile.
     */
    int currentDay;
    /**
     * Base amount per day: tile N shows N times this, and the second table row shows it times
     * currentDay.
     */
    long dailyAmount;
    int firstMultiplier;
    int thirdMultiplier;
    long firstReward;
    long thirdReward;
    long firstRowAmount;
    long secondRowAmount;
    long thirdRowAmount;
    long totalChips;
    int flag;
    /**
     * Parallel to dayViews; each entry is that tile's root view, added to dayHolder in order.
     */
    FrameLayout[] dayBackgrounds;
    LinearLayout[] rowLayouts;
    /**
     * The table arrays are indexed by row 0 to 3 and filled from ids built at run time in
     * onCreate.
     */
    TextView[] firstColumn;
    TextView[] secondColumn;
    TextView[] thirdColumn;
    DayTile[] dayViews;
    LinearLayout dayHolder;
    long likeBonus;
    SoundManager soundPlayer;
    LinearLayout infoHolder;
    LinearLayout row5;
    GameManager gameManager;
    /**
     * elapsedRealtime of the last handled tap, or a moment 300 ms ahead after pause or resume; the
     * touch listener compares against it.
     */
    long lastTouchTime;
    TextView titleText;
    ImageView closeButton;
    FrameLayout contentFrame;
    /**
     * Outputs of scaleSize, overwritten by every call, so each pair must be read before scaleSize
     * is called again.
     */
    int scaledWidth;
    int scaledHeight;
    ImageView topLine;
    ImageView divider;
    FrameLayout popupBackground;
    int screenWidth;
    String tag;
    TextView totalText;
    GameSocketManager socketManager;
    /**
     * Value 1 means today's bonus is already collected, and the handler then hides the collect
     * controls.
     */
    int collectedFlag;
    LinearLayout infoHolderMain;

    public DailyRewardActivity() {
        super();
        this.tag = "DailyReward Activity";
        this.lastTouchTime = 0;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        int row = 0;
        super.onCreate(bundle);
        try {
            // The SDK is initialized before the callback manager and any share dialog are created.
            FacebookSdk.sdkInitialize(this.getApplicationContext());
            this.callbackManager = new CallbackManagerImpl();
            this.setContentView(R.layout.dailyreward_screen);
            this.overridePendingTransition(R.anim.from_top_to_bottom, R.anim.none);
            this.popupBackground = this.findViewById(R.id.frmdailybkgpopup);
            this.titleText = this.findViewById(R.id.tvdailytitle);
            this.closeButton = this.findViewById(R.id.ivdailybtnclose);
            this.contentFrame = this.findViewById(R.id.frmdailycontent);
            this.topLine = this.findViewById(R.id.ivdlytopline);
            this.dayHolder = this.findViewById(R.id.lldailydayholder);
            this.rowLayouts = new LinearLayout[4];
            this.firstColumn = new TextView[4];
            this.secondColumn = new TextView[4];
            this.thirdColumn = new TextView[4];
            this.infoHolderMain = this.findViewById(R.id.lldailyinfoholdermain);
            this.infoHolder = this.findViewById(R.id.lldailyinfoholder);
            this.divider = this.findViewById(R.id.ivdailydivider);
            // Finds rows 1 to 4 by names such as lldailyrow2 and tvdailyrow23 (row 2, column 3); a
            // missing view makes setTextColor throw, and the rest of onCreate is skipped by the
            // catch.
            while(row < this.firstColumn.length) {
                this.rowLayouts[row] = this.findViewById(this.getResources().getIdentifier("lldailyrow" + (row + 1), "id", this.getPackageName()));
                this.firstColumn[row] = this.findViewById(this.getResources().getIdentifier("tvdailyrow" + (row + 1) + "1", "id", this.getPackageName()));
                this.secondColumn[row] = this.findViewById(this.getResources().getIdentifier("tvdailyrow" + (row + 1) + "2", "id", this.getPackageName()));
                this.thirdColumn[row] = this.findViewById(this.getResources().getIdentifier("tvdailyrow" + (row + 1) + "3", "id", this.getPackageName()));
                this.thirdColumn[row].setTextColor(Color.YELLOW);
                ++row;
            }

            this.row5 = this.findViewById(R.id.lldailyrow5);
            this.totalText = this.findViewById(R.id.tvdailyrow51);
            this.totalText.setTextColor(Color.YELLOW);
            this.collectButton = this.findViewById(R.id.btndailycollect);
            this.checkHolder = this.findViewById(R.id.frmdailychkholder);
            this.checkBox = this.findViewById(R.id.chkdaily);
            this.checkText = this.findViewById(R.id.tvdailychk);
            // Bound to the main thread's queue, so no message is handled while onCreate is still
            // running.
            DailyRewardActivity.handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        // msg.obj is read through toString, so either a JSON string or a
                        // JSONObject parses here.
                        JSONObject jo = new JSONObject(msg.obj.toString());
                        String en = jo.getString("en");
                        // Messages with any other event name are ignored.
                        if(!en.equals(ProtocolCodes.cmdCfdb) && !en.equals(ProtocolCodes.cmdCfdbc)) {
                            return false;
                        }

                        // Every key below is required: a missing or non-numeric one throws, fields
                        // assigned before it keep their new values, and the view updates after it
                        // are skipped.
                        jo = jo.getJSONObject("data");
                        DailyRewardActivity.this.currentDay = jo.getInt("dbc");
                        DailyRewardActivity.this.firstMultiplier = jo.getInt("DEFB");
                        DailyRewardActivity.this.thirdMultiplier = jo.getInt("DPLB");
                        DailyRewardActivity.this.flag = jo.getInt("_fl");
                        DailyRewardActivity.this.collectedFlag = jo.getInt("_ibc");
                        DailyRewardActivity.this.firstReward = jo.getLong("fc");
                        DailyRewardActivity.this.dailyAmount = jo.getLong("DAB");
                        DailyRewardActivity.this.thirdReward = jo.getLong("lvc");
                        DailyRewardActivity.this.firstRowAmount = jo.getLong("frb");
                        DailyRewardActivity.this.secondRowAmount = jo.getLong("db");
                        DailyRewardActivity.this.thirdRowAmount = jo.getLong("lb");
                        DailyRewardActivity.this.likeBonus = jo.getLong("likeb");
                        DailyRewardActivity.this.totalChips = jo.getLong("totalChips");
                        int i = 0;
                        // Relabels all five tiles; for example dailyAmount 500 gives tile 3 the
                        // amount 1500. This loop only adds the red Today highlight and never
                        // removes one.
                        while(i < DailyRewardActivity.this.dayViews.length) {
                            int day = i + 1;
                            DayTile tile = DailyRewardActivity.this.dayViews[i];
                            tile.dayLabel.setText(" Day " + day);
                            tile.amountLabel.setText("" + day * DailyRewardActivity.this.dailyAmount);
                            if(day == DailyRewardActivity.this.currentDay) {
                                DayTile todayTile = DailyRewardActivity.this.dayViews[i];
                                todayTile.todayLabel.setVisibility(View.VISIBLE);
                                todayTile.background.setBackgroundResource(R.drawable.daily_tag_red);
                            }
                            // Same as ++i, since day is i + 1.
                            i = day;
                        }

                        // The second column shows each row's factors as text, e.g. 100 X 3; the
                        // third column below shows amounts sent by the server, not a product
                        // computed here.
                        DailyRewardActivity.this.secondColumn[0].setText(DailyRewardActivity.this.firstReward + " X " + DailyRewardActivity.this.firstMultiplier);
                        DailyRewardActivity.this.secondColumn[1].setText(DailyRewardActivity.this.dailyAmount + " X " + DailyRewardActivity.this.currentDay);
                        DailyRewardActivity.this.secondColumn[2].setText(DailyRewardActivity.this.thirdReward + " X " + DailyRewardActivity.this.thirdMultiplier);
                        DailyRewardActivity.this.thirdColumn[3].setText("" + DailyRewardActivity.this.likeBonus);
                        // The button and checkbox hide but the holder is shown to carry the
                        // message; for a guest this reverses the hiding done in onCreate, because
                        // this handler runs after onCreate returns.
                        if(DailyRewardActivity.this.collectedFlag == 1) {
                            DailyRewardActivity.this.collectButton.setVisibility(View.INVISIBLE);
                            DailyRewardActivity.this.checkBox.setVisibility(View.INVISIBLE);
                            DailyRewardActivity.this.checkHolder.setVisibility(View.VISIBLE);
                            DailyRewardActivity.this.checkText.setText("You already collected daily bonus!      ");
                        }

                        DailyRewardActivity.this.thirdColumn[0].setText("" + DailyRewardActivity.this.firstRowAmount);
                        DailyRewardActivity.this.thirdColumn[1].setText("" + DailyRewardActivity.this.secondRowAmount);
                        DailyRewardActivity.this.thirdColumn[2].setText("" + DailyRewardActivity.this.thirdRowAmount);
                        DailyRewardActivity.this.totalText.setText("Total : " + DailyRewardActivity.this.totalChips);
                    }
                    catch(Exception e) {
                        new StringBuilder("Listen Event == EXP == ").append(e);
                        e.printStackTrace();
                    }

                    return false;
                }
            });
            // Lets onDestroy tell whether a later instance has replaced the static handler.
            this.ownHandler = DailyRewardActivity.handler;
            // ScreenMetrics and FontHelper must be ready before layoutViews, initDayViews and the
            // DayTile constructor, which read their scale and typeface.
            ScreenMetrics.init(this);
            this.screenWidth = ScreenMetrics.maxDimension();
            FontHelper.initTypeface(this);
            this.gameManager = GameManager.getInstance(this);
            this.socketManager = GameSocketManager.getInstance(this);
            this.soundPlayer = SoundManager.getInstance(this);
            // Static views are sized first, then the tiles are built into dayHolder, then the
            // table is styled, all before the intent data is handled.
            this.layoutViews();
            this.initDayViews();
            this.applyFonts();
            // Both buttons share one listener, which tells them apart by identity.
            this.closeButton.setOnTouchListener(this.touchListener);
            this.collectButton.setOnTouchListener(this.touchListener);
            Intent intent = this.getIntent();
            // sendMessage only queues the data, so it is applied after onCreate finishes, when
            // dayViews already exists.
            if(intent.hasExtra("data")) {
                Message message = new Message();
                message.obj = intent.getStringExtra("data");
                DailyRewardActivity.handler.sendMessage(message);
            }

            // Guests get no share option: the box is hidden and unchecked, so collect always takes
            // the direct path.
            if(PrefData.getLoginType().equalsIgnoreCase("GUEST")) {
                this.checkHolder.setVisibility(View.INVISIBLE);
                this.checkBox.setVisibility(View.INVISIBLE);
                this.checkBox.setChecked(false);
            }
        }
        catch(Exception exp) {
            new StringBuilder("onCreate == EXP == ").append(exp);
            exp.printStackTrace();
        }
    }

    /**
     * Sizes are in FontHelper's units; the loop bound 4 matches the table arrays built in
     * onCreate.
     */
    private void applyFonts() {
        this.titleText.setTypeface(FontHelper.typeface);
        FontHelper.setTextViewSize(this.titleText, 22);
        this.totalText.setTypeface(FontHelper.typeface);
        FontHelper.setTextViewSize(this.totalText, 18);
        this.collectButton.setTypeface(FontHelper.typeface);
        FontHelper.setTextViewSize(this.collectButton, 18);
        this.checkText.setTypeface(FontHelper.typeface);
        FontHelper.setTextViewSize(this.checkText, 18);
        for(int i = 0; i < 4; i++) {
            this.firstColumn[i].setTypeface(FontHelper.typeface);
            this.secondColumn[i].setTypeface(FontHelper.typeface);
            this.thirdColumn[i].setTypeface(FontHelper.typeface);
            FontHelper.setTextViewSize(this.firstColumn[i], 16);
            FontHelper.setTextViewSize(this.secondColumn[i], 14);
            FontHelper.setTextViewSize(this.thirdColumn[i], 15);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so this exit slide replaces the default closing animation.
        this.overridePendingTransition(R.anim.none, R.anim.to_bottom_to_top);
    }

    /**
     * Builds five tiles left to right in dayHolder. With screenWidth 1920, scaleSize(170, 198)
     * gives 255 by 297 px per tile.
     */
    private void initDayViews() {
        this.dayViews = new DayTile[5];
        this.dayBackgrounds = new FrameLayout[5];
        int i = 0;
        int sMargin = 0;
        while(i < this.dayViews.length) {
            this.dayViews[i] = new DayTile(i + 1);
            this.dayBackgrounds[i] = this.dayViews[i].background;
            this.dayHolder.addView(this.dayBackgrounds[i]);
            this.scaleSize(170, 198);
            LinearLayout.LayoutParams dayLp = new LinearLayout.LayoutParams(this.scaledWidth, this.scaledHeight);
            dayLp.leftMargin = sMargin;
            this.dayBackgrounds[i].setLayoutParams(dayLp);
            // Assigned after the first tile is placed, so only tiles 2 to 5 get the scaled 10-unit
            // gap.
            sMargin = ScreenMetrics.scaleWidth(10);
            ++i;
        }
    }

    /**
     * Sizes and places the static views from a 1280-wide design using ScreenMetrics and scaleSize;
     * most vertical offsets are scaled by width so they keep proportion with horizontal sizes.
     */
    private void layoutViews() {
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        int leftMargin = ScreenMetrics.scaleWidth(50);
        int rightMargin = ScreenMetrics.scaleWidth(60);
        frameParams.setMargins(leftMargin, 0, rightMargin, 0);
        this.popupBackground.setLayoutParams(frameParams);
        frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        frameParams.topMargin = ScreenMetrics.scaleHeight(55);
        frameParams.leftMargin = ScreenMetrics.scaleWidth(7);
        this.titleText.setLayoutParams(frameParams);
        this.scaleSize(85, 85);
        frameParams = new FrameLayout.LayoutParams(this.scaledWidth, this.scaledHeight, Gravity.TOP | Gravity.RIGHT);
        frameParams.topMargin = ScreenMetrics.scaleHeight(73);
        // A negative right margin pushes the close button 15 scaled units past the frame's right
        // edge.
        frameParams.rightMargin = ScreenMetrics.scaleWidth(15) * -1;
        this.closeButton.setLayoutParams(frameParams);
        // Only scaledWidth is used for the content frame; its height comes from scaleHeight(540).
        this.scaleSize(1000, 550);
        frameParams = new FrameLayout.LayoutParams(this.scaledWidth, ScreenMetrics.scaleHeight(540), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        frameParams.leftMargin = ScreenMetrics.scaleWidth(15);
        frameParams.topMargin = ScreenMetrics.scaleHeight(120);
        this.contentFrame.setLayoutParams(frameParams);
        frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenMetrics.scaleWidth(12), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        this.topLine.setLayoutParams(frameParams);
        frameParams = new FrameLayout.LayoutParams(ScreenMetrics.scaleWidth(700), FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        frameParams.topMargin = ScreenMetrics.scaleWidth(196);
        this.infoHolderMain.setLayoutParams(frameParams);
        int padding = ScreenMetrics.scaleWidth(15);
        this.infoHolder.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenMetrics.scaleWidth(3));
        // A negative top margin equal to its height pulls the divider up over the element above
        // it.
        lParam.topMargin = ScreenMetrics.scaleWidth(-3);
        this.divider.setLayoutParams(lParam);
        int i = 0;
        while(i < this.rowLayouts.length) {
            // Keeps each row's existing params and changes only the height, so the cast requires
            // each row's parent to be a LinearLayout.
            lParam = (LinearLayout.LayoutParams) this.rowLayouts[i].getLayoutParams();
            lParam.height = ScreenMetrics.scaleWidth(45);
            this.rowLayouts[i].setLayoutParams(lParam);
            ++i;
        }

        this.scaleSize(150, 60);
        lParam = new LinearLayout.LayoutParams(this.scaledWidth, this.scaledHeight);
        // The negative margin lifts the button 35 scaled units into the space above it.
        lParam.topMargin = ScreenMetrics.scaleWidth(-35);
        this.collectButton.setLayoutParams(lParam);
        lParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.checkHolder.setLayoutParams(lParam);
        this.scaleSize(42, 40);
        // FrameLayout params, so the checkbox is expected to sit directly in a FrameLayout.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.scaledWidth, this.scaledHeight);
        this.checkBox.setLayoutParams(layoutParams);
        // The text starts past the 42-wide checkbox.
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT);
        layoutParams.leftMargin = ScreenMetrics.scaleWidth(60);
        this.checkText.setLayoutParams(layoutParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the current callback manager, which passes the share dialog's
        // outcome to the callback registered on it.
        this.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empty override: back does nothing, so the popup closes only through the close button or a
     * collect.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only while it is still this screen's, so a newer screen keeps its own.
        if (handler == this.ownHandler) {
            handler = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set 300 ms ahead; with the 500 ms window, pausing at 10000 keeps taps ignored until
        // 10800.
        this.lastTouchTime = SystemClock.elapsedRealtime() + 300;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with the socket manager each time it returns to the front.
        GameSocketManager.registerContext(this);
        this.lastTouchTime = SystemClock.elapsedRealtime() + 300;
    }

    // Scales a size designed for a 1280-wide screen, keeping its aspect ratio.
    private void scaleSize(int width, int height) {
        // Integer division truncates; e.g. screenWidth 1920 with (85, 85) gives 127 by 127.
        this.scaledWidth = this.screenWidth * width / 1280;
        // Height derives from the truncated width rather than from screenWidth, so the ratio holds
        // to within a pixel.
        this.scaledHeight = this.scaledWidth * height / width;
    }

    // Touches within 500 ms of the last handled one are ignored.
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            boolean isConsumed;
            // Inside the window the event is left unconsumed and no feedback, sound or action
            // runs.
            if(SystemClock.elapsedRealtime() - DailyRewardActivity.this.lastTouchTime < 500) {
                isConsumed = false;
            }
            else {
                // Press gives only visual feedback; actions run on ACTION_UP.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    TouchFeedback.touchDown(view);
                }
                else if(event.getAction() == MotionEvent.ACTION_UP) {
                    TouchFeedback.touchUp(view);
                    // Any ACTION_UP on either button counts as a tap.
                    DailyRewardActivity.this.soundPlayer.playClickSound();
                    if(view == DailyRewardActivity.this.closeButton) {
                        DailyRewardActivity.this.finish();
                    }
                    else if(view == DailyRewardActivity.this.collectButton) {
                        // A checked box means share first and collect only when the share
                        // succeeds.
                        if(DailyRewardActivity.this.checkBox.isChecked()) {
                            // Detached so further taps cannot open a second dialog; onCancel and
                            // onError put it back.
                            DailyRewardActivity.this.collectButton.setOnTouchListener(null);
                            // A fresh manager for each share, so onActivityResult feeds only this
                            // dialog's callback.
                            DailyRewardActivity.this.callbackManager = new CallbackManagerImpl();
                            ShareDialog shareDialog = new ShareDialog(DailyRewardActivity.this);
                            shareDialog.registerCallback(DailyRewardActivity.this.callbackManager, new FacebookCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    // The collect request is the command code with an empty JSON
                                    // body, encrypted by gameManager and emitted on the socket.
                                    String payload = DailyRewardActivity.this.gameManager.encrypt(ProtocolCodes.cmdCdr, new JSONObject());
                                    DailyRewardActivity.this.socketManager.emit(ProtocolCodes.cmdCdr, payload);
                                    DailyRewardActivity.this.gameManager.showAlert(DailyRewardActivity.this, "Daily reward is shared on Facebook successfully!", 1, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DailyRewardActivity.this.gameManager.dismissAlert();
                                            DailyRewardActivity.this.finish();
                                        }
                                    });
                                }

                                @Override
                                public void onCancel() {
                                    // The box stays checked, so the next collect tap opens the
                                    // share dialog again.
                                    DailyRewardActivity.this.gameManager.showAlert(DailyRewardActivity.this, "Facebook share cancel", 1, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DailyRewardActivity.this.gameManager.dismissAlert();
                                            DailyRewardActivity.this.collectButton.setOnTouchListener(DailyRewardActivity.this.touchListener);
                                        }
                                    });
                                }

                                @Override
                                public void onError(FacebookException error) {
                                    StringBuilder log = new StringBuilder("onError == ");
                                    log.append(error);
                                    error.printStackTrace();
                                    DailyRewardActivity.this.gameManager.showAlert(DailyRewardActivity.this, "Facebook share error", 1, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DailyRewardActivity.this.gameManager.dismissAlert();
                                            // On error the box is unchecked and the listener is
                                            // restored, so collect works without the share.
                                            DailyRewardActivity.this.checkBox.setChecked(false);
                                            DailyRewardActivity.this.collectButton.setOnTouchListener(DailyRewardActivity.this.touchListener);
                                        }
                                    });
                                }
                            });
                            // The dialog opens only when the device can share link content.
                            if(ShareDialog.canShow(ShareLinkContent.class)) {
                                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                                builder.setContentTitle("Daily Reward Collected on Kachuful Multiplayer");
                                // The image address is built from gameManager's base picture URL
                                // plus a fixed path.
                                builder.setImageUrl(Uri.parse(DailyRewardActivity.this.gameManager.pictureBaseUrl + "uploads/p2pGift/013.png"));
                                builder.setContentDescription("Got Daily Reward. Join me on world\'s first classic Kachuful Multiplayer.");
                                builder.setContentUrl(Uri.parse("https://game.example:5000/"));
                                shareDialog.show(builder.build());
                            }
                        }
                        else {
                            // Same request as after a successful share, but sent at once, and the
                            // screen closes without an alert.
                            String payload = DailyRewardActivity.this.gameManager.encrypt(ProtocolCodes.cmdCdr, new JSONObject());
                            DailyRewardActivity.this.socketManager.emit(ProtocolCodes.cmdCdr, payload);
                            DailyRewardActivity.this.finish();
                        }
                    }

                    // Only a handled ACTION_UP restarts the 500 ms window.
                    DailyRewardActivity.this.lastTouchTime = SystemClock.elapsedRealtime();
                }
                else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Cancel clears the pressed feedback without running an action.
                    TouchFeedback.touchUp(view);
                }

                // Outside the window every event is consumed, whatever its action.
                isConsumed = true;
            }

            return isConsumed;
        }
    };

    /**
     * One day tile: a FrameLayout holding the amount near its bottom and a vertical stack of the
     * Today and Day labels at its top.
     */
    private final class DayTile {
        FrameLayout background;
        TextView todayLabel;
        private LinearLayout contentLayout;
        TextView dayLabel;
        TextView amountLabel;

        /**
         * Uses FontHelper.typeface and ScreenMetrics, both set up in onCreate before initDayViews
         * runs.
         */
        public DayTile(int day) {
            super();
            this.background = new FrameLayout(DailyRewardActivity.this);
            this.background.setBackgroundResource(R.drawable.daily_tag_blue);
            this.contentLayout = new LinearLayout(DailyRewardActivity.this);
            this.contentLayout.setGravity(Gravity.CENTER);
            this.contentLayout.setOrientation(LinearLayout.VERTICAL);
            this.todayLabel = new TextView(DailyRewardActivity.this);
            this.todayLabel.setText("Today");
            this.todayLabel.setTextColor(Color.WHITE);
            this.todayLabel.setGravity(Gravity.CENTER);
            this.contentLayout.addView(this.todayLabel);
            // INVISIBLE rather than GONE keeps the label's space, so the day label does not move
            // when Today is shown.
            this.todayLabel.setVisibility(View.INVISIBLE);
            this.dayLabel = new TextView(DailyRewardActivity.this);
            this.dayLabel.setText(" Day " + day);
            this.dayLabel.setTextColor(Color.WHITE);
            this.dayLabel.setGravity(Gravity.CENTER);
            this.contentLayout.addView(this.dayLabel);
            this.amountLabel = new TextView(DailyRewardActivity.this);
            // dailyAmount is still 0 when the tiles are built in onCreate, so this reads 0 until
            // the handler relabels the tile.
            this.amountLabel.setText("" + (day * DailyRewardActivity.this.dailyAmount));
            this.amountLabel.setTextColor(Color.YELLOW);
            this.amountLabel.setGravity(Gravity.CENTER);
            this.background.addView(this.amountLabel);
            this.amountLabel.setSingleLine(true);
            this.amountLabel.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // Selection is what lets the marquee scroll a long amount within the single line.
            this.amountLabel.setSelected(true);
            // Added after the amount, so the label stack is drawn above it.
            this.background.addView(this.contentLayout);
            this.todayLabel.setTypeface(FontHelper.typeface);
            FontHelper.setTextViewSize(this.todayLabel, 9);
            this.dayLabel.setTypeface(FontHelper.typeface);
            FontHelper.setTextViewSize(this.dayLabel, 12);
            this.amountLabel.setTypeface(FontHelper.typeface);
            FontHelper.setTextViewSize(this.amountLabel, 13);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            lp.topMargin = ScreenMetrics.scaleWidth(8);
            this.contentLayout.setLayoutParams(lp);
            // BOTTOM | CENTER_HORIZONTAL places the amount near the bottom of the
            // tile.
            lp = new FrameLayout.LayoutParams(ScreenMetrics.scaleWidth(130), FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // The amount box is 130 scaled units wide, sits 40 above the bottom and is nudged 1
            // unit right.
            lp.bottomMargin = ScreenMetrics.scaleWidth(40);
            lp.leftMargin = ScreenMetrics.scaleWidth(1);
            this.amountLabel.setLayoutParams(lp);
            LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The negative margin tucks the day label 5 scaled units closer to the Today label.
            lParam.topMargin = ScreenMetrics.scaleWidth(-5);
            this.dayLabel.setLayoutParams(lParam);
        }
    }

}
