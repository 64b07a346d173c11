/*
 * Runs the launch screen: it finds a game server over HTTP, connects the shared game socket and
 * offers guest or Facebook login before opening the dashboard. onCreate builds and scales the
 * layout, sets the static uiHandler as the socket's message target, then calls chooseServer, which
 * passes a lookup URL to fetchServerConfig. On a background thread that method reads a decrypted
 * JSON config, stores GameManager.socketUrl, and then opens maintenance, shows an update alert or
 * connects the socket. Socket events come back to uiHandler as JSON strings keyed by "en", and
 * these drive automatic login, the move to the dashboard, retries and error alerts. A Timer-driven
 * preloader animates while work is pending and is cancelled each time the login buttons are shown
 * instead.
 */
package com.welritia.kachufulmultiplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welritia.game_utils.GameKeys;
import com.welritia.game_utils.GameManager;
import com.welritia.game_utils.DeviceIdGenerator;
import com.welritia.game_utils.FontHelper;
import com.welritia.game_utils.GameSocketManager;
import com.welritia.game_utils.LoginDataSender;
import com.welritia.game_utils.NumberFormatter;
import com.welritia.game_utils.PrefData;
import com.welritia.game_utils.ProtocolCodes;
import com.welritia.game_utils.ScreenMetrics;
import com.welritia.game_utils.ServerHttpClient;
import com.welritia.game_utils.SoundManager;
import com.welritia.game_utils.TouchFeedback;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A launch Activity whose state is spread over its fields, GameManager's static and instance
 * fields, and the static handler that the socket layer posts into.
 */
public class GameSplashActivity extends Activity  {
    String tag = "GameSplash Activity";
    /**
     * When true, chooseServer goes straight to the production lookup. When false, it opens a
     * dialog that picks one of three other lookup addresses.
     */
    private boolean isProductionServer = true;
    com.facebook.login.LoginManager facebookLoginManager;
    com.facebook.CallbackManager callbackManager;
    GameManager utils;
    GameSocketManager socketManager;
    SoundManager soundManager;
    /**
     * Static so that the socket layer and the lookup thread can post to it. finish and onDestroy
     * reset it to null, and onResume sets it as the message target again.
     */
    public static Handler uiHandler = null;
    int layoutWidth, layoutHeight;
        /**
         * True only between onResume and onPause. It is public static so that other code can tell
         * whether this screen is in the foreground.
         */
        public static boolean resumed = false;
    ImageView gameLogo, progressImage, guestIcon, facebookIcon;
    FrameLayout progressLayout, loginButtonLayout, loginPanel, mainFrame;
    Timer preloaderTimer;
    Button guestLoginButton, facebookLoginButton, facebookButton, guestConfirmButton;
    LinearLayout guestHolder, facebookHolder;
    TextView loadingText, guestTitle, guestSubtitle, facebookTitle, facebookSubtitle,
            titleText, unlockText, text1, text2, text3, permissionText;
    ImageView titleLine, icon1, icon2, icon3, divider1, divider2;
    /**
     * Counts preloader ticks from 0 to 99. The image level is this value times 100, so it runs
     * from 0 to 9900. Every path that hides the preloader resets it to 0.
     */
    int progressTicks = 0;
    /**
     * buttonTouchListener ignores touches that come less than 800 ms after this time. onResume and
     * onPause set it 300 ms into the future, so taps are blocked for about 1100 ms after either
     * call.
     */
    long lastTouchTime = 0;


