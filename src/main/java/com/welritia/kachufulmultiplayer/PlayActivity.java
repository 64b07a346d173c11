package com.welritia.kachufulmultiplayer;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritia.game_utils.TableInfo;
import com.welritia.game_utils.TranslateAnimationSet;
import com.welritia.game_utils.PlayerProfileView;
import com.welritia.game_utils.InterstitialAdHelper;
import com.welritia.game_utils.CardData;
import com.welritia.game_utils.GameManager;
import com.welritia.game_utils.CountdownTimer;
import com.welritia.game_utils.TouchFeedback;
import com.welritia.game_utils.ProtocolCodes;
import com.welritia.game_utils.FontHelper;
import com.welritia.game_utils.SoundManager;
import com.welritia.game_utils.NumberFormatter;
import com.welritia.game_utils.PlayerInfo;
import com.welritia.game_utils.ScreenMetrics;
import com.welritia.game_utils.GameSocketManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds every view reference and all round state in package-private fields, and passes itself to
 * PlayActivityMessageCallback in onCreate.
 */
public class PlayActivity extends Activity {

	String logTag = "Play Activity";

	// View Variables
	FrameLayout mainLayer;
	LinearLayout topRightLayout;
	FrameLayout ucHolder, bootHolder, friendHolder, scoreHolder, chatHolder;
	FrameLayout bidLayer, bidBackLayer, bidButtonHolder;
	/**
	 * Ten chip images, added to mainLayer in onCreate and hidden; animateChipsToBoot stacks them
	 * on the screen centre and flies each one with the matching entry of its ten-animation set.
	 */
	ImageView chipViews[] = new ImageView[10];
	/**
	 * Thirteen hand slots; slot i shows userCards.get(i) and slots past the hand size stay
	 * invisible. A slot's touch listener is switched between cardTouchListener and null to allow
	 * or block that card.
	 */
	ImageView handCards[] = new ImageView[13];
	ImageView centerImage, bottomSeatImage, leftSeatImage, topSeatImage,
			rightSeatImage, bottomSeatCard, leftSeatCard, topSeatCard,
			rightSeatCard;
	ImageView bottomCenterCard, leftCenterCard, rightCenterCard,
			topCenterCard;
	FrameLayout timeoutHolder;
	ImageView bottomTimeout, leftTimeout, topTimeout, rightTimeout,
			throwProgress;
	TranslateAnimationSet chipAnimations;
	FrameLayout topBar;
	ImageView backButton, ucIcon, ucPlusIcon;
	TextView ucCount;
	TextView bootCount, friendCount, chatCount;
	TextView centerText, bootLabel, bidTitle, mmTimeLabel, tableTypeLabel;
	TextView bottomPopText, leftPopText, topPopText, rightPopText;
	Button hukumButton;
	/**
	 * Static handle to the live screen, set in onCreate and passed to the socket and sound
	 * singletons; onDestroy sets it back to null.
	 */
	public static Context instance = null;

	// Game View Objects
	ArrayList<String> centerCards = new ArrayList<String>();

	// Class Variables
	GameManager gameData;
	GameSocketManager socketManager;
	SoundManager sound;

	PlayerProfileView seatBottom, seatLeft, seatTop, seatRight;

	CountdownTimer timerHelper;

	// Animations
	Animation popOnAnimation, popOffAnimation;
	TranslateAnimation dealAnimation;
	AnimationSet dealAnimationSet;

	// Deal Variables
	ArrayList<Integer> dealSeats;
	/**
	 * Chips in the pot shown in bootCount, computed as bootValue times the number of seats in
	 * play; e.g. a boot of 100 with three seats gives 300.
	 */
	long potValue = 0;

	// Intent Data
	boolean rejoining = false;
	/**
	 * Sent to ExitToLobby as the "_ip" extra when the back icon is tapped.
	 */
	boolean privateTable;

	// Pop Text
	Handler bottomPopHandler, leftPopHandler, topPopHandler, rightPopHandler;

	// Screen State
	public boolean switchingTable;
	/**
	 * uiVisible turns false in onPause (unless the back icon started the leave) and in onDestroy,
	 * and true in onResume; several animations are skipped or replaced by a plain text update
	 * while it is false. leavingScreen is true only between a back-icon tap and the next accepted
	 * tap or resume.
	 */
	boolean uiVisible = true, leavingScreen = false;
	/**
	 * Passed to CountdownTimer.start for the round-start countdown.
	 */
	boolean countdownEnabled = true;
	TableInfo tableInfo;

	/**
	 * maintenanceTimer runs the maintenance countdown and turnTimer the local player's turn clock;
	 * both run their tasks on their own background threads, not the UI thread.
	 */
	Timer maintenanceTimer, turnTimer;
	Handler pendingHandler;

	// Touch Variables
	float touchStartY, touchCurrentY, touchDeltaY;

	/**
	 * Index of the lifted card, or -2 when none; it starts different from cardIndex's -1 so the
	 * first tap never reads as a second tap, and unliftCard ignores any negative value.
	 */
	int previousCardIndex = -2;
	/**
	 * Seconds left in the maintenance window, set by startMaintenanceCountdown before its
	 * countdown task is scheduled.
	 */
	public int maintenanceTimeLeft = 0;
	/**
	 * Ticks of the local turn clock, from 0 up to 500 over the whole turn; startTurnTimer sets the
	 * starting value and the timer task adds one per tick.
	 */
	float timerProgress = 0f;
	/**
	 * 0 until the last-ten-seconds sound has played in this turn, then 1, so it plays at most once
	 * per turn; startTurnTimer, finish and resetTable put it back to 0.
	 */
	byte timerPhase = 0;
	/**
	 * Server seat numbers shown at the bottom (the local player), left, top and right. They start
	 * at four distinct negative values so no server seat matches them while they keep these
	 * values.
	 */
	int bottomSeat = -1;
	int leftSeat = -2;
	int topSeat = -3;
	int rightSeat = -4;

	/**
	 * Hand index of the card last touched, or -1 when none.
	 */
	int cardIndex = -1;
	int bidValue = 0;
	/**
	 * Fourteen buttons labelled 0 to 13, one per possible bid; handleTableStatus enables only bids
	 * from 0 up to the hand size.
	 */
	Button bidButtons[] = new Button[14];
	PlayerInfo bottomPlayer = null;
	PlayerInfo leftPlayer = null;
	PlayerInfo topPlayer = null;
	PlayerInfo rightPlayer = null;
	/**
	 * Card codes in the local hand, sorted into CardData.cardCodes order by addUserCards; this
	 * order is the left-to-right order of handCards on screen.
	 */
	ArrayList<String> userCards = new ArrayList<String>();
	/**
	 * Seats taking part in the round, filled from rejoin data by extraInfoOnGti; handleTableStatus
	 * sizes the pot from it and copies it into dealSeats.
	 */
	ArrayList<Integer> bidSeats = new ArrayList<Integer>();
	/**
	 * Seat turns left in the deal animation, counting skipped seats; dealing stops when it reaches
	 * zero.
	 */
	int cardsToDeal = 52;
	/**
	 * Seat that gets the next dealt card; this initializer copies bottomSeat's starting value, and
	 * startDealing sets it from bottomSeat again.
	 */
	int dealSeat = bottomSeat;
	boolean canPlayCard;
	/**
	 * Time of the last accepted menu or seat tap on the elapsedRealtime clock; taps within 600 ms
	 * of it are ignored. onPause sets it 300 ms ahead, so nothing registers for 900 ms after the
	 * pause.
	 */
	long lastTouchTime = 0;
	/**
	 * Hand index of the card the local player threw last; throwCardAnimation uses it to pick the
	 * view that flies to the centre.
	 */
	int selectedCardIndex = 0;
	/**
	 * Distance a lifted card rises: the width computeCardSize gives for a 30-unit design size.
	 */
	int cardLiftOffset;
	Timer cardTimer = null;

	/**
	 * Registered with GameSocketManager as its message target; set in onCreate and set to null in
	 * onDestroy and finish.
	 */
	public static Handler uiHandler;
	/**
	 * dealCardFirstView is only shown and hidden, while dealCardView is the one animated towards
	 * each seat.
	 */
	ImageView dealCardView, dealCardFirstView;


	/**
	 * Seat after the given one, wrapping 3 to 0; e.g. 2 gives 3 and 3 gives 0. dealOneCard writes
	 * the same wrap inline.
	 */
	static int nextSeat(int seat) {
		int nextSeat = seat + 1;
		if (nextSeat > 3)
			nextSeat = 0;
		return nextSeat;
	}

