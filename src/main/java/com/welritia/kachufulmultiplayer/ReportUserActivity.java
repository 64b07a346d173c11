/*
 * Shows a popup where the player reports another user and sends that report over the game socket.
 * The target's uid, name and picture come from the launching Intent, the player picks one of four
 * reasons and types a message. onCreate finds the views, installs a static Handler as the socket's
 * message target, sizes everything through applyLayout and binds the listeners. The touch listener
 * builds, encrypts and emits the report and shows a status; the Handler closes the screen when a
 * reply with the same command code arrives. The check boxes act as a single-choice group, and a
 * shared timestamp throttles button touches.
 */
package com.welritia.kachufulmultiplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritia.game_utils.FontHelper;
import com.welritia.game_utils.GameManager;
import com.welritia.game_utils.GameSocketManager;
import com.welritia.game_utils.ImageHelper;
import com.welritia.game_utils.PrefData;
import com.welritia.game_utils.ProtocolCodes;
import com.welritia.game_utils.ScreenMetrics;
import com.welritia.game_utils.SoundManager;
import com.welritia.game_utils.TouchFeedback;

import org.json.JSONObject;

/**
 * This Screen is used for Reporting, user's complaints
 *
 */
public class ReportUserActivity extends Activity {

	FrameLayout popupBackground;
	TextView titleView;
	ImageView closeButton;
	FrameLayout contentHolder;
	LinearLayout topLayout;
	FrameLayout userHolder;
	ImageView userImage;
	TextView userNameView;
	LinearLayout rightHolder;
	/**
	 * Number of reason options; it sizes the three arrays below and the id lookups in onCreate, so
	 * the layout must define numbered ids from 1 up to this count.
	 */
	int optionCount = 4;
	FrameLayout[] optionFrames = new FrameLayout[optionCount];
	CheckBox[] optionChecks = new CheckBox[optionCount];
	TextView[] optionLabels = new TextView[optionCount];
	FrameLayout messageHolder;
	TextView messageTitleView;
	EditText messageInput;
	ImageView sendButton;

