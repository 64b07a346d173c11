/*
 * Runs the lobby screen. onCreate binds each view, sizes it against a 1280-unit design width
 * through scaleLayout, then replays server messages held in the start intent and in
 * PendingMessages through the static messageHandler, which hands them to DashboardMessageCallback.
 * Taps go through one debounced listener that either opens another screen or emits an encrypted
 * JSON request on the shared GameSocketManager. onResume registers messageHandler as that
 * manager's message target. Game choices travel through fields of the GameManager singleton
 * (gameMode, categoryId, bootValue), which a tap sets just before sendPwb reads them. Handlers and
 * Timers drive the magic box countdown and animation, the maintenance countdown and a 30 s
 * keep-alive, and billing runs bind, setup, inventory query, consume and then a cmdHp report.
 */
package com.welritia.kachufulmultiplayer;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welritia.billing.BillingHelper;
import com.welritia.billing.BillingResult;
import com.welritia.billing.Inventory;
import com.welritia.billing.Purchase;
import com.welritia.game_utils.FontHelper;
import com.welritia.game_utils.GameManager;
import com.welritia.game_utils.GameSocketManager;
import com.welritia.game_utils.ImageHelper;
import com.welritia.game_utils.NotifyUser;
import com.welritia.game_utils.NumberFormatter;
import com.welritia.game_utils.PendingMessages;
import com.welritia.game_utils.PrefData;
import com.welritia.game_utils.ProtocolCodes;
import com.welritia.game_utils.ScreenMetrics;
import com.welritia.game_utils.SoundManager;
import com.welritia.game_utils.TouchFeedback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * View references, flags and billing state are package-visible fields, so the helper classes built
 * with this activity (DashboardMessageCallback, MaintenanceCountdownTask, MagicBoxCountdown,
 * DashboardKeepAlive, DashboardInitialLoad, VipBillingServiceConnection) can reach them through
 * the reference they receive. The static fields messageHandler, idleHandler, activityAlive and
 * resumed are also visible to any class in the package.
 */
public class DashboardActivity extends Activity{

	String tag = "Dashboard Activity";
	
	//Top Section
	FrameLayout topFrame, userHolder, chipHolder, coinHolder, proHolder;
	ImageView userImage,chipIcon,chipPlusIcon,coinIcon,coinPlusIcon;
	TextView versionText, userNameText, levelStarText,  chipCountText,coinCountText;
	ProgressBar userProgress;
	SeekBar levelBar;
	LinearLayout topLeftLayout;
	ImageView inviteButton, leaderButton, settingButton;
	FrameLayout buddyHolder,messageButton,notificationButton;
	TextView buddyCountText,messageCountText,notificationCountText;
	
	//Center Section
	FrameLayout centerFrame,quickPlayFrame,roundPlayFrame,playOnTableButton, miniGamesFrame, privateTableButton,quickEntry,roundEntry;
	LinearLayout centerLayout,quickEntryLayout,roundEntryLayout;
	ImageView quickImage, roundImage, quickChipIcon, roundChipIcon;
	TextView quickEntryLabel, roundEntryLabel, quickEntryBootText, roundEntryBootText;
	
	//Buttom Section
	FrameLayout bottomFrame, magicBoxHolder, shareHolder, offerHolder, drawHolder;
	ImageView magicBoxImage;
	TextView shareText, magicBoxTimeText;
	LinearLayout bottomRightLayout;
	
	
	//Maintenance Layout
	TextView maintenanceText;
	
	//Global Objects
	public static Handler messageHandler;
	public static Handler idleHandler;
	Handler progressHandler;
	GameManager appHelper;
	GameSocketManager socketManager;
	SoundManager soundManager;
	ImageHelper imageLoader;
	public static boolean activityAlive = false;
	boolean billingReady = false;
	
	//Flags
	public static boolean resumed;
	/**
	 * lastTouchTime is the elapsedRealtime stamp the touch debounce compares against. onResume and
	 * onPause set it into the future to block taps for a while. magicBoxTime keeps the
	 * milliseconds last passed to startMagicBoxTimer.
	 */
	long lastTouchTime = 0,magicBoxTime;
	/**
	 * initialLoad starts true and only startInitialLoad clears it. waitingForTable is raised when
	 * an entry frame is tapped before any table data is held and cmdGptl has to be requested
	 * first.
	 */
	boolean initialLoad = true,waitingForTable= false,refreshPending, rejoinPending;
	
	/**
	 * screenWidth is the larger screen dimension and is the base of every scaleLayout call.
	 * scaledWidth and scaledHeight are outputs of scaleLayout and are overwritten on every call,
	 * so each pair must be read before the next call.
	 */
	int screenWidth,scaledWidth, scaledHeight;
	
	/**
	 * An empty string means nothing is held. onResume sends each non-empty pending* value through
	 * messageHandler and resets it to "". pendingData is different: it holds the table data that
	 * the entry frames, the private table button and updateBootValues read, and it is passed to
	 * other screens as the "data" extra.
	 */
	String pendingData = "", pendingAlert = "", pendingInvite = "", pendingNotice = "", pendingMessage = "", pendingResponse = "";
	/**
	 * skuId names the store item used by the purchase flow and the inventory check. planId is sent
	 * in the cmdHp report. startBillingIfReady starts billing only when both are non-empty.
	 */
	String vipPrice,skuId,planId;
	/**
	 * Set in startMagicBoxTimer when a positive wait is scheduled.
	 */
	AlarmManager alarmManager;
	/**
	 * Raised when the table-list button is tapped, just before cmdGptcl is emitted.
	 */
	boolean tableListRequested;
	/**
	 * Replaced on each startCountdownTimer call. The old Timer is cancelled first, so only one
	 * maintenance countdown runs.
	 */
	Timer countdownTimer;
	
	
	//for in app
	