	/**
	 * Builds the screen in a fixed order: views are found and created, the handler and singletons
	 * are set up, layoutViews sizes everything, fonts and listeners are applied, and only then is
	 * the launch intent's "data" extra queued. The whole body sits in one try, so a failure part
	 * way through is logged and leaves the screen partly built.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			setContentView(R.layout.play_screen);

			// Slide-in transition, paired with the slide-out that finish sets.
			overridePendingTransition(R.anim.from_righttoleft, R.anim.none);

			// Set before the singletons below are fetched, since they are given instance rather
			// than this.
			instance = this;
			// init View Objects
			centerImage = (ImageView) findViewById(R.id.ivPlayCenterText);

			bootLabel = (TextView) findViewById(R.id.tvplaybootholder);
			mmTimeLabel = (TextView) findViewById(R.id.tvplayMMTime);
			tableTypeLabel = (TextView) findViewById(R.id.tvplayTableType);

			topBar = (FrameLayout) findViewById(R.id.frmPlayTOp);
			backButton = (ImageView) findViewById(R.id.btnPlayBack);
			ucHolder = (FrameLayout) findViewById(R.id.frmplayucholder);
			ucIcon = (ImageView) findViewById(R.id.ivplayucicn);
			ucPlusIcon = (ImageView) findViewById(R.id.ivplayucplusicn);
			ucCount = (TextView) findViewById(R.id.tvplayuccnt);
			bootHolder = (FrameLayout) findViewById(R.id.frmplaybcholder);
			bootCount = (TextView) findViewById(R.id.tvplaybccnt);

			topRightLayout = (LinearLayout) findViewById(R.id.llplaytopright);
			hukumButton = (Button) findViewById(R.id.frmPlayHukumHolder);
			friendHolder = (FrameLayout) findViewById(R.id.frmplayfriendholder);
			scoreHolder = (FrameLayout) findViewById(R.id.frmplayscoreholder);
			friendCount = (TextView) findViewById(R.id.tvplayfriendcnt);
			chatHolder = (FrameLayout) findViewById(R.id.frmplaychatholder);
			chatCount = (TextView) findViewById(R.id.tvplaychatcnt);
			mainLayer = (FrameLayout) findViewById(R.id.frmplaymain);
			centerText = (TextView) findViewById(R.id.tvPlayCenter);

			dealCardFirstView = (ImageView) findViewById(R.id.ivPlayDealCard1);
			dealCardView = (ImageView) findViewById(R.id.ivPlayDealCard);

			bottomCenterCard = (ImageView) findViewById(R.id.ivPlayBUC);
			leftCenterCard = (ImageView) findViewById(R.id.ivPlayLUC);
			topCenterCard = (ImageView) findViewById(R.id.ivPlayTUC);
			rightCenterCard = (ImageView) findViewById(R.id.ivPlayRUC);
			// The four trick slots start hidden; refreshCenterCards, handleTableStatus and
			// throwCardAnimation show them as cards land.
			bottomCenterCard.setVisibility(View.INVISIBLE);
			leftCenterCard.setVisibility(View.INVISIBLE);
			topCenterCard.setVisibility(View.INVISIBLE);
			rightCenterCard.setVisibility(View.INVISIBLE);

			// Chips use the application context and go straight into mainLayer, so later params
			// place them by margins from its top-left corner.
			for (int i = 0; i < chipViews.length; i++) {
				chipViews[i] = new ImageView(getApplicationContext());
				chipViews[i].setImageResource(R.drawable.icn_chip);
				mainLayer.addView(chipViews[i]);
				chipViews[i].setVisibility(View.INVISIBLE);
			}

			// Hand slots start face-down and hidden; one cardTouchListener serves all of them and
			// finds the touched slot by comparing views.
			for (int i = 0; i < handCards.length; i++) {
				handCards[i] = new ImageView(this);
				handCards[i].setImageResource(R.drawable.back_card);
				handCards[i].setOnTouchListener(cardTouchListener);
				handCards[i].setVisibility(View.INVISIBLE);
				mainLayer.addView(handCards[i]);
			}

			bidLayer = (FrameLayout) findViewById(R.id.frmPlayBidMain);
			bidBackLayer = (FrameLayout) findViewById(R.id.frmPlayBidBack);
			bidButtonHolder = (FrameLayout) findViewById(R.id.frmPlayBidbutton);
			bidTitle = (TextView) findViewById(R.id.tvplaybidtitle);
			bottomPopText = (TextView) findViewById(R.id.tvbottompop);
			leftPopText = (TextView) findViewById(R.id.tvleftpop);
			topPopText = (TextView) findViewById(R.id.tvtoppop);
			rightPopText = (TextView) findViewById(R.id.tvrightpop);

			// Load Animations
			popOnAnimation = AnimationUtils.loadAnimation(this, R.anim.pop_on);
			popOffAnimation = AnimationUtils
					.loadAnimation(this, R.anim.pop_off);

			timeoutHolder = (FrameLayout) findViewById(R.id.frmplaytimeoutholder);
			bottomTimeout = (ImageView) findViewById(R.id.ivBottomTimeOut);
			leftTimeout = (ImageView) findViewById(R.id.ivLeftTimeOut);
			topTimeout = (ImageView) findViewById(R.id.ivTopTimeOut);
			rightTimeout = (ImageView) findViewById(R.id.ivRightTimeOut);
			throwProgress = (ImageView) findViewById(R.id.ivCardThrowProgress);

			// Create Player Profiles
			seatBottom = new PlayerProfileView(this);
			seatLeft = new PlayerProfileView(this);
			seatTop = new PlayerProfileView(this);
			seatRight = new PlayerProfileView(this);
			// A seat's back card is the view an opponent's throw flies from and that trick
			// collection flies to.
			bottomSeatCard = seatBottom.getBackCard();
			leftSeatCard = seatLeft.getBackCard();
			topSeatCard = seatTop.getBackCard();
			rightSeatCard = seatRight.getBackCard();
			// The seat images the boot and auto-throw animations move, set before any event can
			// come (a rejoin mid-round or a hidden table sees no boot collection).
			bottomSeatImage = seatBottom.chipIcon;
			leftSeatImage = seatLeft.chipIcon;
			topSeatImage = seatTop.chipIcon;
			rightSeatImage = seatRight.chipIcon;

			// Add Player Profiles To Layer
			FrameLayout.LayoutParams layoutParams;

			// Each profile's root goes into mainLayer with its own gravity (bottom-left,
			// left-centre, top-centre, right-centre); a tap passes the seat's current PlayerInfo,
			// which is null for an empty seat.
			FrameLayout layout = seatBottom.rootLayout;
			mainLayer.addView(layout);
			layoutParams = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM | Gravity.LEFT);
			layoutParams.leftMargin = ScreenMetrics.scaleWidth(20);
			layout.setLayoutParams(layoutParams);
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					userFrameClick(bottomPlayer);
				}
			});

			layout = seatLeft.rootLayout;
			mainLayer.addView(layout);
			layoutParams = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.CENTER_VERTICAL | Gravity.LEFT);
			layoutParams.leftMargin = ScreenMetrics.scaleWidth(20);
			layout.setLayoutParams(layoutParams);
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					userFrameClick(leftPlayer);
				}
			});

			layout = seatTop.rootLayout;
			mainLayer.addView(layout);
			layoutParams = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			layoutParams.topMargin = ScreenMetrics.scaleWidth(10);
			layoutParams.leftMargin = ScreenMetrics.scaleWidth(10);
			layout.setLayoutParams(layoutParams);
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					userFrameClick(topPlayer);
				}
			});

			layout = seatRight.rootLayout;
			mainLayer.addView(layout);
			layoutParams = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			layoutParams.rightMargin = ScreenMetrics.scaleWidth(20);
			layout.setLayoutParams(layoutParams);
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					userFrameClick(rightPlayer);
				}
			});

			// init Activity Variables
			uiHandler = new Handler(new PlayActivityMessageCallback(this));

			// Initialised before screenWidth is read below and before layoutViews, whose sizes
			// come from computeCardSize.
			ScreenMetrics.init(this);

			// computeCardSize scales every design size against this value divided by 1280.
			screenWidth = ScreenMetrics.maxDimension();

			FontHelper.initTypeface(this);

			// gameData supplies encryption, the trump suit and table settings; socketManager
			// carries every command this screen sends.
			gameData = GameManager.getInstance(this);
			socketManager = GameSocketManager.getInstance(instance);
			GameSocketManager.setMessageTarget(uiHandler);

			timerHelper = new CountdownTimer();
			// Set Server Calling Status As NO
			gameData.isFirstRun = false;

			sound = SoundManager.getInstance(instance);

			// layoutViews also creates the bid buttons, so it has to run before layoutBidButtons.
			layoutViews();

			// Set Fonts
			bootLabel.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(bootLabel, 14);
			mmTimeLabel.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(mmTimeLabel, 14);
			tableTypeLabel.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(tableTypeLabel, 14);
			centerText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(centerText, 18);

			ucCount.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(ucCount, 15);
			bootCount.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(bootCount, 17);
			friendCount.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(friendCount, 10);
			chatCount.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(chatCount, 10);
			hukumButton.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(hukumButton, 17);

			bidTitle.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(bidTitle, 23);

			bottomPopText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(bottomPopText, 13);
			leftPopText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(leftPopText, 13);
			topPopText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(topPopText, 13);
			rightPopText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(rightPopText, 13);

			new StringBuilder(" LENGTH IS ").append(bottomPopText.getText().length());
			// The same listener serves all five top-bar views and tells them apart by identity.
			backButton.setOnTouchListener(menuTouchListener);
			chatHolder.setOnTouchListener(menuTouchListener);
			friendHolder.setOnTouchListener(menuTouchListener);
			scoreHolder.setOnTouchListener(menuTouchListener);
			ucHolder.setOnTouchListener(menuTouchListener);

			// Positions the fourteen buttons layoutViews just created; an earlier call would meet
			// null entries.
			layoutBidButtons();

			// Bring PopTextViews To Front
			bottomPopText.bringToFront();
			leftPopText.bringToFront();
			topPopText.bringToFront();
			rightPopText.bringToFront();

			Intent kachufulIntent = getIntent();
			// Check For Data Extras
			if (kachufulIntent.hasExtra("data")) {
				// The launch data is replayed as a handler message; it is queued, so it is handled
				// after onCreate returns, by which time rejoining below has been read from the
				// intent.
				Message msg = new Message();
				msg.obj = kachufulIntent.getStringExtra("data");
				uiHandler.sendMessage(msg);
			}
			if (kachufulIntent.hasExtra("rejoin")) {
				// Marks a return to a table in progress; extraInfoOnGti and handleTableStatus act
				// only while it is true.
				rejoining = kachufulIntent.getBooleanExtra("rejoin", false);
			}

			// Raised above the hand cards and seats added earlier so the timeout images and the
			// throw spinner draw on top.
			timeoutHolder.bringToFront();
			throwProgress.bringToFront();

			//Load InterstitialAd
			InterstitialAdHelper.loadAd(getApplicationContext());
		} catch (Exception e) {
			// Any setup exception ends here and is only printed; the activity stays open with
			// whatever views were ready.
			new StringBuilder("onCreate == EXP == ").append(e);
			e.printStackTrace();
		}
	}

	// Listeners
	private OnTouchListener menuTouchListener = new OnTouchListener() {
		// Handles press feedback and taps for the back, chat, friends, score and chips icons. A
		// touch within 600 ms of the last accepted tap returns false, so the view gets none of
		// that gesture; otherwise down shows the pressed state and up plays the click sound,
		// performs the action and records the time.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = true;
			if ((SystemClock.elapsedRealtime() - lastTouchTime) < 600) {
				result = false;
			} else {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					TouchFeedback.touchDown(v);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					TouchFeedback.touchUp(v);
					// Play Sound Click Sound Effect
					sound.playClickSound();
					// Cleared on every accepted tap and set again only for the back icon, so
					// onPause can tell a chosen exit from the app going to the background.
					leavingScreen = false;
					if (v == backButton) {
						// Back Button Click
						leavingScreen = true;
						new StringBuilder("isPrivateTable ===== ").append(privateTable);
						// ExitToLobby opens over this screen; this activity is not finished here.
						Intent intent = new Intent(PlayActivity.this,
								ExitToLobby.class);
						intent.putExtra("_ip", privateTable);
						startActivity(intent);
					} else if (v == chatHolder) {
						// Chat Button Click
						JSONObject dataObject = new JSONObject();

						// Each icon sends its own command with an empty JSON payload, encrypted
						// with that same command code.
						String encryptedArray = gameData.encrypt(
								ProtocolCodes.cmdGacm, dataObject);
						socketManager.emit(ProtocolCodes.cmdGacm, encryptedArray);

					} else if (v == friendHolder) {
						// Friends Icon Click
						JSONObject dataObject = new JSONObject();

						String encryptedArray = gameData.encrypt(
								ProtocolCodes.cmdRf, dataObject);
						socketManager.emit(ProtocolCodes.cmdRf, encryptedArray);
					} else if (v == scoreHolder) {
						// Score Button Click
						JSONObject dataObject = new JSONObject();

						String encryptedArray = gameData.encrypt(
								ProtocolCodes.cmdGrh, dataObject);
						socketManager.emit(ProtocolCodes.cmdGrh, encryptedArray);

					} else if (v == ucHolder) {
						// UC Button Click
						JSONObject dataObject = new JSONObject();

						String encryptedArray = gameData.encrypt(
								ProtocolCodes.cmdCs, dataObject);
						socketManager.emit(ProtocolCodes.cmdCs, encryptedArray);

					}

					// Set only on release, so the 600 ms gap runs from the end of the accepted
					// tap.
					lastTouchTime = SystemClock.elapsedRealtime();
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// A cancelled gesture, such as a finger sliding off, clears the pressed look
					// without acting.
					TouchFeedback.touchUp(v);
				}
			}
			return result;
		}
	};

	private OnTouchListener cardTouchListener = new OnTouchListener() {
		// Plays a card in two ways while canPlayCard is true: a first tap lifts a card and a
		// second tap on the same card throws it, or an upward drag past scaleHeight(70) throws the
		// touched card. Only slots below userCards.size() respond, and while it is not the
		// player's turn the touch is refused by returning false.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = true;
			if (canPlayCard) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					touchStartY = event.getRawY();

					for (int i = 0; i < userCards.size(); i++) {
						if (v == handCards[i]) {

							// Get Card Index
							cardIndex = i;
							// Second tap on the lifted card: throwCard sends it and resets both
							// indexes.
							if (cardIndex == previousCardIndex) {
								throwCard(i);
								break;
							}

							// Lowers the card lifted before, if any; the -2 start value is ignored
							// by unliftCard.
							unliftCard(previousCardIndex);

							previousCardIndex = cardIndex;

							liftCard(cardIndex);
							break;
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

					touchCurrentY = event.getRawY();
					touchDeltaY = touchCurrentY - touchStartY;

					// Raw Y shrinks as the finger moves up, so the delta is negative; e.g. a start
					// at 900 and a current 780 give -120, which throws when scaleHeight(70) is
					// under 120.
					if (touchDeltaY < (ScreenMetrics.scaleHeight(70) * -1)
							&& canPlayCard) {
						for (int i = 0; i < userCards.size(); i++) {
							if (v == handCards[i]) {
								throwCard(i);
								break;
							}
						}
					}

				}
			} else {
				// Refusing the down event means the move events of this gesture do not reach the
				// listener either.
				result = false;
			}
			return result;

		}
	};

	OnTouchListener bidTouchListener = new OnTouchListener() {
		// Down highlights the pressed bid button and tints the rest; up sends the pressed button's
		// index as the bid, hides the bid layer and returns every button to the plain look.
		// Buttons whose listener handleTableStatus removed never reach this code.
		@Override
		public boolean onTouch(View view, MotionEvent event) {

			boolean result = true;

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				for (int i = 0; i < bidButtons.length; i++) {
					if (view == bidButtons[i]) {
						bidButtons[i]
								.setBackgroundResource(R.drawable.btn_bid_selected);
					} else {
						bidButtons[i]
								.setBackgroundResource(R.drawable.btn_bid_tint);
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				for (int i = 0; i < bidButtons.length; i++) {
					if (view == bidButtons[i]) {

						if (i == 15) {
							bidValue = 0;
						} else {
							// The bid equals the button's position, e.g. the button labelled 3
							// sends {"bid": 3} under cmdSb.
							bidValue = i;
						}

						try {
							JSONObject dataObject = new JSONObject();

							dataObject.put("bid", bidValue);

							String encryptedArray = gameData.encrypt(
									ProtocolCodes.cmdSb, dataObject);

							socketManager.emit(ProtocolCodes.cmdSb, encryptedArray);

							// Hidden only when encrypt and emit threw nothing, so a failed send
							// leaves the bids open.
							bidLayer.setVisibility(View.GONE);
						} catch (Exception e) {
							new StringBuilder("sendPWBA == EXP == ")
									.append(e);
							e.printStackTrace();
						}
						break;

					}
				}

				// Runs on every release, including one that matched no button.
				for (int i = 0; i < bidButtons.length; i++) {
					bidButtons[i]
							.setBackgroundResource(R.drawable.btn_bid_simple);
				}
			}

			return result;
		}
	};

	// METHODS
	void hideBidLater(int timeInSeconds) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				bidLayer.setVisibility(View.INVISIBLE);
			}
		}, (timeInSeconds * 1000 - 10));
	}


	/**
	 * Stops the seat's running animation and shows its bid total; for a number matching no seat,
	 * resetSeatView stops all four and no total changes.
	 */
	final void setSeatBidCount(int seatId, int bidCount) {
		resetSeatView(seatId);
		if (seatId == bottomSeat) {
			seatBottom.setTotal(bidCount);
		} else if (seatId == leftSeat) {
			seatLeft.setTotal(bidCount);
		} else if (seatId == topSeat) {
			seatTop.setTotal(bidCount);
		} else if (seatId == rightSeat) {
			seatRight.setTotal(bidCount);
		}
	}


	/**
	 * Moves the dealer marker: clears it from all four profiles, then shows it on the matching
	 * seat; resetTable passes -1010, so then no seat shows it.
	 */
	final void setSeatTurn(int seatId) {
		// Hide Turn From All Seat Profiles
		seatBottom.hideDealerIcon();
		seatLeft.hideDealerIcon();
		seatTop.hideDealerIcon();
		seatRight.hideDealerIcon();

		if (seatId == bottomSeat) {
			seatBottom.showDealerIcon();
		} else if (seatId == leftSeat) {
			seatLeft.showDealerIcon();
		} else if (seatId == topSeat) {
			seatTop.showDealerIcon();
		} else if (seatId == rightSeat) {
			seatRight.showDealerIcon();
		}
	}