	String logTag = "ReportUser Activity";
	/**
	 * Static so the socket layer can post to it; onCreate hands it to GameSocketManager, and
	 * finish and onDestroy set it back to null.
	 */
	public static Handler messageHandler;
	GameSocketManager socketManager;
	SoundManager soundManager;
	GameManager gameManager;
	ImageHelper imageLoader;
	int screenWidth;
	/**
	 * Output of setScaledSize, overwritten on every call, so each pair must be read before the
	 * next call.
	 */
	int scaledWidth, scaledHeight;
	/**
	 * Uptime in ms that the touch listener measures its cooldown from; onResume and onPause set it
	 * 300 ms ahead so that touches are blocked for a while afterwards.
	 */
	long lastTouchTime = 0;
	/**
	 * Report target, filled from the Intent in onCreate; all three stay empty when no data extra
	 * is given.
	 */
	String targetUid = "";
	String targetName = "";
	String targetPicUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One try covers all setup, so an exception at any step skips every later step. For
		// example, a missing key in the data JSON also skips the default check box selection.
		try {
			setContentView(R.layout.report_user_screen);

			overridePendingTransition(R.anim.from_top_to_bottom, R.anim.none);

			popupBackground = (FrameLayout) findViewById(R.id.frmrptbkgpopup); // id of xml element

			titleView = (TextView) findViewById(R.id.tvrpttitle);
			closeButton = (ImageView) findViewById(R.id.ivrptbtnclose);

			contentHolder = (FrameLayout) findViewById(R.id.frmrptcontent);
			topLayout = (LinearLayout) findViewById(R.id.llrpttop);
			userHolder = (FrameLayout) findViewById(R.id.frmrptuserholder);
			userImage = (ImageView) findViewById(R.id.ivrptuserimg);
			userNameView = (TextView) findViewById(R.id.tvrptnm);

			rightHolder = (LinearLayout) findViewById(R.id.llrptrightholder);

			// Option views are looked up by name, such as frmrptright1, chkrptright1 and
			// tvrptright1 for i = 0; getIdentifier returns 0 when a name does not exist.
			for (int i = 0; i < optionFrames.length; i++) {
				int frameResID = getResources().getIdentifier(
						"frmrptright" + (i + 1), "id",
						getApplicationContext().getPackageName());
				int checkResID = getResources().getIdentifier(
						"chkrptright" + (i + 1), "id",
						getApplicationContext().getPackageName());
				int labelResID = getResources().getIdentifier(
						"tvrptright" + (i + 1), "id",
						getApplicationContext().getPackageName());

				optionFrames[i] = (FrameLayout) findViewById(frameResID);
				optionChecks[i] = (CheckBox) findViewById(checkResID);
				optionLabels[i] = (TextView) findViewById(labelResID);
			}

			messageHolder = (FrameLayout) findViewById(R.id.frmmsgholder);
			messageTitleView = (TextView) findViewById(R.id.tvrptmsgtitle);
			messageInput = (EditText) findViewById(R.id.txtrptmsg);
			sendButton = (ImageView) findViewById(R.id.ivrptsend);

			// msg.obj must hold a JSON string with an en field; otherwise getString throws and the
			// catch below drops the message.
			messageHandler = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					try {
						JSONObject jsonData = new JSONObject(msg.obj.toString());
						String eventName = jsonData.getString("en");
						// A reply carrying the same code that the send button emits ends the
						// Sending status and shows a thank-you alert whose button closes the
						// screen.
						if (eventName.equals(ProtocolCodes.cmdFm)) {

							gameManager.hideStatus();

							gameManager
									.showAlert(
											ReportUserActivity.this,
											"Thanks! We will resolve your problem shortly...!",
											1,
											new OnClickListener() {

												@Override
												public void onClick(View view) {
													gameManager.dismissAlert();
													finish();
												}
											});
						}
					} catch (Exception e) {
						new StringBuilder("Listen Event == EXP == ").append(e);
						e.printStackTrace();
					}
					// Returning false lets the Handler's own handleMessage run as well.
					return false;
				}
			});

			ScreenMetrics.init(this);
			screenWidth = ScreenMetrics.maxDimension();

			FontHelper.initTypeface(this);
			gameManager = GameManager.getInstance(this);
			imageLoader = ImageHelper.getInstance(ReportUserActivity.this);

			// The Handler is registered before the socket manager instance is fetched, so replies
			// can be delivered to this screen from the start.
			GameSocketManager.setMessageTarget(messageHandler);
			socketManager = GameSocketManager.getInstance(this);
			soundManager = SoundManager.getInstance(this);

			// Needs screenWidth, set just above, because setScaledSize scales against a 1280-wide
			// design.
			applyLayout();

			titleView.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(titleView, 22);

			userNameView.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(userNameView, 17);

			messageTitleView.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(messageTitleView, 17);

			messageInput.setTypeface(FontHelper.typeface);
			FontHelper.setEditTextSize(messageInput, 17);

			bindListeners();

			Intent intentData = getIntent();
			if (intentData.hasExtra("data")) {
				JSONObject jsonData = new JSONObject(
						intentData.getStringExtra("data"));

				targetUid = jsonData.getString("uid");
				targetName = jsonData.getString("nm");
				targetPicUrl = jsonData.getString("pp");

				// A relative picture path is joined to the game's base URL; for pp = avatars/7.png
				// the result is pictureBaseUrl + avatars/7.png, while http or https values are
				// used unchanged.
				if (!targetPicUrl.startsWith("http://")
						&& !targetPicUrl.startsWith("https://")) {
					targetPicUrl = gameManager.pictureBaseUrl + targetPicUrl;
				}

				imageLoader.loadImage(1000, targetPicUrl, userImage, null);

				userNameView.setText(targetName);
			}

			// A separate uid extra overrides the uid read from data, and it is applied even when
			// no data extra exists.
			if (intentData.hasExtra("uid")) {
				targetUid = "" + intentData.getStringExtra("uid");
			}

			// Starts with the first reason selected; after that, checkClickListener keeps exactly
			// one box checked.
			optionChecks[0].setChecked(true);

		} catch (Exception e) {
			new StringBuilder("onCreate == EXP == ").append(e);
			e.printStackTrace();
		}
	}

	private void bindListeners() {
		closeButton.setOnTouchListener(touchListener);

		sendButton.setOnTouchListener(touchListener);

		for (int i = 0; i < optionChecks.length; i++) {
			optionChecks[i].setOnClickListener(checkClickListener);
		}
	}

	/**
	 * Sizes and places every view from the scaled design. The close button's negative right margin
	 * pushes it 15 scaled units past the popup's right edge.
	 */
	private void applyLayout() {

		int margin = ScreenMetrics.scaleWidth(50);
		int marginRight = ScreenMetrics.scaleWidth(60);
		FrameLayout.LayoutParams mainParam = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		mainParam.setMargins(margin, 0, marginRight, 0);
		popupBackground.setLayoutParams(mainParam);

		FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		titleParams.topMargin = ScreenMetrics.scaleHeight(55);
		titleParams.leftMargin = ScreenMetrics.scaleWidth(7);
		titleView.setLayoutParams(titleParams);

		setScaledSize(85, 85);
		FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
				scaledWidth, scaledHeight, Gravity.TOP | Gravity.RIGHT);
		closeParams.topMargin = ScreenMetrics.scaleHeight(73);
		closeParams.rightMargin = ScreenMetrics.scaleWidth(15) * -1;
		closeButton.setLayoutParams(closeParams);

		// Only scaledWidth is used here, because the holder's height comes from scaleHeight(540);
		// with screenWidth 1920 the width is 1920 * 1000 / 1280 = 1500.
		setScaledSize(1000, 550);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				scaledWidth, ScreenMetrics.scaleHeight(540),
				Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		layoutParams.leftMargin = ScreenMetrics.scaleWidth(15);
		layoutParams.topMargin = ScreenMetrics.scaleHeight(120);
		contentHolder.setLayoutParams(layoutParams);
		contentHolder.setPadding(0, ScreenMetrics.scaleWidth(5), 0, 0);

		LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(
				ScreenMetrics.scaleWidth(530), LayoutParams.WRAP_CONTENT);
		userHolder.setLayoutParams(topParams);

		setScaledSize(200, 200);
		FrameLayout.LayoutParams userImageParams = new FrameLayout.LayoutParams(
				scaledWidth, scaledHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		userImage.setLayoutParams(userImageParams);

		FrameLayout.LayoutParams nameParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		nameParams.topMargin = ScreenMetrics.scaleWidth(205);
		userNameView.setLayoutParams(nameParams);

		setScaledSize(55, 50);
		for (int i = 0; i < optionChecks.length; i++) {
			FrameLayout.LayoutParams checkParam = new FrameLayout.LayoutParams(
					scaledWidth, scaledHeight, Gravity.TOP | Gravity.LEFT);
			optionChecks[i].setLayoutParams(checkParam);
		}

		int topMargin = 0;
		// The first option frame gets no top margin and each later one gets a scaled 10, so the
		// gap appears only between rows.
		for (int i = 0; i < optionFrames.length; i++) {
			LinearLayout.LayoutParams frameParam = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			frameParam.topMargin = ScreenMetrics.scaleWidth(topMargin);
			optionFrames[i].setLayoutParams(frameParam);

			topMargin = 10;
		}

		for (int i = 0; i < optionLabels.length; i++) {
			FrameLayout.LayoutParams labelPrams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER_VERTICAL | Gravity.LEFT);
			labelPrams.leftMargin = ScreenMetrics.scaleWidth(60);
			optionLabels[i].setLayoutParams(labelPrams);

			optionLabels[i].setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(optionLabels[i], 16);
		}

		FrameLayout.LayoutParams messageLayoutParam = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, ScreenMetrics.scaleHeight(270),
				Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		messageLayoutParam.topMargin = ScreenMetrics.scaleWidth(240);
		messageHolder.setLayoutParams(messageLayoutParam);

		FrameLayout.LayoutParams msgParam = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, ScreenMetrics.scaleHeight(200),
				Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		msgParam.rightMargin = ScreenMetrics.scaleWidth(20);
		msgParam.leftMargin = ScreenMetrics.scaleWidth(10);
		msgParam.topMargin = ScreenMetrics.scaleWidth(50);
		messageInput.setLayoutParams(msgParam);

		setScaledSize(80, 80);
		FrameLayout.LayoutParams sendBtnParam = new FrameLayout.LayoutParams(
				scaledWidth, scaledHeight, Gravity.BOTTOM | Gravity.RIGHT);
		sendButton.setLayoutParams(sendBtnParam);

		int textPadding = ScreenMetrics.scaleWidth(10);
		messageTitleView.setPadding(textPadding, textPadding, 0, 0);
		messageInput.setPadding(textPadding, textPadding, textPadding,
				textPadding);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GameSocketManager.registerContext(this);

		// Combined with the listener's 500 ms cooldown, setting the mark 300 ms ahead ignores
		// touches for about 800 ms after the screen resumes.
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
		messageHandler = null;
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.none, R.anim.to_bottom_to_top);
		messageHandler = null;
		gameManager.dismissAlert();
		gameManager.hideStatus();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Ignore touches that come too soon after the last handled one
			if ((SystemClock.elapsedRealtime() - lastTouchTime) < 500) {
				// During the cooldown the event is left unconsumed, so no press feedback, sound or
				// action happens.
				return false;
			}

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				TouchFeedback.touchDown(view);

			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				TouchFeedback.touchUp(view);

				soundManager.playClickSound();

				if (view == closeButton) {

					finish();

				} else if (view == sendButton) {
					try {

						// Falls back to Cheating when no box is checked; otherwise the label text
						// of the first checked box becomes the reason.
						String selectedOption = "Cheating";
						for (int i = 0; i < optionChecks.length; i++) {
							if (optionChecks[i].isChecked()) {
								selectedOption = optionLabels[i].getText()
										.toString();
								break;
							}
						}

						String message = messageInput.getText().toString()
								.trim();

						// A blank or whitespace-only message is not sent: the field is cleared and
						// the alert's button returns focus to it.
						if (message.equals("") || message.length() <= 0) {
							messageInput.setText("");

							gameManager
									.showAlert(
											ReportUserActivity.this,
											"Please enter your complain...!",
											1,
											new OnClickListener() {

												@Override
												public void onClick(View view) {
													gameManager.dismissAlert();
													messageInput
															.requestFocus();
												}
											});
						} else {

							// The report nests the target's uid, name and reason under reportTo,
							// next to the message text, the platform, the app version and the
							// stored email.
							JSONObject reportJson = new JSONObject();

							JSONObject opponentDetails = new JSONObject();
							opponentDetails.put("uid", targetUid);
							opponentDetails.put("un", targetName);
							opponentDetails.put("reason", selectedOption);

							reportJson.put("FeedBackText", message);
							reportJson.put("det", "android");
							reportJson.put("gversion", GameManager.appVersion);
							reportJson.put("ue", PrefData.getEmailId());

							reportJson.put("reportTo", opponentDetails);

							// The payload is encrypted with the same command code it is emitted
							// under, and the Sending status stays up until the Handler sees that
							// code come back.
							String encryptedData = gameManager.encrypt(
									ProtocolCodes.cmdFm, reportJson);
							socketManager.emit(ProtocolCodes.cmdFm, encryptedData);

							messageInput.setText("");

							gameManager.showStatus(ReportUserActivity.this,
									"Sending Message...");
						}
					} catch (Exception e) {
						new StringBuilder("btnSend == EXP == ").append(e);
						e.printStackTrace();
					}
				}

				// Only completed taps restart the cooldown, so touches in the next 500 ms are
				// ignored.
				lastTouchTime = SystemClock.elapsedRealtime();

			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				TouchFeedback.touchUp(view);
			}
			return true;
		}
	};

	// Scales a size given for a 1280-wide screen, keeping its aspect ratio
	private void setScaledSize(int width, int height) {
		// Example: screenWidth 1920 and 85 x 85 give 1920 * 85 / 1280 = 127 after integer
		// division, then 127 * 85 / 85 = 127. The width argument must be non-zero.
		scaledWidth = (screenWidth * width) / 1280;
		scaledHeight = (scaledWidth * height) / width;
	}

	/**
	 * Makes the boxes act as a single-choice group. Every box is cleared and the clicked one is
	 * checked again, so clicking the box that is already checked leaves it checked.
	 */
	private OnClickListener checkClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {

			for (int i = 0; i < optionChecks.length; i++) {
				if (view == optionChecks[i]) {
					CheckBox selectedCheckBox = optionChecks[i];

					for (int j = 0; j < optionChecks.length; j++) {
						optionChecks[j].setChecked(false);
					}

					selectedCheckBox.setChecked(true);

					break;
				}
			}
		}
	};
}
