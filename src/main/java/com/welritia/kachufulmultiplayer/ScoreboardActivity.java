/*
 * Shows a scoreboard popup over the game: four player cards, rows for bids, hands won, points and
 * total points, and a header with mode, round and hukum image. onCreate finds the views, builds
 * the divider lines and creates the static messageHandler. It then sizes everything through
 * layoutViews and applyFonts and queues the intent's "data" JSON to that handler. The handler
 * fills the board from a cmdWd event, and on cmdRefreshLastTen it starts the countdown and closes
 * the screen when the countdown ends. While the screen is shown it is registered with
 * GameSocketManager, and finish and onDestroy hand that registration back to PlayActivity.instance
 * and clear messageHandler.
 */
package com.welritia.kachufulmultiplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritia.game_utils.CountdownTimer;
import com.welritia.game_utils.FontHelper;
import com.welritia.game_utils.GameManager;
import com.welritia.game_utils.GameSocketManager;
import com.welritia.game_utils.InterstitialAdHelper;
import com.welritia.game_utils.InviteCardView;
import com.welritia.game_utils.LoginDataSender;
import com.welritia.game_utils.PrefData;
import com.welritia.game_utils.ProtocolCodes;
import com.welritia.game_utils.ScreenMetrics;
import com.welritia.game_utils.SoundManager;
import com.welritia.game_utils.TouchFeedback;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoreboardActivity extends Activity{

	FrameLayout popupFrame,contentFrame,headerFrame,bottomFrame;
	FrameLayout userFrame1,userFrame2,userFrame3,userFrame4;
	LinearLayout contentLayout,headerTextLayout,headerImageLayout;
	LinearLayout rowDividerHolder,colDividerHolder;

	TextView titleText,modeText,roundText,hukumText,timerText;
	ImageView closeButton, hukumImage,headerDivider;
	Button exitButton,continueButton;
	
	InviteCardView playerView1,playerView2,playerView3,playerView4;
	FrameLayout playerFrame1,playerFrame2,playerFrame3,playerFrame4;

	GameSocketManager socketManager;
	SoundManager soundManager;
	CountdownTimer countdownHelper;

	int scaledWidth, scaledHeight,screenWidth;
	String logTag = "Scoreboard Activity";
	
	/**
	 * Time of the last handled tap, in elapsedRealtime milliseconds; onResume and onPause set it
	 * 300 ms into the future to block taps for a short time.
	 */
	long lastTouchTime = 0;

	private OnTouchListener touchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			
			// Debounce: events within 500 ms of lastTouchTime are not consumed. When onResume has
			// set lastTouchTime to now + 300, taps are ignored for about 800 ms.
			if(SystemClock.elapsedRealtime() - lastTouchTime < 500)
			    return false;
			
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				TouchFeedback.touchDown(view);

			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				TouchFeedback.touchUp(view);
				soundManager.playClickSound();
				
				// Close and continue only dismiss this screen. Exit leaves it open and sends
				// cmdLocalLtFromScore to PlayActivity, and does nothing when PlayActivity has no
				// uiHandler.
				if(view == closeButton || view == continueButton) {
					finish();
				} else if(view == exitButton) {
					if(PlayActivity.uiHandler != null)
						PlayActivity.uiHandler.sendMessage(LoginDataSender.buildMessage(ProtocolCodes.cmdLocalLtFromScore));
				}
				
				// Set only on ACTION_UP, so the 500 ms window counts from the last completed tap,
				// not from the press.
				lastTouchTime = SystemClock.elapsedRealtime();

			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						
				// A cancelled gesture restores the pressed look with no sound and no action.
				TouchFeedback.touchUp(view);
			}
			
			return true;
		}
	};

	/**
	 * Index 0 to 3 matches the layout ids frmrow1..4, llrow1..4 and tvrow1..4; layoutViews puts
	 * bids in row 0, hands won in row 1, points in row 2 and total points in row 3.
	 */
	FrameLayout[] frameRows = new FrameLayout[4];
	TextView[] rowTexts = new TextView[4];
	LinearLayout[] rowLayouts = new LinearLayout[4];

	/**
	 * Created in onCreate and sized in layoutViews; index 0 is the first line added to each
	 * holder.
	 */
	ImageView[] horizontalLines = new ImageView[5];
	ImageView[] verticalLines = new ImageView[4];
	
	/**
	 * Indexed by the player's position in the server's data array, which is also the column and
	 * the playerView number.
	 */
	TextView[] bidCountTexts = new TextView[4];
	TextView[] handWinTexts = new TextView[4];
	TextView[] pointsTexts = new TextView[4];
	TextView[] totalPointsTexts = new TextView[4];
	
	/**
	 * Static so other code can post JSON strings to it. It is null before onCreate and again after
	 * finish or onDestroy, so anyone posting must check it for null first.
	 */
	public static Handler messageHandler;
	/**
	 * Own seat and the three seats after it, in seat numbers 0 to 3. The distinct negative
	 * starting values stay until an entry with the saved user id arrives.
	 */
	int seatIndex = -1;
	int nextSeat = -2,nextNextSeat = -3,nextNextNextSeat = -4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Any exception during setup is only printed, which can leave the screen partly built.
		try{
			setContentView(R.layout.scoreboard_screen);
			
			overridePendingTransition(R.anim.from_top_to_bottom, R.anim.none);
			
			popupFrame = (FrameLayout) findViewById(R.id.frmscorebkgpopup);
			
			titleText	= (TextView) findViewById(R.id.tvscoretitle);
			closeButton	= (ImageView) findViewById(R.id.ivscorebtnclose);
			
			contentFrame = (FrameLayout) findViewById(R.id.frmscorecontent);
			contentLayout = (LinearLayout) findViewById(R.id.llscorecontentmain);
			headerFrame	= (FrameLayout) findViewById(R.id.frmscoreheader);
			
			modeText = (TextView) findViewById(R.id.tvscoremode);
			headerDivider = (ImageView) findViewById(R.id.ivscoreheaderdv);
			headerTextLayout = (LinearLayout) findViewById(R.id.llscoreheadertext);
			hukumText = (TextView) findViewById(R.id.tvscorehukum);
			roundText = (TextView) findViewById(R.id.tvscoreround);
			
			hukumImage = (ImageView) findViewById(R.id.ivscorehukum);
			headerImageLayout = (LinearLayout) findViewById(R.id.llscoreheaderimage);
			
			userFrame1 = (FrameLayout) findViewById(R.id.frmuser1);
			userFrame2 = (FrameLayout) findViewById(R.id.frmuser2);
			userFrame3 = (FrameLayout) findViewById(R.id.frmuser3);
			userFrame4 = (FrameLayout) findViewById(R.id.frmuser4);
		
			rowDividerHolder = (LinearLayout) findViewById(R.id.llrowdividerholder);
			colDividerHolder = (LinearLayout) findViewById(R.id.llcoldividerholder);
		
			bottomFrame = (FrameLayout) findViewById(R.id.frmscorebottom);
			
			exitButton = (Button) findViewById(R.id.btnscoreexit);
			continueButton	= (Button) findViewById(R.id.btnscorecontinue);
			timerText = (TextView) findViewById(R.id.tvscoretimer);
	
			playerView1 = new InviteCardView(ScoreboardActivity.this);
			playerView2 = new InviteCardView(ScoreboardActivity.this);
			playerView3 = new InviteCardView(ScoreboardActivity.this);
			playerView4 = new InviteCardView(ScoreboardActivity.this);
	
			playerFrame1 = playerView1.root;
			playerFrame2 = playerView2.root;
			playerFrame3 = playerView3.root;
			playerFrame4 = playerView4.root;
					
			// Row views are looked up by generated names. If a name is missing, getIdentifier
			// returns 0 and the array slot ends up null.
			for(int i = 0; i < frameRows.length; i++) {
			
				int id = getResources().getIdentifier("frmrow"+(i+1),"id",getPackageName());
				frameRows[i] = (FrameLayout) findViewById(id);
				
				id = getResources().getIdentifier("llrow"+(i+1),"id",getPackageName());
				rowLayouts[i] = (LinearLayout) findViewById(id);
				
				id = getResources().getIdentifier("tvrow"+(i+1),"id",getPackageName());
				rowTexts[i] = (TextView) findViewById(id);
			}
			
			for(int i = 0; i < horizontalLines.length; i++) {
			
				horizontalLines[i] = new ImageView(ScoreboardActivity.this);
				horizontalLines[i].setImageResource(R.drawable.line_hor_score);
				rowDividerHolder.addView(horizontalLines[i]);
			}
			
			for(int i = 0; i < verticalLines.length; i++) {
				
				verticalLines[i] = new ImageView(ScoreboardActivity.this);
				verticalLines[i].setImageResource(R.drawable.line_ver_score2);
				colDividerHolder.addView(verticalLines[i]);
			}
	
			// Created on the main thread, so messages are handled only after onCreate returns. By
			// then layoutViews() has created the score cells and gameManager is set, even for the
			// intent data queued below.
			messageHandler = new Handler(new Callback() {
	
				@Override
				public boolean handleMessage(Message msg) {
	
					try {
	
						// msg.obj must be a JSON string with an "en" field. Anything else throws,
						// and the outer catch drops the message.
						String message = msg.obj.toString();
	
						JSONObject object = new JSONObject(message);
						String eventName = object.getString("en");
	
						if (eventName.equals(ProtocolCodes.cmdWd)) {
	
							// The server's round number is stored in gameManager.roundNumber, and the round
							// label reads it back.
							gameManager.roundNumber = object.getInt("round");
	
							// WinnerDeclared is required. If it is absent, handling stops here,
							// after roundNumber has already been updated.
							boolean isWinnerDeclared = object.getBoolean("WinnerDeclared");
	
							if(PlayActivity.uiHandler != null) {
	
								if (isWinnerDeclared) {
									
									PlayActivity.uiHandler.sendMessage(LoginDataSender.buildMessage(ProtocolCodes.cmdWinnerTrue));
	
								} else {
	
									PlayActivity.uiHandler.sendMessage(LoginDataSender.buildMessage(ProtocolCodes.cmdWinnerFalse));
								}
							}
	
							// When the field is absent, winCount keeps its previous value, which
							// starts at 100. So only an explicit count of zero or less produces
							// the draw branch below.
							if (object.has("winCount"))
								winCount = object.getInt("winCount");
	
							String timer = "New round start in few seconds.....!";
	
							if (isWinnerDeclared) {
	
								timer = "New game start in few seconds.....!";
							}
	
							timerText.setText(timer);
	
							// gameOver is also passed to the countdown on cmdRefreshLastTen, so
							// that event picks up the value set by the latest cmdWd.
							gameOver = isWinnerDeclared;
	
							if (gameOver) {
	
								// The buttons are only ever made visible here; after a plain round
								// end their visibility stays as the layout set it.
								continueButton.setVisibility(View.VISIBLE);
								exitButton.setVisibility(View.VISIBLE);
							}
	
							// gameMode of 0 selects the quick-mode layout.
							if (gameManager.gameMode == 0) {
	
								headerDivider.setVisibility(View.GONE);
								headerTextLayout.setVisibility(View.GONE);
	
								modeText.setText("Quick Mode");
	
								modeText.setRotation(0);
	
								modeText.setTypeface(FontHelper.typeface);
								FontHelper.setTextViewSize(modeText, 22);
								
								FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(ScreenMetrics.scaleWidth(360),LayoutParams.WRAP_CONTENT,Gravity.LEFT | Gravity.CENTER_VERTICAL);
								modeText.setLayoutParams(params1);
	
								// Quick mode drops row 2, the points row, and the third row
								// separator. The column lines shrink from 451 to 391 scaled units
								// to fit the shorter table.
								frameRows[2].setVisibility(View.GONE);
	
								horizontalLines[2].setVisibility(View.GONE);
	
								for(int i = 0; i < verticalLines.length; i++) {
									
									LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) verticalLines[i].getLayoutParams();
									params.height = ScreenMetrics.scaleWidth(391);
									verticalLines[i].setLayoutParams(params);
								}
								
								LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frameRows[0].getLayoutParams();
								params.topMargin = ScreenMetrics.scaleWidth(15);
								frameRows[0].setLayoutParams(params);
	
							} else {
	
								String strHtml = "<font color=#FFFFFF>Round : </font> <font color=#f3f31e>"+gameManager.roundNumber+"</font>";
								roundText.setText(Html.fromHtml(strHtml));
	
								// HukumCard is read only outside quick mode. A code other than
								// these four leaves the image as it was, and a missing field drops
								// the rest of the event.
								String hukumCard = object.getString("HukumCard");
	
								if(hukumCard.equalsIgnoreCase("k")) {
									hukumImage.setBackgroundResource(R.drawable.h_spade);
								} else if(hukumCard.equalsIgnoreCase("c")) {
									hukumImage.setBackgroundResource(R.drawable.h_diamond);
								} else if(hukumCard.equalsIgnoreCase("f")) {
									hukumImage.setBackgroundResource(R.drawable.h_club);
								} else if(hukumCard.equalsIgnoreCase("l")) {
									hukumImage.setBackgroundResource(R.drawable.h_heart);
								}
							}
	
							// First pass: find the local player's entry by the saved user id, then
							// derive the next three seats with nextSeatIndex. For example, si 2
							// gives 3, 0 and 1.
							JSONArray array = object.getJSONArray("data");
							for(int i = 0; i < array.length(); i++) {
	
								JSONObject obj = array.getJSONObject(i);
								
								// Read with opt, so an entry without its user or id is passed
								// over here as well.
								JSONObject ui = obj.optJSONObject("ui");
								String id = ui == null ? "" : ui.optString("_id");
	
								if(!id.equals(PrefData.getSavedUserId())) continue;
	
								seatIndex = obj.getInt("si");
								nextSeat = nextSeatIndex(seatIndex);
								nextNextSeat = nextSeatIndex(nextSeat);
								nextNextNextSeat = nextSeatIndex(nextNextSeat);
	
								break;
							}
	
	
	
							// Second pass: entry i fills column i whatever its seat, so columns
							// follow the server's array order. A missing or wrongly typed field,
							// including si, throws into the inner catch, and only that entry is
							// skipped; its cells keep their earlier values.
							for(int i = 0; i < array.length(); i++) {
	
								JSONObject obj = array.getJSONObject(i);
								
								try{
	
									JSONObject ui = obj.getJSONObject("ui");
									
									String id = ui.getString("_id");
									String picURL = ui.getString("pp");
									String name = ui.getString("un");
									
									int handWin = obj.getInt("handWin");
									int bidCount = obj.getInt("bidCount");
									obj.getInt("si");
									boolean isWinner = obj.getBoolean("win");
									int points = obj.getInt("points");
									int totalPoints = obj.getInt("totalPoints");
									
									// A picture path without an http/https scheme is prefixed with
									// gameManager.pictureBaseUrl.
									if (!picURL.startsWith("http://") && !picURL.startsWith("https://"))
										picURL = gameManager.pictureBaseUrl + picURL;
	
									InviteCardView view = null;
									
											// Entries past the fourth get no view and are skipped,
											// which also keeps i inside the four-element cell
											// arrays.
											if (i == 0) view = playerView1;
									
									else if (i == 1) view = playerView2;
										
									else if (i == 2) view = playerView3;
											
									else if (i == 3) view = playerView4;
	
									if(view != null) {
	
										view.setName(name);
	
										view.loadAvatar(picURL);
	
										bidCountTexts[i].setText(String.valueOf(bidCount));
										handWinTexts[i].setText(String.valueOf(handWin));
										pointsTexts[i].setText(String.valueOf(points));
										totalPointsTexts[i].setText(String.valueOf(totalPoints));
	
										// Win tags and playerWon are set only when a winner is
										// declared. playerWon is never reset, so once it is true
										// it stays true for this activity.
										if(isWinner && isWinnerDeclared) {
	
											if(id.equals(PrefData.getSavedUserId()))
												playerWon = true;
											
											view.showWinTag();
										}
									}
	
								} catch(Exception exp) {
									exp.printStackTrace();
								}
							}
							
							// Picks the result title and sound. A winCount of zero or less means a
							// draw and clears every win tag shown above; otherwise the title
							// follows playerWon.
							if(gameOver) {
	
								if(winCount <= 0) {
	
									playerView1.hideWinTag();
									
									playerView2.hideWinTag();
									
									playerView3.hideWinTag();
									
									playerView4.hideWinTag();
	
									soundManager.playScoreScreenSound();
									
									titleText.setText("Game Draw");
	
								} else {
	
									if(playerWon) {
										
										
										titleText.setText("You Won");
										
										soundManager.playWinScreenSound();
	
									} else {
										
										titleText.setText("You Lose");
										
										soundManager.playLoseSound();
									}
								}
							}
	
						} else if (eventName.equals(ProtocolCodes.cmdRefreshLastTen)) {
	
							// Countdown and auto-close share gameManager.roundStartSeconds seconds. The
							// close fires 20 ms early; for example, 5 seconds gives a delay of
							// 4980 ms.
							countdownHelper.start(socketManager,soundManager, gameManager.roundStartSeconds,timerText,gameOver,false);
	
							// This Handler uses the main looper, since this code runs on the main
							// thread. The posted close is not removed when the screen is closed
							// earlier by a button.
							new Handler().postDelayed(new Runnable() {
	
								@Override
								public void run() {
	
									// not again when close or continue has already closed it
									if (!isFinishing())
										finish();
								}
							}, gameManager.roundStartSeconds * 1000 - 20);
	
						}
	
					} catch (Exception exp) {
						exp.printStackTrace();
					}
	
					// Returning false lets the Handler's own handleMessage run as well, and for a
					// plain Handler that does nothing.
					return false;
				}
			});
	
			// ScreenMetrics and the typeface must be ready before layoutViews and applyFonts read
			// them; screenWidth feeds setScaledSize.
			ScreenMetrics.init(this);
			screenWidth = ScreenMetrics.maxDimension();
			
			FontHelper.initTypeface(this);
	
			// gameManager must be set before the intent data is handled, because the handler reads
			// gameMode, roundNumber, pictureBaseUrl and roundStartSeconds from it.
			gameManager = GameManager.getInstance(this);
			socketManager = GameSocketManager.getInstance(this);
			countdownHelper = new CountdownTimer();
			soundManager = SoundManager.getInstance(this);
			
			layoutViews();
			applyFonts();
	
			closeButton.setOnTouchListener(touchListener);
			exitButton.setOnTouchListener(touchListener);
			continueButton.setOnTouchListener(touchListener);
	
	
			Intent intent = getIntent();
	
			// The intent's data goes through the same handler as live events, so it is processed
			// only after onCreate returns.
			if (intent.hasExtra("data")) {
				Message msg = new Message();
				msg.obj = intent.getStringExtra("data");
				messageHandler.sendMessage(msg);
			}
	
			// true shows the bottom bar with the timer and buttons, and false hides it. Without
			// the extra, the layout's own visibility stays.
			if (intent.hasExtra("isManually")) {
				if (intent.getBooleanExtra("isManually", true)) {
	
					bottomFrame.setVisibility(View.VISIBLE);
	
				} else {
	
					bottomFrame.setVisibility(View.GONE);
				}
			}
			
			InterstitialAdHelper.showAd(gameManager.adsFlag);
			
		}catch(Exception exp){
			exp.printStackTrace();
		}
	}

	/**
	 * Sizes and places every view against a 1280-wide design, using ScreenMetrics.scaleWidth,
	 * scaleHeight or setScaledSize. It also adds the four player cards to the user frames and
	 * creates the 16 score cells. Because a view can be added to a parent only once, it must run a
	 * single time, before any cmdWd message is handled.
	 */
	private void layoutViews() {

		LayoutParams params = null;

		int left, right, top, bottom;

		int width = LayoutParams.MATCH_PARENT;
		int height = LayoutParams.MATCH_PARENT;

		int gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

		left = ScreenMetrics.scaleWidth(50);
		right = ScreenMetrics.scaleWidth(60);
		top = ScreenMetrics.scaleHeight(0);
		bottom = ScreenMetrics.scaleHeight(0);

		// The popup fills its parent, less 50 scaled units on the left and 60 on the right.
		params = new FrameLayout.LayoutParams(width, height, gravity);
		((FrameLayout.LayoutParams) params).setMargins(left, top, right, bottom);

		popupFrame.setLayoutParams(params);

		// Title

		left = ScreenMetrics.scaleWidth(7);
		right = ScreenMetrics.scaleWidth(0);
		top = ScreenMetrics.scaleHeight(55);
		bottom = ScreenMetrics.scaleHeight(0);

		params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, gravity);
		((FrameLayout.LayoutParams) params).setMargins(left, top, right, bottom);

		titleText.setLayoutParams(params);

		// Close Button

		setScaledSize(85, 85);

		width = scaledWidth;
		height = scaledHeight;

		left = ScreenMetrics.scaleWidth(0);
		// The negative right margin lets the close button reach 15 scaled units past its parent's
		// right edge.
		right = ScreenMetrics.scaleWidth(15) * -1;
		top = ScreenMetrics.scaleHeight(73);
		bottom = ScreenMetrics.scaleHeight(0);

		gravity = Gravity.TOP | Gravity.RIGHT;

		params = new FrameLayout.LayoutParams(width, height, gravity);
		((FrameLayout.LayoutParams) params).setMargins(left, top, right, bottom);

		closeButton.setLayoutParams(params);

		// Content

		setScaledSize(1020, 550);

		width = scaledWidth;
		// The width comes from setScaledSize, but the height uses scaleHeight(540) rather than the
		// derived scaledHeight.
		height = ScreenMetrics.scaleHeight(540);

		left = ScreenMetrics.scaleWidth(15);
		right = ScreenMetrics.scaleWidth(0);
		top = ScreenMetrics.scaleHeight(120);
		bottom = ScreenMetrics.scaleHeight(0);

		gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

		params = new FrameLayout.LayoutParams(width, height, gravity);
		((FrameLayout.LayoutParams) params).setMargins(left, top, right,bottom);

		contentFrame.setLayoutParams(params);
		
		width = LayoutParams.MATCH_PARENT;
		height = LayoutParams.WRAP_CONTENT;

		gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

		params = new FrameLayout.LayoutParams(width, height, gravity);
		contentLayout.setLayoutParams(params);

		// Line	
		
		width = ScreenMetrics.scaleWidth(2);
		height = ScreenMetrics.scaleWidth(198);

		left = ScreenMetrics.scaleWidth(186);
		right = ScreenMetrics.scaleWidth(0);
		top = ScreenMetrics.scaleHeight(0);
		bottom = ScreenMetrics.scaleHeight(0);

		gravity = Gravity.TOP | Gravity.LEFT;

		params = new FrameLayout.LayoutParams(width, height, gravity);
		((FrameLayout.LayoutParams) params).setMargins(left, top, right,bottom);

		headerDivider.setLayoutParams(params);
		
		// Row Divider Holder
		
		for(int i = 0; i < horizontalLines.length; i++) {
		
			left = ScreenMetrics.scaleWidth(0);
			right = ScreenMetrics.scaleWidth(0);
			top = ScreenMetrics.scaleHeight(0);
			bottom = ScreenMetrics.scaleHeight(0);
			
			width = LayoutParams.MATCH_PARENT;
			height = ScreenMetrics.scaleWidth(20);
			
			params = new LinearLayout.LayoutParams(width,height);
			// The first separator sits 189 units down, under the header; the last gets a 50-unit
			// gap and the middle ones 40.
			if(i == 0) top = ScreenMetrics.scaleWidth(189);
			else if(i == horizontalLines.length-1) top = ScreenMetrics.scaleWidth(50);
			else top = ScreenMetrics.scaleWidth(40);
			
			((LinearLayout.LayoutParams) params).setMargins(left, top, right,bottom);
			horizontalLines[i].setLayoutParams(params);
		}
		
		for(int i = 0; i < verticalLines.length; i++) {
		
			left = ScreenMetrics.scaleWidth(0);
			right = ScreenMetrics.scaleWidth(0);
			top = ScreenMetrics.scaleHeight(0);
			bottom = ScreenMetrics.scaleHeight(0);
			
			// Only scaledWidth is used here; the height is set to 451 scaled units, the value
			// quick mode later cuts to 391.
			setScaledSize(15,482);
			
			width = scaledWidth;
			height = ScreenMetrics.scaleWidth(451);
			
			params = new LinearLayout.LayoutParams(width,height);
			
			if(i == 0) left = ScreenMetrics.scaleWidth(355);
			else left = ScreenMetrics.scaleWidth(149);
			
			((LinearLayout.LayoutParams) params).setMargins(left, top, right,bottom);
			verticalLines[i].setLayoutParams(params);
		}
	
		// Moves both divider holders to the front so the lines draw above the rows.
		rowDividerHolder.bringToFront();
		colDividerHolder.bringToFront();
		
		// Bottom 

		width = LayoutParams.MATCH_PARENT;
		height = LayoutParams.WRAP_CONTENT;

		left = ScreenMetrics.scaleWidth(0);
		right = ScreenMetrics.scaleWidth(0);
		top = ScreenMetrics.scaleHeight(460);
		bottom = ScreenMetrics.scaleHeight(0);

		gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

		params = new FrameLayout.LayoutParams(width, height, gravity);
		((FrameLayout.LayoutParams) params).setMargins(left, top, right,bottom);

		bottomFrame.setLayoutParams(params);

		// Timer

		setScaledSize(770, 90);

		width = scaledWidth;
		height = scaledHeight;

		gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

		params = new FrameLayout.LayoutParams(width, height, gravity);
		
		timerText.setLayoutParams(params);

		// Button

		setScaledSize(150, 70);

		width = scaledWidth;
		height = scaledHeight;

		left = ScreenMetrics.scaleWidth(0);
		right = ScreenMetrics.scaleWidth(0);
		top = ScreenMetrics.scaleHeight(0);
		bottom = ScreenMetrics.scaleHeight(0);

		gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

		params = new FrameLayout.LayoutParams(width, height, gravity);
		((FrameLayout.LayoutParams) params).setMargins(left, top, right,bottom);
		exitButton.setLayoutParams(params);

		// Button

		setScaledSize(150, 70);

		width = scaledWidth;
		height = scaledHeight;

		left = ScreenMetrics.scaleWidth(0);
		right = ScreenMetrics.scaleWidth(0);
		top = ScreenMetrics.scaleHeight(0);
		bottom = ScreenMetrics.scaleHeight(0);

		gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

		params = new FrameLayout.LayoutParams(width, height, gravity);
		((FrameLayout.LayoutParams) params).setMargins(left, top, right,bottom);
		continueButton.setLayoutParams(params);

		// Header Frame
		
		width = LayoutParams.MATCH_PARENT;
		height = LayoutParams.WRAP_CONTENT;

		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width, height);
		headerFrame.setLayoutParams(params1);

		width = LayoutParams.WRAP_CONTENT;
		height = LayoutParams.WRAP_CONTENT;

		left = ScreenMetrics.scaleWidth(5);
		right = ScreenMetrics.scaleWidth(0);
		top = ScreenMetrics.scaleHeight(0);
		bottom = ScreenMetrics.scaleHeight(0);

		gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

		params = new FrameLayout.LayoutParams(width, height, gravity);
		((FrameLayout.LayoutParams) params).setMargins(left, top, right,bottom);
		modeText.setLayoutParams(params);
		// In quick mode, modeText's rotation is reset to 0 and headerTextLayout is hidden.
		modeText.setRotation(-39);

		

		// Header Text Layout
		
		width = LayoutParams.WRAP_CONTENT;
		height = LayoutParams.WRAP_CONTENT;

		left = ScreenMetrics.scaleWidth(205);
		right = ScreenMetrics.scaleWidth(0);
		top = ScreenMetrics.scaleHeight(0);
		bottom = ScreenMetrics.scaleHeight(0);

		gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

		params = new FrameLayout.LayoutParams(width, height, gravity);
		((FrameLayout.LayoutParams) params).setMargins(left, top, right,bottom);
		headerTextLayout.setLayoutParams(params);
		headerTextLayout.setRotation(-40);

		setScaledSize(35, 40);

		width = scaledWidth;
		height = scaledHeight;

		left = ScreenMetrics.scaleWidth(105);
		right = ScreenMetrics.scaleWidth(0);
		top = ScreenMetrics.scaleWidth(3);
		bottom = ScreenMetrics.scaleWidth(0);

		gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

		params = new FrameLayout.LayoutParams(width, height, gravity);
		((FrameLayout.LayoutParams) params).setMargins(left, top, right,bottom);

		hukumImage.setLayoutParams(params);

		
		// Header Image Layout

		setScaledSize(660, 200);

		width = scaledWidth;
		height = LayoutParams.WRAP_CONTENT;

		left = ScreenMetrics.scaleWidth(0);
		right = ScreenMetrics.scaleWidth(0);
		top = ScreenMetrics.scaleHeight(0);
		bottom = ScreenMetrics.scaleHeight(0);

		gravity = Gravity.TOP | Gravity.RIGHT;

		params = new FrameLayout.LayoutParams(width, height, gravity);
		((FrameLayout.LayoutParams) params).setMargins(left, top, right,bottom);

		headerImageLayout.setLayoutParams(params);

		// User frames
		
		setScaledSize(165, 190);

		width = scaledWidth;
		height = scaledHeight;

		// One LayoutParams object is shared by all four frames, so changing its fields later
		// changes all of them. The same holds for the player frames below.
		params1 = new LinearLayout.LayoutParams(width, height);
		userFrame1.setLayoutParams(params1);
		userFrame2.setLayoutParams(params1);
		userFrame3.setLayoutParams(params1);
		userFrame4.setLayoutParams(params1);
		
		userFrame1.addView(playerFrame1);
		userFrame2.addView(playerFrame2);
		userFrame3.addView(playerFrame3);
		userFrame4.addView(playerFrame4);
		
		width = LayoutParams.WRAP_CONTENT;
		height = LayoutParams.WRAP_CONTENT;

		gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

		params = new FrameLayout.LayoutParams(width, height, gravity);
		
		playerFrame1.setLayoutParams(params);
		playerFrame2.setLayoutParams(params);
		playerFrame3.setLayoutParams(params);
		playerFrame4.setLayoutParams(params);
		
		// Score cells, one column per player in each row
		
		for(int i = 0; i < totalPointsTexts.length; i++) {
		
			bidCountTexts[i] = new TextView(ScoreboardActivity.this);
			bidCountTexts[i].setTextColor(Color.WHITE);
			bidCountTexts[i].setGravity(Gravity.CENTER);
			bidCountTexts[i].setText("0");
			
			rowLayouts[0].addView(bidCountTexts[i]);
			
			handWinTexts[i] = new TextView(ScoreboardActivity.this);
			handWinTexts[i].setTextColor(Color.WHITE);
			handWinTexts[i].setGravity(Gravity.CENTER);
			handWinTexts[i].setText("0");
			
			rowLayouts[1].addView(handWinTexts[i]);
			
			pointsTexts[i] = new TextView(ScoreboardActivity.this);
			pointsTexts[i].setTextColor(Color.WHITE);
			pointsTexts[i].setGravity(Gravity.CENTER);
			pointsTexts[i].setText("0");
			
			rowLayouts[2].addView(pointsTexts[i]);
			
			totalPointsTexts[i] = new TextView(ScoreboardActivity.this);
			totalPointsTexts[i].setTextColor(Color.WHITE);
			totalPointsTexts[i].setGravity(Gravity.CENTER);
			totalPointsTexts[i].setText("0");
			
			rowLayouts[3].addView(totalPointsTexts[i]);
			
			
			int spacing = ScreenMetrics.scaleWidth(5);
			
			width = ScreenMetrics.scaleWidth(160);
			height = LayoutParams.WRAP_CONTENT;

			// The four cells of a column share this object: 160 units wide with a 5-unit gap on
			// the left.
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(width, height);
			params2.leftMargin = spacing;
			
			bidCountTexts[i].setLayoutParams(params2);
			handWinTexts[i].setLayoutParams(params2);
			pointsTexts[i].setLayoutParams(params2);
			totalPointsTexts[i].setLayoutParams(params2);
		}
		
		for(int i = 0; i < frameRows.length; i++) {
		
			width = LayoutParams.MATCH_PARENT;
			
			int rowHeight = ScreenMetrics.scaleWidth(50);
			top = ScreenMetrics.scaleWidth(8);
			
			// The total row is taller, 70 units instead of 50, to fit its size-19 text from
			// applyFonts.
			if(i == 3) {
				
				rowHeight = ScreenMetrics.scaleWidth(70);
				top = ScreenMetrics.scaleWidth(8);
			}
			
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(width,rowHeight);
			params2.topMargin = top;
			frameRows[i].setLayoutParams(params2);
			
			width = ScreenMetrics.scaleWidth(370);
			height = LayoutParams.WRAP_CONTENT;
			
			// The label takes 370 units on the left and the cell strip 660 on the right, which is
			// exactly four cells of 160 plus a 5-unit gap each.
			FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(width, height, Gravity.LEFT | Gravity.CENTER_VERTICAL);
			rowTexts[i].setLayoutParams(params3);
			
			width = ScreenMetrics.scaleWidth(660);
			height = LayoutParams.WRAP_CONTENT;
			
			params3 = new FrameLayout.LayoutParams(width, height, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			rowLayouts[i].setLayoutParams(params3);
		}
	}

	/**
	 * Applies the shared typeface and a text size to every text view and button. It must run after
	 * layoutViews, which creates the score cells it touches. Row labels get 18 and cells 16, while
	 * the total row gets 19 for both.
	 */
	private void applyFonts() {

		titleText.setTypeface(FontHelper.typeface);

		FontHelper.setTextViewSize(titleText, 22);

		modeText.setTypeface(FontHelper.typeface);
		FontHelper.setTextViewSize(modeText, 18);
		
		roundText.setTypeface(FontHelper.typeface);
		FontHelper.setTextViewSize(roundText, 16);
		
		hukumText.setTypeface(FontHelper.typeface);
		FontHelper.setTextViewSize(hukumText, 16);
		
		timerText.setTypeface(FontHelper.typeface);
		FontHelper.setTextViewSize(timerText, 18);
		
		exitButton.setTypeface(FontHelper.typeface);
		FontHelper.setButtonSize(exitButton, 16);
		
		continueButton.setTypeface(FontHelper.typeface);
		FontHelper.setButtonSize(continueButton, 16);
		
		for(int i = 0; i < rowTexts.length; i++) {
			 
			int size = 18;
			if(i == 3) size = 19;
			
			rowTexts[i].setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(rowTexts[i], size);
		}
		
		// rowTexts.length is 4, the same as the cell arrays, so this bound reaches every column.
		for(int i = 0; i < rowTexts.length; i++) {
			 
			bidCountTexts[i].setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(bidCountTexts[i], 16);
			
			handWinTexts[i].setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(handWinTexts[i], 16);
			
			pointsTexts[i].setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(pointsTexts[i], 16);
			
			totalPointsTexts[i].setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(totalPointsTexts[i], 19);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Registers this activity with GameSocketManager while it is in front; finish and
		// onDestroy register PlayActivity.instance again.
		GameSocketManager.registerContext(ScoreboardActivity.this);
		
		// Pushing lastTouchTime 300 ms ahead blocks taps for about 800 ms after the screen comes
		// back.
		lastTouchTime = SystemClock.elapsedRealtime() + 300;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		lastTouchTime = SystemClock.elapsedRealtime() + 300;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Repeats the hand-back done in finish, for the case where the activity is destroyed
		// without going through finish.
		if(PlayActivity.instance != null)
			GameSocketManager.registerContext(PlayActivity.instance);

		messageHandler = null;
	}

	/**
	 * Closes the screen with the slide-up animation and hands socket registration back to
	 * PlayActivity.instance when one exists. It clears messageHandler so no further events reach
	 * this screen, dismisses GameManager's alert and status, and loads the next interstitial ad.
	 * It is reached from close, continue, the back key and the delayed close after the countdown.
	 */
	@Override
	public void finish() {
		super.finish();

		overridePendingTransition(R.anim.none, R.anim.to_bottom_to_top);

		if(PlayActivity.instance != null)
			GameSocketManager.registerContext(PlayActivity.instance);

		messageHandler = null;
		gameManager.dismissAlert();
		gameManager.hideStatus();
		
		InterstitialAdHelper.loadAd(getApplicationContext());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// HELPER METHODS

	private void setScaledSize(int w, int h) {

		scaledWidth = (screenWidth * w) / 1280;
		scaledHeight = (scaledWidth * h) / w;
	}

	/**
	 * playerWon, gameOver and winCount are filled by cmdWd events. winCount starts at 100, so a
	 * missing count never reads as a draw.
	 */
	boolean playerWon;
	GameManager gameManager;
	boolean gameOver = false;
	int winCount = 100;

	/**
	 * Returns the next of four seats numbered 0 to 3, wrapping 3 back to 0. For example, 1 gives 2
	 * and 3 gives 0; any input above 3 also gives 0, and -1 gives 0.
	 */
	static int nextSeatIndex(int seat) {

		seat++;

		if(seat > 3) seat = 0;

		return seat;
	}

}