	com.android.vending.billing.IInAppBillingService serviceBinder;
	/**
	 * Raised when a low-level non-VIP player taps the private table button and cmdOps is sent
	 * instead of opening PrivateTable.
	 */
	boolean inAppRequested = false; 
	
	
	/**
	 * Android creates activities through this no-argument constructor. All setup happens in
	 * onCreate.
	 */
	public DashboardActivity() {
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try
		{
			// setContentView must come before every findViewById below, or they would all return
			// null.
			setContentView(R.layout.dashboard_screen);
			// Cleared again in finish, onDestroy and the exit path of onBackPressed.
			activityAlive = true;
			
			// Top Section
			topFrame = (FrameLayout)findViewById(R.id.frmdastop);
			versionText = (TextView)findViewById(R.id.tvdashvesion);
			userHolder = (FrameLayout)findViewById(R.id.frmdasuserholder);
			userImage = (ImageView)findViewById(R.id.ivdasuser);
			userProgress = (ProgressBar)findViewById(R.id.dasuserpro);
			userNameText = (TextView)findViewById(R.id.tvdasunm);
			maintenanceText = (TextView)findViewById(R.id.tvdasmaintenancemsg);
			proHolder = (FrameLayout)findViewById(R.id.frmdasproholder);
			levelBar = (SeekBar)findViewById(R.id.daslvlpro);
			levelStarText = (TextView)findViewById(R.id.tvdaslvlstar);
			chipHolder = (FrameLayout)findViewById(R.id.frmdaschipholder);
			chipIcon = (ImageView)findViewById(R.id.ivdastopchipicn);
			chipCountText = (TextView)findViewById(R.id.tvdaschipcnt);
			chipPlusIcon = (ImageView)findViewById(R.id.ivdaschipplusicn);
			coinHolder = (FrameLayout)findViewById(R.id.frmdascoinholder);
			coinIcon = (ImageView)findViewById(R.id.ivdastopcoinicn);
			coinCountText = (TextView)findViewById(R.id.tvdascoincnt);
			coinPlusIcon = (ImageView)findViewById(R.id.ivdascoinplusicn);
			topLeftLayout = (LinearLayout)findViewById(R.id.lldastopleft);
			inviteButton = (ImageView)findViewById(R.id.btndasInvite);
			buddyHolder = (FrameLayout)findViewById(R.id.frmdasbuddyholder);
			buddyCountText = (TextView)findViewById(R.id.tvdasbuddycnt);
			leaderButton = (ImageView)findViewById(R.id.btndasleader);
			messageButton = (FrameLayout)findViewById(R.id.btndasmessage);
			messageCountText = (TextView)findViewById(R.id.tvdasmessagecnt);
			settingButton = (ImageView)findViewById(R.id.btndassetting);
			notificationButton = (FrameLayout)findViewById(R.id.btndasnoti);
			notificationCountText = (TextView)findViewById(R.id.tvdasnoticnt);
			
			//Center Section
			centerFrame = (FrameLayout)findViewById(R.id.frmdascenter);
			centerLayout = (LinearLayout)findViewById(R.id.lldascenter);
			quickPlayFrame = (FrameLayout)findViewById(R.id.frmdasquickplay1);
			quickImage = (ImageView)findViewById(R.id.ivdasquickimg);
			quickEntry =(FrameLayout)findViewById(R.id.frmquickentry);
			quickEntryLabel =(TextView)findViewById(R.id.tvquickentry);
			quickEntryLayout =(LinearLayout)findViewById(R.id.llquickentry);
			quickChipIcon =(ImageView)findViewById(R.id.ivquickchip);
			quickEntryBootText =(TextView)findViewById(R.id.tvquickentryboot);
			roundPlayFrame = (FrameLayout)findViewById(R.id.frmdasroundplay1);
			roundImage = (ImageView)findViewById(R.id.ivdasroundimg);
			roundEntry =(FrameLayout)findViewById(R.id.frmroundentry);
			roundEntryLabel =(TextView)findViewById(R.id.tvroundentry);
			roundEntryLayout =(LinearLayout)findViewById(R.id.llroundentry);
			roundChipIcon =(ImageView)findViewById(R.id.ivroundchip);
			roundEntryBootText =(TextView)findViewById(R.id.tvroundentryboot);
			playOnTableButton = (FrameLayout)findViewById(R.id.frmdasplayontableholder);
			privateTableButton = (FrameLayout)findViewById(R.id.frmdasprivatetbl);
			miniGamesFrame = (FrameLayout)findViewById(R.id.frmdasminigames);
			
			//Bottom Section
			bottomFrame = (FrameLayout)findViewById(R.id.frmdasbottom);
			bottomRightLayout = (LinearLayout)findViewById(R.id.lldasbottomright);
			magicBoxHolder = (FrameLayout)findViewById(R.id.frmdasmagicboxholder);
			magicBoxImage = (ImageView)findViewById(R.id.ivdasmagicbox);
			magicBoxTimeText = (TextView)findViewById(R.id.tvdasmagicboxtime);
			shareHolder = (FrameLayout)findViewById(R.id.frmdasshareholder);
			shareText = (TextView)findViewById(R.id.tvdassharetext);
			 
			offerHolder =(FrameLayout)findViewById(R.id.frmdasoffer);
			drawHolder = (FrameLayout)findViewById(R.id.frmdasdraw);
			
			// Receives the server responses forwarded by the socket manager
			messageHandler = new Handler(new DashboardMessageCallback(this));
			
			// ScreenMetrics must be initialised before maxDimension and every scaleWidth call
			// below.
			ScreenMetrics.init(this);
			// screenWidth has to be set before the first scaleLayout call, since every scaled size
			// is a fraction of it.
			screenWidth = ScreenMetrics.maxDimension();
			FontHelper.initTypeface(this);
			appHelper = GameManager.getInstance(this);
			socketManager = GameSocketManager.getInstance(this);
			imageLoader = ImageHelper.getInstance(this);
			soundManager = SoundManager.getInstance(this);
			
			// refreshViews reads appHelper and imageLoader, so it runs only after the singletons
			// above are fetched.
			refreshViews();
			
			// Top Section
			FrameLayout.LayoutParams topFrameParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
			topFrame.setLayoutParams(topFrameParam);
			// On a screen whose larger side is 1920 px, scaleLayout(10, 15) gives scaledWidth =
			// 1920*10/1280 = 15 and scaledHeight = 15*15/10 = 22 after integer truncation. These
			// become the side and top padding.
			scaleLayout(10, 15);
			topFrame.setPadding(scaledWidth, scaledHeight, scaledWidth, 0);
			
			// 260 by 90 design units. On a 1920 px screen this gives 390 by 135 px.
			scaleLayout(260, 90);
			FrameLayout.LayoutParams userParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.LEFT | Gravity.CENTER_VERTICAL);
			userHolder.setLayoutParams(userParams);
			
			scaleLayout(60, 60);
			FrameLayout.LayoutParams userImageParams = new  FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.LEFT | Gravity.CENTER_VERTICAL);
			userImageParams.leftMargin = ScreenMetrics.scaleWidth(15);
			// A negative top margin lifts the avatar by 2 scaled units inside its holder. The same
			// lift is used for the progress spinner so the two stay aligned.
			userImageParams.topMargin = ScreenMetrics.scaleWidth(2) * -1;
			userImage.setLayoutParams(userImageParams);
			