	/**
	 * Shows how many hands the seat has collected; a number matching no seat changes nothing.
	 */
	final void setSeatScore(int seatId, int score) {
		if (seatId == bottomSeat) {
			seatBottom.setCollected(score);
		} else if (seatId == leftSeat) {
			seatLeft.setCollected(score);
		} else if (seatId == topSeat) {
			seatTop.setCollected(score);
		} else if (seatId == rightSeat) {
			seatRight.setCollected(score);
		}
	}

	/**
	 * Lays the fourteen buttons in two rows of seven inside bidButtonHolder: each is 90 by 90
	 * design units, the next starts 113 scaled units further right, and the eighth restarts at the
	 * left edge 115 scaled units lower. E.g. the button labelled 8 sits at left scaleWidth(113),
	 * top scaleWidth(115).
	 */
	private void layoutBidButtons() {
		bidLayer.bringToFront();

		// Size 1: Button
		computeCardSize(90, 90);

		FrameLayout.LayoutParams layoutParams;

		int topMargin = 0;
		int leftMargin = 0;
		for (int i = 0; i < bidButtons.length; i++) {
			if (i == 7) {
				topMargin = ScreenMetrics.scaleWidth(115);
				leftMargin = 0;
			}

			layoutParams = new FrameLayout.LayoutParams(cardWidth, cardHeight,
					Gravity.TOP | Gravity.LEFT);
			layoutParams.leftMargin = leftMargin;
			layoutParams.topMargin = topMargin;
			bidButtons[i].setLayoutParams(layoutParams);

			leftMargin += ScreenMetrics.scaleWidth(113);
		}
	}

