/*
 * Shows a popup with the weekly reward for the logged-in player and lets them collect it. onCreate
 * sizes every view from design sizes through setContentSize and ScreenMetrics. If the intent has a
 * "data" extra, it passes that to the static messageHandler. The handler parses the JSON, finds
 * the user whose _id matches the saved user id, and fills in the avatar, name and reward. Collect
 * emits an encrypted claim on the socket and shows an alert whose button finishes the activity.
 * Touches are throttled through lastTouchTime, the back key does nothing, and messageHandler is
 * cleared in finish and onDestroy.
 */
package com.welritia.kachufulmultiplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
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
import com.welritia.game_utils.ProtocolCodes;
import com.welritia.game_utils.ScreenMetrics;
import com.welritia.game_utils.SoundManager;
import com.welritia.game_utils.TouchFeedback;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeeklyWinnerActivity extends Activity{

	/**
	 * These shared instances are set in onCreate after messageHandler is built but before the
	 * intent message is sent, so the handler can use them.
	 */
	GameManager appData;
	ImageHelper imageLoader;
	SoundManager soundManager;
	GameSocketManager socketManager;
	
	String logTag = "WeeklyWinner Activity";
	/**
	 * Output of setContentSize. Each call overwrites both values, so they must be read right after
	 * the call that set them.
	 */
	int contentWidth, contentHeight;
	/**
	 * Set from ScreenMetrics.maxDimension, so the larger screen side is used as the width basis
	 * whatever the orientation.
	 */
	int screenWidth;
	
	FrameLayout popupBackground, contentFrame;
	TextView titleText, usernameText, congratsText, youText, chipsText;
	ImageView closeImage, rayImage, avatarImage, borderImage, chipImage;
	Button collectButton;
	LinearLayout textHolder, secondTextHolder;
	ProgressBar progressBar;
	
	/**
	 * The touch listener ignores input until 500 ms after this time. onResume and onPause set it
	 * 300 ms ahead to extend that window.
	 */
	long lastTouchTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try{
			
			setContentView(R.layout.weeklywinner_screen);
			overridePendingTransition(R.anim.from_top_to_bottom, R.anim.none);
			
			popupBackground = (FrameLayout) findViewById(R.id.frmbkgpopup);
			titleText = (TextView) findViewById(R.id.tvtitle);
			closeImage = (ImageView) findViewById(R.id.ivbtnclose);
			contentFrame = (FrameLayout) findViewById(R.id.frmcontent);
			rayImage = (ImageView) findViewById(R.id.ivweekray);
			avatarImage = (ImageView) findViewById(R.id.ivweekimg);
			progressBar = (ProgressBar) findViewById(R.id.proWWUser);
			borderImage = (ImageView) findViewById(R.id.ivweekborder);
			usernameText = (TextView) findViewById(R.id.tvweekunm);
			textHolder = (LinearLayout) findViewById(R.id.llweektextholder);
			secondTextHolder = (LinearLayout) findViewById(R.id.llweektext2);
			congratsText = (TextView) findViewById(R.id.tvweekcong);
			youText = (TextView) findViewById(R.id.tvweekyou);
			chipImage = (ImageView) findViewById(R.id.ivweekchip);
			chipsText = (TextView) findViewById(R.id.tvweekchip);
			collectButton = (Button) findViewById(R.id.btnweekcollect);
			
			// The message object is expected to be a JSON string with an "en" event name. For
			// cmdWwl it also needs data.users, an array of objects with un, pp, _id and reward.
			messageHandler = new Handler(new Handler.Callback() {
				public boolean handleMessage(Message msg) {
					try{
						JSONObject jData = new JSONObject(msg.obj.toString());
						String evName = jData.getString("en");
						
						if(evName.equals(ProtocolCodes.cmdWwl)){
							JSONArray jDataArr = jData.getJSONObject("data").getJSONArray("users");
							// The loop stops at the first user whose _id equals the saved user id.
							// If none matches, the avatar, name and chip text keep their layout
							// values.
							for (int i = 0; i < jDataArr.length(); i++) {
								JSONObject tJData = jDataArr.getJSONObject(i); 
								String userName = tJData.getString("un");
								String profilePic = tJData.getString("pp");
								// Full http/https URLs are used as they are. Any other value is
								// appended to appData.pictureBaseUrl.
								if(!profilePic.startsWith("http://") && !profilePic.startsWith("https://")){
									profilePic = appData.pictureBaseUrl+profilePic;
								}
								String playerId = tJData.getString("_id");
								// getString or getLong throws if a key is missing, which jumps to
								// the catch below. The rest of the array is skipped and the error
								// is only logged.
								Long reward =tJData.getLong("reward");
								
								if(playerId.equals(PrefData.getSavedUserId())){
									imageLoader.loadImage(1000, profilePic, avatarImage, progressBar);
									usernameText.setText(userName);
							    	// The reward is shown through NumberFormatter.abbreviateLong,
							    	// not as the raw long.
							    	chipsText.setText(""+NumberFormatter.abbreviateLong(reward));
							    	break;
								}
							}
						}
					}catch(Exception e){
						Log.d(logTag, "Listen Event == EXP == "+e);
					}
					// Returning false marks the message as unhandled, so Handler's own
					// handleMessage also runs, and it does nothing by default.
					return false;
				}
			});
			
			ScreenMetrics.init(this);
			screenWidth = ScreenMetrics.maxDimension();
			
			FontHelper.initTypeface(this);
			appData = GameManager.getInstance(this);
			socketManager = GameSocketManager.getInstance(this);
			imageLoader = ImageHelper.getInstance(this);
			soundManager = SoundManager.getInstance(this);
			
			//Setting background of popup.
			int scaledLPaddingVal = ScreenMetrics.scaleWidth(50);
			int scaledRPaddingVal = ScreenMetrics.scaleWidth(60);
			LayoutParams popupBackgroundParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL|Gravity.TOP);
			popupBackgroundParams.setMargins(scaledLPaddingVal, 0, scaledRPaddingVal, 0);
			popupBackground.setLayoutParams(popupBackgroundParams);
			
			//Setting title text.
			LayoutParams titleTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL|Gravity.TOP);
			titleTextParams.topMargin = ScreenMetrics.scaleHeight(55);
			titleTextParams.leftMargin = ScreenMetrics.scaleWidth(7);
			titleText.setLayoutParams(titleTextParams);
			
			//Setting close button.
			setContentSize(85, 85);
			// At a 1920 basis, 85x85 becomes 127x127. The negative right margin pushes the icon
			// partly past the popup edge.
			LayoutParams closeImageParams = new LayoutParams(contentWidth, contentHeight, Gravity.TOP|Gravity.RIGHT);
			closeImageParams.topMargin = ScreenMetrics.scaleHeight(73);
			closeImageParams.rightMargin = -1 * ScreenMetrics.scaleWidth(15);
			closeImage.setLayoutParams(closeImageParams);
			// Hidden, so this view gets no touches even though touchListener is attached below.
			closeImage.setVisibility(View.GONE);
			
			//Setting content background.
			setContentSize(1000, 550);
			// Width comes from setContentSize(1000, 550), which is 1500 at a 1920 basis, but
			// height uses scaleHeight(540), not contentHeight.
			LayoutParams contentFrameParams = new LayoutParams(contentWidth, ScreenMetrics.scaleHeight(540), Gravity.CENTER_HORIZONTAL|Gravity.TOP);
			contentFrameParams.leftMargin = ScreenMetrics.scaleWidth(15);
			contentFrameParams.topMargin = ScreenMetrics.scaleHeight(120);
			contentFrame.setLayoutParams(contentFrameParams);
			
			//Setting ray image.
			setContentSize(400, 400);
			LayoutParams rayImageParams = new LayoutParams(contentWidth, contentHeight, Gravity.CENTER_HORIZONTAL|Gravity.TOP);
			rayImage.setLayoutParams(rayImageParams);
			
			//Setting border image.
			setContentSize(330, 310);
			LayoutParams borderImageParams = new LayoutParams(contentWidth, contentHeight, Gravity.CENTER_HORIZONTAL|Gravity.TOP);
			// Top offsets inside the content use scaleWidth, so they grow in step with the
			// width-based image sizes.
			borderImageParams.topMargin = ScreenMetrics.scaleWidth(10);
			borderImage.setLayoutParams(borderImageParams);
			
			//Setting avatar image.
			setContentSize(225, 225);
			LayoutParams avatarImageParams = new LayoutParams(contentWidth, contentHeight, Gravity.CENTER_HORIZONTAL|Gravity.TOP);
			avatarImageParams.topMargin = ScreenMetrics.scaleWidth(63);
			avatarImage.setLayoutParams(avatarImageParams);
			
			//Setting progress bar.
			setContentSize(50, 50);
			LayoutParams avatarProgressBarHelperParams = new LayoutParams(contentWidth, contentHeight, Gravity.CENTER_HORIZONTAL|Gravity.TOP);
			avatarProgressBarHelperParams.topMargin = ScreenMetrics.scaleWidth(150);
			progressBar.setLayoutParams(avatarProgressBarHelperParams);
			
			//Setting username text.
			LayoutParams usernameTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL|Gravity.TOP);
			usernameTextParams.topMargin = ScreenMetrics.scaleWidth(323);
			usernameText.setLayoutParams(usernameTextParams);
			
			//Setting temp. text holder.
			LayoutParams textHolderParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL|Gravity.TOP);
			textHolderParams.topMargin = ScreenMetrics.scaleWidth(365);
			textHolder.setLayoutParams(textHolderParams);
			
			//Setting second temp. holder.
			LinearLayout.LayoutParams textHolder2Params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textHolder2Params.topMargin = ScreenMetrics.scaleWidth(5);
			secondTextHolder.setLayoutParams(textHolder2Params);
			
			//Setting chip image.
			setContentSize(50, 50);
			LinearLayout.LayoutParams chipImageParams = new LinearLayout.LayoutParams(contentWidth, contentHeight);
			chipImageParams.leftMargin = ScreenMetrics.scaleWidth(8);
			chipImage.setLayoutParams(chipImageParams);
			
			//Setting chip text.
			LinearLayout.LayoutParams chipTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			chipTextParams.leftMargin = ScreenMetrics.scaleWidth(8);
			chipsText.setLayoutParams(chipTextParams);
			
			//Setting collect button.
			setContentSize(150, 65);
			LinearLayout.LayoutParams collectButtonParam = new LinearLayout.LayoutParams(contentWidth, contentHeight);
			collectButtonParam.topMargin = ScreenMetrics.scaleWidth(8);
			collectButton.setLayoutParams(collectButtonParam);
			
			//Setting fonts & sizing.
			titleText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(titleText, 22);
			usernameText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(usernameText, 16);
			congratsText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(congratsText, 18);
			youText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(youText, 16);
			chipsText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(chipsText, 16);
			collectButton.setTypeface(FontHelper.typeface);
			FontHelper.setButtonSize(collectButton, 16);
			
			closeImage.setOnTouchListener(touchListener);
			collectButton.setOnTouchListener(touchListener);
			
			// sendMessage queues the data on the main looper. It is parsed after onCreate returns,
			// once every view is sized and the singletons are set.
			Intent intent = getIntent();
			if(intent.hasExtra("data")){
				Message msg = new Message();
				msg.obj = intent.getStringExtra("data");
				messageHandler.sendMessage(msg);
			}
			
		}catch(Exception e){
			Log.d(logTag, "onCreate == EXP == "+e);
			e.printStackTrace();
		}	
	}

	@Override
	protected void onResume() {
		super.onResume();
		GameSocketManager.registerContext(this);
		// With the 500 ms check, touches are ignored for about 800 ms after the screen resumes.
		lastTouchTime = SystemClock.elapsedRealtime() + 300;
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The same 800 ms block applies when the activity pauses.
		lastTouchTime = SystemClock.elapsedRealtime() + 300;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The handler is static, so clearing it stops later messages from reaching this destroyed
		// instance's views.
		messageHandler = null;
	}
	/**
	 * Besides the exit animation, finish closes any alert or status shown through appData,
	 * including the one the collect alert's button opened.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.none, R.anim.to_bottom_to_top);
		
		messageHandler = null;
		appData.dismissAlert();
		appData.hideStatus();
	} 
	/**
	 * Left empty, so the back key does not close the popup; it ends through the alert that follows
	 * collect.
	 */
	public void onBackPressed() {}
	
	private OnTouchListener touchListener = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false here leaves the event unconsumed. For example, a tap 200 ms after
			// the last handled ACTION_UP is ignored.
			if (SystemClock.elapsedRealtime() - lastTouchTime < 500)
				return false;
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				TouchFeedback.touchDown(v);
			}else if (event.getAction() == MotionEvent.ACTION_UP){
				TouchFeedback.touchUp(v);
				soundManager.playClickSound();
				if (v == closeImage) {
					finish();
				}else if(v == collectButton){
					try{
						JSONObject jData = new JSONObject();
						jData.put("cn", "WEEKLY_RESULT");
						// The payload {"cn":"WEEKLY_RESULT"} is encrypted with cmdCr and sent
						// under the same cmdCr event. The alert is shown right after emit, without
						// waiting for a reply.
						String encryptData = appData.encrypt(ProtocolCodes.cmdCr, jData);
						socketManager.emit(ProtocolCodes.cmdCr, encryptData);
						appData.showAlert(WeeklyWinnerActivity.this, "Chips added in your account...!", 1, new View.OnClickListener() {
							public void onClick(View v) {
								appData.dismissAlert();
								finish();
							}
						});
					}catch(Exception e){
						Log.d(logTag, "btnCollect == EXP == "+e);
						e.printStackTrace();
					}
				}
				// Only a completed ACTION_UP resets the timer, so the next tap is blocked for 500
				// ms.
				lastTouchTime = SystemClock.elapsedRealtime();
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL){
				TouchFeedback.touchUp(v);
			}
			// DOWN, CANCEL and other actions are consumed too, so the view keeps getting the rest
			// of the gesture.
			return true;
		}
	};
	// Scales a design size (based on a 1280 wide screen) to the device, keeping the aspect ratio.
	private void setContentSize(int width, int height){
		// Example: screenWidth 1920 with (330, 310) gives 1920*330/1280 = 495 wide and 495*310/330
		// = 465 high. A width of 0 would divide by zero.
		contentWidth = (screenWidth * width) / 1280;
		contentHeight = (contentWidth * height) / width; 	
	}

	/**
	 * Public and static, so code outside this instance can post messages to it. It is null before
	 * onCreate and after finish or onDestroy.
	 */
	public static Handler messageHandler;

}
