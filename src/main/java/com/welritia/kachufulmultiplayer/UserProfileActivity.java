/*
 * Shows one player's profile in a popup and sends the profile requests over the game socket.
 * onCreate binds the views, installs messageHandler as the socket's message target and posts the
 * intent's data to it. Every server reply (profile, avatar list, picture change, name change,
 * buddy change) comes back through that handler as JSON with an "en" event code. Taps go through
 * one debounced touchListener, which emits a request and shows a wait status that the matching
 * reply hides. Sizes are scaled from a 1280-wide layout by setScaledSize, which writes the shared
 * scaledWidth and scaledHeight fields that each caller reads right after.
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
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welritia.game_utils.FontHelper;
import com.welritia.game_utils.GameManager;
import com.welritia.game_utils.GameSocketManager;
import com.welritia.game_utils.ImageHelper;
import com.welritia.game_utils.NumberFormatter;
import com.welritia.game_utils.PrefData;
import com.welritia.game_utils.ProfileImageUploader;
import com.welritia.game_utils.ProtocolCodes;
import com.welritia.game_utils.ScreenMetrics;
import com.welritia.game_utils.SoundManager;
import com.welritia.game_utils.TouchFeedback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Profile of a player, opened with the cmdMp reply. The own profile changes the name, opens the
 * avatar store and uploads a picture; another player's profile adds or removes the buddy and
 * reports the player.
 */
public class UserProfileActivity extends Activity {

	FrameLayout popupBackground;
	TextView titleText;
	Button closeButton;
	FrameLayout contentFrame;
	FrameLayout imageHolder;
	ImageView userImage;
	ProgressBar imageProgress;
	LinearLayout infoLayout;
	EditText nameInput;
	TextView levelText;
	TextView chipsText;
	LinearLayout buttonLayout;
	Button saveButton, avatarButton, uploadButton, friendButton, reportButton;