			scaleLayout(40, 40);
			FrameLayout.LayoutParams userProgressParams = new  FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.LEFT | Gravity.CENTER_VERTICAL);
			userProgressParams.leftMargin = ScreenMetrics.scaleWidth(25);
			userProgressParams.topMargin = ScreenMetrics.scaleWidth(2) * -1;
			userProgress.setLayoutParams(userProgressParams);
			
			scaleLayout(170, 20);
			FrameLayout.LayoutParams userNameTextParams = new  FrameLayout.LayoutParams(scaledWidth, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
			userNameTextParams.leftMargin = ScreenMetrics.scaleWidth(80);
			userNameTextParams.topMargin = ScreenMetrics.scaleWidth(10);	
			userNameText.setLayoutParams(userNameTextParams);
			// A TextView runs a marquee only while selected. Selecting it lets a long name scroll
			// if the layout sets marquee ellipsizing.
			userNameText.setSelected(true);
			
			userNameText.setSelected(true);
			
			FrameLayout.LayoutParams proHolderParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM);
			proHolderParams.leftMargin = ScreenMetrics.scaleWidth(100);
			proHolderParams.bottomMargin = ScreenMetrics.scaleWidth(15);
			proHolder.setLayoutParams(proHolderParams);
			
			scaleLayout(130, 11);
			FrameLayout.LayoutParams levelBarParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.LEFT | Gravity.CENTER_VERTICAL);
			levelBar.setLayoutParams(levelBarParams);
			
			scaleLayout(35, 35);
			FrameLayout.LayoutParams levelBarTextParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.LEFT | Gravity.CENTER_VERTICAL);
			// A left margin of minus half its own width puts the star text's centre on the left
			// edge of its container, so it overlaps the start of the level bar.
			levelBarTextParams.leftMargin = (scaledWidth / 2) * -1;
			levelStarText.setLayoutParams(levelBarTextParams);
			
			scaleLayout(230, 90);
			FrameLayout.LayoutParams chipHolderParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.LEFT | Gravity.CENTER_VERTICAL);
			// The chip counter starts 267 design units from the left, just past the 260-wide user
			// holder.
			chipHolderParams.leftMargin = ScreenMetrics.scaleWidth(267);
			chipHolder.setLayoutParams(chipHolderParams);
			
			scaleLayout(230, 90);
			FrameLayout.LayoutParams coinHolderParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.LEFT | Gravity.CENTER_VERTICAL);
			coinHolderParams.leftMargin = ScreenMetrics.scaleWidth(504);
			coinHolder.setLayoutParams(coinHolderParams);
			// The coin holder is sized and placed 504 units in, but it stays hidden.
			coinHolder.setVisibility(View.GONE);
			
			scaleLayout(50, 50);
			FrameLayout.LayoutParams chipIconParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.LEFT | Gravity.CENTER_VERTICAL);
			chipIconParams.leftMargin = ScreenMetrics.scaleWidth(10);
			chipIcon.setLayoutParams(chipIconParams);
			// chipIcon and coinIcon share one LayoutParams object, so a later change to it moves
			// both icons. The same holds for the count texts and plus icons below.
			coinIcon.setLayoutParams(chipIconParams);
			
			// Only scaledWidth is used here, because the text height wraps its content.
			scaleLayout(132, 132);
			FrameLayout.LayoutParams chipCountTextParams = new FrameLayout.LayoutParams(scaledWidth, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
			chipCountTextParams.leftMargin = ScreenMetrics.scaleWidth(56);
			chipCountText.setLayoutParams(chipCountTextParams);
			coinCountText.setLayoutParams(chipCountTextParams);
			
			scaleLayout(35, 35);
			FrameLayout.LayoutParams chipPlusIconParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			chipPlusIconParams.rightMargin = ScreenMetrics.scaleWidth(10);
			chipPlusIcon.setLayoutParams(chipPlusIconParams);
			coinPlusIcon.setLayoutParams(chipPlusIconParams);
			
			FrameLayout.LayoutParams topLeftLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			topLeftLayout.setLayoutParams(topLeftLayoutParams);
			
			scaleLayout(90, 90);
			// One LayoutParams instance is shared by all five top buttons, and each gets a 7-unit
			// gap on its right.
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
			buttonParams.rightMargin = ScreenMetrics.scaleWidth(7);
			inviteButton.setLayoutParams(buttonParams);
			buddyHolder.setLayoutParams(buttonParams);
			leaderButton.setLayoutParams(buttonParams);
			messageButton.setLayoutParams(buttonParams);
			notificationButton.setLayoutParams(buttonParams);

			scaleLayout(90, 90);
			// Same 90-unit size as the other buttons but without the right margin, because the
			// settings button sits last in the row.
			LinearLayout.LayoutParams settingButtonParams = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
			settingButton.setLayoutParams(settingButtonParams);
			
			scaleLayout(40, 40);
			FrameLayout.LayoutParams buttonCountParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.RIGHT | Gravity.TOP);
			// A negative top margin of a third of the badge width raises the badge above the
			// button. On a 1920 px screen the badge is 60 px, so the margin is -20 px.
			buttonCountParams.topMargin = scaledWidth / -3;
			buddyCountText.setLayoutParams(buttonCountParams);
			messageCountText.setLayoutParams(buttonCountParams);
			notificationCountText.setLayoutParams(buttonCountParams);
			// scaleLayout is reused here only to get a scaled 3-unit value for the negative top
			// padding of the three count badges.
			scaleLayout(3, 3);
			buddyCountText.setPadding(0, -scaledWidth, 0, 0);
			messageCountText.setPadding(0, -scaledWidth, 0, 0);
			notificationCountText.setPadding(0, -scaledWidth, 0, 0);
			
			
			//Center Section
			FrameLayout.LayoutParams centerFrameParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			centerFrameParam.topMargin = ScreenMetrics.scaleWidth(10);
			centerFrame.setLayoutParams(centerFrameParam);
			
			// This first params object is later replaced for roundPlayFrame at the line that
			// follows, so only quickPlayFrame keeps it.
			LinearLayout.LayoutParams centerFrameParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			quickPlayFrame.setLayoutParams(centerFrameParams);
			roundPlayFrame.setLayoutParams(centerFrameParams);
			
			LinearLayout.LayoutParams roundPlayFrameParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			roundPlayFrameParam.leftMargin = ScreenMetrics.scaleWidth(20);
			// roundPlayFrame gets its own params so that a 20-unit gap separates it from the quick
			// play frame.
			roundPlayFrame.setLayoutParams(roundPlayFrameParam);
			
			// These 240 by 350 units size the three centre buttons. The quick and round images
			// below reuse the same scaledWidth and scaledHeight, because no scaleLayout call comes
			// between them.
			scaleLayout(240, 350);
			LinearLayout.LayoutParams centerButtonFrameParam = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
			centerButtonFrameParam.leftMargin = ScreenMetrics.scaleWidth(20);
			playOnTableButton.setLayoutParams(centerButtonFrameParam);
			privateTableButton.setLayoutParams(centerButtonFrameParam);
			miniGamesFrame.setLayoutParams(centerButtonFrameParam);
			// The mini games frame is sized like its siblings but hidden.
			miniGamesFrame.setVisibility(View.GONE);
			
			
			FrameLayout.LayoutParams imageFrameParam = new FrameLayout.LayoutParams(scaledWidth, scaledHeight);
			quickImage.setLayoutParams(imageFrameParam);
			roundImage.setLayoutParams(imageFrameParam);
			
			
			scaleLayout(210,100);
			FrameLayout.LayoutParams quickEntryParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			// The entry frames start 350 units down, the height of the play images, so each sits
			// directly under its image.
			quickEntryParams.topMargin = ScreenMetrics.scaleWidth(350);
			quickEntry.setLayoutParams(quickEntryParams);
			roundEntry.setLayoutParams(quickEntryParams);
			
			FrameLayout.LayoutParams quickEntryLabelParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			quickEntryLabelParams.topMargin = ScreenMetrics.scaleWidth(15);
			quickEntryLabel.setLayoutParams(quickEntryLabelParams);
			roundEntryLabel.setLayoutParams(quickEntryLabelParams);
			
			
			// The boot row is 190 units wide inside the 210-unit entry frame and nudged 2 units
			// left.
			FrameLayout.LayoutParams quickEntryLayoutParams = new FrameLayout.LayoutParams(ScreenMetrics.scaleWidth(190),LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			quickEntryLayoutParams.topMargin = ScreenMetrics.scaleWidth(50);
			quickEntryLayoutParams.leftMargin = ScreenMetrics.scaleWidth(-2);
			quickEntryLayout.setLayoutParams(quickEntryLayoutParams);
			roundEntryLayout.setLayoutParams(quickEntryLayoutParams);
			
			scaleLayout(40, 40);
			LinearLayout.LayoutParams quickChipIconParam = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
			quickChipIcon.setLayoutParams(quickChipIconParam);
			roundChipIcon.setLayoutParams(quickChipIconParam);
			
			
			LinearLayout.LayoutParams quickEntryBootTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			quickEntryBootTextParams.leftMargin = ScreenMetrics.scaleWidth(5);
			quickEntryBootText.setLayoutParams(quickEntryBootTextParams);
			roundEntryBootText.setLayoutParams(quickEntryBootTextParams);
			
			
			// Selection again enables a marquee for boot values too long for the row.
			quickEntryBootText.setSelected(true);
			roundEntryBootText.setSelected(true);
			
			
			//Bottom Section
			FrameLayout.LayoutParams bottomFrameParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
			bottomFrameParam.bottomMargin = ScreenMetrics.scaleWidth(5);
			bottomFrame.setLayoutParams(bottomFrameParam);
			
			// A shared 5-unit value used for both the left and right padding of the bottom bar.
			int width = ScreenMetrics.scaleWidth(5);
			bottomFrame.setPadding(width, 0, width, ScreenMetrics.scaleWidth(2));

			scaleLayout(250, 92);
			FrameLayout.LayoutParams magicBoxHolderParam = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.BOTTOM);
			magicBoxHolder.setLayoutParams(magicBoxHolderParam);
			
			// 110 by 85 units size the box image inside the 250 by 92 holder.
			scaleLayout(110,  85);
			
			FrameLayout.LayoutParams magicBoxImageParam = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.BOTTOM);
			magicBoxImageParam.leftMargin = ScreenMetrics.scaleWidth(5);
			magicBoxImageParam.bottomMargin = ScreenMetrics.scaleWidth(2);
			magicBoxImage.setLayoutParams(magicBoxImageParam);
			
			// The countdown text is 115 units wide, anchored right inside the magic box holder,
			// next to the image on the left.
			FrameLayout.LayoutParams magicBoxTimeTextParam = new FrameLayout.LayoutParams(ScreenMetrics.scaleWidth(115),LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			magicBoxTimeTextParam.rightMargin = ScreenMetrics.scaleWidth(5);
			magicBoxTimeTextParam.topMargin = ScreenMetrics.scaleWidth(10);
			magicBoxTimeText.setLayoutParams(magicBoxTimeTextParam);
			
			
			scaleLayout(188, 101);
			FrameLayout.LayoutParams shareHolderParam = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			shareHolder.setLayoutParams(shareHolderParam);
			
			FrameLayout.LayoutParams shareTextParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			shareTextParams.bottomMargin = ScreenMetrics.scaleWidth(12);
			shareText.setLayoutParams(shareTextParams);
			
			
			FrameLayout.LayoutParams versionTextParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM);
			versionTextParams.rightMargin = ScreenMetrics.scaleWidth(10);
			versionTextParams.bottomMargin = ScreenMetrics.scaleWidth(20);
			versionText.setLayoutParams(versionTextParams);
			
			
			FrameLayout.LayoutParams bottomRightLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM);
			// The right margin of 70 units keeps the offer and draw buttons clear of the version
			// text in the bottom-right corner.
			bottomRightLayoutParams.rightMargin = ScreenMetrics.scaleWidth(70);
			bottomRightLayout.setLayoutParams(bottomRightLayoutParams);
			
			scaleLayout(125, 117);
			LinearLayout.LayoutParams offerHolderParams = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
			offerHolder.setLayoutParams(offerHolderParams);
			
			scaleLayout(100, 121);
			LinearLayout.LayoutParams drawHolderParams = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
			drawHolderParams.leftMargin = ScreenMetrics.scaleWidth(15);
			drawHolder.setLayoutParams(drawHolderParams);
			
			
			// The maintenance text spans the full width and is centred, with a fixed height of 100
			// scaled units.
			FrameLayout.LayoutParams maintenanceTextParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenMetrics.scaleWidth(100), Gravity.CENTER);
			maintenanceText.setLayoutParams(maintenanceTextParams);
			
			// FontHelper.typeface is only available after initTypeface was called earlier in
			// onCreate.
			versionText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(versionText, 14);
			
			chipCountText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(chipCountText, 14);
			
			coinCountText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(coinCountText, 14);
			
			userNameText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(userNameText, 13);
			
			levelStarText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(levelStarText, 8);
			
			buddyCountText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(buddyCountText, 10);
			
			messageCountText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(messageCountText, 10);
			
			notificationCountText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(notificationCountText, 10);
			
			magicBoxTimeText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(magicBoxTimeText, 13);
			
			shareText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(shareText, 13);
			
			quickEntryLabel.setTypeface(FontHelper.typeface);
			quickEntryBootText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(quickEntryLabel, 15);
			FontHelper.setTextViewSize(quickEntryBootText, 15);
			
			roundEntryLabel.setTypeface(FontHelper.typeface);
			roundEntryBootText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(roundEntryLabel, 15);
			FontHelper.setTextViewSize(roundEntryBootText, 15);
			
			maintenanceText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(maintenanceText, 20);
			
			// Every view below shares touchListener, which tells them apart by identity.
			// magicBoxHolder is not registered here. startMagicBoxTimer clears its listener, and
			// the magic box branch in touchListener runs only once that view has been given this
			// listener again.
			userHolder.setOnTouchListener(touchListener);
			playOnTableButton.setOnTouchListener(touchListener);
			privateTableButton.setOnTouchListener(touchListener);
			miniGamesFrame.setOnTouchListener(touchListener);
			settingButton.setOnTouchListener(touchListener);
			inviteButton.setOnTouchListener(touchListener);
			buddyHolder.setOnTouchListener(touchListener);
			leaderButton.setOnTouchListener(touchListener);
			chipHolder.setOnTouchListener(touchListener);
			notificationButton.setOnTouchListener(touchListener);
			messageButton.setOnTouchListener(touchListener);
			offerHolder.setOnTouchListener(touchListener);
			drawHolder.setOnTouchListener(touchListener);
			shareHolder.setOnTouchListener(touchListener);
			quickImage.setOnTouchListener(touchListener);
			quickEntry.setOnTouchListener(touchListener);
			roundImage.setOnTouchListener(touchListener);
			roundEntry.setOnTouchListener(touchListener);
			
			// Consuming every touch stops the user from dragging the level bar. It only shows
			// levelPercent through setProgress.
			levelBar .setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					return true;
				}
			});
			
			Intent startupIntent = getIntent();

			// sendMessage only queues the message on the main thread, so it is handled after
			// onCreate returns and all views are set up.
			if (startupIntent.hasExtra("data"))
			{
				Message msg = new Message();
				msg.obj = startupIntent.getStringExtra("data");
				messageHandler.sendMessage(msg);
			}

			// On the first run, each item held in PendingMessages is queued in a fixed order and
			// its slot is set to null so it is not delivered twice. The reconnect dialog is shown
			// at once, before any of the queued messages are handled.
			if (appHelper.isFirstRun)
			{
				if (PendingMessages.luckyDrawWinnersData != null)
				{
					Message msg = new Message();
					msg.obj = PendingMessages.luckyDrawWinnersData;
					messageHandler.sendMessage(msg);
					PendingMessages.luckyDrawWinnersData = null;
				}
				if (PendingMessages.bonusData != null)
				{
					Message msg = new Message();
					msg.obj = PendingMessages.bonusData;
					messageHandler.sendMessage(msg);
					PendingMessages.bonusData = null;
				}
				if (PendingMessages.buddyCountData != null)
				{
					Message msg = new Message();
					msg.obj = PendingMessages.buddyCountData;
					messageHandler.sendMessage(msg);
					PendingMessages.buddyCountData = null;
				}
				if (PendingMessages.noticeData != null)
				{
					Message msg = new Message();
					msg.obj = PendingMessages.noticeData;
					messageHandler.sendMessage(msg);
					PendingMessages.noticeData = null;
				}
				if (PendingMessages.alertData != null)
				{
					Message msg = new Message();
					msg.obj = PendingMessages.alertData;
					messageHandler.sendMessage(msg);
					PendingMessages.alertData = null;
				}
				// The dialog appears only when the extra is present and true. A missing extra
				// defaults to false.
				if (startupIntent.hasExtra(ProtocolCodes.cmdUnknownDisconnect)
						&& startupIntent.getBooleanExtra(ProtocolCodes.cmdUnknownDisconnect, false)) {

					showReconnectDialog(ProtocolCodes.cmdUnknownDisconnect,
							"It's looks like the server is disconnected due to no or slow internet connection.Please check that you are connected to internet and then press Reconnect Sorry for inconvenience!");
				}

				if (PendingMessages.messageData != null) {
					Message msg = new Message();
					msg.obj = PendingMessages.messageData;
					messageHandler.sendMessage(msg);
					PendingMessages.messageData = null;
				}
				if (PendingMessages.weeklyWinnersData != null) {
					Message msg = new Message();
					msg.obj = PendingMessages.weeklyWinnersData;
					messageHandler.sendMessage(msg);
					PendingMessages.weeklyWinnersData = null;
				}
				if (PendingMessages.maintenanceData != null) {
					Message msg = new Message();
					msg.obj = PendingMessages.maintenanceData;
					messageHandler.sendMessage(msg);
					PendingMessages.maintenanceData = null;
				}
			}

			// The idle and no-network flags are checked on every launch, not only on the first
			// run.
			if (startupIntent.hasExtra("idle")
					&& startupIntent.getBooleanExtra("idle", false)) {

				showReconnectDialog("Anyone home ??",
						"You have't performed any action from long time.\nSo you are disconnected from server!");
			}
			if (startupIntent.hasExtra("noNet")
					&& startupIntent.getBooleanExtra("noNet", false)) {

				showNoInternetDialog("Oopps! Connection Lost.",
						"It's looks like the server is disconnected due to no or slow internet connection.Please check that you are connected to internet and then press Reconnect Sorry for inconvenience!");
			}
		
			
		}
		catch(Exception ex)
		{
			new StringBuilder("onCreate == EXP == ").append(ex);
			ex.printStackTrace();
		}

	}

	/**
	 * Debounces every dashboard tap against lastTouchTime. A gesture is accepted only when at
	 * least 500 ms have passed: ACTION_DOWN shows pressed feedback, ACTION_UP plays the click and
	 * routes to the branch for the touched view, and ACTION_CANCEL releases the feedback. For
	 * example, with lastTouchTime at T, a tap at T+300 ms is rejected and a tap at T+500 ms is
	 * handled.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(final View v, MotionEvent event)
		{
			boolean flag = true;

			if (SystemClock.elapsedRealtime() - lastTouchTime >= 500)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					if (SystemClock.elapsedRealtime() - lastTouchTime >= 500)
					{
						TouchFeedback.touchDown(v);
					}
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// The click sound plays on every accepted release, even for a view with no
					// branch below.
					TouchFeedback.touchUp(v);
					soundManager.playClickSound();
					
					// Quick play uses mode 0 with the quick category id (quickCategoryId) and the quick
					// boot value as the bet.
					if(v == quickImage)
					{
						appHelper.gameMode = 0;
						appHelper.privateTableFlag = 0;
						appHelper.categoryId = appHelper.quickCategoryId;
						appHelper.bootValue = appHelper.quickModeSelection;
						
						sendPwb();
					}
					else if(v == roundImage)
					{
						appHelper.gameMode = 1;
						appHelper.privateTableFlag = 0;
						appHelper.categoryId = appHelper.roundCategoryId;
						appHelper.bootValue = appHelper.roundModeSelection;
						
						sendPwb();
					}
					else if(v == quickEntry)
					{
						if (!pendingData.equals("") && pendingData != null)
						{
							Intent intent = new Intent(DashboardActivity.this, SelectBootActivity.class);
							intent.putExtra("data", pendingData);
							intent.putExtra("mode", 0);
							DashboardActivity.this.startActivity(intent);
						}
						else
						{
							waitingForTable = true;
							String data = appHelper.encrypt(ProtocolCodes.cmdGptl, new JSONObject());
							socketManager.emit(ProtocolCodes.cmdGptl, data);
							appHelper.showStatus(DashboardActivity.this, "Please wait...");
						}
					}
					else if(v == roundEntry)
					{
						if (!pendingData.equals("") && pendingData != null)
						{
							Intent intent = new Intent(DashboardActivity.this, SelectBootActivity.class);
							intent.putExtra("data", pendingData);
							intent.putExtra("mode", 1);
							DashboardActivity.this.startActivity(intent);
						}
						else
						{
							waitingForTable = true;
							String data = appHelper.encrypt(ProtocolCodes.cmdGptl, new JSONObject());
							socketManager.emit(ProtocolCodes.cmdGptl, data);
							appHelper.showStatus(DashboardActivity.this, "Please wait...");
						}
					}
					else if(v == privateTableButton)
					{
						
						// When levelCount is 6 or less and vipFlag is not 1, this asks the server
						// for in-app plans via cmdOps instead of opening PrivateTable.
						if(appHelper.levelCount<=6 && appHelper.vipFlag != 1){
							
							try
							{
								// The flag is raised before the request goes out. The body carries
								// only det set to "android".
								inAppRequested = true;
								JSONObject jObj = new JSONObject();
								jObj.put("det", "android");
								String msg = appHelper.encrypt(ProtocolCodes.cmdOps, jObj);
								socketManager.emit(ProtocolCodes.cmdOps, msg);
								appHelper.showStatus(DashboardActivity.this, "Please wait...");
							}
							catch(Exception ex)
							{
								new StringBuilder("getInApp == EXP == ").append(ex);
								ex.printStackTrace();
							}
						}else{
							
							// PrivateTable receives pendingData even when it is still empty.
							Intent privateIntent = new Intent(DashboardActivity.this, PrivateTable.class);
							privateIntent.putExtra("data", pendingData);
							DashboardActivity.this.startActivity(privateIntent);
							
						}
						
					}
					else if(v == userHolder)
					{
						try
						{
							JSONObject jObj = new JSONObject();
							// The profile request carries the user id saved in PrefData as uid.
							jObj.put("uid", PrefData.getSavedUserId());
							String msg = appHelper.encrypt(ProtocolCodes.cmdMp, jObj);
							socketManager.emit(ProtocolCodes.cmdMp, msg);
							appHelper.showStatus(DashboardActivity.this, "Please wait...");
						}
						catch(Exception ex)
						{
							new StringBuilder("Touch(userHolder) == EXP == ").append(ex);
							ex.printStackTrace();
						}
					}
					else if(v == settingButton)
					{
						Intent intent = new Intent(DashboardActivity.this, SettingActivity.class);
						DashboardActivity.this.startActivity(intent);
					}
					else if(v == leaderButton)
					{
						try
						{
							JSONObject jObj = new JSONObject();
							// The leaderboard is always asked for with the "global" filter. The
							// key is sent as "Filter", with a capital F.
							jObj.put("Filter", "global");
							String msg = appHelper.encrypt(ProtocolCodes.cmdLb, jObj);
							socketManager.emit(ProtocolCodes.cmdLb, msg);
							appHelper.showStatus(DashboardActivity.this, "Please wait.");
						}
						catch(Exception ex)
						{
							new StringBuilder("sendDataRequest == EXP == ").append(ex);
							ex.printStackTrace();
						}
					}
					else if(v == buddyHolder)
					{
						String msg = appHelper.encrypt(ProtocolCodes.cmdRf, new JSONObject());
						socketManager.emit(ProtocolCodes.cmdRf, msg);
						appHelper.showStatus(DashboardActivity.this, "Please wait...");
					}
					else if(v == inviteButton)
					{
						// Only logins whose type equals "FB" in any letter case may open
						// InviteActivity. Any other login gets a one-button alert that just closes
						// itself.
						if(!PrefData.getLoginType().equalsIgnoreCase("FB"))
						{
							appHelper.showAlert(DashboardActivity.this,"To invite your friend make login with your\nfacebook account...!",1,new View.OnClickListener()
							{
								@Override
								public void onClick(View v) {
									
									appHelper.dismissAlert();
									
								}
							});
							
							
						}
						else
						{
							Intent intent = new Intent(DashboardActivity.this,InviteActivity.class);
							DashboardActivity.this.startActivity(intent);
							
						}
						
					}
					else if(v == playOnTableButton)
					{
					   // Marks that a table list was requested before cmdGptcl goes out.
					   tableListRequested = true;
					   appHelper.showStatus(DashboardActivity.this, "Getting Table List...!");
					   String msg = appHelper.encrypt(ProtocolCodes.cmdGptcl, new JSONObject());
					   socketManager.emit(ProtocolCodes.cmdGptcl, msg);
					   appHelper.showStatus(DashboardActivity.this, "Please wait...");
							
					}
					else if(v == chipHolder)
					{
						String msg = appHelper.encrypt(ProtocolCodes.cmdCs, new JSONObject());
						socketManager.emit(ProtocolCodes.cmdCs, msg);
						appHelper.showStatus(DashboardActivity.this, "Please wait...");
					}
					else if (v == notificationButton)
					{
						appHelper.showStatus(DashboardActivity.this, "Getting data...");
						String msg = appHelper.encrypt(ProtocolCodes.cmdNrd, new JSONObject());
						socketManager.emit(ProtocolCodes.cmdNrd, msg);
					}
					else if (v == messageButton)
					{
						appHelper.showStatus(DashboardActivity.this, "Getting data...");
						String msg = appHelper.encrypt(ProtocolCodes.cmdGgch, new JSONObject());
						socketManager.emit(ProtocolCodes.cmdGgch, msg);
					}
					else if (v == offerHolder)
					{
						// The offer screen opens only when PromoOfferJson holds a non-empty value.
						// Otherwise the tap does nothing beyond the click sound.
						if (PendingMessages.promoOfferJson != null && !PendingMessages.promoOfferJson.equals(""))
						{
							Intent intent = new Intent(DashboardActivity.this, SpecialOfferActivity.class);
							DashboardActivity.this.startActivity(intent);
						}
					}
					else if (v == drawHolder)
					{
						String msg = appHelper.encrypt(ProtocolCodes.cmdGmlc, new JSONObject());
						socketManager.emit(ProtocolCodes.cmdGmlc, msg);
						appHelper.showStatus(DashboardActivity.this, "Please Wait...");
					}
					else if(v == magicBoxHolder)
					{
						// This branch runs only after the magic box holder has been given this
						// listener again, since onCreate does not register it.
						String msg = appHelper.encrypt(ProtocolCodes.cmdCb, new JSONObject());
						socketManager.emit(ProtocolCodes.cmdCb, msg);
						appHelper.showStatus(DashboardActivity.this, "Please wait...!");
					}
					else if(v == shareHolder)
					{
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
				        shareIntent.setType("text/plain");
				        // The share text ends with the referral link from GameManager.
				        // createChooser lets the user pick any app that accepts plain text.
				        shareIntent.putExtra(Intent.EXTRA_TEXT, "Join me on Kachuful Multiplayer " + appHelper.referralLink);
				        startActivity(Intent.createChooser(shareIntent, "Share Using"));
					}
					// The stamp is taken after the tap is handled, so the next accepted tap must
					// come at least 500 ms after this release.
					lastTouchTime = SystemClock.elapsedRealtime();
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					TouchFeedback.touchUp(v);
				}
			}
			else
			{
				// During the cooldown, any event releases the pressed state and returns false, so
				// the view gets no more events from this gesture.
				TouchFeedback.touchUp(v);
				flag = false;
			}
			return flag;
		}
	};
	
	
	/**
	 * Builds a dialog that cannot be cancelled and has one Reconnect button. The button shows a
	 * status and calls connect without checking for a network first.
	 */
	public final void showReconnectDialog(String title, String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("Reconnect", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				appHelper.showStatus(DashboardActivity.this, "Reconnecting");
				socketManager.connect();
			}
		});
		builder.show();
	}
	
	/**
	 * If GameManager.getNetworkType() still returns "-" when Reconnect is pressed, the same dialog
	 * is built and shown again. Because AlertDialog closes itself on a button press, this re-show
	 * keeps the user in the dialog until a network type is reported.
	 */
	public final void showNoInternetDialog(final String title, final String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("Reconnect", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String networkType = GameManager.getNetworkType();

				if (!networkType.equals("-"))
				{
					appHelper.showStatus(DashboardActivity.this, "Reconnecting...");
					socketManager.connect();
				}
				else
				{
					showNoInternetDialog(title, msg);
					new StringBuilder("No internet :::").append(networkType).append(":::");
				}
			}
		});
		builder.show();
	}
	
	/**
	 * Redraws the top and centre values from GameManager. It runs from onCreate, onResume and the
	 * SP reply, so changes made on other screens show up after a return.
	 */
	final void refreshViews()
	{
		versionText.setText("V" + GameManager.appVersion);
		userNameText.setText(appHelper.userName);
		chipCountText.setText(NumberFormatter.abbreviateLong(appHelper.chips));
		// The avatar loads from pictureUrl into userImage, and userProgress is passed along with
		// it.
		imageLoader.loadImage(1000, appHelper.pictureUrl, userImage, userProgress);
		quickEntryBootText.setText(""+NumberFormatter.abbreviateLong(appHelper.quickModeSelection));
		roundEntryBootText.setText(""+NumberFormatter.abbreviateLong(appHelper.roundModeSelection));
		// The level number is turned into a string and formatted by formatIndianCurrency before it
		// is shown in the star.
		levelStarText.setText(NumberFormatter.formatIndianCurrency(""+appHelper.levelCount));
		levelBar.setProgress(appHelper.levelPercent);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Setting the stamp 1000 ms ahead combines with the 500 ms debounce to block taps for 1.5
		// s after a resume. For example, resuming at 10000 sets 11000, a tap at 11400 is rejected
		// (400 < 500) and one at 11500 is handled.
		lastTouchTime = SystemClock.elapsedRealtime() + 1000;
		refreshViews();
		
		// The held alert, invite and notice messages are queued before the handler is registered
		// with the socket manager, and the message and response afterwards. Delivery follows this
		// order of sends.
		if (!pendingAlert.equals(""))
		{
			Message msg = new Message();
			msg.obj = pendingAlert;
			messageHandler.sendMessage(msg);
			pendingAlert = "";
		}

		if (!pendingInvite.equals(""))
		{
			Message msg = new Message();
			msg.obj = pendingInvite;
			messageHandler.sendMessage(msg);
			pendingInvite = "";
		}

		if (!pendingNotice.equals(""))
		{
			Message msg = new Message();
			msg.obj = pendingNotice;
			messageHandler.sendMessage(msg);
			pendingNotice = "";
		}
		// Gives GameSocketManager this activity's handler and context so later socket traffic is
		// directed here while the dashboard is in front.
		GameSocketManager.setMessageTarget(messageHandler);
		GameSocketManager.registerContext(this);
		resumed = true;

		if (!pendingMessage.equals(""))
		{
			Message msg = new Message();
			msg.obj = pendingMessage;
			messageHandler.sendMessage(msg);
			pendingMessage = "";
		}

		if (!pendingResponse.equals(""))
		{
			Message msg = new Message();
			msg.obj = pendingResponse;
			messageHandler.sendMessage(msg);
			pendingResponse = "";
		}

		// Maintenance data is replayed on every resume if another screen left it, and is cleared
		// so it shows once.
		if (PendingMessages.maintenanceData != null)
		{
			Message msg = new Message();
			msg.obj = PendingMessages.maintenanceData;
			messageHandler.sendMessage(msg);
			PendingMessages.maintenanceData = null;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		resumed = false;
		// Any touch within 800 ms of pausing is rejected. onResume replaces this value with its
		// own.
		lastTouchTime = SystemClock.elapsedRealtime() + 300;
	}

	@Override
	public void finish()
	{
		super.finish();
		// After finishing, any alert or status overlay the dashboard left open is removed.
		activityAlive = false;
		appHelper.dismissAlert();
		appHelper.hideStatus();

	}
	
	@Override
	public void onBackPressed()
	{
			// appHelper can still be null if onCreate threw before the GameManager singleton was
			// fetched.
			if (appHelper == null) appHelper = GameManager.getInstance(this);

			appHelper.showAlert(this, "Are you sure want to exit?", 2, new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The primary button exits: it marks the user offline, sets ggcPending,
					// disconnects the socket, finishes, resets the GameManager singleton and ends
					// the process with System.exit. The secondary button only closes the alert.
					if (v == appHelper.getAlertPrimaryView())
					{

						activityAlive = false;
						appHelper.isOnline = false;
						socketManager.ggcPending = true;
						socketManager.disconnect();
						finish();
						appHelper.dismissAlert();
						GameManager.resetInstance();

						System.exit(0);
					}
					else if (v == appHelper.getAlertSecondaryView())
					{
						appHelper.dismissAlert();
					}
				}
			});
	}

	

	/**
	 * Converts a size in 1280-unit design space to pixels. scaledWidth is xRes scaled by
	 * screenWidth/1280, and scaledHeight keeps the xRes:yRes aspect. Both use integer division and
	 * truncate; for example, 1080 px with (240, 350) gives 202 and 294. xRes must not be zero.
	 */
	private void scaleLayout(int xRes, int yRes) // Here Scaling is made
	{
		scaledWidth = (screenWidth * xRes) / 1280;
		scaledHeight = (scaledWidth * yRes) / xRes;
	}

	/**
	 * Parses both strings as UTC in the yyyy-MM-dd'T'HH:mm:ss pattern and returns gmTime minus
	 * currentServerTime in milliseconds. Times 12:00:00 and 12:01:30 on the same day give 90000.
	 * Any parse failure returns -1, which cannot be told apart from a real difference of -1 ms.
	 * DateFormat.parse reads from the start of each string and ignores text after the seconds.
	 */
	static long getTimeDifference(String currentServerTime, String gmTime)
	{
		long tmp = -1;

		try
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date date1 = formatter.parse(currentServerTime);
			Date date2 = formatter.parse(gmTime);
			tmp = date2.getTime() - date1.getTime();
		}
		catch (Exception ex)
		{
			new StringBuilder("getTimeDifference == EXP == ").append(ex);
			ex.printStackTrace();
		}
		return tmp;
	}

	

	/**
	 * Writes the remaining milliseconds into the magic box text as hh:mm:ss, zero-padded to two
	 * digits. Hours are not wrapped at 24, so 90061000 ms shows 25:01:01. A negative value leaves
	 * the text unchanged.
	 */
	void showCountdown(long remainingTime)
	{
		if (remainingTime >= 0)
		{
			int seconds = (int) (remainingTime / 1000) % 60;
			int minutes = (int) ((remainingTime / (1000 * 60)) % 60);
			int hours = (int) (remainingTime / (1000 * 60 * 60));
			String secondsString = String.valueOf(seconds);
			String minutesString = String.valueOf(minutes);
			String hoursString = String.valueOf(hours);

			secondsString = seconds <= 9 ? "0" + seconds : secondsString;
			minutesString = minutes <= 9 ? "0" + minutes : minutesString;
			hoursString = hours <= 9 ? "0" + hours : hoursString;
			magicBoxTimeText.setText(hoursString + ":" + minutesString + ":" + secondsString);
		}
	}
	
	/**
	 * Shows the VIP unlock message on success, or a generic failure message otherwise.
	 */
	final void showPurchaseResult(boolean isSuccess)
	{
		String msg = "";

		if (isSuccess) msg = "Purchase success.\nYou successfully unlocked the VIP table.";
		else msg = "There is some problem purchasing this pack.";

		showMessage(msg);
	}

	/**
	 * Posts to the UI thread so billing callbacks running on other threads can show a one-button
	 * alert that simply closes.
	 */
	final void showMessage(final String message)
	{
		DashboardActivity.this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				appHelper.showAlert(DashboardActivity.this, message, 1, new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						appHelper.dismissAlert();
					}
				});
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The purchase flow's activity result goes to billingHelper first. Only results it does
		// not handle reach the normal Activity handling.
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Asks the server to join a table using the GameManager fields the tap set just before the
	 * call. An empty categoryId falls back to requesting the table list, which shows no status
	 * message.
	 */
	private void sendPwb()
	{
		try
		{
			// The join body carries the private flag as _ip, the boot value as bv, the category id
			// as catid and the game mode as mode.
			JSONObject jObj = new JSONObject();
			jObj.put("_ip", appHelper.privateTableFlag);
			jObj.put("bv", appHelper.bootValue);
			jObj.put("catid", appHelper.categoryId);
			jObj.put("mode", appHelper.gameMode);
			

			// With no category id (categoryId), which comes from updateBootValues, the table list is
			// requested with cmdGptl instead of joining.
			if (appHelper.categoryId.equals("") || appHelper.categoryId.length()<=0 || appHelper.categoryId == null)
			{
				String ping = appHelper.encrypt(ProtocolCodes.cmdGptl, new JSONObject());
				socketManager.emit(ProtocolCodes.cmdGptl, ping);
			}
			else
			{
				String msg = appHelper.encrypt(ProtocolCodes.cmdPwba, jObj);
				socketManager.emit(ProtocolCodes.cmdPwba, msg);
				appHelper.showStatus(DashboardActivity.this, "Please wait...");
			}
		}
		catch(Exception ex)
		{
			new StringBuilder("sendPWBA == EXP == ").append(ex);
			ex.printStackTrace();
		}
	}
	
	/**
	 * Counts countdownSeconds down from seconds once a second on a Timer thread
	 * (MaintenanceCountdownTask), which shows the maintenance notice in the last two minutes and at
	 * zero opens the maintenance screen with limit as "RA".
	 */
	void startCountdownTimer(int seconds, final int limit)
	{
		// countdownSeconds is set before the new Timer starts, so the task's first tick, one
		// second later, reads the new value. Cancelling the old Timer first keeps two countdowns
		// from running at once. Its task runs on the Timer's own thread, not the UI thread.
		countdownSeconds = seconds;
		if (countdownTimer != null)
		{
			countdownTimer.cancel();
			countdownTimer = null;
		}
		countdownTimer = new Timer();
		countdownTimer.scheduleAtFixedRate(new MaintenanceCountdownTask(this, limit), 1000L, 1000L);
	}
	
	/**
	 * time is the milliseconds until the magic box is ready. The method shows the starting value,
	 * stops the frame animation, shows the static box image and removes the tap listener so the
	 * box cannot be opened early. It then restarts the one-second countdown on magicBoxHandler.
	 * For example, 3725000 ms shows 01:02:05.
	 */
	void startMagicBoxTimer(long time)
	{
		try
		{
			magicBoxTime = time;
			showCountdown(magicBoxTime);
			if (progressHandler != null)
			{
				progressHandler.removeCallbacksAndMessages(null);
			}
			magicBoxImage.setBackgroundResource(R.drawable.magic_box);
			magicBoxHolder.setOnTouchListener(null);
			// Pending ticks from an earlier countdown are dropped before the new chain starts, so
			// the text is never driven by two chains. The handler is created lazily on the calling
			// thread's Looper.
			if (magicBoxHandler != null)
			{
				magicBoxHandler.removeCallbacksAndMessages(null);
			}
			if (magicBoxHandler == null)
			{
				magicBoxHandler = new Handler();
			}
			// MagicBoxCountdown ticks once a second, shows "Collect" at the end and restores the
			// touch listener only then. Until then, taps on the magic box do nothing.
			magicBoxHandler.postDelayed(new MagicBoxCountdown(this), 1000L);
		}
		catch (Exception ex)
		{
			new StringBuilder("startMagicBoxTimer == EXP == ").append(ex);
			ex.printStackTrace();
		}
		
		// For a positive wait, an RTC_WAKEUP alarm is set at wall-clock now + time to broadcast to
		// NotifyUser. Request code 101 and the same intent identify one PendingIntent, so each new
		// call replaces the alarm set before it. A zero or negative time schedules nothing.
		if (time > 0L)
		{
			int seconds = (int) (time / 1000L) % 60;
			int minutes = (int) (time / 60000L % 60L);
			int hours = (int) (time / 3600000L);
			new StringBuilder("Long time = ").append(time).append(" AND Calculation for HH = ").append(hours)
					.append(" MM = ").append(minutes).append(" SS = ").append(seconds);
			alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis() + time);
			Intent notifyIntent = new Intent(this, NotifyUser.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 101, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Cancel an alarm that is already scheduled before setting the new one
			if (PendingIntent.getBroadcast(this, 101, notifyIntent, PendingIntent.FLAG_NO_CREATE) != null)
			{
				alarmManager.cancel(pendingIntent);
			}
			PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 101, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// AlarmManager.set also replaces an alarm already scheduled for an equal
			// PendingIntent, so only one reminder is pending.
			alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
		}
	}
	
	/**
	 * Merges the bundle on the UI thread, so skuDetails is only written on the main thread. Keys in
	 * the new bundle overwrite existing ones.
	 */
	private void applySkuDetails(final Bundle bundle)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				skuDetails.putAll(bundle);
			}
		});
	}
	
	/**
	 * Starts the keep-alive (DashboardKeepAlive) 30 s after the latest call. Each call drops
	 * anything already queued on the static idleHandler, so only one keep-alive chain runs.
	 */
	void startIdleTimer()
	{
		if (idleHandler != null)
		{
			idleHandler.removeCallbacksAndMessages(null);
		}
		// new Handler() binds to the Looper of the calling thread, so the first call must come
		// from a thread with a Looper, normally the main thread.
		if (idleHandler == null)
		{
			idleHandler = new Handler();
		}
		idleHandler.postDelayed(new DashboardKeepAlive(this), 30000L);
	}
	
	/**
	 * Refreshes the two boot labels and looks up, in pendingData, the category id for each
	 * selected boot value. Without table data nothing changes and the category ids keep their old
	 * values. sendPwb then requests the table list if an id is empty.
	 */
	void updateBootValues()
	{
		if (pendingData != null && !pendingData.equals(""))
		{
			quickEntryBootText.setText("" + NumberFormatter.abbreviateLong(appHelper.quickModeSelection));
			roundEntryBootText.setText("" + NumberFormatter.abbreviateLong(appHelper.roundModeSelection));
			appHelper.quickCategoryId = GameManager.getCategoryId(pendingData, appHelper.quickModeSelection);
			appHelper.roundCategoryId = GameManager.getCategoryId(pendingData, appHelper.roundModeSelection);
		}
	}
	
	void startBillingIfReady()
	{
		// billingReady latches to true the first time any network type other than "-" is seen, and
		// nothing here sets it back to false.
		if (!GameManager.getNetworkType().equals("-"))
		{
			billingReady = true;
		}
		if (billingReady && planId != null && skuId != null && !planId.equals("") && !skuId.equals(""))
		{
			// Connecting to the billing service happens off the main thread, and only once both
			// planId and skuId are non-empty. Each qualifying call starts a new thread and a new
			// binding.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					createBillingConnection();
					bindBillingService();
				}
			}).start();
		}
	}
	
	/**
	 * Runs on the first SP reply only: clears initialLoad, then asks for the badge counts and
	 * checks billing (DashboardInitialLoad).
	 */
	final void startInitialLoad()
	{
		// initialLoad is cleared before the load is posted, so checks of the flag made after this
		// call see false. The post runs DashboardInitialLoad on a later turn of the calling
		// thread's Looper.
		initialLoad = false;
		new Handler().post(new DashboardInitialLoad(this));
	}
	
	/**
	 * Sends cmdGac, as MessageHandler does after a delete; the counts come back as the cmdGcmc,
	 * cmdOfc and cmdNrc events that set the badges.
	 */
	final void refreshBuddyCounts()
	{
		String msg = appHelper.encrypt(ProtocolCodes.cmdGac, new JSONObject());
		socketManager.emit(ProtocolCodes.cmdGac, msg);
	}
	
	/**
	 * Drops the connection and closes every screen, the dashboard included, then opens the splash
	 * screen, which starts again with GGC because ggcPending is set.
	 */
	final void closeAllActivityAndDisconnect()
	{
		appHelper.hideStatus();
		appHelper.isOnline = false;
		socketManager.ggcPending = true;
		socketManager.disconnect();
		
		// The dashboard is singleTask, so bringing it to the top closes the screens above it.
		startActivity(new Intent(this, DashboardActivity.class));
		Intent intent = new Intent(this, GameSplashActivity.class);
		intent.putExtra("logoAnim", false);
		startActivity(intent);
		// finish runs after both screens are started, so the dashboard closes once the splash
		// screen is on its way.
		finish();
	}
	
	/**
	 * Must run before bindBillingService, which passes billingConnection to bindService.
	 */
	private void createBillingConnection()
	{
		billingConnection = new VipBillingServiceConnection(this);
	}
	
	private void bindBillingService()
	{
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// The explicit package is required because Android 5.0 and later rejects binding to a
		// service through an implicit intent.
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
		billingHelper = new BillingHelper(this, "YOUR_PLAY_LICENSE_KEY");
		billingHelper.prepare();
		// Setup finishes asynchronously. On success the inventory is queried, so an owned skuId
		// left from an earlier purchase can be consumed and reported.
		billingHelper.startSetup(new BillingHelper.SetupListener()
		{
			@Override
			public void onSetupFinished(BillingResult result)
			{
				// Checking billingHelper here covers onDestroy setting it to null before setup
				// completes.
				if (result.isSuccess() && billingHelper != null)
				{
					billingHelper.queryInventoryAsync(inventoryListener);
				}
			}
		});
	}
	
	/**
	 * Starts the magic box opening animation from the first frame. Any earlier animation chain is
	 * removed first, so only one loop runs.
	 */
	void startProgress()
	{
		try
		{
			progressCount = 0;
			if (progressHandler != null)
			{
				progressHandler.removeCallbacksAndMessages(null);
			}
			if (progressHandler == null)
			{
				progressHandler = new Handler();
			}
			// Cycles through the magic box frames
			progressHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// Each run shows frame progressCount, moves the index forward modulo the 5
					// frames and posts itself again after 150 ms, so a full cycle takes 750 ms.
					// The loop runs until something clears progressHandler, as startMagicBoxTimer
					// does.
					magicBoxImage.setBackgroundResource(magicBoxDrawables[progressCount]);
					progressCount = (progressCount + 1) % magicBoxDrawables.length;
					progressHandler.postDelayed(this, 150L);
				}
			});
		}
		catch (Exception ex)
		{
			new StringBuilder("startProgress == EXP == ").append(ex);
			ex.printStackTrace();
		}
	}
	
	/**
	 * Reports a consumed purchase to the server with cmdHp. When the store gives an empty orderId,
	 * the purchase token is sent as OrderId instead. The report carries planId, the raw purchase
	 * data and its signature, so the server has what it needs to check the purchase.
	 */
	private void successInApp(Purchase purchase)
	{
		try
		{
			appHelper.showStatus(DashboardActivity.this,"Please wait...");
			JSONObject jObjData = new JSONObject();
			
			if(purchase.orderId.equals("")){
				jObjData.put("OrderId", purchase.token);
			}else{
				jObjData.put("OrderId", purchase.orderId);
			}
			
			jObjData.put("PlanId", planId);
			jObjData.put("StoreType", "other_plans");
			jObjData.put("PurData", purchase.purchaseData);
			jObjData.put("Signature", purchase.signature);
			jObjData.put("det", "android");
			
			String msg = appHelper.encrypt(ProtocolCodes.cmdHp, jObjData);
			socketManager.emit(ProtocolCodes.cmdHp, msg);
			
		} catch (Exception ex) {

			new StringBuilder("SuccessInApp == EXP == ").append(ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Seconds left in the maintenance countdown. startCountdownTimer sets it, and
	 * MaintenanceCountdownTask counts it down on its Timer thread.
	 */
	public int countdownSeconds = 0;
	
	
	/**
	 * The five frames of the magic box animation, played in order by startProgress.
	 */
	int[] magicBoxDrawables ={R.drawable.magic_box_1,R.drawable.magic_box_2,R.drawable.magic_box_3,R.drawable.magic_box_4,R.drawable.magic_box_5};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static handler means code reading DashboardActivity.messageHandler after
		// destruction gets null instead of this activity's handler.
		messageHandler = null;
		activityAlive = false;
		
		// Billing is disposed and unbound only if it was set up. The service is unbound only when
		// serviceBinder is set. Any exception here is caught so the rest of destruction proceeds.
		try {
			
			if (billingHelper != null)
			{
				billingHelper.dispose();
			}
			if (serviceBinder != null)
			{
				unbindService(billingConnection);
			}
			
			billingHelper = null;
			
		} catch (Exception ex) {

			new StringBuilder("onDestroy == EXP == ").append(ex);
			ex.printStackTrace();
		}
	}
	
	/**
	 * Index of the next frame in magicBoxDrawables, always kept between 0 and 4 by the modulo in
	 * startProgress.
	 */
	int progressCount = 0; 
    /**
     * Created lazily by startMagicBoxTimer and cleared there before each new countdown.
     */
    Handler magicBoxHandler = null; 
	
	@Override
	protected void onStart() {
		
		super.onStart();
		
	}
	/**
	 * Written only through applySkuDetails, which merges on the UI thread.
	 */
	Bundle skuDetails = new Bundle();
    BillingHelper billingHelper;
	final int billingRequestCode = 10001;
	/**
	 * Created by createBillingConnection, used by bindService and passed to unbindService in
	 * onDestroy.
	 */
	ServiceConnection billingConnection;
	
	
	/**
	 * After setup, a failed query shows its result in an alert. Otherwise, if the inventory
	 * already owns skuId, that purchase is consumed, and a successful consume leads to the cmdHp
	 * report.
	 */
	BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
		@Override
		public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
			if (result.isFailure()) {
				showMessage("Failed to query inventory: " + result);
				return;
			}

			// An already owned item is consumed right away
			String purchase_id = skuId;
			if (inventory.hasPurchase(purchase_id)) {
				billingHelper.consume(inventory.getPurchase(purchase_id), consumeListener);
			}
		}
	};


	/**
	 * A successful consume sends the purchase to the server through successInApp. Any other result
	 * is shown in an alert.
	 */
	BillingHelper.ConsumeListener consumeListener = new BillingHelper.ConsumeListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, BillingResult result) {
			
			if(result != null)
				new StringBuilder("YYYYYYYYY mConsumeFinishedListener ").append(result);
			
			if (result.isSuccess()) {
				successInApp(purchase);
			} else {
				showMessage("Error while consuming: " + result);
			}

		}
	};


	/**
	 * Keeps the last response code. A failure with response 7 shows a generic message and leaves
	 * the status overlay as it is. Other failures hide the status and show the failed-purchase
	 * message.
	 */
	BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
		
		int responseCode;

		@Override
		public void onPurchaseFinished(BillingResult result, Purchase purchase) {
			this.responseCode = result.response;
			new StringBuilder("RESULT IS NOT NULL -- ").append(result);
			
			if (result.isFailure()) {
				
				if(this.responseCode == 7){
					showMessage("There is some problem purchasing this pack");
				}else{
					
					new StringBuilder("Error purchasing: ").append(result);
					appHelper.hideStatus();
					showPurchaseResult(false);
				}
				
				return;
			}

			// Only a purchase whose sku matches skuId, ignoring letter case, is consumed and
			// reported. Any other sku is left as it is.
			String purchase_id = skuId;
			if (purchase.sku.toString().equalsIgnoreCase(purchase_id)) {
				billingHelper.consume(purchase, consumeListener);
			}
		}
	};

	
	/**
	 * The purchase flow starts only for the buy button, with a network and an existing
	 * billingHelper. closeVipDialog closes the VIP dialog after any click.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v == appHelper.vipDialog.purchaseButton) {

				try {

					new StringBuilder("Clicked SKU ID is  = ").append(skuId);
					
					// As elsewhere in this class, a network type of "-" blocks the action. The
					// flow also needs billingHelper, which exists only after billing has been
					// started.
					boolean flag = GameManager.getNetworkType().equals("-") ? false : true;
					if (flag && billingHelper != null) {
						billingHelper.launchPurchaseFlow(DashboardActivity.this, skuId, purchaseListener);
					}

				} catch (Exception ex) {

					new StringBuilder("BUY CLICK == EXP == ").append(ex);
					ex.printStackTrace();
				}

			}
			appHelper.closeVipDialog();

		}
	};

	
}