    /**
     * scaledWidth and scaledHeight hold the result of the most recent scaleDimensions call, and
     * each call overwrites them. Read them before the next call. screenWidth is the larger screen
     * side and is the base for that scaling.
     */
    int scaledWidth, scaledHeight, screenWidth;
    /**
     * Request code for the phone-state permission request. onRequestPermissionsResult acts only on
     * results carrying this code.
     */
    private final int permissionCode = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!DashboardActivity.activityAlive){
            // The Facebook SDK is initialised and a callback manager is created before any login.
            // onActivityResult passes login results to this manager.
            com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());
            callbackManager = new com.facebook.internal.CallbackManagerImpl();
            setContentView(R.layout.game_splash_screen);
            overridePendingTransition(R.anim.from_righttoleft, R.anim.none);

            try {
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
                for (Signature signature : info.signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    (Base64.encodeToString(md.digest(), Base64.DEFAULT)).toString();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Log.e("kid", "On NameNotFoundException" + e.getMessage());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                Log.e("kid", "On NoSuchAlgorithmException" + e.getMessage());
            }
            try {
                // The version name is stored in a GameManager static because every lookup URL ends
                // with it as the v parameter. If reading it fails, the error is only logged and
                // the earlier static values remain.
                GameManager.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                GameManager.osVersion = Build.VERSION.RELEASE;
                Log.d(tag, "Game Version = " + GameManager.appVersion);
                Log.d(tag, "OS Version = " + GameManager.osVersion);
            } catch (Exception e) {
                Log.d(tag, "getVersionInfo == EXP == " + e);
            }
            // findViewById returns null for any id that is missing from game_splash_screen, and
            // the font and layout calls below would then throw a NullPointerException.
            progressLayout = (FrameLayout) findViewById(R.id.frmsplashproholder);
            guestHolder = (LinearLayout) findViewById(R.id.llguestholder);
            guestTitle = (TextView) findViewById(R.id.tvg1);
            guestIcon = (ImageView) findViewById(R.id.ivg1);
            guestSubtitle = (TextView) findViewById(R.id.tvg2);
            facebookHolder = (LinearLayout) findViewById(R.id.llfbholder);
            facebookTitle = (TextView) findViewById(R.id.tvf1);
            facebookIcon = (ImageView) findViewById(R.id.ivf1);
            facebookSubtitle = (TextView) findViewById(R.id.tvf2);
            loginPanel = (FrameLayout) findViewById(R.id.frmgamesplash2);
            gameLogo = (ImageView) findViewById(R.id.gameLogo);
            progressImage = (ImageView) findViewById(R.id.splashprofront);
            loadingText = (TextView) findViewById(R.id.tvsplashprotext);
            loginButtonLayout = (FrameLayout) findViewById(R.id.frmsplashloginbtn);
            guestLoginButton = (Button) findViewById(R.id.btnloginguest);
            facebookLoginButton = (Button) findViewById(R.id.btnloginfb);
            mainFrame = (FrameLayout) findViewById(R.id.main_frame);
            titleText = (TextView) findViewById(R.id.title);
            titleLine = (ImageView) findViewById(R.id.line);
            unlockText = (TextView) findViewById(R.id.unlock_text);
            icon1 = (ImageView) findViewById(R.id.icon1);
            text1 = (TextView) findViewById(R.id.text1);
            divider1 = (ImageView) findViewById(R.id.divider1);
            icon2 = (ImageView) findViewById(R.id.icon2);
            text2 = (TextView) findViewById(R.id.text2);
            divider2 = (ImageView) findViewById(R.id.divider2);
            icon3 = (ImageView) findViewById(R.id.icon3);
            text3 = (TextView) findViewById(R.id.text3);
            facebookButton = (Button) findViewById(R.id.facebook_btn);
            permissionText = (TextView) findViewById(R.id.permission);
            guestConfirmButton = (Button) findViewById(R.id.no_btn);

            titleText.setTypeface(FontHelper.typeface);
            FontHelper.setTextViewSize(titleText, 22);
            unlockText.setTypeface(FontHelper.typeface);
            FontHelper.setTextViewSize(unlockText, 17);
            text1.setTypeface(FontHelper.typeface);
            FontHelper.setTextViewSize(text1, 15);
            text2.setTypeface(FontHelper.typeface);
            FontHelper.setTextViewSize(text2, 15);
            text3.setTypeface(FontHelper.typeface);
            FontHelper.setTextViewSize(text3, 15);
            permissionText.setTypeface(FontHelper.typeface);
            FontHelper.setTextViewSize(permissionText, 13);
            guestConfirmButton.setTypeface(FontHelper.typeface);
            FontHelper.setButtonSize(guestConfirmButton, 12);
            facebookButton.setTypeface(FontHelper.typeface);
            FontHelper.setButtonSize(facebookButton, 12);
            facebookButton.setOnTouchListener(buttonTouchListener);
            guestConfirmButton.setOnTouchListener(buttonTouchListener);
            // Adds left padding to the Facebook button, scaled from 60 units of width, to leave
            // room at its left edge.
            facebookButton.setPadding(ScreenMetrics.scaleWidth(60), 0, 0, 0);

            // The handler is built on the main thread, so each branch can change views directly.
            // msg.obj must turn into a JSON string with an "en" event name. Any parse or key error
            // is caught, logged and dropped, so a bad message changes nothing after the point
            // where it failed.
            uiHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        // Calls toString on msg.obj, so a message with a null obj throws here and
                        // goes to the catch block below.
                        JSONObject receivedMessage = new JSONObject(msg.obj.toString());
                        String type = receivedMessage.getString("en");
                        // On "GGC", server settings from "data" are copied into the GameManager
                        // instance. Each getX throws if its key is missing, which skips the
                        // remaining assignments and the login attempt as well.
                        if (type.equals("GGC")) {
                            utils.hideStatus();
                            JSONObject receivedDetails = receivedMessage.getJSONObject("data");
                            utils.userId = receivedDetails.getString(GameKeys.gameNameKey);
                            utils.isLoggedIn = receivedDetails.getBoolean(GameKeys.mmsFlagKey);
                            utils.sessionToken = receivedDetails.getString(GameKeys.mmsdKey);
                            utils.serverUrl = receivedDetails.getString(GameKeys.mmedKey);
                            utils.roundStartSeconds = receivedDetails.getInt(GameKeys.rstKey);
                            utils.luckyDrawReward = receivedDetails.getLong(GameKeys.lwrKey);
                            utils.luckyDrawBonusMultiplier = receivedDetails.getInt(GameKeys.bccwKey);
                            utils.turnTime = receivedDetails.getInt(GameKeys.sttKey);
                            utils.bidTime = receivedDetails.getInt(GameKeys.sbtKey);
                            utils.socialId = receivedDetails.getString(GameKeys.buKey);
                            utils.pictureBaseUrl = receivedDetails.getString(GameKeys.rabuKey);
                            utils.termsUrl = receivedDetails.getString(GameKeys.termsAndConditionKey);
                            utils.privacyUrl = receivedDetails.getString(GameKeys.privacyPolicyKey);
                            utils.roundLimit = receivedDetails.getInt(GameKeys.dplbKey);
                            utils.turnLimit = receivedDetails.getInt(GameKeys.defbKey);
                            utils.luckyDrawGames = receivedDetails.getInt(GameKeys.fcopKey);
                            utils.magicBoxSeconds = receivedDetails.getInt(GameKeys.mbtlKey);
                            utils.guestFreeChips = receivedDetails.getLong(GameKeys.initGuestChipsKey);
                            utils.facebookFreeChips = receivedDetails.getLong(GameKeys.initFbChipsKey);
                            utils.chipsPerInvitedFriend = receivedDetails.getLong(GameKeys.ifrKey);

                            // Shows the chip amounts that were just read, in the short form from
                            // NumberFormatter.abbreviateLong, under the guest and Facebook
                            // options.
                            guestSubtitle.setText(NumberFormatter.abbreviateLong(utils.guestFreeChips) +" "+ "Free Chips.");
                            facebookSubtitle.setText(NumberFormatter.abbreviateLong(utils.facebookFreeChips) +" "+ "Free Chips.");

                            // When startLogin returns false, the screen switches from the
                            // preloader to the login buttons and the timer stops. When it returns
                            // true, the preloader keeps running until a later event such as "SP"
                            // arrives.
                            if (!LoginDataSender.startLogin(utils, socketManager)) {
                                loginButtonLayout.setVisibility(View.VISIBLE);
                                progressLayout.setVisibility(View.INVISIBLE);
                                progressTicks = 0;
                                if (preloaderTimer != null) {
                                    preloaderTimer.cancel();
                                }
                            }
                        } else if (type.equals("SP")) {
                            utils.hideStatus();
                            Intent callDashboard = new Intent(GameSplashActivity.this, com.welritia.kachufulmultiplayer.DashboardActivity.class);
                            callDashboard.putExtra("data", receivedMessage.toString());
                            startActivity(callDashboard);
                            finish();
                        } else if (type.equals(ProtocolCodes.cmdIdle)) {
                            utils.showAlert(GameSplashActivity.this, "You have't performed any action from long time.\nPress ok to reconnect....!", 1, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(GameManager.socketUrl.equals("") || GameManager.socketUrl == null ||
                                            GameManager.socketUrl.equals(null)){
                                        fetchServerConfig(pendingUrl);
                                    }else{
                                        utils.showStatus(GameSplashActivity.this, "Reconnecting...");
                                        socketManager.connect();
                                    }
                                    utils.dismissAlert();
                                }
                            });

                        } else if (type.equals(ProtocolCodes.cmdShowLogin)) {
                            retryCount++;
                            if(retryCount <= 3){
                                chooseServer();
                            }else{
                                utils.showAlert(GameSplashActivity.this, "Somethings goes wrong!\nSo we can't able to proceed your connection request.", 1, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        utils.dismissAlert();
                                        System.exit(0);
                                    }
                                });
                            }
                        }else if (type.equals(ProtocolCodes.cmdNcc)) {
                            // Gets the singletons again and sets this handler as the socket target
                            // before showing the server's "msg" text. Its button checks the
                            // network again: a type of "-" gives the connection alert, and
                            // anything else starts a new lookup.
                            utils = GameManager.getInstance(GameSplashActivity.this);
                            socketManager = GameSocketManager.getInstance(GameSplashActivity.this);
                            GameSocketManager.setMessageTarget(uiHandler);
                            Log.d("EEEEEEEEEEEEEEEEEEEEEEE2222222 COME", socketManager.isConnected() + "");
                            utils.hideStatus();
                            JSONObject detail = receivedMessage.getJSONObject("data");
                            final String message = detail.getString("msg");
                            utils.showAlert(GameSplashActivity.this, message, 1, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    utils.dismissAlert();
                                    if(GameManager.getNetworkType().equals("-")){
                                        showConnectionError("It's looks like that you lost your internet connection.\nPlease check your internet connection\nand then press Reconnect.");
                                    }else{
                                        chooseServer();
                                    }
                                }
                            });

                        } else if (type.equals("ShowLoginButton")) {
                            loginButtonLayout.setVisibility(View.VISIBLE);
                            progressLayout.setVisibility(View.INVISIBLE);
                            progressTicks = 0;
                            if (preloaderTimer != null) {
                                preloaderTimer.cancel();
                            }
                        }
                    } catch (Exception e) {
                        Log.d(tag, "ListenEvent == EXP == " + e);
                        e.printStackTrace();
                    }
                    // Returning false means the message is not marked as handled by the callback,
                    // so the Handler's own handleMessage also runs.
                    return false;
                }
            });


        // ScreenMetrics must be initialised before the scaleWidth and scaleHeight calls below.
        // maxDimension gives the longer side, so the 1280-unit width base follows the landscape
        // width.
        ScreenMetrics.init(this);
        screenWidth = ScreenMetrics.maxDimension();
        FontHelper.initTypeface(this);
        // The socket manager and GameManager are process-wide singletons. setMessageTarget routes
        // socket events to uiHandler.
        utils = GameManager.getInstance(GameSplashActivity.this);
        socketManager = GameSocketManager.getInstance(GameSplashActivity.this);
        GameSocketManager.setMessageTarget(uiHandler);
        layoutHeight = ScreenMetrics.screenHeight;
        layoutWidth = ScreenMetrics.screenWidth;

        soundManager = SoundManager.getInstance(GameSplashActivity.this);

        // Sizes the logo as 830x398 on a 1280-wide base. For example, with screenWidth 1920,
        // scaledWidth = 1920*830/1280 = 1245 and scaledHeight = 1245*398/830 = 597.
        scaleDimensions(830, 398);
        FrameLayout.LayoutParams gameLogoParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.CENTER);
        // A negative top margin moves the centred logo upward by 40 scaled units.
        gameLogoParams.topMargin = ScreenMetrics.scaleWidth(-40);
        gameLogo.setLayoutParams(gameLogoParams);

        FrameLayout.LayoutParams progressLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        progressLayoutParams.bottomMargin = ScreenMetrics.scaleHeight(40);
        progressLayout.setLayoutParams(progressLayoutParams);

        // The progress image is 600x150 on the base width. setImageLevel(0) starts it empty, and
        // the preloader timer raises the level from there.
        scaleDimensions(600, 150);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.TOP | Gravity.CENTER);
        progressImage.setLayoutParams(progressParams);
        progressImage.setImageLevel(0);

        FrameLayout.LayoutParams loadingTextParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER);

        loadingTextParams.topMargin = ScreenMetrics.scaleHeight(130);
        loadingText.setLayoutParams(loadingTextParams);

        FrameLayout.LayoutParams loginButtonLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        loginButtonLayoutParams.bottomMargin = ScreenMetrics.scaleHeight(50);
        loginButtonLayout.setLayoutParams(loginButtonLayoutParams);
        // The login buttons stay GONE until a "GGC" event with a failed auto-login, a
        // "ShowLoginButton" event or a failed Facebook login makes them VISIBLE.
        loginButtonLayout.setVisibility(View.GONE);

        FrameLayout.LayoutParams guestHolderParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER);
        // The right margin on the guest holder and the matching left margin on the Facebook holder
        // place the two options on either side of the centre.
        guestHolderParams.rightMargin = ScreenMetrics.scaleWidth(190);
        guestHolder.setLayoutParams(guestHolderParams);

        FrameLayout.LayoutParams fbHolderParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER);
        fbHolderParams.leftMargin = ScreenMetrics.scaleWidth(190);
        facebookHolder.setLayoutParams(fbHolderParams);

        FrameLayout.LayoutParams facebookLoginButtonParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.CENTER);
        facebookLoginButtonParams.leftMargin = ScreenMetrics.scaleWidth(190);
        facebookLoginButton.setLayoutParams(facebookLoginButtonParams);

        // Both login buttons get the 300x85 size from this call and a 45-unit top margin. The
        // Facebook button's parameters here replace the ones set a few lines above.
        scaleDimensions(300, 85);
        FrameLayout.LayoutParams guestLoginButtonParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.TOP | Gravity.CENTER);
        guestLoginButtonParams.rightMargin = ScreenMetrics.scaleWidth(190);
        guestLoginButtonParams.topMargin = ScreenMetrics.scaleWidth(45);
        guestLoginButton.setLayoutParams(guestLoginButtonParams);

        FrameLayout.LayoutParams fbBtnParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.TOP | Gravity.CENTER);
        fbBtnParams.leftMargin = ScreenMetrics.scaleWidth(190);
        fbBtnParams.topMargin = ScreenMetrics.scaleWidth(45);
        facebookLoginButton.setLayoutParams(fbBtnParams);

        // One 35x35 LayoutParams object is shared by both small icons, so any later change to it
        // affects both.
        scaleDimensions(35, 35);
        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
        iconLayoutParams.leftMargin = ScreenMetrics.scaleWidth(12);
        iconLayoutParams.rightMargin = ScreenMetrics.scaleWidth(5);
        guestIcon.setLayoutParams(iconLayoutParams);
        facebookIcon.setLayoutParams(iconLayoutParams);

        int crossLayoutWidth = ((84 * layoutWidth)/1280);
        int crossLayoutHeight = ((crossLayoutWidth * 83)/84);
        FrameLayout.LayoutParams crossLayoutParams = new FrameLayout.LayoutParams(crossLayoutWidth, crossLayoutHeight, Gravity.RIGHT | Gravity.TOP);
        crossLayoutParams.rightMargin = ((18 * layoutWidth)/1280);
        crossLayoutParams.topMargin= ((14 * layoutHeight)/720);

        // The title line is 645x4 on a 1280-wide base, with integer division. For example,
        // layoutWidth 1920 gives width 967 and height 967*4/645 = 5.
        int titleLineWidth = ((645 * layoutWidth)/1280);
        int titleLineHeight = ((titleLineWidth * 4)/645);
        LinearLayout.LayoutParams titleLineParams = new LinearLayout.LayoutParams(titleLineWidth, titleLineHeight);
        titleLineParams.topMargin = ((10 * layoutHeight)/720);
        titleLineParams.bottomMargin = ((20 * layoutHeight)/720);
        titleLine.setLayoutParams(titleLineParams);

        // The unlock text is sized 383x61 on the 1280 base, with the height taken from the
        // computed width to keep that ratio.
        int titleWidth = ((383 * layoutWidth)/1280);
        int titleHeight = ((titleWidth * 61)/383);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(titleWidth, titleHeight);
        titleParams.bottomMargin = ((25 * layoutHeight)/720);
        unlockText.setLayoutParams(titleParams);

        View sideLayout = findViewById(R.id.llsplashcentercontent);
        LinearLayout.LayoutParams sideLayoutParams = (LinearLayout.LayoutParams) sideLayout.getLayoutParams();
        // Multiplying by -1 gives a negative left margin, which shifts the centre content left by
        // 30 scaled units.
        sideLayoutParams.leftMargin = ScreenMetrics.scaleWidth(30) * -1;
        sideLayout.setLayoutParams(sideLayoutParams);


        // The dividers are 240/720 of the layout height, and their width is 2/240 of that height.
        // For example, layoutHeight 1080 gives 360 high and 2*360/240 = 3 wide.
        int dividerLayoutHeight = ((240 * layoutHeight)/720);
        int dividerLayoutWidth = ((2 * dividerLayoutHeight)/240);
        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(dividerLayoutWidth, dividerLayoutHeight);
        dividerLayoutParams.leftMargin = ((40 * layoutWidth)/1280);
        dividerLayoutParams.rightMargin = ((40 * layoutWidth)/1280);
        divider1.setLayoutParams(dividerLayoutParams);
        divider2.setLayoutParams(dividerLayoutParams);

        // The icon height is 97/720 of the layout height, and each width keeps its own ratio. With
        // layoutHeight 1080 the height is 145, icons 1 and 3 are 113*145/97 = 168 wide, and icon 2
        // is 166*145/97 = 248 wide.
        int iconLayoutHeight = ((97 * layoutHeight)/720);
        int icon1LayoutWidth = ((113 * iconLayoutHeight)/97);
        LinearLayout.LayoutParams iconLayoutParams1 = new LinearLayout.LayoutParams(icon1LayoutWidth, iconLayoutHeight);
        iconLayoutParams1.bottomMargin = ((15 * layoutHeight)/720);
        icon1.setLayoutParams(iconLayoutParams1);
        icon3.setLayoutParams(iconLayoutParams1);

        int icon2LayoutWidth = ((166 * iconLayoutHeight)/97);
        LinearLayout.LayoutParams iconLayoutParams2 = new LinearLayout.LayoutParams(icon2LayoutWidth, iconLayoutHeight);
        iconLayoutParams2.bottomMargin = ((15 * layoutHeight)/720);
        icon2.setLayoutParams(iconLayoutParams2);

        // The Facebook button in the panel is 338x75 and the guest confirm button is 160x67, both
        // scaled from layoutWidth with height kept to the ratio.
        int facebookButtonWidth = ((338 * layoutWidth)/1280);
        int facebookButtonHeight = ((facebookButtonWidth * 75)/338);
        LinearLayout.LayoutParams facebookButtonParams = new LinearLayout.LayoutParams(facebookButtonWidth, facebookButtonHeight);
        facebookButtonParams.bottomMargin = ((12 * layoutHeight)/720);
        facebookButtonParams.topMargin = ((18 * layoutHeight)/720);
        facebookButton.setLayoutParams(facebookButtonParams);

        int guestConfirmButtonWidth = ((160 * layoutWidth)/1280);
        int guestConfirmButtonHeight = ((guestConfirmButtonWidth * 67)/160);
        LinearLayout.LayoutParams guestConfirmButtonParams = new LinearLayout.LayoutParams(guestConfirmButtonWidth, guestConfirmButtonHeight);
        guestConfirmButtonParams.topMargin = ((37 * layoutHeight)/720);
        guestConfirmButton.setLayoutParams(guestConfirmButtonParams);

        // The preloader starts right away, so it runs during the server lookup that follows.
        startPreloaderAnimation();
        loadingText.setTypeface(FontHelper.typeface);
        FontHelper.setTextViewSize(loadingText, 14);
        guestLoginButton.setTypeface(FontHelper.typeface);
        FontHelper.setButtonSize(guestLoginButton, 17);
        facebookLoginButton.setTypeface(FontHelper.typeface);
        FontHelper.setButtonSize(facebookLoginButton, 17);
        guestTitle.setTypeface(FontHelper.typeface);
        guestSubtitle.setTypeface(FontHelper.typeface);
        facebookTitle.setTypeface(FontHelper.typeface);
        facebookSubtitle.setTypeface(FontHelper.typeface);
        FontHelper.setTextViewSize(guestTitle, 14);
        FontHelper.setTextViewSize(guestSubtitle, 14);
        FontHelper.setTextViewSize(facebookTitle, 14);
        FontHelper.setTextViewSize(facebookSubtitle, 14);

        guestLoginButton.setOnTouchListener(buttonTouchListener);
        facebookLoginButton.setOnTouchListener(buttonTouchListener);
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // pushToken is filled only when it is empty and the fetched value is non-empty.
        // setFcmToken stores the fetched value even when it is empty.
        if (utils.pushToken.equals("") || utils.pushToken == null) {
            if(refreshedToken != null && !refreshedToken.equals("")){
                utils.pushToken = refreshedToken;
            }
            PrefData.setFcmToken(refreshedToken);
        }

        Log.d("kid", "Refreshed TOKEN from game splash activity");

            // The LOGOUT and ReLogin extras both sign out of Facebook. ReLogin also marks the user
            // online and sets this screen's handler as the socket target again.
            Intent i = getIntent();
            if (i.hasExtra("LOGOUT")) {
                com.facebook.login.LoginManager.getInstance().logOut();
            }

            if (i.hasExtra("ReLogin")) {
                utils.hideStatus();
                com.facebook.login.LoginManager.getInstance().logOut();
                utils = GameManager.getInstance(GameSplashActivity.this);
                utils.isOnline = true;
                socketManager = GameSocketManager.getInstance(GameSplashActivity.this);
                GameSocketManager.setMessageTarget(uiHandler);
            }
            // For a duplicate-login hand-off, the "data" string from the intent is posted to
            // uiHandler as though it came from the socket, and no server lookup starts here. The
            // message is handled after onCreate returns.
            if (i.hasExtra(ProtocolCodes.cmdDuplicateLogin)) {
                utils.hideStatus();
                utils.isOnline = true;
                Message m = new Message();
                m.obj = i.getStringExtra("data");
                uiHandler.sendMessage(m);
            } else {
                // A network type of "-" is treated as having no connection here and in every other
                // check in this class.
                if(GameManager.getNetworkType().equals("-")){
                    showConnectionError("It's looks like that you lost your internet connection.\nPlease check your internet connection\nand then press Reconnect.");
                }else{
                    // The permission request is asynchronous, so the server lookup starts without
                    // waiting for the user's answer.
                    requestPhonePermission();
                    chooseServer();
                }
            }
        }else{
            utils = GameManager.getInstance(GameSplashActivity.this);
            finish();
        }
    }

    /**
     * Asks for the phone-state permission only on API 23 or later, and only when it is not yet
     * granted. On older versions it does nothing, because the permission is granted at install.
     */
    public void requestPhonePermission(){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissions = { android.Manifest.permission.READ_PHONE_STATE };
                if(android.support.v4.app.ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
                    android.support.v4.app.ActivityCompat.requestPermissions(this, permissions, permissionCode);
                }
            }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == permissionCode){
            if (grantResults.length > 0) {
                Log.d("kid", " grantResults.length > 0 " + grantResults.length);
                for(int i = 0; i<grantResults.length; i++){
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                        utils.showAlert(GameSplashActivity.this, "This permission is required for full functional app.\nWant to try again?", 2, permissionRetryListener);
                    }
                }
            }
        }
    }

    /**
     * The primary button asks for the permission again. The other two buttons only close the
     * alert, so the app carries on without it.
     */
    private View.OnClickListener permissionRetryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == utils.getAlertPrimaryView()) {
                utils.dismissAlert();
                requestPhonePermission();
            } else if (v == utils.getAlertSecondaryView()) {
                utils.dismissAlert();
            } else if (v == utils.getAlertTertiaryView()) {
                utils.dismissAlert();
            }
        }
    };

    /**
     * The Reconnect button checks the network again. While it is still "-", the alert is shown
     * again with a different message. Once a network is present, the alert closes and a new server
     * lookup begins.
     */
    public void showConnectionError(String message){
        utils.showAlertWithTitle(GameSplashActivity.this, "Oops! Connection Lost",message, 1, ProtocolCodes.cmdRoundReportInstantBot, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!GameManager.getNetworkType().equals("-")){
                    utils.dismissAlert();
                    chooseServer();
                }else{
                    showConnectionError("You have not enabled internet connection yet!\nFirst of all enabled internet connection and then press Reconnect.");
                }
            }
        });
    }


    /**
     * Any connected socket is disconnected and marked offline first, so the next connect uses the
     * newly looked-up address. The production lookup base comes from the system property
     * "kachuful.lookup", falling back to a built-in address, and "/chooseServer" with the device
     * type and app version is added to it.
     */
    final void chooseServer() {
        String path = "";
        if (socketManager.isConnected()) {
            utils.isOnline = false;
            socketManager.disconnect();
        }
        if(isProductionServer){
            path = System.getProperty("kachuful.lookup", "https://prod.gameserver.example:5000")+"/chooseServer?det=android&v="+GameManager.appVersion;
            fetchServerConfig(path);
        }else {
            // The dialog cannot be cancelled, so the user must pick one of its three buttons. Each
            // button passes its own lookup path to fetchServerConfig.
            final AlertDialog alertDialog;
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Select Server");
            alertDialog.setIcon(android.R.drawable.ic_dialog_info);
            alertDialog.setMessage("Choose an option");

            alertDialog.setButton("Dev", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String path = "https://dev.gameserver.example:5000/chooseServer?det=android&v="+GameManager.appVersion;
                    fetchServerConfig(path);
                }
            });

            alertDialog.setButton3("Local2", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String path = "http://192.168.0.122:3000/chooseServer?det=android&v="+GameManager.appVersion;
                    fetchServerConfig(path);
                }
            });
            alertDialog.setButton2("Local", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String path = "http://192.168.0.75:4010/chooseServer?det=android&v="+GameManager.appVersion;
                    fetchServerConfig(path);
                }
            });
            // Showing a dialog on a finishing Activity throws a window token error, so the dialog
            // is shown only while the screen is still active.
            if (!isFinishing()) {
                if (socketManager.isConnected()) {
                    socketManager.disconnect();
                }
                alertDialog.show();
            }
        }
    }


       /**
        * Handles presses for all login buttons. Touches within 800 ms of lastTouchTime return
        * false without visual feedback. On a completed press, the view is compared with each
        * button to pick the action.
        */
       View.OnTouchListener buttonTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(final View view, final MotionEvent event) {
            if((SystemClock.elapsedRealtime() - lastTouchTime) < 800){
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                TouchFeedback.touchDown(view);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                TouchFeedback.touchUp(view);
                soundManager.playClickSound();
                // Before login, the Facebook path hides the panel, shows the preloader and logs
                // out of any old session. The callback is registered after
                // logInWithReadPermissions, but the result only arrives later through
                // onActivityResult and callbackManager, so the callback is in place by then.
                if (view == facebookLoginButton || view == facebookButton) {
                    loginPanel.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                    loginButtonLayout.setVisibility(View.INVISIBLE);
                    startPreloaderAnimation();
                    // The login type is stored before any login request, because startLogin is
                    // later called with only utils and socketManager.
                    PrefData.setLoginType("FB");
                    final GameSplashActivity activity = GameSplashActivity.this;
                    activity.facebookLoginManager = com.facebook.login.LoginManager.getInstance();
                    activity.facebookLoginManager.logOut();
                    activity.facebookLoginManager.logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends", "email"));
                    activity.facebookLoginManager.registerCallback(activity.callbackManager, new com.facebook.FacebookCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            final LoginResult loginResult = (LoginResult) result;
                            PrefData.setFbToken(loginResult.getAccessToken().getToken());
                            GraphRequest request = GraphRequest.newMeRequest(com.facebook.AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(final JSONObject userObject, com.facebook.GraphResponse response) {
                                    try {
                                        // A null user object means the Graph request returned no
                                        // profile. A toast is shown and the screen goes back to
                                        // the login buttons.
                                        if(userObject == null){
                                            Toast.makeText(activity.getApplicationContext(), "There is error with your facebook account", Toast.LENGTH_SHORT).show();
                                            loginButtonLayout.setVisibility(View.VISIBLE);
                                            progressLayout.setVisibility(View.INVISIBLE);
                                            progressTicks = 0;
                                            if (preloaderTimer != null) {
                                                preloaderTimer.cancel();
                                            }
                                        }else{
                                            if(userObject.has("email")){
                                                if (userObject.getString("email") != null) {
                                                    PrefData.setEmailId(userObject.getString("email"));
                                                }else{
                                                    PrefData.setEmailId("");
                                                }
                                            }else{
                                                PrefData.setEmailId("");
                                            }
                                            Log.d(tag, "EEEEEEEEEEEEEEEEEEEEEEEE "+userObject);
                                            String fbUserId = userObject.getString("id");
                                            String userName = userObject.getString("name");
                                            String profileImage = "https://graph.facebook.com/" + fbUserId + "/picture?width=250&height=250";
                                            PrefData.setFbId(fbUserId);
                                            PrefData.setUserName(userName);
                                            LoginDataSender.startLogin(utils, socketManager);
                                        }
                                    } catch (JSONException e) {
                                        Log.d(tag, "loginToFacebook == Error getting FB Data == EXP == " + e);
                                        Toast.makeText(activity.getApplicationContext(), "There is error with your facebook account", Toast.LENGTH_SHORT).show();
                                        loginButtonLayout.setVisibility(View.VISIBLE);
                                        progressLayout.setVisibility(View.INVISIBLE);
                                        progressTicks = 0;
                                        if (preloaderTimer != null) {
                                            preloaderTimer.cancel();
                                        }
                                    }
                                }
                            });
                            Bundle parameters = new Bundle();
                            parameters.putString("fields", "id,name,email,gender,birthday");
                            request.setParameters(parameters);
                            request.executeAsync();
                        }


                        // A Facebook error and a cancelled login both return to the login buttons
                        // and stop the preloader, so the user can choose again.
                        public void onError(com.facebook.FacebookException error) {
                            Log.d(tag, "loginToFacebook||FacebookException == EXP == " + error);
                            loginButtonLayout.setVisibility(View.VISIBLE);
                            progressLayout.setVisibility(View.INVISIBLE);
                            progressTicks = 0;
                            if (preloaderTimer != null) {
                                preloaderTimer.cancel();
                            }
                        }

                        @Override
                        public void onCancel() {
                            loginButtonLayout.setVisibility(View.VISIBLE);
                            progressLayout.setVisibility(View.INVISIBLE);
                            progressTicks = 0;
                            if (preloaderTimer != null) {
                                preloaderTimer.cancel();
                            }
                        }
                    });

                } else if (view == guestLoginButton) {
                    // bringToFront draws the guest panel above its siblings before it slides in
                    // from the right.
                    loginPanel.bringToFront();
                    loginPanel.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(GameSplashActivity.this,
                            R.anim.from_righttoleft);
                    loginPanel.startAnimation(animation);
                }else if (view == guestConfirmButton){
                    // The login type is set to GUEST before startLogin. The panel slides out and
                    // is set to GONE only when its animation ends, so it stays visible while it
                    // moves.
                    progressLayout.setVisibility(View.VISIBLE);
                    loginButtonLayout.setVisibility(View.INVISIBLE);
                    startPreloaderAnimation();
                    PrefData.setLoginType("GUEST");
                    LoginDataSender.startLogin(utils, socketManager);
                    Animation animation = AnimationUtils.loadAnimation
                            (GameSplashActivity.this, R.anim.to_righttoleft);
                    loginPanel.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {}
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            loginPanel.setVisibility(View.GONE);
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                    });
                }
                // Any completed press on any of these buttons starts the 800 ms lock, including
                // the one that only opens the guest panel.
                lastTouchTime = SystemClock.elapsedRealtime();
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture clears the pressed look without running any action.
                TouchFeedback.touchUp(view);
            }
            // Returning true consumes the event, so these buttons' click listeners, if any, are
            // not called.
            return true;
        }
    };

    /**
     * Cancels any earlier timer first, so only one timer changes progressTicks. Each tick is
     * posted to the UI thread every 70 ms after a 200 ms delay, so one 100-tick cycle takes about
     * 7 s before a new random text appears. preloader_text must not be empty, because texts.get(0)
     * would throw.
     */
    private void startPreloaderAnimation() {
        final List<String> texts = new ArrayList<>(Arrays.asList(getResources()
                .getStringArray(R.array.preloader_text)));
        Collections.shuffle(texts);
        loadingText.setText(texts.get(0));
        if (preloaderTimer != null) {
            preloaderTimer.cancel();
        }
        preloaderTimer = new Timer();
        preloaderTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressTicks++;
                        if (progressTicks >= 100) {
                            progressTicks = 0;
                            Collections.shuffle(texts);
                            loadingText.setText(texts.get(0));
                        }
                        progressImage.setImageLevel(progressTicks * 100);
                    }
                });
            }
        }, 200, 70);
    }

    /**
     * Counts server-lookup attempts for the cmdShowLogin handler.
     */
    int retryCount = 1;
    /**
     * Holds the last path passed to fetchServerConfig, so the idle alert can repeat the same
     * lookup.
     */
    String pendingUrl = "";
    /**
     * When offline, it only shows the connection alert. Otherwise a new thread makes sure a device
     * id and a push token are saved, sends a GET to the path and reads the decrypted JSON reply.
     * Each failure, whether network, parse or missing key, ends in a cmdShowLogin message that the
     * handler counts for retries.
     */
    public void fetchServerConfig(final String path){
        pendingUrl = path;
        if(GameManager.getNetworkType().equals("-")){
            showConnectionError("It's looks like that you lost your internet connection.\nPlease check your internet connection\nand then press Reconnect.");
        }else{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        GameManager.networkType = GameManager.getNetworkType();
                        String prefDevicedata = PrefData.getSavedDeviceId();
                        // A device id is generated only when none is saved, so the same id is kept
                        // on later launches.
                        if(prefDevicedata.equals("") || prefDevicedata.length() <= 0 || prefDevicedata.equals(null)){
                            DeviceIdGenerator.getDeviceId(GameSplashActivity.this);
                        }

                        String prefFCMData = PrefData.getFcmToken();
                        // When no token is saved, the in-memory push token is used first, and
                        // Firebase is asked only when that is empty too.
                        if(prefFCMData.equals("") || prefFCMData.length() <= 0 || prefFCMData.equals(null)){
                            String refreshedToken = utils.pushToken;
                            if(refreshedToken.equals("") || refreshedToken.length() <= 0 || refreshedToken.equals(null)){
                                refreshedToken = FirebaseInstanceId.getInstance().getToken();
                                if(refreshedToken != null && !refreshedToken.equals("")){
                                    utils.pushToken = refreshedToken;
                                }
                            }
                            PrefData.setFcmToken(refreshedToken);
                            Log.d("kid", "Refreshed TOKEN from game splash activity");
                        }

                        HttpParams httpParameters = new BasicHttpParams();
                        HttpClient client = new ServerHttpClient(httpParameters, getApplicationContext());
                        // Sets the protocol version on the client's own parameters, which the GET
                        // below uses.
                        client.getParams().setParameter(HttpProtocolParams.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
                        HttpGet get = new HttpGet(path);
                        try {
                            HttpResponse responsePost = client.execute(get);
                            // parseResponse returns an object holding only "m_mode" when reading
                            // or decrypting fails. The getString("proto") call below then throws,
                            // which leads to the cmdShowLogin retry path.
                            JSONObject responseObject = parseResponse(responsePost.getEntity().getContent());
                            Log.d("ga", "Choose server response = " + responseObject.toString());
                            Log.d(tag, "Config.................... : " + responseObject);
                            try {
                                GameManager.socketUrl = responseObject.getString("proto") + "://" + responseObject.getString("host") + ":" + responseObject.getString("port");
                                Log.d(tag, "Path is " + GameManager.socketUrl);
                                // When "MM" is true, MaintenanceActivity opens with the "RA" value
                                // and this screen finishes, so the update check and the socket
                                // connect are skipped.
                                if (responseObject.getBoolean("MM")) {
                                    int timeAllowed = responseObject.getInt("RA");
                                    Intent maintenanceIntent = new Intent(GameSplashActivity.this, MaintenanceActivity.class);
                                    maintenanceIntent.putExtra("RA", timeAllowed);
                                    startActivity(maintenanceIntent);
                                    finish();
                                } else {
                                    int storeVersion = responseObject.getInt("UV");
                                    // A "UV" value of 1 shows an update alert, with "FD" deciding
                                    // whether it is forced. Any other value connects the socket
                                    // directly.
                                    if (storeVersion == 1) {
                                        boolean forceUpdate = responseObject.getBoolean("FD");
                                        final String storeUrl = responseObject.getString("GL");
                                        // The forced alert has one button. It opens the "GL" link,
                                        // or the Play Store page when nothing can handle that
                                        // link, then ends the process so the old version cannot
                                        // continue.
                                        if (forceUpdate) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Alerts are shown through runOnUiThread because
                                                    // this code runs on the lookup thread and views must
                                                    // be touched on the main thread.
                                                    utils.showAlertWithTitle(GameSplashActivity.this,"Mandatory Version Available", "This is mandatory update to the game.Please download to have more fun with awesome features added.", 1, ProtocolCodes.cmdRoundReportInstant, new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            utils.dismissAlert();
                                                            try {
                                                                Intent browse = new Intent(Intent.ACTION_VIEW,
                                                                        Uri.parse(storeUrl));
                                                                startActivity(browse);
                                                            } catch (ActivityNotFoundException e) {
                                                                Intent browse = new Intent(Intent.ACTION_VIEW,
                                                                        Uri.parse("http://play.google.com/store/apps/details?id=com.welritia.kachufulmultiplayer"));
                                                                startActivity(browse);
                                                            }
                                                            finish();
                                                            android.os.Process.killProcess(android.os.Process.myPid());
                                                            System.exit(0);
                                                        }
                                                    });
                                                }
                                            });

                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The optional alert has two buttons. The primary
                                                    // one opens the store and exits like the forced
                                                    // update. The secondary one skips the update and
                                                    // connects the socket.
                                                    utils.showAlertWithTitle(GameSplashActivity.this, "New Version Available", "New version is available! Please download to have more fun with awesome features added.", 2, ProtocolCodes.cmdRoundReportFinal, new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            utils.dismissAlert();
                                                            if (v == utils.getAlertPrimaryView()) {
                                                                try {
                                                                    Intent browse = new Intent(Intent.ACTION_VIEW,
                                                                            Uri.parse(storeUrl));
                                                                    startActivity(browse);
                                                                } catch (ActivityNotFoundException e) {
                                                                    Intent browse = new Intent(Intent.ACTION_VIEW,
                                                                            Uri.parse("http://play.google.com/store/apps/details?id=com.welritia.kachufulmultiplayer"));
                                                                    startActivity(browse);
                                                                }
                                                                finish();
                                                                android.os.Process.killProcess(android.os.Process.myPid());
                                                                System.exit(0);
                                                            } else if (v == utils.getAlertSecondaryView()) {
                                                                socketManager.connect();
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    } else {
                                        // connect works asynchronously. Its results come back to
                                        // uiHandler as events such as "GGC".
                                        socketManager.connect();
                                    }
                                }
                            } catch (Exception e) {
                                Log.d(tag, "checkInternetConnection  == path making  ==  EXP  == " + e);
                                uiHandler.sendMessage(LoginDataSender.buildMessage(ProtocolCodes.cmdShowLogin));
                            }
                        } catch (ClientProtocolException e) {
                            Log.d(tag, "checkInternetConnection  == Client Protocol = EXP = " + e);
                            uiHandler.sendMessage(LoginDataSender.buildMessage(ProtocolCodes.cmdShowLogin));
                        } catch (IOException e) {
                            Log.d(tag, "checkInternetConnection  == IO = EXP = " + e);
                            uiHandler.sendMessage(LoginDataSender.buildMessage(ProtocolCodes.cmdShowLogin));
                        }
                    } catch (Exception e) {
                        Log.d(tag, "checkInternetConnection = Final = EXP = " + e);
                        uiHandler.sendMessage(LoginDataSender.buildMessage(ProtocolCodes.cmdShowLogin));
                    }
                }
            }).start();
        }
    }


    /**
     * Joins the body lines with no separators, decrypts the text with utils.decrypt and parses it
     * as JSON. On any failure it returns an object holding only "m_mode" set to true, so it never
     * returns null.
     */
    private JSONObject parseResponse(InputStream in) {
        JSONObject data = new JSONObject();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            String body= sb.toString();
            String decrypted =  utils.decrypt(body);
            data = new JSONObject(decrypted);
        } catch (Exception e) {
            Log.d(tag, "parseResponse  == EXP == " + e);
            try {
                data.put("m_mode", true);
            } catch (Exception exe) {

            }

        }
        return data;
    }

    // Scale parameters to the runtime screen resolution
    private void scaleDimensions(int width, int height) {
        scaledWidth = (screenWidth * width) / 1280;
        scaledHeight = (scaledWidth * height) / width;
    }


    /**
     * Passes activity results to the Facebook callback manager. Without this, the login callback
     * registered in buttonTouchListener would never fire.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        callbackManager.onActivityResult(requestCode, responseCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        GameSocketManager.setMessageTarget(uiHandler);
        GameSocketManager.registerContext(this);
        lastTouchTime = SystemClock.elapsedRealtime()+300;
    }

    @Override
    protected void onPause() {
        // Marks the screen as not in the foreground and starts the tap lock, so a touch that lands
        // during the pause is ignored.
        super.onPause();
        resumed = false;
        lastTouchTime = SystemClock.elapsedRealtime()+300;
    }

    @Override
    public void finish() {
        super.finish();
        uiHandler = null;
        utils.dismissAlert();
        utils.hideStatus();
        overridePendingTransition(R.anim.none, R.anim.to_righttoleft);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHandler = null;
        // The preloader may still run when the screen closes for the dashboard or maintenance.
        if (preloaderTimer != null) {
            preloaderTimer.cancel();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        System.exit(0);
    }
}