	/**
	 * Shows a player's avatar, name and VIP tag on a seat profile; a null player leaves the
	 * profile as it was. A picture path without an http or https scheme is prefixed with
	 * gameData.pictureBaseUrl, so "a.png" becomes the base URL followed by "a.png".
	 */
	void bindSeatPlayer(PlayerProfileView seatView, PlayerInfo player) {

		if (player != null) {
			seatView.hideInviteLabels();

			String url = player.profilePicture;
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = gameData.pictureBaseUrl + url;
			}

			seatView.imageLoader.loadImage(4, url, seatView.avatarImage,
					seatView.loadingBar);
			seatView.playerName = player.playerId;

			String uName = player.username;
			seatView.hideInviteLabels();

			seatView.nameText.setText(uName);
			seatView.nameText.setVisibility(View.VISIBLE);

			// The tag shows only for vipLevel 1 on a player whose isComplete is false.
			if (player.vipLevel == 1 && !player.isComplete) {
				seatView.vipTagImage.setVisibility(View.VISIBLE);
			} else {
				seatView.vipTagImage.setVisibility(View.INVISIBLE);
			}

		}
	}

	/**
	 * Sizes and places every static view from design units. Each computeCardSize call overwrites
	 * cardWidth and cardHeight, so every params object below must be built right after the call
	 * for its own size; moving a call changes the views that follow it.
	 */
	private void layoutViews() {
		FrameLayout.LayoutParams layoutParams;

		// Size 1: Top Padding
		int designPadding = ScreenMetrics.scaleWidth(5);

		// Size 2: Card Lift Offset
		computeCardSize(30, 30);
		// On a 1280-wide screen the lift is 30 pixels; on a 1920-wide screen computeCardSize gives
		// 45.
		cardLiftOffset = cardWidth;

		topBar.setPadding(designPadding, (designPadding * 2), designPadding, 0);

		// Centre banner image, 400 by 209 design units, keeping that ratio.
		computeCardSize(400, 209);
		layoutParams = new FrameLayout.LayoutParams(cardWidth, cardHeight,
				Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
		centerImage.setLayoutParams(layoutParams);

		// Size 2
		computeCardSize(250, 70);

		// Margins
		// Size 3: Top Margin
		designPadding = ScreenMetrics.scaleWidth(100);

		layoutParams = new FrameLayout.LayoutParams(cardWidth, cardHeight,
				Gravity.TOP | Gravity.LEFT);
		layoutParams.topMargin = designPadding;
		layoutParams.leftMargin = ScreenMetrics.scaleWidth(20);
		bootLabel.setLayoutParams(layoutParams);

		// The height comes straight from scaleWidth rather than the design ratio, and the width
		// wraps the text.
		layoutParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, ScreenMetrics.scaleWidth(60),
				Gravity.TOP | Gravity.LEFT);
		layoutParams.topMargin = ScreenMetrics.scaleWidth(180);
		layoutParams.leftMargin = ScreenMetrics.scaleWidth(20);
		mmTimeLabel.setLayoutParams(layoutParams);

		// Size 2: Table Size
		computeCardSize(250, 70);

		// Margins
		layoutParams = new FrameLayout.LayoutParams(cardWidth,
				ScreenMetrics.scaleWidth(60), Gravity.TOP | Gravity.LEFT);
		// Same top and left margins as mmTimeLabel, so the two labels share one spot.
		layoutParams.topMargin = ScreenMetrics.scaleWidth(180);
		layoutParams.leftMargin = ScreenMetrics.scaleWidth(20);
		tableTypeLabel.setLayoutParams(layoutParams);

		// Size 2: Back Button Size
		computeCardSize(80, 80);

		layoutParams = new FrameLayout.LayoutParams(cardWidth, cardHeight,
				Gravity.TOP | Gravity.LEFT);
		backButton.setLayoutParams(layoutParams);

		// Size 2
		computeCardSize(210, 80);

		// Margins
		// Size 3: Left Margin
		designPadding = ScreenMetrics.scaleWidth(87);

		// The chips holder sits 87 scaled units from the left, past the 80-unit back button.
		layoutParams = new FrameLayout.LayoutParams(cardWidth, cardHeight,
				Gravity.TOP | Gravity.LEFT);
		layoutParams.leftMargin = designPadding;
		ucHolder.setLayoutParams(layoutParams);

		// Size 3: UC Icon Size

		computeCardSize(50, 50);

		// Margins
		// Size 3: Left Margin
		designPadding = ScreenMetrics.scaleWidth(8);

		layoutParams = new FrameLayout.LayoutParams(cardWidth, cardHeight,
				Gravity.CENTER_VERTICAL | Gravity.LEFT);
		layoutParams.leftMargin = designPadding;
		ucIcon.setLayoutParams(layoutParams);

		// Size 3: UC Count Size

		computeCardSize(115, 40);

		// Margins
		// Size 3: Left Margin
		designPadding = ScreenMetrics.scaleWidth(55);

		layoutParams = new FrameLayout.LayoutParams(cardWidth,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL
						| Gravity.LEFT);
		layoutParams.leftMargin = designPadding;
		ucCount.setLayoutParams(layoutParams);

		// Size 3: Plus Icon Size

		computeCardSize(35, 35);

		// Margins
		// Size 4: Right Margin
		designPadding = ScreenMetrics.scaleWidth(8);

		layoutParams = new FrameLayout.LayoutParams(cardWidth, cardHeight,
				Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		layoutParams.rightMargin = designPadding;
		ucPlusIcon.setLayoutParams(layoutParams);

		// Size 2: Boot Holder Size
		computeCardSize(200, 65);

		// Margins
		// Size 3: Left Margin
		designPadding = ScreenMetrics.scaleWidth(304);

		// The pot holder sits 304 scaled units from the left; animateChipsToBoot aims the chips at
		// its top-left corner.
		layoutParams = new FrameLayout.LayoutParams(cardWidth, cardHeight,
				Gravity.TOP | Gravity.LEFT);
		layoutParams.leftMargin = designPadding;
		bootHolder.setLayoutParams(layoutParams);

		// Size 3: Boot Count Size

		computeCardSize(135, 40);

		// Margins
		// Size 3: Left Margin
		designPadding = ScreenMetrics.scaleWidth(57);

		layoutParams = new FrameLayout.LayoutParams(cardWidth,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL
						| Gravity.LEFT);
		layoutParams.leftMargin = designPadding;
		bootCount.setLayoutParams(layoutParams);

		// Layout Top Right Buttons
		layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL
						| Gravity.RIGHT);
		topRightLayout.setLayoutParams(layoutParams);

		// Size 2: Top Right Button Size

		computeCardSize(80, 80);

		// Margins
		// Size 3: Left Margin
		designPadding = ScreenMetrics.scaleWidth(10);

		// The three top-right holders share one LinearLayout params object with a 10-unit left
		// gap, so a change to it affects all three.
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				cardWidth, cardHeight);

		linearLayoutParams.leftMargin = designPadding;
		chatHolder.setLayoutParams(linearLayoutParams);
		friendHolder.setLayoutParams(linearLayoutParams);
		scoreHolder.setLayoutParams(linearLayoutParams);

		// Size 2: Hukum Button Size

		computeCardSize(200, 65);

		linearLayoutParams = new LinearLayout.LayoutParams(cardWidth, cardHeight);

		hukumButton.setLayoutParams(linearLayoutParams);
		hukumButton.setPadding(ScreenMetrics.scaleWidth(45), 0, 0, 0);

		// Badges Count
		computeCardSize(37, 37);

		layoutParams = new FrameLayout.LayoutParams(cardWidth, cardHeight,
				Gravity.TOP | Gravity.RIGHT);
		// Negative margins push the badge 5 scaled units past the holder's top-right corner each
		// way.
		layoutParams.topMargin = ScreenMetrics.scaleWidth(5) * -1;
		layoutParams.rightMargin = ScreenMetrics.scaleWidth(5) * -1;
		friendCount.setLayoutParams(layoutParams);
		friendCount.setPadding(0, 0, 0, ScreenMetrics.scaleWidth(1));
		friendCount.setVisibility(View.INVISIBLE);

		// chatCount reuses friendCount's params object, so both badges share size and offsets.
		chatCount.setLayoutParams(layoutParams);
		chatCount.setPadding(0, 0, 0, ScreenMetrics.scaleWidth(1));
		chatCount.setVisibility(View.INVISIBLE);

		// Layout Center Text
		computeCardSize(1000, 100);

		layoutParams = new FrameLayout.LayoutParams(cardWidth, cardHeight,
				Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
		centerText.setLayoutParams(layoutParams);

		// ///////////////DEAL VIEW
		// /////////////////////////////////////////////////////////////////////////////

		// Layout Dealing Card
		// Size 1: Deal Card Size
		computeCardSize(90, 120);

		// Deck image and flying card share one centred params object, so each flight starts from
		// the deck's spot.
		FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
				cardWidth, cardHeight, Gravity.CENTER);
		dealCardFirstView.setLayoutParams(layoutParams2);
		dealCardView.setLayoutParams(layoutParams2);

		// ///////////////CENTER CARDS
		// /////////////////////////////////////////////////////////////////////////////

		// Layout Center Card of Players
		// Size 1: Card Margin
		designPadding = ScreenMetrics.scaleWidth(80);

		computeCardSize(115, 150);

		// Trick slots are 115 by 150 design units around the screen centre, each pushed 80 scaled
		// units towards its player: a top margin moves the bottom slot down, a right margin the
		// left slot left, a bottom margin the top slot up and a left margin the right slot right.
		// Rotations of 180, -90, 0 and 90 degrees turn the slots towards their seats, and
		// collectHandToSeat turns them back.
		layoutParams = new FrameLayout.LayoutParams(cardWidth, cardHeight,
				Gravity.CENTER);
		layoutParams.topMargin = designPadding;
		bottomCenterCard.setLayoutParams(layoutParams);
		bottomCenterCard.setRotation(180);
		bottomCenterCard.setBackgroundResource(CardData.cardImages[1]);

		leftCenterCard.setBackgroundResource(CardData.cardImages[1]);
		topCenterCard.setBackgroundResource(CardData.cardImages[1]);
		rightCenterCard.setBackgroundResource(CardData.cardImages[1]);

		layoutParams = new FrameLayout.LayoutParams(cardWidth, cardHeight,
				Gravity.CENTER);
		layoutParams.rightMargin = designPadding;
		leftCenterCard.setLayoutParams(layoutParams);
		leftCenterCard.setRotation(-90);

		layoutParams = new FrameLayout.LayoutParams(cardWidth, cardHeight,
				Gravity.CENTER);
		layoutParams.bottomMargin = designPadding;
		topCenterCard.setLayoutParams(layoutParams);

		layoutParams = new FrameLayout.LayoutParams(cardWidth, cardHeight,
				Gravity.CENTER);
		layoutParams.leftMargin = designPadding;
		rightCenterCard.setLayoutParams(layoutParams);
		rightCenterCard.setRotation(90);

		// Layout BID SETUP

		// Size 1: Main Layer
		computeCardSize(900, 400);

		// Bid panel background, 900 by 400 design units, centred.
		layoutParams = new FrameLayout.LayoutParams(cardWidth, cardHeight,
				Gravity.CENTER);
		bidBackLayer.setLayoutParams(layoutParams);

		// Bid Title
		// Size 2: Top Margin
		designPadding = ScreenMetrics.scaleWidth(30);

		layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.TOP
						| Gravity.CENTER_HORIZONTAL);
		layoutParams.topMargin = designPadding;
		bidTitle.setLayoutParams(layoutParams);

		// Bid Button Holder
		// Size 2: Top Margin
		designPadding = ScreenMetrics.scaleWidth(130);

		layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.TOP
						| Gravity.CENTER_HORIZONTAL);
		layoutParams.topMargin = designPadding;
		bidButtonHolder.setLayoutParams(layoutParams);

		// Add Bid Buttons
		createBidButtons();

		// Hand Cards
		// Size 1: Card Size
		computeCardSize(110, 140);

		// Size 2: Left Margin
		int leftMargin = 0;

		// First placement of the thirteen slots, 110 by 140 units overlapping by half a width;
		// refreshUserCards later replaces these params with its own 130 by 160 layout.
		for (int i = 0; i < handCards.length; i++) {
			layoutParams = new FrameLayout.LayoutParams(cardWidth, cardHeight);
			layoutParams.leftMargin = leftMargin;
			handCards[i].setLayoutParams(layoutParams);

			handCards[i].bringToFront();
			leftMargin += cardWidth / 2;
		}

		// Layout Pop Texts

		// Size 2: Bottom Margin
		designPadding = ScreenMetrics.scaleWidth(133);

		layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
		layoutParams.bottomMargin = designPadding;
		// Size 2: Left Margin
		designPadding = ScreenMetrics.scaleWidth(80);
		layoutParams.leftMargin = designPadding;
		bottomPopText.setLayoutParams(layoutParams);

		layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
		// Lifts the left bubble to half the screen height plus 58 scaled units from the bottom,
		// beside the left seat.
		layoutParams.bottomMargin = (ScreenMetrics.screenHeight / 2 + ScreenMetrics.scaleWidth(58));
		// Size 2: Left Margin
		designPadding = ScreenMetrics.scaleWidth(80);
		layoutParams.leftMargin = designPadding;
		leftPopText.setLayoutParams(layoutParams);

		layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
		// The top bubble starts 30 scaled units left of the horizontal centre and 90 below the
		// top.
		layoutParams.leftMargin = (ScreenMetrics.screenWidth / 2 - ScreenMetrics
				.scaleWidth(30));
		layoutParams.topMargin = (ScreenMetrics.scaleWidth(90));
		topPopText.setLayoutParams(layoutParams);

		layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		designPadding = ScreenMetrics.screenHeight / 2
				+ ScreenMetrics.scaleWidth(50);
		layoutParams.topMargin = designPadding;
		layoutParams.rightMargin = ScreenMetrics.scaleWidth(50);
		rightPopText.setLayoutParams(layoutParams);

		// Bubbles grow with their text between a 140 by 55 minimum and a 380 by 180 maximum in
		// design units.
		computeCardSize(140, 55);
		bottomPopText.setMinWidth(cardWidth);
		bottomPopText.setMinHeight(cardHeight);

		leftPopText.setMinWidth(cardWidth);
		leftPopText.setMinHeight(cardHeight);

		topPopText.setMinWidth(cardWidth);
		topPopText.setMinHeight(cardHeight);

		rightPopText.setMinWidth(cardWidth);
		rightPopText.setMinHeight(cardHeight);

		computeCardSize(380, 180);

		bottomPopText.setMaxWidth(cardWidth);
		bottomPopText.setMaxHeight(cardHeight);

		leftPopText.setMaxWidth(cardWidth);
		leftPopText.setMaxHeight(cardHeight);

		topPopText.setMaxWidth(cardWidth);
		topPopText.setMaxHeight(cardHeight);

		rightPopText.setMaxWidth(cardWidth);
		rightPopText.setMaxHeight(cardHeight);

		// Layout Timeout Holders

		computeCardSize(220, 42);

		// Size 2: Bottom Margin
		designPadding = ScreenMetrics.scaleWidth(30);

		// Timeout images are 220 by 42 design units; the side ones are centred vertically by a
		// bottom margin of half the screen height minus half their height, e.g. 720 and 42 give
		// 339.
		layoutParams = new FrameLayout.LayoutParams(cardWidth, cardHeight,
				Gravity.BOTTOM | Gravity.LEFT);
		layoutParams.bottomMargin = designPadding;
		// Size 2: Left Margin
		designPadding = ScreenMetrics.scaleWidth(50);
		layoutParams.leftMargin = designPadding;
		bottomTimeout.setLayoutParams(layoutParams);

		layoutParams = new FrameLayout.LayoutParams(cardWidth, cardHeight,
				Gravity.BOTTOM | Gravity.LEFT);
		layoutParams.bottomMargin = ((ScreenMetrics.screenHeight / 2) - (cardHeight / 2));
		// Size 2: Left Margin
		designPadding = ScreenMetrics.scaleWidth(50);
		layoutParams.leftMargin = designPadding;
		leftTimeout.setLayoutParams(layoutParams);

		layoutParams = new FrameLayout.LayoutParams(cardWidth, cardHeight,
				Gravity.BOTTOM | Gravity.RIGHT);
		layoutParams.bottomMargin = ((ScreenMetrics.screenHeight / 2) - (cardHeight / 2));
		// Size 2: Right Margin
		designPadding = ScreenMetrics.scaleWidth(40);
		layoutParams.rightMargin = designPadding;
		rightTimeout.setLayoutParams(layoutParams);

		layoutParams = new FrameLayout.LayoutParams(cardWidth, cardHeight);
		designPadding = ScreenMetrics.scaleWidth(30);
		layoutParams.topMargin = designPadding;
		// The top timeout is centred horizontally and shifted 15 scaled units right.
		designPadding = ScreenMetrics.screenWidth / 2 - cardWidth / 2
				+ ScreenMetrics.scaleWidth(15);

		layoutParams.leftMargin = designPadding;
		topTimeout.setLayoutParams(layoutParams);

		// Throw spinner, 90 by 90 units in the screen centre.
		computeCardSize(90, 90);

		layoutParams = new FrameLayout.LayoutParams(cardWidth, cardHeight,
				Gravity.CENTER);
		throwProgress.setLayoutParams(layoutParams);

	}

	/**
	 * Creates the fourteen bid buttons labelled 0 to 13 and adds them to bidButtonHolder; size and
	 * position come later from layoutBidButtons and the listener from handleTableStatus.
	 */
	private void createBidButtons() {
		for (int i = 0; i < bidButtons.length; i++) {
			bidButtons[i] = new Button(this);
			bidButtons[i].setBackgroundResource(R.drawable.btn_bid_simple);
			bidButtons[i].setText(String.valueOf(i));

			bidButtons[i].setAllCaps(false);
			bidButtons[i].setTextColor(Color.YELLOW);
			bidButtons[i].setGravity(Gravity.CENTER);
			bidButtons[i].setPadding(0, ScreenMetrics.scaleWidth(3), 0, 0);
			bidButtons[i].setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(bidButtons[i], 20);
			bidButtonHolder.addView(bidButtons[i]);
		}
	}

	/**
	 * Flies a seat's chip icon so that a 40-unit chip would end centred on the screen, over 600
	 * ms, then lets it snap back since fillAfter is false. The offset takes the view's absolute
	 * top-left and half the chip from the screen centre: on 1280 by 720 with the icon at (100,
	 * 600), dX = 640 - (100 + 20) = 520 and dY = 360 - (20 + 600) = -260. The icon stays visible
	 * afterwards.
	 */
	private void animateChipToCenter(ImageView targetView) {

		int scrWidth = ScreenMetrics.screenWidth;
		int scrHeight = ScreenMetrics.screenHeight;

		computeCardSize(40, 40);

		int sourceX = absoluteLeft(targetView);
		int sourceY = absoluteTop(targetView);

		float dX = scrWidth / 2 - (sourceX + cardWidth / 2);
		float dY = scrHeight / 2 - (cardHeight / 2 + sourceY);

		// Define Animation
		TranslateAnimation slowDownAnimation = new TranslateAnimation(0, dX, 0,
				dY);

		// Set Animation Duration
		slowDownAnimation.setDuration(600);
		slowDownAnimation.setFillAfter(false);

		// Animate Tile
		targetView.setVisibility(View.VISIBLE);
		targetView.startAnimation(slowDownAnimation);
	}



	/**
	 * Flies the ten pot chips from the screen centre to the pot holder and shows the new pot when
	 * they land. All chips start stacked through one shared params object; TranslateAnimationSet
	 * builds the ten flights between the two points, the end being the holder's top-left shifted
	 * 15 and 10 scaled units.
	 */
	final void animateChipsToBoot() {
		chipAnimations = new TranslateAnimationSet();
		chipAnimations.animations = new TranslateAnimation[10];
		chipAnimations.count = 10;

		// View Layers
		int xMid = ScreenMetrics.screenWidth / 2;
		int yMid = ScreenMetrics.screenHeight / 2;
		computeCardSize(40, 40);

		// First Set Chips Start Position
		int chipStartX = xMid - (cardWidth / 2);
		int chipStartY = yMid - (cardHeight / 2);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(cardWidth, cardHeight);
		layoutParams.leftMargin = chipStartX;
		layoutParams.topMargin = chipStartY;

		for (int i = 0; i < 10; i++) {
			chipViews[i].setLayoutParams(layoutParams);
		}

		// Set the end position
		int chipEndX = absoluteLeft(bootHolder);
		chipEndX += ScreenMetrics.scaleWidth(15);
		int chipEndY = absoluteTop(bootHolder);
		chipEndY += ScreenMetrics.scaleWidth(10);

		chipAnimations.initAnimations(chipStartX, chipEndX, chipStartY, chipEndY);


		for (int i = 0; i < 10; i++) {
			// With the table hidden, the pot text is set at once and the chips do not show.
			if (!uiVisible) {
				bootCount.setText("" + NumberFormatter.abbreviate(potValue));
				break;
			}
			chipViews[i].setVisibility(View.VISIBLE);
			chipViews[i].startAnimation(chipAnimations.animations[i]);
			final int index = i;
			// Each chip hides when its own flight ends, and the end of the tenth writes potValue
			// into bootCount, so the figure changes only as the last chip lands.
			chipAnimations.animations[i]
					.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							chipViews[index].setVisibility(View.INVISIBLE);
							if (index == 9) {
								bootCount.setText(""
										+ NumberFormatter
												.abbreviate(potValue));
							}
						}
					});
		}


	}

	/**
	 * Starts a deal from the bottom seat when turns are left, else only hides the deck and flying
	 * card; callers set cardsToDeal and dealSeats first.
	 */
	final void startDealing() {
		if (cardsToDeal <= 0) {
			dealCardView.setVisibility(View.INVISIBLE);
			dealCardFirstView.setVisibility(View.INVISIBLE);
		} else {
			dealSeat = bottomSeat;
			dealOneCard();
		}
	}

	/**
	 * Plays one deal turn: a seat in dealSeats gets a 120 ms flight from the deck to its profile,
	 * whose listener counts the turn down and starts the next; a seat not in dealSeats is passed
	 * over at once by recursion. E.g. dealSeats {0, 2} and four turns from seat 0: seat 0 flies (3
	 * left), seat 1 is skipped (2), seat 2 flies (1), seat 3 is skipped (0) and the hand is shown.
	 */
	private void dealOneCard() {
		computeCardSize(45, 40);

		// The start is the deck's absolute top-left less half a 45 by 40 card; the end is the seat
		// profile's top-left.
		int startX = absoluteLeft(dealCardView) - (cardWidth / 2);
		int startY = absoluteTop(dealCardView) - (cardHeight / 2);
		int endX = 0;
		int endY = 0;
		if (dealSeat == bottomSeat) {
			endX = absoluteLeft(seatBottom.rootLayout);
			endY = absoluteTop(seatBottom.rootLayout);
		} else if (dealSeat == leftSeat) {
			endX = absoluteLeft(seatLeft.rootLayout);
			endY = absoluteTop(seatLeft.rootLayout);
		} else if (dealSeat == topSeat) {
			endX = absoluteLeft(seatTop.rootLayout);
			endY = absoluteTop(seatTop.rootLayout);
		} else if (dealSeat == rightSeat) {
			endX = absoluteLeft(seatRight.rootLayout);
			endY = absoluteTop(seatRight.rootLayout);
		}

		float dX = endX - startX;
		float dY = endY - startY;

		dealAnimation = new TranslateAnimation(0, dX, 0, dY);
		dealAnimation.setDuration(120);

		dealAnimationSet = new AnimationSet(true);
		dealAnimationSet.addAnimation(dealAnimation);
		dealAnimationSet.setInterpolator(new DecelerateInterpolator());
		dealAnimationSet.setFillAfter(false);

		dealCardView.bringToFront();
		// dealSeats must be set before dealing, as handleTableStatus does, or this lookup throws
		// on null.
		if (dealSeats.contains(dealSeat)) {
			dealCardFirstView.setVisibility(View.VISIBLE);
			dealCardView.setVisibility(View.VISIBLE);
			dealCardView.bringToFront();
			dealCardView.startAnimation(dealAnimationSet);
		} else {
			dealSeat++;
			if (dealSeat > 3)
				dealSeat = 0;
			cardsToDeal--;
			// A skipped last turn ends the deal here, as the listener does after a flight.
			if (cardsToDeal > 0) {
				dealOneCard();
			} else {
				updateHukumButton();
				refreshUserCards();
				dealCardFirstView.setVisibility(View.INVISIBLE);
				dealCardView.setVisibility(View.INVISIBLE);
			}
		}

		dealAnimationSet.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Counting down at the start means the end callback already sees the turns left
				// after this card.
				cardsToDeal--;
				// The deal sound plays only while connected, with soundFlag 1, the screen unlocked
				// and isGameOn true.
				if (socketManager.isConnected()) {
					if (SoundManager.game.soundFlag == 1
							&& !sound.isScreenLocked() && sound.isGameOn()) {
						try {
							sound.soundPool.play(sound.throwCardSoundId, 100f,
									100f, 1, 0, 1f);
						} catch (Exception e) {
							new StringBuilder("cardDeal == EXP == ").append(e);
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Same wrap as nextSeat: after seat 3 comes seat 0.
				dealSeat++;
				if (dealSeat > 3)
					dealSeat = 0;

				if (cardsToDeal > 0) {
					dealOneCard();
				} else {
					// When the last turn ends, the trump button and the real hand appear and the
					// deck is hidden.
					updateHukumButton();
					refreshUserCards();
					dealCardFirstView.setVisibility(View.INVISIBLE);
					dealCardView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Picks the trump button background from gameData.trumpSuit, which must not be null, and shows
	 * the button only for the letters "k", "c", "f" and "l"; any other value, such as the one
	 * resetTable stores, hides it.
	 */
	final void updateHukumButton() {
		if (gameData.trumpSuit.equals("k")) {
			hukumButton.setBackgroundResource(R.drawable.bkg_hukum_k);
		} else if (gameData.trumpSuit.equals("c")) {
			hukumButton.setBackgroundResource(R.drawable.bkg_hukum_c);
		} else if (gameData.trumpSuit.equals("f")) {
			hukumButton.setBackgroundResource(R.drawable.bkg_hukum_f);
		} else if (gameData.trumpSuit.equals("l")) {
			hukumButton.setBackgroundResource(R.drawable.bkg_hukum_l);
		}

		if (gameData.trumpSuit.equals("k") || gameData.trumpSuit.equals("c")
				|| gameData.trumpSuit.equals("f")
				|| gameData.trumpSuit.equals("l")) {
			hukumButton.setVisibility(View.VISIBLE);
		} else {
			hukumButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Enforces following the led suit: a card's suit is the first character of its code, and only
	 * when the hand holds at least one card of that suit are the others blocked, by removing their
	 * touch listener and darkening them with a translucent black filter. With no card of that suit
	 * every card stays playable; enableCardTouch undoes the blocking.
	 */
	void disableCardsNotOfSuit(String suit) {
		ArrayList<String> suits = new ArrayList<String>();
		for (int i = 0; i < userCards.size(); i++) {
			suits.add("" + userCards.get(i).charAt(0));
		}
		if (suits.contains(suit)) {
			for (int i = 0; i < userCards.size(); i++) {
				if (!suits.get(i).equals(suit)) {
					handCards[i].setOnTouchListener(null);
					handCards[i].setColorFilter(0x77000000,
							PorterDuff.Mode.SRC_ATOP);
				}
			}
		}
		suits.clear();
	}

	/**
	 * Gives all thirteen slots the card listener back and removes any darkening; canPlayCard still
	 * decides whether a touch plays.
	 */
	final void enableCardTouch() {
		for (int i = 0; i < handCards.length; i++) {
			handCards[i].setOnTouchListener(cardTouchListener);
			handCards[i].clearColorFilter();
		}
	}

	// //// GAME LOGIC UPDATES
	final void refreshUserCards() {

		// Lays out the thirteen slots again and shows the hand. Slots are 130 by 160 design units,
		// the first 350 scaled units from the left, each next one half a card width further and 20
		// scaled units below the bottom edge; on a 1280-wide screen that is 130 wide with a 65
		// step. Clearing animations also drops a lift kept by fillAfter.
		new StringBuilder("setUserCard  CALLED........................! ")
				.append(userCards);

		// Card Margins
		int leftMargin = ScreenMetrics.scaleWidth(350);

		// Size 1: Card
		computeCardSize(130, 160);

		FrameLayout.LayoutParams layoutParams;

		for (int i = 0; i < handCards.length; i++) {

			if (handCards[i].getAnimation() != null) {
				handCards[i].clearAnimation();
			}
			handCards[i].setVisibility(View.INVISIBLE);

			layoutParams = new FrameLayout.LayoutParams(cardWidth, cardHeight,
					Gravity.BOTTOM | Gravity.LEFT);
			layoutParams.leftMargin = leftMargin;
			layoutParams.bottomMargin = ScreenMetrics.scaleWidth(20) * -1;
			handCards[i].setLayoutParams(layoutParams);

			handCards[i].bringToFront();
			leftMargin += cardWidth / 2;
		}

		// Slot i shows userCards.get(i); a code missing from CardData.cardCodes leaves its slot
		// hidden, and trump-suit cards take their picture from trumpCardImages.
		for (int i = 0; i < userCards.size(); i++) {
			String card = userCards.get(i);
			String cardSuit = "" + card.charAt(0);
			if (Arrays.asList(CardData.cardCodes).contains(card)) {
				int cardIndex = Arrays.asList(CardData.cardCodes).indexOf(card);
				if (cardSuit.equals(gameData.trumpSuit)) {
					handCards[i].setImageResource(CardData.trumpCardImages[cardIndex]);
				} else {
					handCards[i].setImageResource(CardData.cardImages[cardIndex]);
				}
				handCards[i].setVisibility(View.VISIBLE);
			} else {
				handCards[i].setVisibility(View.INVISIBLE);
			}
		}

	}


	/**
	 * Stops the running animation of the matching seat profile; any other number, such as the -10
	 * startTurnTimer passes, stops all four.
	 */
	final void resetSeatView(int seatId) {
		if (seatId == bottomSeat) {
			seatBottom.stopAnimation();
		} else if (seatId == leftSeat) {
			seatLeft.stopAnimation();
		} else if (seatId == topSeat) {
			seatTop.stopAnimation();
		} else if (seatId == rightSeat) {
			seatRight.stopAnimation();
		} else {
			seatBottom.stopAnimation();
			seatLeft.stopAnimation();
			seatTop.stopAnimation();
			seatRight.stopAnimation();
		}
	}

	/**
	 * Only the bottom seat gets an effect: the turn sound, from a MediaPlayer created on first use
	 * and rewound if already playing, and a 500 ms vibration when gameData.vibeFlag is 1. If
	 * starting the player fails, it is released and recreated for the next turn, without playing
	 * this time.
	 */
	final void playTurnEffect(int seatId) {
		try {
			if (seatId == bottomSeat) {
				if (SoundManager.game.soundFlag == 1
						&& !sound.isScreenLocked() && sound.isGameOn()) {
					try {
						if (sound.userTurnsComePlayer == null) {
							sound.userTurnsComePlayer = MediaPlayer.create(sound.context,
									R.raw.user_turns_come);
						}
						if (sound.userTurnsComePlayer.isPlaying()) {
							sound.userTurnsComePlayer.pause();
							sound.userTurnsComePlayer.seekTo(0);
						}
						sound.userTurnsComePlayer.start();
					} catch (Exception e) {
						if (sound.userTurnsComePlayer != null)
							sound.userTurnsComePlayer.release();
						sound.userTurnsComePlayer = MediaPlayer.create(sound.context,
								R.raw.user_turns_come);
						new StringBuilder("sliderTouchSound ").append(e);
						e.printStackTrace();
					}
				}
				if (gameData.vibeFlag == 1) {
					Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					v.vibrate(500); // milliseconds
				}
			}
		} catch (Exception e) {
			new StringBuilder("userTurnEffect == EXP == ").append(e);
			e.printStackTrace();
		}
	}

	/**
	 * Shows the turn ring and progress on the seat whose turn it is; only when that is the bottom
	 * seat and canCurrentPlayerPlay is true does it open the local clock, setting canPlayCard and
	 * letting a Timer add one to timerProgress per tick until it passes 500, which closes the
	 * turn.
	 */
	final void startTurnTimer(int turnTimeInSeconds, int delayTimeMs,
			int seatId, boolean canCurrentPlayerPlay) {

		resetSeatView(-10);

		final int timeInSeconds = turnTimeInSeconds;

		// First Show Player Timer On UI
		if (seatId == bottomSeat) {
			seatBottom.showProgressRing();
		} else if (seatId == leftSeat) {
			seatLeft.showProgressRing();
		} else if (seatId == topSeat) {
			seatTop.showProgressRing();
		} else if (seatId == rightSeat) {
			seatRight.showProgressRing();
		}

		// Show Progress
		if (seatId == bottomSeat) {
			seatBottom.startProgress(timeInSeconds, delayTimeMs);
		} else if (seatId == leftSeat) {
			seatLeft.startProgress(timeInSeconds, delayTimeMs);
		} else if (seatId == topSeat) {
			seatTop.startProgress(timeInSeconds, delayTimeMs);
		} else if (seatId == rightSeat) {
			seatRight.startProgress(timeInSeconds, delayTimeMs);
		}

		// Now Timer Animation
		if (turnTimer != null) {
			turnTimer.cancel();
			turnTimer = null;
		}

		if ((seatId == bottomSeat) && (canCurrentPlayerPlay)) {
			canPlayCard = true;
			// Re-arms the ten-second warning for this turn.
			timerPhase = 0;

			// Tick length in ms is twice the turn seconds, so 500 ticks fill the turn: a 30-second
			// turn ticks every 60 ms.
			float timerDuration = timeInSeconds * 1000;
			int interval = (int) ((timerDuration * 100f) / 50000f);
			int timePassedInMs = (delayTimeMs);

			// The start value reduces to 500 x delayTimeMs / turnTimeInSeconds ticks; e.g. a delay
			// of 10 with a 30-second turn starts a third of the way, near 166.7.
			if (timePassedInMs > 0) {
				timerProgress = 100000 * timePassedInMs / timerDuration * 500f / 100f;
			} else {
				timerProgress = 0f;
			}

			if (turnTimer != null) {
				turnTimer.cancel();
				turnTimer = null;
			}

			turnTimer = new Timer();
			// The task runs on the Timer's thread, not the UI thread.
			turnTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					timerProgress += 1;
					// The tick at which ten seconds remain, as each tick lasts twice the turn
					// seconds in ms: for 30 seconds, 500 - 166 = 334, and the 166 ticks left last
					// about 10 s. Integer division rounds the subtracted part down.
					int secondLimit = 500 - (5000 / timeInSeconds);
					if (timerProgress >= secondLimit) {
						// Playing the warning sets timerPhase to 1, so it sounds once per turn and
						// only while connected.
						if ((timerPhase == 0) && socketManager.isConnected()) {
							timerPhase = 1;
							if (SoundManager.game.soundFlag == 1
									&& !sound.isScreenLocked()
									&& sound.isGameOn()) {
								try {
									if (sound.lastTenSecondPlayer == null) {
										sound.lastTenSecondPlayer = MediaPlayer.create(
												sound.context,
												R.raw.last_ten_second);
									}
									if (sound.lastTenSecondPlayer.isPlaying()) {
										sound.lastTenSecondPlayer.pause();
										sound.lastTenSecondPlayer.seekTo(0);
									}
									sound.lastTenSecondPlayer.start();
								} catch (Exception e) {
									if (sound.lastTenSecondPlayer != null)
										sound.lastTenSecondPlayer.release();
									sound.lastTenSecondPlayer = MediaPlayer.create(
											sound.context,
											R.raw.last_ten_second);
									new StringBuilder("sliderTouchSound ")
											.append(e);
									e.printStackTrace();
								}
							}
						}
					}

					if (!socketManager.isConnected()) {
						sound.stopLastTenSound();
					}

					// Passing 500 ends the local turn: no card can be played after this tick.
					if (timerProgress > 500f) {
						timerProgress = 0f;
						canPlayCard = false;
						sound.stopLastTenSound();

						// Only this clock's task ends here: turnTimer may hold the next turn's
						// clock by now.
						cancel();
					}
				}
			}, 0, interval);
		}
	}

	/**
	 * Brings the screen back: shows or hides the chat badge, marks the UI visible, redraws the
	 * trick from centerCards, registers this activity and uiHandler with GameSocketManager again
	 * and cancels this app's notifications.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try{
			if (gameData.unreadChatCount > 0) {
				chatCount.setText("" + gameData.unreadChatCount);
				chatCount.setVisibility(View.VISIBLE);
			} else {
				// A count of zero or below is stored back as zero.
				gameData.unreadChatCount = 0;
				chatCount.setVisibility(View.INVISIBLE);
			}

			// Set UI Visible
			uiVisible = true;
			leavingScreen = false;

			refreshCenterCards();

			GameSocketManager.registerContext(this);

			GameSocketManager.setMessageTarget(uiHandler);

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
		}catch (Exception e) {
			new StringBuilder("onResume == EXP == ").append(e);
			e.printStackTrace();
		}

	}

	/**
	 * Updates the chip count at once, then after 100 ms clears all four trick slots and redraws
	 * them from centerCards. Each entry is "seat#code": the part before '#' picks the slot and the
	 * code picks the image, trump or plain by its first character; a code missing from cardCodes
	 * falls back to index 0. A later entry for the same seat replaces an earlier one.
	 */
	final void refreshCenterCards() {

		ucCount.setText("" + NumberFormatter.abbreviate(gameData.chips));

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				bottomCenterCard.setVisibility(View.INVISIBLE);
				leftCenterCard.setVisibility(View.INVISIBLE);
				topCenterCard.setVisibility(View.INVISIBLE);
				rightCenterCard.setVisibility(View.INVISIBLE);

				bottomCenterCard.setBackgroundResource(0);
				leftCenterCard.setBackgroundResource(0);
				topCenterCard.setBackgroundResource(0);
				rightCenterCard.setBackgroundResource(0);

				new StringBuilder("Center Card List = ").append(centerCards);

				if(centerCards.size() > 0){

					for (int k = 0; k < centerCards.size(); k++) {

						String[] cardDataTemp = centerCards.get(k)
								.split("#");

						int seat = Integer.parseInt(cardDataTemp[0]);

						String cardValue = cardDataTemp[1];

						new StringBuilder("setResource FOR SEAT = ").append(seat)
								.append(" Card = ").append(cardValue);

						int cardIndex = 0;
						if (Arrays.asList(CardData.cardCodes).contains(cardValue)) {
							cardIndex = Arrays.asList(CardData.cardCodes).indexOf(
									cardValue);
						}

						int cardResource = 0;
						String cardSuit = "" + cardValue.charAt(0);
						if (cardSuit.equals(gameData.trumpSuit)) {
							cardResource = CardData.trumpCardImages[cardIndex];
						} else {
							cardResource = CardData.cardImages[cardIndex];
						}

						if (seat == bottomSeat) {
							bottomCenterCard.bringToFront();
							bottomCenterCard.setVisibility(View.VISIBLE);
							bottomCenterCard.setBackgroundResource(cardResource);
						} else if (seat == leftSeat) {
							leftCenterCard.bringToFront();
							leftCenterCard.setVisibility(View.VISIBLE);
							leftCenterCard.setBackgroundResource(cardResource);
						} else if (seat == topSeat) {
							topCenterCard.bringToFront();
							topCenterCard.setVisibility(View.VISIBLE);
							topCenterCard.setBackgroundResource(cardResource);
						} else if (seat == rightSeat) {
							rightCenterCard.bringToFront();
							rightCenterCard.setVisibility(View.VISIBLE);
							rightCenterCard.setBackgroundResource(cardResource);
						}
					}

					// Keeps the throw spinner above the slots just raised.
					throwProgress.bringToFront();
				}

			}
		}, 100);

	}

	/**
	 * Blocks taps until 300 ms from now plus the usual 600 ms gap, 900 ms in all. Unless the back
	 * icon caused the pause, the three opponents' back cards are hidden and the UI is marked
	 * hidden.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		lastTouchTime = SystemClock.elapsedRealtime() + 300;

		if (leavingScreen == false) {
			leftSeatCard.setVisibility(View.INVISIBLE);
			topSeatCard.setVisibility(View.INVISIBLE);
			rightSeatCard.setVisibility(View.INVISIBLE);

			// Set UI Invisible
			uiVisible = false;
		}
		// Posted to run after onPause returns; music stops only when GameManager reports the app
		// is no longer on top.
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!GameManager.isAppOnTop(PlayActivity.this)) {
					sound.stopAllMusic();
				}
			}
		});
	}

	/**
	 * Drops the static handler and instance so they no longer point at this destroyed screen,
	 * stops the turn clock and sets isFirstRun back to true.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		uiHandler = null;

		// Set UI Invisible
		uiVisible = false;

		instance = null;
		if (turnTimer != null) {
			turnTimer.cancel();
			turnTimer = null;
		}

		gameData.isFirstRun = true;
	}


	// Automatically Called When Android Back Button Is Pressed
	@Override
	public void onBackPressed() {
		// Opens ExitToLobby instead of closing the screen; unlike the back icon it neither sets
		// leavingScreen nor passes "_ip".
		startActivity(new Intent(this,ExitToLobby.class));
	}

	// SCREEN METRICS INSTANCE VARIABLES
	// First Set Card Width And Height According To Design Pixel
	int screenWidth;
	/**
	 * Outputs of computeCardSize, overwritten by every call.
	 */
	int cardWidth, cardHeight;

	// //// SCREEN METRICS METHODS
	final void computeCardSize(int designWidth, int designHeight) {
		int originalWidth = designWidth;
		int originalHeight = designHeight;

		cardWidth = (screenWidth * originalWidth) / 1280;

		// Maintain Aspect Ratio
		cardHeight = (cardWidth * originalHeight) / originalWidth;
	}

	// View Coordinate Relative To Root View
	final int absoluteLeft(View v) {
		// Adds the view's left offset to each ancestor's up to the child of the root view, giving
		// an x relative to the root view. It is only meaningful after layout, since offsets are 0
		// before, and every parent up the chain must be a View.
		return (v.getParent() == v.getRootView()) ? v.getLeft() : v.getLeft()
				+ absoluteLeft((View) v.getParent());
	}

	/**
	 * The same sum for vertical offsets, giving a y relative to the root view.
	 */
	final int absoluteTop(View v) {
		return (v.getParent() == v.getRootView()) ? v.getTop() : v.getTop()
				+ absoluteTop((View) v.getParent());
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Besides finishing, plays the slide-out transition, drops the static handler, resets
	 * timerPhase, stops the turn clock and sets isFirstRun back to true.
	 */
	@Override
	public void finish() {
		super.finish();

		overridePendingTransition(R.anim.none, R.anim.to_righttoleft);

		uiHandler = null;
		timerPhase = 0;
		if (turnTimer != null) {
			turnTimer.cancel();
			turnTimer = null;
		}

		gameData.isFirstRun = true;
	}


	/**
	 * Stops the spinner's rotation and hides it.
	 */
	final void hideThrowProgress() {
		if (throwProgress.getAnimation() != null) {
			throwProgress.clearAnimation();
		}

		throwProgress.setVisibility(View.INVISIBLE);
	}

	// Starts the turn timer with no elapsed time
	void startFullTurnTimer(int turnTimeInSeconds, int seatId,
			boolean canCurrentPlayerPlay) {
		startTurnTimer(turnTimeInSeconds, 0, seatId, canCurrentPlayerPlay);
	}

	/**
	 * Plays the chat sound, then shows the text in the seat's bubble for 2 seconds with pop-on and
	 * pop-off animations. Each seat keeps one pending hide; a new message removes the old one
	 * first, so the 2 seconds restart. A seat number matching none still plays the sound.
	 */
	void showPopText(int seatId, String text) {
		new StringBuilder("Click sound called...........! Where common.sound = ")
				.append(SoundManager.game.soundFlag)
				.append(" isScreenLocked = ").append(sound.isScreenLocked())
				.append(" gameIsOn = ").append(sound.isGameOn());
		if (SoundManager.game.soundFlag == 1 && !sound.isScreenLocked()
				&& sound.isGameOn()) {
			try {
				if (sound.chatPlayer == null) {
					sound.chatPlayer = MediaPlayer.create(sound.context, R.raw.chat);
				}
				if (sound.chatPlayer.isPlaying()) {
					sound.chatPlayer.pause();
					sound.chatPlayer.seekTo(0);
				}
				sound.chatPlayer.start();
			} catch (Exception e) {
				if (sound.chatPlayer != null)
					sound.chatPlayer.release();
				sound.chatPlayer = MediaPlayer.create(sound.context, R.raw.chat);
				new StringBuilder("sliderTouchSound ").append(e);
				e.printStackTrace();
			}
		}
		if (seatId == bottomSeat) {
			if (bottomPopHandler != null) {
				bottomPopHandler.removeCallbacksAndMessages(null);
				bottomPopHandler = null;
			}
			bottomPopText.setText(text);
			bottomPopText.setVisibility(View.VISIBLE);
			bottomPopText.startAnimation(popOnAnimation);
			bottomPopHandler = new Handler();
			bottomPopHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					bottomPopText.startAnimation(popOffAnimation);
					bottomPopText.setVisibility(View.INVISIBLE);
				}
			}, 2000);
		} else if (seatId == leftSeat) {
			if (leftPopHandler != null) {
				leftPopHandler.removeCallbacksAndMessages(null);
				leftPopHandler = null;
			}
			leftPopText.setText(text);
			leftPopText.startAnimation(popOnAnimation);
			leftPopText.setVisibility(View.VISIBLE);
			leftPopHandler = new Handler();
			leftPopHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					leftPopText.startAnimation(popOffAnimation);
					leftPopText.setVisibility(View.INVISIBLE);
				}
			}, 2000);
		} else if (seatId == topSeat) {
			if (topPopHandler != null) {
				topPopHandler.removeCallbacksAndMessages(null);
				topPopHandler = null;
			}
			topPopText.setText(text);
			topPopText.startAnimation(popOnAnimation);
			topPopText.setVisibility(View.VISIBLE);
			topPopHandler = new Handler();
			topPopHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					topPopText.startAnimation(popOffAnimation);
					topPopText.setVisibility(View.INVISIBLE);
				}
			}, 2000);
		} else if (seatId == rightSeat) {
			if (rightPopHandler != null) {
				rightPopHandler.removeCallbacksAndMessages(null);
				rightPopHandler = null;
			}
			rightPopText.setText(text);
			rightPopText.startAnimation(popOnAnimation);
			rightPopText.setVisibility(View.VISIBLE);
			rightPopHandler = new Handler();
			rightPopHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					rightPopText.startAnimation(popOffAnimation);
					rightPopText.setVisibility(View.INVISIBLE);
				}
			}, 2000);
		}
	}

	/**
	 * The pot is the boot value times the seat count: boot 50 and four seats give 200. When shown,
	 * the chips fly to the centre over 600 ms, and animateChipsToBoot starts after the same 600 ms.
	 */
	void collectBootValue(ArrayList<Integer> seats) {
		// With the screen hidden, the pot is updated as text only and nothing flies.
		if (!uiVisible) {
			potValue = gameData.bootValue * seats.size();
			bootCount.setText("" + NumberFormatter.abbreviate(potValue));
		} else {
			// Re-read from the profiles before the flights; they are the same views onCreate
			// stored.
			bottomSeatImage = seatBottom.chipIcon;
			leftSeatImage = seatLeft.chipIcon;
			topSeatImage = seatTop.chipIcon;
			rightSeatImage = seatRight.chipIcon;
			potValue = gameData.bootValue * seats.size();
			if (seats.contains(bottomSeat)) {
				animateChipToCenter(bottomSeatImage);
			}
			if (seats.contains(leftSeat)) {
				animateChipToCenter(leftSeatImage);
			}
			if (seats.contains(topSeat)) {
				animateChipToCenter(topSeatImage);
			}
			if (seats.contains(rightSeat)) {
				animateChipToCenter(rightSeatImage);
			}
			// Built on the calling thread's looper; fires as the 600 ms chip flights end.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					animateChipsToBoot();
				}
			}, 600);
		}
	}

	/**
	 * Sends the chosen hand card to the server: records the index for throwCardAnimation, resets
	 * the lift indexes, shows the spinning throw indicator, blocks further plays and stops the
	 * turn clock. The card stays in userCards here. An index past the hand throws before anything
	 * is sent, and the exception is only logged.
	 */
	void throwCard(int index) {
		selectedCardIndex = index;
		cardIndex = -1;
		previousCardIndex = -2;
		try {
			JSONObject dataObject = new JSONObject();

			dataObject.put("c", userCards.get(index));

			String encryptedArray = gameData.encrypt(ProtocolCodes.cmdTc,
					dataObject);

			socketManager.emit(ProtocolCodes.cmdTc, encryptedArray);

			Animation rotateCardAnim = AnimationUtils.loadAnimation(this,
					R.anim.rotate_to_center);
			throwProgress.startAnimation(rotateCardAnim);
			throwProgress.bringToFront();
			throwProgress.setVisibility(View.VISIBLE);

			canPlayCard = false;

			if (turnTimer != null) {
				turnTimer.cancel();
				turnTimer = null;
			}

		} catch (Exception e) {
			new StringBuilder("cardClick == EXP == ").append(e);
			e.printStackTrace();
		}
	}

	/**
	 * Clears the table between rounds. cardsToDeal becomes 0, so a deal flight in progress
	 * finishes instead of continuing, and dealerSeat -1010 matches no seat, so setSeatTurn clears
	 * every dealer marker. The hand, trick, bid and deal lists are emptied, all cards are reset
	 * and the turn clock is stopped.
	 */
	void resetTable() {
		enableCardTouch();
		if (cardTimer != null) {
			cardTimer.cancel();
			cardTimer = null;
		}
		gameData.trumpSuit = "";
		cardsToDeal = 0;
		dealCardFirstView.setVisibility(View.INVISIBLE);
		dealCardView.setVisibility(View.INVISIBLE);
		bidLayer.setVisibility(View.INVISIBLE);
		centerText.setVisibility(View.INVISIBLE);
		timerHelper.stop();
		bottomCenterCard.setVisibility(View.INVISIBLE);
		leftCenterCard.setVisibility(View.INVISIBLE);
		topCenterCard.setVisibility(View.INVISIBLE);
		rightCenterCard.setVisibility(View.INVISIBLE);
		seatBottom.stopAnimation();
		seatBottom.resetRound();
		seatLeft.resetRound();
		seatTop.resetRound();
		seatRight.resetRound();
		canPlayCard = false;
		timerPhase = 0;
		if (turnTimer != null) {
			turnTimer.cancel();
			turnTimer = null;
		}
		if (userCards != null) {
			userCards.clear();
		}
		if (dealSeats != null) {
			dealSeats.clear();
		}
		if (bidSeats != null) {
			bidSeats.clear();
		}
		cardIndex = -1;
		previousCardIndex = -2;
		for (int i = 0; i < handCards.length; i++) {
			if (handCards[i].getAnimation() != null) {
				handCards[i].clearAnimation();
			}
			handCards[i].setVisibility(View.INVISIBLE);
			handCards[i].clearColorFilter();
		}
		hukumButton.setVisibility(View.INVISIBLE);
		centerCards = new ArrayList<String>();
		gameData.dealerSeat = -1010;
		hideThrowProgress();
		setSeatTurn(gameData.dealerSeat);
		gameData.unreadChatCount = 0;
		chatCount.setVisibility(View.INVISIBLE);
	}

	// Moves the center cards to the middle and then to the winning seat
	void collectHandToSeat(int seatId) {
		computeCardSize(90, 120);
		int centerX = ScreenMetrics.screenWidth / 2 - cardWidth / 2;
		int centerY = ScreenMetrics.screenHeight / 2 - cardHeight / 2;

		int bottomX = absoluteLeft(bottomCenterCard);
		int bottomY = absoluteTop(bottomCenterCard);
		// -180 cancels the 180 set in layoutViews; left turns +90 and right -90 to cancel theirs,
		// while the top slot has no turn.
		RotateAnimation bottomRotate = new RotateAnimation(0f, -180f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		bottomRotate.setDuration(300);
		TranslateAnimation bottomTranslate = new TranslateAnimation(0f,
				centerX - bottomX, 0f, centerY - bottomY);
		bottomTranslate.setDuration(300);
		AnimationSet bottomSet = new AnimationSet(true);
		bottomSet.addAnimation(bottomRotate);
		bottomSet.addAnimation(bottomTranslate);
		bottomSet.setFillAfter(false);

		int leftX = absoluteLeft(leftCenterCard);
		int leftY = absoluteTop(leftCenterCard);
		RotateAnimation leftRotate = new RotateAnimation(0f, 90f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		leftRotate.setDuration(300);
		TranslateAnimation leftTranslate = new TranslateAnimation(0f,
				centerX - leftX, 0f, centerY - leftY);
		leftTranslate.setDuration(300);
		AnimationSet leftSet = new AnimationSet(true);
		leftSet.addAnimation(leftRotate);
		leftSet.addAnimation(leftTranslate);
		leftSet.setFillAfter(false);

		int topX = absoluteLeft(topCenterCard);
		int topY = absoluteTop(topCenterCard);
		TranslateAnimation topTranslate = new TranslateAnimation(0f,
				centerX - topX, 0f, centerY - topY);
		topTranslate.setDuration(300);
		AnimationSet topSet = new AnimationSet(true);
		topSet.addAnimation(topTranslate);
		topSet.setFillAfter(false);

		int rightX = absoluteLeft(rightCenterCard);
		int rightY = absoluteTop(rightCenterCard);
		RotateAnimation rightRotate = new RotateAnimation(0f, -90f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rightRotate.setDuration(300);
		TranslateAnimation rightTranslate = new TranslateAnimation(0f,
				centerX - rightX, 0f, centerY - rightY);
		rightTranslate.setDuration(300);
		AnimationSet rightSet = new AnimationSet(true);
		rightSet.addAnimation(rightRotate);
		rightSet.addAnimation(rightTranslate);
		rightSet.setFillAfter(false);

		int targetX = 0;
		int targetY = 0;
		if (seatId == bottomSeat) {
			bottomCenterCard.bringToFront();
			targetX = absoluteLeft(bottomSeatCard);
			targetY = absoluteTop(bottomSeatCard);
		} else if (seatId == leftSeat) {
			leftCenterCard.bringToFront();
			targetX = absoluteLeft(leftSeatCard);
			targetY = absoluteTop(leftSeatCard);
		} else if (seatId == topSeat) {
			topCenterCard.bringToFront();
			targetX = absoluteLeft(topSeatCard);
			targetY = absoluteTop(topSeatCard);
		} else if (seatId == rightSeat) {
			rightCenterCard.bringToFront();
			targetX = absoluteLeft(rightSeatCard);
			targetY = absoluteTop(rightSeatCard);
		}

		TranslateAnimation collectAnimation = new TranslateAnimation(0f,
				targetX - centerX, 0f, targetY - centerY);
		collectAnimation.setDuration(250);
		collectAnimation.setStartOffset(0);
		bottomSet.addAnimation(collectAnimation);
		leftSet.addAnimation(collectAnimation);
		topSet.addAnimation(collectAnimation);
		rightSet.addAnimation(collectAnimation);
		bottomCenterCard.startAnimation(bottomSet);
		leftCenterCard.startAnimation(leftSet);
		topCenterCard.startAnimation(topSet);
		rightCenterCard.startAnimation(rightSet);
		collectAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				bottomCenterCard.setVisibility(View.INVISIBLE);
				leftCenterCard.setVisibility(View.INVISIBLE);
				topCenterCard.setVisibility(View.INVISIBLE);
				rightCenterCard.setVisibility(View.INVISIBLE);
				centerCards = new ArrayList<String>();
			}
		});
	}

	/**
	 * Rebinds each occupied seat from its PlayerInfo; empty seats keep what they show.
	 */
	void refreshSeats() {
		if (bottomPlayer != null) {
			bindSeatPlayer(seatBottom, bottomPlayer);
		}
		if (leftPlayer != null) {
			bindSeatPlayer(seatLeft, leftPlayer);
		}
		if (topPlayer != null) {
			bindSeatPlayer(seatTop, topPlayer);
		}
		if (rightPlayer != null) {
			bindSeatPlayer(seatRight, rightPlayer);
		}
	}

	/**
	 * Counts down maintenanceTimeLeft once a second after a 1 s wait, on the Timer thread
	 * (TableMaintenanceCountdown), which shows the maintenance notice from 120 s down and closes
	 * the screen at zero. A start value of zero or less still takes one tick.
	 */
	void startMaintenanceCountdown(int seconds) {
		maintenanceTimeLeft = seconds;
		// Cancels a countdown already running, so only one task counts down the shared value.
		if (maintenanceTimer != null) {
			maintenanceTimer.cancel();
			maintenanceTimer = null;
		}
		maintenanceTimer = new Timer();
		maintenanceTimer.scheduleAtFixedRate(new TableMaintenanceCountdown(this), 1000, 1000);
	}

	/**
	 * Slides a lifted card back down over 300 ms; fillAfter keeps it there. A negative index means
	 * nothing is lifted.
	 */
	private void unliftCard(int index) {
		if (index >= 0) {
			TranslateAnimation unliftAnimation = new TranslateAnimation(
					0, 0, cardLiftOffset * -1, 0);
			unliftAnimation.setInterpolator(new DecelerateInterpolator());
			unliftAnimation.setFillAfter(true);
			unliftAnimation.setDuration(300);
			handCards[index].startAnimation(unliftAnimation);
		}
	}

	/**
	 * True when any of the four seats has no player.
	 */
	boolean hasEmptySeat() {
		return bottomPlayer == null || leftPlayer == null
				|| topPlayer == null || rightPlayer == null;
	}

	/**
	 * Raises a hand card by cardLiftOffset over 300 ms and keeps it raised through fillAfter
	 * without moving its layout; refreshUserCards clears it.
	 */
	private void liftCard(int index) {
		TranslateAnimation liftAnimation = new TranslateAnimation(
				0, 0, 0, cardLiftOffset * -1);
		liftAnimation.setInterpolator(new DecelerateInterpolator());
		liftAnimation.setFillAfter(true);
		liftAnimation.setDuration(300);
		handCards[index].startAnimation(liftAnimation);
	}

	/**
	 * Replaces the hand from a JSON object's "cards" array and sorts it into CardData.cardCodes
	 * order, by turning each code into its index there, sorting the indexes and mapping them back.
	 * A code missing from cardCodes takes the index of the card before it, or 0 for the first. If
	 * "cards" is missing the hand is left empty; if the string is not JSON the old hand stays.
	 */
	void addUserCards(String data) {
		try {
			JSONObject dataObject = new JSONObject(data);
			userCards = new ArrayList<String>();
			JSONArray cards = dataObject.getJSONArray("cards");
			for (int i = 0; i < cards.length(); i++) {
				userCards.add("" + cards.get(i));
			}
			ArrayList<Integer> cardIndexes = new ArrayList<Integer>();
			int index = 0;
			for (int i = 0; i < userCards.size(); i++) {
				String card = userCards.get(i);
				if (Arrays.asList(CardData.cardCodes).contains(card)) {
					index = Arrays.asList(CardData.cardCodes).indexOf(card);
				}
				cardIndexes.add(Integer.valueOf(index));
			}
			Collections.sort(cardIndexes);
			userCards.clear();
			for (int i = 0; i < cardIndexes.size(); i++) {
				userCards.add(CardData.cardCodes[cardIndexes.get(i).intValue()]);
			}
			new StringBuilder("addUserCards == My Cards = ").append(userCards);
		} catch (Exception e) {
			new StringBuilder("addUserCards == EXP == ").append(e);
			e.printStackTrace();
		}
	}

	/**
	 * Creates or updates the PlayerInfo of the left, top or right seat; the bottom seat and
	 * unmatched numbers are not handled here.
	 */
	void setPlayerInfo(int seatId, JSONObject data) {
		if (seatId == leftSeat) {
			if (leftPlayer == null) {
				leftPlayer = new PlayerInfo(data);
			} else {
				leftPlayer.updateFrom(data);
			}
		} else if (seatId == topSeat) {
			if (topPlayer == null) {
				topPlayer = new PlayerInfo(data);
			} else {
				topPlayer.updateFrom(data);
			}
		} else if (seatId == rightSeat) {
			if (rightPlayer == null) {
				rightPlayer = new PlayerInfo(data);
			} else {
				rightPlayer.updateFrom(data);
			}
		}
	}

	/**
	 * Acts only while rejoining: records the seat in bidSeats and, when "bidSelection" is true,
	 * shows its bid and hands won. A missing key throws after the seat is already recorded.
	 */
	void extraInfoOnGti(int seatId, JSONObject data) {
		try {
			if (rejoining) {
				bidSeats.add(Integer.valueOf(seatId));
				if (data.getBoolean("bidSelection")) {
					setSeatBidCount(seatId, data.getInt("bidCount"));
					setSeatScore(seatId, data.getInt("handWin"));
				}
			}
		} catch (Exception e) {
			new StringBuilder("extraInfoOnGTI == EXP == ").append(e);
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the table after a rejoin from the status in "tst"; without rejoining or that key
	 * nothing happens. The dealer comes from "cd", or -1010 when absent, and the pot from
	 * bidSeats. Each status redraws its stage: boot collection, dealing, bidding with the bid
	 * panel, a round in play with the trick and turn clock, or the round-start countdown.
	 */
	void handleTableStatus(JSONObject data) {
		try {
			if (rejoining && data.has("tst")) {
				String status = data.getString("tst");
				gameData.dealerSeat = -1010;
				if (data.has("cd")) {
					gameData.dealerSeat = data.getInt("cd");
				}
				potValue = gameData.bootValue * bidSeats.size();
				if (status.equalsIgnoreCase("CollectingBootValue")) {
					sound.playMagicCollectSound();
					animateChipsToBoot();
				} else if (status.equalsIgnoreCase("StartDealingCard")) {
					bootCount.setText("" + NumberFormatter.abbreviate(potValue));
					dealSeats = new ArrayList<Integer>(bidSeats);
					// Turns are half the hand size, rounded down, times four seats; e.g. 7 cards
					// give 3 x 4 = 12 turns.
					cardsToDeal = userCards.size() / 2 * 4;
					if (cardsToDeal <= 0) {
						updateHukumButton();
						refreshUserCards();
						dealCardFirstView.setVisibility(View.INVISIBLE);
						dealCardView.setVisibility(View.INVISIBLE);
					} else {
						startDealing();
					}
				} else if (status.equalsIgnoreCase("BidSelection")) {
					refreshUserCards();
					bootCount.setText("" + NumberFormatter.abbreviate(potValue));
					updateHukumButton();
					int timer = data.getInt("Timer");
					// Time already spent on the bid, passed as the clock's delay; e.g. bidTime 15
					// and Timer 5 give 10.
					int elapsed = gameData.bidTime - timer;
					int turnSeat = data.getInt("tos");
					if (turnSeat == bottomSeat) {
						playTurnEffect(turnSeat);
						for (int i = 0; i < bidButtons.length; i++) {
							// Bids from 0 up to the hand size are allowed: with 5 cards, buttons 0
							// to 5 take touches and 6 to 13 are tinted and take none.
							if (i <= userCards.size()) {
								bidButtons[i].setOnTouchListener(bidTouchListener);
								bidButtons[i]
										.setBackgroundResource(R.drawable.btn_bid_simple);
							} else {
								bidButtons[i].setOnTouchListener(null);
								bidButtons[i]
										.setBackgroundResource(R.drawable.btn_bid_tint);
							}
						}
						bidLayer.bringToFront();
						bidLayer.setVisibility(View.VISIBLE);
						// The panel closes as the server's remaining Timer runs out.
						hideBidLater(timer);
					}
					// With false, the bid ring is drawn on the seat but the local card clock does
					// not run.
					startTurnTimer(gameData.bidTime, elapsed, turnSeat, false);
				} else if (status.equalsIgnoreCase("RoundStarted")) {
					refreshUserCards();
					bootCount.setText("" + NumberFormatter.abbreviate(potValue));
					updateHukumButton();
					int timer = data.getInt("Timer");
					// A negative Timer counts as nothing left, so elapsed equals the whole turn
					// time.
					int remaining = timer < 0 ? 0 : timer;
					int elapsed = gameData.turnTime - remaining;
					int turnSeat = data.getInt("tos");
					JSONArray currentHand = data.getJSONArray("currentHand");
					JSONArray turnFlow = data.getJSONArray("turnFlow");
					String[] handCardCodes = new String[currentHand.length()];
					int[] handSeats = new int[turnFlow.length()];
					for (int i = 0; i < currentHand.length(); i++) {
						handCardCodes[i] = currentHand.getString(i);
					}
					for (int i = 0; i < turnFlow.length(); i++) {
						handSeats[i] = turnFlow.getInt(i);
					}
					if (turnSeat == bottomSeat) {
						if (handCardCodes.length > 0) {
							// The first card of the trick sets the suit the local player must
							// follow.
							disableCardsNotOfSuit("" + handCardCodes[0].charAt(0));
						}
						canPlayCard = true;
					} else {
						// While another seat plays, every card is re-enabled and the local clock
						// stops.
						enableCardTouch();
						canPlayCard = false;
						if (turnTimer != null) {
							turnTimer.cancel();
							turnTimer = null;
						}
					}
					// currentHand and turnFlow pair by index: card i was played by seat
					// handSeats[i], stored as "seat#code" and drawn in that seat's slot.
					centerCards = new ArrayList<String>();
					for (int i = 0; i < handCardCodes.length; i++) {
						String card = handCardCodes[i];
						centerCards.add(handSeats[i] + "#" + card);
						int index = Arrays.asList(CardData.cardCodes).indexOf(card);
						String cardSuit = "" + card.charAt(0);
						int cardResource = CardData.cardImages[index];
						if (cardSuit.equals(gameData.trumpSuit)) {
							cardResource = CardData.trumpCardImages[index];
						}
						if (handSeats[i] == bottomSeat) {
							bottomCenterCard.bringToFront();
							bottomCenterCard.setVisibility(View.VISIBLE);
							bottomCenterCard.setBackgroundResource(cardResource);
						} else if (handSeats[i] == leftSeat) {
							leftCenterCard.bringToFront();
							leftCenterCard.setVisibility(View.VISIBLE);
							leftCenterCard.setBackgroundResource(cardResource);
						} else if (handSeats[i] == topSeat) {
							topCenterCard.bringToFront();
							topCenterCard.setVisibility(View.VISIBLE);
							topCenterCard.setBackgroundResource(cardResource);
						} else if (handSeats[i] == rightSeat) {
							rightCenterCard.bringToFront();
							rightCenterCard.setVisibility(View.VISIBLE);
							rightCenterCard.setBackgroundResource(cardResource);
						}
					}
					startTurnTimer(gameData.turnTime, elapsed, turnSeat, true);
				} else if (status.equalsIgnoreCase("RoundTimerStarted")) {
					int timer = data.getInt("Timer");
					centerText.setText("");
					// The countdown runs only while the server still reports time left; otherwise
					// the centre text is hidden.
					if (timer > 0) {
						timerHelper.start(socketManager, sound, gameData.roundStartSeconds,
								centerText, countdownEnabled, true);
					} else {
						centerText.setVisibility(View.INVISIBLE);
					}
				}
				// The dealer marker is redrawn for every handled status except the round-start
				// countdown.
				if (status.equalsIgnoreCase("CollectingBootValue")
						|| status.equalsIgnoreCase("StartDealingCard")
						|| status.equalsIgnoreCase("BidSelection")
						|| status.equalsIgnoreCase("RoundStarted")) {
					setSeatTurn(gameData.dealerSeat);
				}
			}
		} catch (Exception e) {
			new StringBuilder("handleTableStatus == EXP == ").append(e);
			e.printStackTrace();
		}
	}

	/**
	 * Posts only when notiFlag is 1. The fixed id 0 makes each notification replace the
	 * last. FLAG_AUTO_CANCEL removes it on tap, and onResume cancels all. API 21 and up gets the
	 * silhouette small icon plus the launcher large icon.
	 */
	void showNotification(String text) {
		try {
			if (gameData.notiFlag == 1) {
				// A tap on the notification opens SplashActivity with "ReloadData" set to true.
				Intent intent = new Intent(this, SplashActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent.putExtra("ReloadData", true);
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
				long when = System.currentTimeMillis() + 1000;
				Notification.Builder builder = new Notification.Builder(this);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					builder.setSmallIcon(R.drawable.icon_shilhoutte)
							.setLargeIcon(BitmapFactory.decodeResource(getResources(),
									R.mipmap.ic_launcher))
							.setContentTitle("Kachuful Multiplayer").setContentText(text)
							.setContentIntent(pendingIntent).setWhen(when);
				} else {
					builder.setSmallIcon(R.mipmap.ic_launcher)
							.setContentTitle("Kachuful Multiplayer").setContentText(text)
							.setContentIntent(pendingIntent).setWhen(when);
				}
				Notification notification = builder.getNotification();
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
						.notify(0, notification);
			}
		} catch (Exception e) {
			new StringBuilder("showNotification == EXP == ").append(e);
			e.printStackTrace();
		}
	}

	/**
	 * Reads bids keyed by seat number as text, e.g. {"2": 3} shows a bid of 3 on whichever view
	 * holds seat 2; absent seats are skipped, and a non-numeric value stops the rest.
	 */
	void setBidCounts(JSONObject data) {
		try {
			if (data.has("" + bottomSeat)) {
				setSeatBidCount(bottomSeat, data.getInt("" + bottomSeat));
			}
			if (data.has("" + leftSeat)) {
				setSeatBidCount(leftSeat, data.getInt("" + leftSeat));
			}
			if (data.has("" + topSeat)) {
				setSeatBidCount(topSeat, data.getInt("" + topSeat));
			}
			if (data.has("" + rightSeat)) {
				setSeatBidCount(rightSeat, data.getInt("" + rightSeat));
			}
		} catch (Exception e) {
			new StringBuilder("extraBidInfo == EXP == ").append(e);
			e.printStackTrace();
		}
	}

	/**
	 * Animates a played card from its owner to that seat's trick slot in 260 ms, turning, scaling
	 * and moving at once, then adds "seat#card" to centerCards and shows it in the slot; nothing
	 * happens while the UI is hidden. For the bottom seat the flying view is the hand card at
	 * selectedCardIndex; for the others it is the seat's back card, scaled up by 1.52 from its
	 * top-left corner.
	 */
	void throwCardAnimation(final int seatId, final String card) {
		try {
			cardIndex = -1;
			previousCardIndex = -2;
			if (uiVisible) {
				ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.52f, 1f, 1.52f,
						Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
				scaleAnimation.setFillAfter(false);
				RotateAnimation rotateAnimation;
				final ImageView view;
				int startX;
				int startY;
				int endX;
				int endY;
				if (seatId == bottomSeat) {
					resetSeatView(seatId);
					// The thrown hand card gets cardLiftOffset as its bottom margin and all cards
					// get their listeners back; the start point is taken 50 scaled units above the
					// card.
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) handCards[selectedCardIndex]
							.getLayoutParams();
					layoutParams.bottomMargin = cardLiftOffset;
					handCards[selectedCardIndex].setLayoutParams(layoutParams);
					enableCardTouch();
					scaleAnimation = new ScaleAnimation(1f, 0.99f, 1f, 0.9f,
							Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
					// The bottom card turns 180 degrees to match the bottom slot; left 270 and
					// right -270 end on the same angles as their slots' -90 and 90.
					rotateAnimation = new RotateAnimation(0f, 180f,
							Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					view = handCards[selectedCardIndex];
					startX = absoluteLeft(view);
					startY = absoluteTop(view) - ScreenMetrics.scaleWidth(50);
					endX = absoluteLeft(bottomCenterCard);
					endY = absoluteTop(bottomCenterCard);
				} else if (seatId == leftSeat) {
					rotateAnimation = new RotateAnimation(0f, 270f,
							Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					startX = absoluteLeft(leftSeatCard);
					startY = absoluteTop(leftSeatCard);
					view = leftSeatCard;
					endX = absoluteLeft(leftCenterCard);
					endY = absoluteTop(leftCenterCard);
				} else if (seatId == topSeat) {
					rotateAnimation = new RotateAnimation(0f, 0f,
							Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					startX = absoluteLeft(topSeatCard);
					startY = absoluteTop(topSeatCard);
					view = topSeatCard;
					endX = absoluteLeft(topCenterCard);
					endY = absoluteTop(topCenterCard);
				} else if (seatId == rightSeat) {
					rotateAnimation = new RotateAnimation(0f, -270f,
							Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					startX = absoluteLeft(rightSeatCard);
					startY = absoluteTop(rightSeatCard);
					view = rightSeatCard;
					endX = absoluteLeft(rightCenterCard);
					endY = absoluteTop(rightCenterCard);
				} else {
					view = null;
					rotateAnimation = null;
					endY = 0;
					endX = 0;
					startY = 0;
					startX = 0;
				}
				scaleAnimation.setDuration(260);
				TranslateAnimation translateAnimation = new TranslateAnimation(0f,
						endX - startX, 0f, endY - startY);
				translateAnimation.setDuration(260);
				rotateAnimation.setDuration(260);
				AnimationSet set = new AnimationSet(true);
				set.addAnimation(rotateAnimation);
				set.addAnimation(scaleAnimation);
				set.addAnimation(translateAnimation);
				set.setFillAfter(false);
				view.bringToFront();
				timeoutHolder.bringToFront();
				throwProgress.bringToFront();
				int index;
				// A code missing from cardCodes shows the picture at index 0.
				if (Arrays.asList(CardData.cardCodes).contains(card)) {
					index = Arrays.asList(CardData.cardCodes).indexOf(card);
				} else {
					index = 0;
				}
				final int cardResource;
				if (("" + card.charAt(0)).equals(gameData.trumpSuit)) {
					cardResource = CardData.trumpCardImages[index];
				} else {
					cardResource = CardData.cardImages[index];
				}
				view.setImageResource(cardResource);
				view.setVisibility(View.VISIBLE);
				view.startAnimation(set);
				set.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						view.setVisibility(View.INVISIBLE);
						centerCards.add(seatId + "#" + card);
						ImageView centerCard = null;
						if (seatId == bottomSeat) {
							centerCard = bottomCenterCard;
						} else if (seatId == leftSeat) {
							centerCard = leftCenterCard;
						} else if (seatId == topSeat) {
							centerCard = topCenterCard;
						} else if (seatId == rightSeat) {
							centerCard = rightCenterCard;
						}
						if (centerCard != null) {
							centerCard.bringToFront();
							centerCard.setVisibility(View.VISIBLE);
							centerCard.setBackgroundResource(cardResource);
						}
					}
				});
			}
		} catch (Exception e) {
			new StringBuilder("throwCard == EXP == ").append(e);
			e.printStackTrace();
		}
	}

	/**
	 * Same keyed reading as setBidCounts, here for hands won.
	 */
	void setScores(JSONObject data) {
		try {
			if (data.has("" + bottomSeat)) {
				setSeatScore(bottomSeat, data.getInt("" + bottomSeat));
			}
			if (data.has("" + leftSeat)) {
				setSeatScore(leftSeat, data.getInt("" + leftSeat));
			}
			if (data.has("" + topSeat)) {
				setSeatScore(topSeat, data.getInt("" + topSeat));
			}
			if (data.has("" + rightSeat)) {
				setSeatScore(rightSeat, data.getInt("" + rightSeat));
			}
		} catch (Exception e) {
			new StringBuilder("extraBidInfo == EXP == ").append(e);
			e.printStackTrace();
		}
	}

	/**
	 * Asks the server to leave the table with an empty "data" object and shows a wait message.
	 */
	void sendLeaveTable() {
		try {
			JSONObject dataObject = new JSONObject();
			dataObject.put("data", new JSONObject());
			String encryptedArray = gameData.encrypt(ProtocolCodes.cmdLt, dataObject);
			socketManager.emit(ProtocolCodes.cmdLt, encryptedArray);
			gameData.showStatus(this, "Please wait...");
		} catch (Exception e) {
			new StringBuilder("sendPWBA == EXP == ").append(e);
			e.printStackTrace();
		}
	}

	/**
	 * Asks for a table switch with the same empty "data" payload and no wait message.
	 */
	void sendSwitchTable() {
		try {
			JSONObject dataObject = new JSONObject();
			dataObject.put("data", new JSONObject());
			String encryptedArray = gameData.encrypt(ProtocolCodes.cmdSwtl, dataObject);
			socketManager.emit(ProtocolCodes.cmdSwtl, encryptedArray);
		} catch (Exception e) {
			new StringBuilder("sendPWBA == EXP == ").append(e);
			e.printStackTrace();
		}
	}

	/**
	 * Handles a tap on a seat profile, sharing the 600 ms gap with the top-bar icons. An empty
	 * seat, or a player with an empty id, sends cmdIfip with an empty payload; a player whose
	 * isComplete is false and whose id is set sends cmdMp with that id as "uid". A tap on a player
	 * whose isComplete is true sends nothing.
	 */
	void userFrameClick(PlayerInfo player) {
		try {
			if (SystemClock.elapsedRealtime() - lastTouchTime > 600) {
				lastTouchTime = SystemClock.elapsedRealtime();
				if (player == null) {
					String encryptedArray = gameData.encrypt(ProtocolCodes.cmdIfip, new JSONObject());
					socketManager.emit(ProtocolCodes.cmdIfip, encryptedArray);
				} else if (!player.isComplete) {
					String uid = player.playerId;
					if (!uid.equals("") && !uid.equals(null)) {
						JSONObject dataObject = new JSONObject();
						dataObject.put("uid", uid);
						String encryptedArray = gameData.encrypt(ProtocolCodes.cmdMp, dataObject);
						socketManager.emit(ProtocolCodes.cmdMp, encryptedArray);
					} else {
						String encryptedArray = gameData.encrypt(ProtocolCodes.cmdIfip, new JSONObject());
						socketManager.emit(ProtocolCodes.cmdIfip, encryptedArray);
					}
				}
			}
		} catch (Exception e) {
			new StringBuilder("userFrameClick == EXP == ").append(e);
			e.printStackTrace();
		}
	}
}
