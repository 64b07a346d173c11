/*
 * Shows a VIP-room-unlocked popup by reusing the normal level-up layout and then reshaping it. The
 * star holder becomes a lock image, the count, third text and chip row are hidden, and the title
 * and second line get fixed text. Sizes come from the same computeScaledSize scheme, and a static
 * Handler receives any "data" intent extra or posted event as JSON. The shared touch listener
 * handles the close image and a Facebook share dialog, whose results reach the CallbackManager of
 * the latest tap through onActivityResult; each finish plays the closing animation.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritia.game_utils.FontHelper;
import com.welritia.game_utils.GameManager;
import com.welritia.game_utils.GameSocketManager;
import com.welritia.game_utils.ScreenMetrics;
import com.welritia.game_utils.SoundManager;
import com.welritia.game_utils.TouchFeedback;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONObject;

public class LevelUpActivity_VIP extends Activity{
	String tag = "LevelUpActivity_VIP";
	GameSocketManager socketManager;
	GameManager gameManager;
	SoundManager soundManager;
	/**
	 * screenWidth is the base for computeScaledSize, and scaledWidth and scaledHeight are its
	 * outputs, read right after each call.
	 */
	int screenWidth, scaledWidth, scaledHeight;
	FrameLayout frmUPbkgpopup, frmUPcontent;
	TextView tvUPtitle, tvuph1, tvuph2, tvupstarcount, tvuph3, tvupchip;
	ImageView ivUPbtnclose, ivupchip;
	LinearLayout llUPContent, llupchipholder;
	Button btnupshare;
	/**
	 * Created in onCreate and replaced on each share tap; onActivityResult forwards to whichever
	 * manager is current.
	 */
	CallbackManager facebookCallbacks;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			FacebookSdk.sdkInitialize(getApplicationContext());
			// Created before any share tap so onActivityResult has a manager to forward to.
			facebookCallbacks =  new CallbackManagerImpl();
			// Inflates the normal level-up layout; the VIP section further down changes it.
			setContentView(R.layout.level_up_normal);
			overridePendingTransition(R.anim.from_top_to_bottom, R.anim.none);
			
			frmUPbkgpopup = (FrameLayout)findViewById(R.id.frmUPbkgpopup);
			tvUPtitle = (TextView)findViewById(R.id.tvUPtitle);
			ivUPbtnclose = (ImageView)findViewById(R.id.ivUPbtnclose);
			frmUPcontent = (FrameLayout)findViewById(R.id.frmUPcontent);
			llUPContent = (LinearLayout)findViewById(R.id.llUPContent);
			tvuph1 = (TextView)findViewById(R.id.tvuph1);
			tvuph2 = (TextView)findViewById(R.id.tvuph2);
			frmupstarholder = (FrameLayout)findViewById(R.id.frmupstarholder);
			tvupstarcount = (TextView)findViewById(R.id.tvupstarcount);
			tvuph3 = (TextView)findViewById(R.id.tvuph3);
			llupchipholder = (LinearLayout)findViewById(R.id.llupchipholder);
			ivupchip  = (ImageView)findViewById(R.id.ivupchip);
			tvupchip = (TextView)findViewById(R.id.tvupchip);
			btnupshare = (Button)findViewById(R.id.btnupshare);
			// Parses msg.obj as JSON and reads "en"; null or malformed input goes to the catch.
			// Because the handler is built on the main thread, the intent message sent at the end
			// of onCreate is handled only after onCreate returns.
			handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					try{
						JSONObject jmainobj = new JSONObject(msg.obj.toString());
						String en = jmainobj.getString("en");
					}catch (Exception e) {
						new StringBuilder("Listen Event == EXP == ").append(e);
					}
					// Returning false lets the Handler's own, empty handleMessage run as well.
					return false;
				}
			});			
			ownHandler = handler;
			ScreenMetrics.init(this);			
			screenWidth = ScreenMetrics.maxDimension();
			FontHelper.initTypeface(this);
			
			gameManager = GameManager.getInstance(this);
			socketManager = GameSocketManager.getInstance(this);
			soundManager = SoundManager.getInstance(this);
			
			// ************* popup background image ************
			int leftMargin = ScreenMetrics.scaleWidth(50);
			int rightMargin = ScreenMetrics.scaleWidth(60);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			// The left and right margins differ (50 and 60 scaled units), so the background sits
			// slightly left of centre.
			lp.setMargins(leftMargin, 0, rightMargin, 0);
			frmUPbkgpopup.setLayoutParams(lp);
			
			//************* Popup Title ***********
			lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			lp.topMargin = ScreenMetrics.scaleHeight(55);
			lp.leftMargin = ScreenMetrics.scaleWidth(7);
			tvUPtitle.setLayoutParams(lp);
			
			//***************** close button ******************
			computeScaledSize(85, 85);
			lp = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.TOP | Gravity.RIGHT);	
			lp.topMargin = ScreenMetrics.scaleHeight(73);
			// A negative right margin moves the close button 15 scaled units past the popup's
			// right edge.
			lp.rightMargin = ScreenMetrics.scaleWidth(15) * -1;
			ivUPbtnclose.setLayoutParams(lp);
			
			//***************** content background *************
			computeScaledSize(1000, 550);
			// The width comes from the 1000-wide design, while the height comes from
			// scaleHeight(540) rather than from scaledHeight.
			lp = new FrameLayout.LayoutParams(scaledWidth, ScreenMetrics.scaleHeight(540), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			lp.leftMargin = ScreenMetrics.scaleWidth(15);
			lp.topMargin = ScreenMetrics.scaleHeight(120);
			frmUPcontent.setLayoutParams(lp);
			
			//***************** star holder ********************
			computeScaledSize(230, 230);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
			llp.topMargin = ScreenMetrics.scaleWidth(10);
			frmupstarholder.setLayoutParams(llp);
			
			//***************** star counts ********
			lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			// A negative left margin moves the centred count 5 scaled units to the left.
			lp.leftMargin = ScreenMetrics.scaleWidth(-5);
			lp.topMargin = ScreenMetrics.scaleHeight(12);			
			tvupstarcount.setLayoutParams(lp);
			
			//***************** text three ***********
			llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			llp.topMargin = ScreenMetrics.scaleWidth(10);
			tvuph3.setLayoutParams(llp);
			
			//***************** chip image *********
			computeScaledSize(40, 40);
			llp = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
			ivupchip.setLayoutParams(llp);
			
			//***************** share button ********
			computeScaledSize(190, 70);
			llp = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
			llp.topMargin = ScreenMetrics.scaleWidth(20);
			btnupshare.setLayoutParams(llp);
			int pd = ScreenMetrics.scaleWidth(10);
			// Only left padding is set on the button and the chip text.
			btnupshare.setPadding(pd, 0, 0, 0);
			tvupchip.setPadding(pd, 0, 0, 0);
			
			//************** VIP specific data ***************
			computeScaledSize(200, 260);
			llp = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
			llp.topMargin = ScreenMetrics.scaleWidth(10);
			frmupstarholder.setLayoutParams(llp);
			frmupstarholder.setBackgroundResource(R.drawable.lock);
			// GONE rather than INVISIBLE, so these views take no space in their parents.
			tvupstarcount.setVisibility(View.GONE);
			tvuph3.setVisibility(View.GONE);
			llupchipholder.setVisibility(View.GONE);
			// Fixed text overrides whatever the shared layout shows for the second line and the
			// title.
			tvuph2.setText("You have unlocked the VIP room");
			tvUPtitle.setText("VIP Room Unlocked");
			
			//************** Set Fonts to View ***********
			tvUPtitle.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(tvUPtitle, 22);
			// Fonts are still set on the hidden count, third text and chip text.
			tvupstarcount.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(tvupstarcount, 22);			
			tvupchip.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(tvupchip, 17);			
			btnupshare.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(btnupshare, 17);			
			tvuph1.setTypeface(FontHelper.typeface);
			tvuph2.setTypeface(FontHelper.typeface);
			tvuph3.setTypeface(FontHelper.typeface);			
			FontHelper.setTextViewSize(tvuph1, 19);
			FontHelper.setTextViewSize(tvuph2, 17);
			FontHelper.setTextViewSize(tvuph3, 17);
			
			//************* Set Click Listener ***********
			ivUPbtnclose.setOnTouchListener(touchListener);
			btnupshare.setOnTouchListener(touchListener);
			
			//*************** Get Intent Data *********
			Intent intent = getIntent();
			// The extra is sent through the same handler as posted events.
			if(intent.hasExtra("data")) {
				Message msg = new Message();
				msg.obj = intent.getStringExtra("data");
				handler.sendMessage(msg);
			}
			
		}catch (Exception e) {
			new StringBuilder("onCreate == EXP == ").append(e);
			e.printStackTrace();
		}	
	}
	
	/**
	 * Starts at 0 and is set only after a handled tap, so the first tap is not held back and later
	 * taps must wait 500 ms.
	 */
	long lastTouchTime = 0;
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			long currentTouchTime=SystemClock.elapsedRealtime();
			// Touches within 500 ms of the last handled tap are not consumed.
			if ((currentTouchTime - lastTouchTime) < 500) {
				return false;
			}		
			// ACTION_DOWN only shows the pressed look; the action runs on ACTION_UP.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				TouchFeedback.touchDown(v);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				TouchFeedback.touchUp(v);
				soundManager.playClickSound();
				
				if(v == ivUPbtnclose){
					finish();
				}else if(v == btnupshare){
					// Detached until the share is cancelled or cannot show. Success or error
					// finishes the activity instead.
					btnupshare.setOnTouchListener(null);
					// A new manager for each tap, so onActivityResult reaches only the callback
					// registered below.
					facebookCallbacks = new CallbackManagerImpl();
					ShareDialog shareDialog = new ShareDialog(LevelUpActivity_VIP.this);
					shareDialog.registerCallback(facebookCallbacks, new FacebookCallback() {
						@Override
						public void onSuccess(Object result) {
							// The alert stays up until its button is tapped, and that tap finishes
							// the screen.
							gameManager.showAlert(LevelUpActivity_VIP.this, "Your level unlocked is shared on Facebook successfully!", 1, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									gameManager.dismissAlert();
									finish();
								}
							});
						}
						
						@Override
						public void onCancel() {
							gameManager.showAlert(LevelUpActivity_VIP.this, "Facebook share cancel", 1, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									gameManager.dismissAlert();
									btnupshare.setOnTouchListener(touchListener);
								}
							});
						}
						
						@Override
						public void onError(FacebookException error) {
							new StringBuilder("onError == ").append(error);
							error.printStackTrace();
							gameManager.showAlert(LevelUpActivity_VIP.this, "Facebook share error", 1, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									gameManager.dismissAlert();
									finish();
								}
							});
						}
					});
	
					// When no dialog can show, no callback will fire, so the else branch restores
					// the listener itself.
					if (ShareDialog.canShow(ShareLinkContent.class)) {
						// The image URL is built by appending a path to gameManager.pictureBaseUrl.
						ShareLinkContent content = new ShareLinkContent.Builder()
								.setContentTitle("Unlocked VIP level on Kachuful Multiplayer.")						
								.setImageUrl(Uri.parse(gameManager.pictureBaseUrl + "uploads/p2pGift/015.png"))
								.setContentDescription("I have unlocked VIP level. Join me on world's first classic Kachuful Multiplayer.")
								.setContentUrl(Uri.parse("https://game-server.example:5000/"))
								.build();
						shareDialog.show(content);
					} else {
						// no dialog can show, so the button takes taps again
						btnupshare.setOnTouchListener(touchListener);
					}
				}
				// Stamped after the action, so the debounce counts from the finished tap.
				lastTouchTime=SystemClock.elapsedRealtime();
			}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
				// A cancelled gesture restores the unpressed look without running any action.
				TouchFeedback.touchUp(v);
			}
			return true;
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Passes this activity to GameSocketManager.registerContext on every resume, including the
		// first.
		GameSocketManager.registerContext(this);	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only while it is still this popup's, so a newer popup keeps its own.
		if (handler == ownHandler) {
			handler = null;
		}
	}
	
	@Override
	public void onBackPressed() {
	}
	
	FrameLayout frmupstarholder;
	private void computeScaledSize(int wt, int ht){
		// Scales a 1280-wide design size by screen width and keeps the aspect ratio; with
		// screenWidth 1920 and (85, 85), both sides are 127 after truncation. wt must be nonzero.
		scaledWidth = ((screenWidth * wt) / 1280);
		scaledHeight = ((scaledWidth * ht) / wt);
	}
	
	/**
	 * Replaced by every onCreate, so only the latest instance receives posted messages;
	 * ownHandler is this instance's, which onDestroy clears.
	 */
	public static Handler handler; 
	Handler ownHandler;
	
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		// Without this forwarding, the share dialog's onSuccess, onCancel and onError would not be
		// called.
		facebookCallbacks.onActivityResult(requestCode, responseCode, intent);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Runs after every finish, so the close button and both share alerts leave with the same
		// animation.
		overridePendingTransition(R.anim.none, R.anim.to_bottom_to_top);
	}
}