	/**
	 * Static so GameSocketManager (cmdUus), AvatarStoreActivity and ProfileImageUploader (updatePP)
	 * can post here. It is null after finish() or onDestroy().
	 */
	public static Handler messageHandler;
	GameManager gameManager;
	GameSocketManager socketManager;
	ImageHelper imageLoader;
	SoundManager soundManager;
	/**
	 * screenWidth is the larger screen dimension. scaledWidth and scaledHeight are outputs of
	 * setScaledSize and are overwritten on every call, so they must be read before the next call.
	 */
	int screenWidth, scaledWidth, scaledHeight;
	/**
	 * Reference time of the touch debounce in elapsedRealtime milliseconds. onResume and onPause
	 * set it 300 ms ahead, so touches are ignored for 800 ms after either.
	 */
	long lastTouchTime = 0;
	/**
	 * Request code for the image picker; onActivityResult ignores results for any other code.
	 */
	static final int PICK_IMAGE = 1;
	/**
	 * Set by showProfile by comparing _id with the saved user id. It decides which buttons show
	 * and whether a cmdUus name reply also updates the name field.
	 */
	boolean ownProfile = false;
	/**
	 * The shown player's values from cmdMp. The save, friend and report taps use them, so they
	 * hold empty strings until the first cmdMp reply is handled.
	 */
	String userId = "";
	String userName = "";
	String pictureUrl = "";
	// "1" means the shown player is already a buddy.
	String friendStatus = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any failure while building the screen is printed and swallowed, and the activity stays
		// open with whatever was set up before it.
		try {
			setContentView(R.layout.user_profile_screen);
			overridePendingTransition(R.anim.from_top_to_bottom, R.anim.none);

			popupBackground = (FrameLayout) findViewById(R.id.frmprofilebkgpopup);
			titleText = (TextView) findViewById(R.id.tvprofiletitle);
			closeButton = (Button) findViewById(R.id.btnprofileclose);
			contentFrame = (FrameLayout) findViewById(R.id.frmprofilecontent);
			imageHolder = (FrameLayout) findViewById(R.id.frmprofileimgholder);
			userImage = (ImageView) findViewById(R.id.ivprofileimg);
			imageProgress = (ProgressBar) findViewById(R.id.profilepro);
			infoLayout = (LinearLayout) findViewById(R.id.llprofileinfo);
			nameInput = (EditText) findViewById(R.id.txtprofilename);
			levelText = (TextView) findViewById(R.id.tvprofilelevel);
			chipsText = (TextView) findViewById(R.id.tvprofilechips);
			buttonLayout = (LinearLayout) findViewById(R.id.llprofilebuttons);
			saveButton = (Button) findViewById(R.id.btnprofilesave);
			avatarButton = (Button) findViewById(R.id.btnprofileavatar);
			uploadButton = (Button) findViewById(R.id.btnprofileupload);
			friendButton = (Button) findViewById(R.id.btnprofilefriend);
			reportButton = (Button) findViewById(R.id.btnprofilereport);

			// Built before GameSocketManager.setMessageTarget and before the intent data is
			// queued, because both of those steps need the handler to exist.
			messageHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					try {
						// Each message's obj is a JSON string. A parse failure or a missing "en"
						// key ends in the catch, and the message is dropped.
						JSONObject json = new JSONObject(msg.obj.toString());
						String event = json.getString("en");
						if (event.equals(ProtocolCodes.cmdMp)) {
							showProfile(json.getJSONObject("data"));
						} else if (event.equals(ProtocolCodes.cmdAa)) {
							gameManager.hideStatus();
							Intent intent = new Intent(UserProfileActivity.this, AvatarStoreActivity.class);
							// The whole reply is passed on as a string extra, and
							// AvatarStoreActivity parses it.
							intent.putExtra("data", json.toString());
							startActivity(intent);
						} else if (event.equals(ProtocolCodes.cmdSocketEventUpdatePP)) {
							// The avatar store and the picture upload keep the new own picture in
							// pictureUrl.
							pictureUrl = gameManager.pictureUrl;
							// A relative picture path gets pictureBaseUrl in front of it; an
							// absolute http or https URL is kept as is.
							if (!pictureUrl.startsWith("http://") && !pictureUrl.startsWith("https://")) {
								pictureUrl = gameManager.pictureBaseUrl + pictureUrl;
							}
							imageLoader.loadImage(1000, pictureUrl, userImage, imageProgress);
						} else if (event.equals(ProtocolCodes.cmdUus)) {
							gameManager.hideStatus();
							// The reply echoes the changed key and value with the flags. Only a
							// name ("un") concerns this screen; the dashboard applies the flags.
							JSONObject data = json.getJSONObject("data");
							// optString returns "" when "key" is missing, so a reply without a key
							// changes nothing here.
							if (data.optString("key").equals("un")) {
								gameManager.userName = data.getString("value");
								// The cached GameManager name changes in every case. The field is
								// refreshed only while the own profile is shown.
								if (ownProfile) {
									userName = gameManager.userName;
									nameInput.setText(userName);
								}
							}
						} else if (event.equals(ProtocolCodes.cmdAb) || event.equals(ProtocolCodes.cmdRb)) {
							gameManager.hideStatus();
							// The button is disabled so the request cannot be sent twice.
							friendButton.setOnTouchListener(null);
							friendButton.setAlpha(0.7F);
						}
					} catch (Exception e) {
						new StringBuilder("Listen Event == EXP == ").append(e);
						e.printStackTrace();
					}
					// Returning false lets the Handler's own handleMessage run after the callback,
					// and a plain Handler leaves that method empty.
					return false;
				}
			});

			// ScreenMetrics must be initialised before applyLayout, because all of applyLayout's
			// sizes come from it. maxDimension makes screenWidth the long side in either
			// orientation.
			ScreenMetrics.init(this);
			screenWidth = ScreenMetrics.maxDimension();
			FontHelper.initTypeface(this);

			gameManager = GameManager.getInstance(this);
			socketManager = GameSocketManager.getInstance(this);
			GameSocketManager.setMessageTarget(messageHandler);
			imageLoader = ImageHelper.getInstance(this);
			soundManager = SoundManager.getInstance(this);

			applyLayout();

			// All six buttons share touchListener, which tells them apart by object identity.
			closeButton.setOnTouchListener(touchListener);
			saveButton.setOnTouchListener(touchListener);
			avatarButton.setOnTouchListener(touchListener);
			uploadButton.setOnTouchListener(touchListener);
			friendButton.setOnTouchListener(touchListener);
			reportButton.setOnTouchListener(touchListener);

			Intent intent = getIntent();
			// The cmdMp reply is queued through the handler, so it is shown after onCreate.
			if (intent.hasExtra("data")) {
				Message msg = new Message();
				msg.obj = intent.getStringExtra("data");
				messageHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			new StringBuilder("onCreate == EXP == ").append(e);
			e.printStackTrace();
		}
	}

	/**
	 * Fills the screen from the cmdMp data (_id, un, pp, Chips, counters.lvc and, for another
	 * player, _if). The buttons shown depend on whether the profile is the own one.
	 */
	void showProfile(JSONObject data) throws Exception {
		// getString throws when a key is missing. The handler's catch then drops the reply, and
		// fields set before the failure keep their new values.
		userId = data.getString("_id");
		userName = data.getString("un");
		pictureUrl = data.getString("pp");
		if (!pictureUrl.startsWith("http://") && !pictureUrl.startsWith("https://")) {
			pictureUrl = gameManager.pictureBaseUrl + pictureUrl;
		}
		nameInput.setText(userName);
		// The level comes from the nested counters object, under lvc.
		levelText.setText("Level : " + data.getJSONObject("counters").getInt("lvc"));
		chipsText.setText("Chips : " + NumberFormatter.abbreviateLong(data.getLong("Chips")));
		imageLoader.loadImage(1000, pictureUrl, userImage, imageProgress);

		// Ownership is decided by the saved user id, not by the screen this was opened from.
		ownProfile = userId.equals(PrefData.getSavedUserId());
		// Only the own name can be edited; for other players the field is disabled.
		nameInput.setEnabled(ownProfile);
		int own = ownProfile ? View.VISIBLE : View.GONE;
		int other = ownProfile ? View.GONE : View.VISIBLE;
		saveButton.setVisibility(own);
		avatarButton.setVisibility(own);
		uploadButton.setVisibility(own);
		friendButton.setVisibility(other);
		reportButton.setVisibility(other);
		if (!ownProfile) {
			// A missing _if counts as not a buddy. Any value other than "1" gives the Add label,
			// and a tap then sends cmdAb.
			friendStatus = data.has("_if") ? data.getString("_if") : "0";
			friendButton.setText(friendStatus.equals("1") ? "Remove Friend" : "Add as Friend");
		}
	}

	/**
	 * Sets every view's pixel size and margins from ScreenMetrics and setScaledSize, then sets the
	 * fonts. It must run after ScreenMetrics.init and FontHelper.initTypeface.
	 */
	private void applyLayout() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		params.setMargins(ScreenMetrics.scaleWidth(50), 0, ScreenMetrics.scaleWidth(60), 0);
		popupBackground.setLayoutParams(params);

		params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		params.topMargin = ScreenMetrics.scaleHeight(55);
		titleText.setLayoutParams(params);

		// Example on a 1920-wide screen: 140 by 60 gives 1920*140/1280 = 210 wide and 210*60/140 =
		// 90 high.
		setScaledSize(140, 60);
		params = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.TOP | Gravity.RIGHT);
		params.topMargin = ScreenMetrics.scaleHeight(55);
		params.rightMargin = ScreenMetrics.scaleWidth(20);
		closeButton.setLayoutParams(params);

		setScaledSize(1000, 550);
		// Only the width comes from setScaledSize here. The height is taken from scaleHeight(540)
		// instead of the scaled 550.
		params = new FrameLayout.LayoutParams(scaledWidth, ScreenMetrics.scaleHeight(540), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		params.topMargin = ScreenMetrics.scaleHeight(120);
		contentFrame.setLayoutParams(params);

		params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
		params.leftMargin = ScreenMetrics.scaleWidth(60);
		params.topMargin = ScreenMetrics.scaleWidth(40);
		imageHolder.setLayoutParams(params);

		setScaledSize(200, 200);
		userImage.setLayoutParams(new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.CENTER));
		setScaledSize(48, 48);
		imageProgress.setLayoutParams(new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.CENTER));

		params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
		params.leftMargin = ScreenMetrics.scaleWidth(320);
		params.topMargin = ScreenMetrics.scaleWidth(40);
		infoLayout.setLayoutParams(params);
		setScaledSize(500, 70);
		nameInput.setLayoutParams(new LinearLayout.LayoutParams(scaledWidth, scaledHeight));

		params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		params.bottomMargin = ScreenMetrics.scaleWidth(30);
		buttonLayout.setLayoutParams(params);
		setScaledSize(240, 70);
		// All five buttons get the same 240 by 70 scaled size and a 15-unit left margin.
		// showProfile sets the buttons of the other case GONE, so those take no space in the row.
		Button[] buttons = {saveButton, avatarButton, uploadButton, friendButton, reportButton};
		for (int i = 0; i < buttons.length; i++) {
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
			buttonParams.leftMargin = ScreenMetrics.scaleWidth(15);
			buttons[i].setLayoutParams(buttonParams);
			buttons[i].setTypeface(FontHelper.typeface);
			FontHelper.setButtonSize(buttons[i], 15);
		}

		titleText.setTypeface(FontHelper.typeface);
		FontHelper.setTextViewSize(titleText, 22);
		closeButton.setTypeface(FontHelper.typeface);
		FontHelper.setButtonSize(closeButton, 15);
		nameInput.setTypeface(FontHelper.typeface);
		FontHelper.setEditTextSize(nameInput, 18);
		levelText.setTypeface(FontHelper.typeface);
		FontHelper.setTextViewSize(levelText, 17);
		chipsText.setTypeface(FontHelper.typeface);
		FontHelper.setTextViewSize(chipsText, 17);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, a result for another request, or a result without a content URI
		// returns without uploading.
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null)
			return;
		try {
			// The picked picture is copied to a local file, which the uploader posts.
			InputStream in = getContentResolver().openInputStream(data.getData());
			// The same cache file name is used for every pick, so each pick overwrites the
			// previous copy.
			File file = new File(getCacheDir(), "profile_upload.jpg");
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int count;
			// read returns -1 at the end of the stream; the loop also stops on a read of 0 bytes.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			out.close();
			in.close();
			// ProfileImageUploader posts the updatePP event to messageHandler, which then reloads
			// the picture from gameManager.pictureUrl.
			new ProfileImageUploader(this, file.getAbsolutePath()).execute();
		} catch (Exception e) {
			new StringBuilder("onActivityResult == EXP == ").append(e);
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		GameSocketManager.registerContext(this);
		// Replies of the screens opened from here (avatar store, report) went to their handlers.
		GameSocketManager.setMessageTarget(messageHandler);
		// With the 500 ms window in touchListener, touches stay ignored until 800 ms after resume.
		// For example, a tap at +600 ms gives 600 - 300 = 300, which is below 500, so it is
		// ignored.
		lastTouchTime = SystemClock.elapsedRealtime() + 300;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Moves the debounce window the same way as onResume, so a touch arriving while the screen
		// goes away is ignored.
		lastTouchTime = SystemClock.elapsedRealtime() + 300;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static handler stops AvatarStoreActivity and the uploader from posting to a
		// destroyed screen.
		messageHandler = null;
	}

	@Override
	public void finish() {
		// finish clears the handler at once, before onDestroy. It also closes any alert or status
		// dialog that GameManager shows, so they do not outlive the popup.
		super.finish();
		overridePendingTransition(R.anim.none, R.anim.to_bottom_to_top);
		messageHandler = null;
		gameManager.dismissAlert();
		gameManager.hideStatus();
	}

	/**
	 * One listener serves all buttons. ACTION_DOWN gives press feedback, ACTION_UP plays the
	 * click, runs the button's action and restarts the debounce, and ACTION_CANCEL only undoes the
	 * feedback.
	 */
	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touches within 500 ms of the last handled one are ignored
			if (SystemClock.elapsedRealtime() - lastTouchTime < 500)
				return false;
			// Returning false for an ACTION_DOWN inside the debounce window drops the whole
			// gesture, because a view that refuses ACTION_DOWN gets no ACTION_UP afterwards.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				TouchFeedback.touchDown(v);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				TouchFeedback.touchUp(v);
				soundManager.playClickSound();
				try {
					if (v == closeButton) {
						finish();
					} else if (v == saveButton) {
						// Surrounding spaces are trimmed, so "  Asha " is compared and sent as
						// "Asha".
						String name = nameInput.getText().toString().trim();
						// A blank or unchanged name sends nothing and shows the current name again.
						if (name.equals("") || name.equals(userName)) {
							nameInput.setText(userName);
						} else {
							JSONObject obj = new JSONObject();
							obj.put("key", "un");
							obj.put("value", name);
							// The field keeps the typed text until the cmdUus reply arrives and
							// sets the accepted name.
							socketManager.emit(ProtocolCodes.cmdUus, gameManager.encrypt(ProtocolCodes.cmdUus, obj));
							gameManager.showStatus(UserProfileActivity.this, "Please wait...");
						}
					} else if (v == avatarButton) {
						// The cmdAa reply opens the avatar store.
						JSONObject obj = new JSONObject();
						// The request body is only an empty data object.
						obj.put("data", new JSONObject());
						socketManager.emit(ProtocolCodes.cmdAa, gameManager.encrypt(ProtocolCodes.cmdAa, obj));
						gameManager.showStatus(UserProfileActivity.this, "Please wait...");
					} else if (v == uploadButton) {
						Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
						pick.setType("image/*");
						// The chosen picture comes back to onActivityResult under PICK_IMAGE.
						startActivityForResult(pick, PICK_IMAGE);
					} else if (v == friendButton) {
						// A buddy is removed (cmdRb); anyone else gets a buddy request (cmdAb).
						String code = friendStatus.equals("1") ? ProtocolCodes.cmdRb : ProtocolCodes.cmdAb;
						JSONObject obj = new JSONObject();
						obj.put("uid", userId);
						// The shown player's userId tells the server whose buddy state changes.
						socketManager.emit(code, gameManager.encrypt(code, obj));
						gameManager.showStatus(UserProfileActivity.this, "Please wait...");
					} else if (v == reportButton) {
						JSONObject obj = new JSONObject();
						obj.put("uid", userId);
						obj.put("nm", userName);
						obj.put("pp", pictureUrl);
						// The report screen gets the player's id, name and picture as one JSON
						// string, and also the uid as a separate extra.
						Intent report = new Intent(UserProfileActivity.this, ReportUserActivity.class);
						report.putExtra("data", obj.toString());
						report.putExtra("uid", userId);
						startActivity(report);
					}
				} catch (Exception e) {
					new StringBuilder("onTouch == EXP == ").append(e);
					e.printStackTrace();
				}
				// The debounce restarts after the action, so two taps less than 500 ms apart run
				// the action only once.
				lastTouchTime = SystemClock.elapsedRealtime();
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				TouchFeedback.touchUp(v);
			}
			return true;
		}
	};

	// Scales a size given for a 1280-wide screen, keeping its aspect ratio
	private void setScaledSize(int width, int height) {
		// Integer division truncates. With screenWidth 1366 and width 240, the width is
		// 1366*240/1280 = 256 (from 256.125). The height scales from that truncated width:
		// 256*70/240 = 74.
		scaledWidth = (screenWidth * width) / 1280;
		scaledHeight = (scaledWidth * height) / width;
	}
}
