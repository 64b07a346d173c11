/*
 * Shows a level-up popup and keeps the shared GameManager's level values up to date. onCreate
 * inflates the layout, sizes each view from the screen width, and sends any "data" intent extra
 * through the static Handler that other code can also post to. That handler parses a JSON event,
 * stores the rounded percent and the level count in GameManager, and then writes the count and
 * bonus into the views. One touch listener serves both the close image and the share button: it
 * debounces taps and opens a Facebook share dialog, whose result comes back through
 * onActivityResult to the CallbackManager created for that tap.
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
import com.welritia.game_utils.NumberFormatter;
import com.welritia.game_utils.ProtocolCodes;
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

public class LevelUpActivity_Normal extends Activity{
	String tag = "LevelUpActivity_Normal";
	GameSocketManager socketManager;
	GameManager gameManager;
	SoundManager soundManager;
	/**
	 * screenWidth holds ScreenMetrics.maxDimension() as the base for computeScaledSize;
	 * scaledWidth and scaledHeight are scratch outputs of that method, read right after each call
	 * and overwritten by the next.
	 */
	int screenWidth, scaledWidth, scaledHeight;
	FrameLayout frmUPbkgpopup, frmUPcontent;
	TextView tvUPtitle, tvuph1, tvuph2, tvupstarcount, tvuph3, tvupchip;
	ImageView ivUPbtnclose, ivupchip;
	LinearLayout llUPContent, llupchipholder;
	Button btnupshare;
	/**
	 * Receives forwarded activity results; it is created once in onCreate and replaced on every
	 * share tap, so results reach the callback of the newest dialog.
	 */
	CallbackManager facebookCallbacks;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			FacebookSdk.sdkInitialize(getApplicationContext());
			// Created before any share tap so onActivityResult has a manager to forward to even if
			// no dialog was opened.
			facebookCallbacks =  new CallbackManagerImpl();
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
			// The Handler is built on the main thread, so the sendMessage at the end of onCreate
			// only queues the message; handleMessage runs after onCreate returns, when gameManager
			// and the base font sizes are already set.
			handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					try{
						// msg.obj must be a JSON object string with an "en" command; a null obj or
						// malformed text goes to the catch and leaves the views as laid out.
						JSONObject jmainobj = new JSONObject(msg.obj.toString());
						String en = jmainobj.getString("en");
						if(en.equals(ProtocolCodes.cmdPrgu)){
							JSONObject jobj = jmainobj.getJSONObject("data");
							// pper may be fractional, and Math.round rounds half up, so 67.5
							// becomes 68. It is stored before lvc is read, so a message that lacks
							// lvc still updates levelPercent before the exception.
							gameManager.levelPercent = (int)Math.round(jobj.getDouble("pper"));
							gameManager.levelCount = jobj.getInt("lvc");
							// Shrinks the count text as the digits grow, overriding the size 40
							// set in onCreate: lvc 150 gives 30, 1500 gives 22, 12000 gives 15,
							// and 99 or less keeps 40.
							if(gameManager.levelCount > 9999){
								FontHelper.setTextViewSize(tvupstarcount, 15);
							}else if(gameManager.levelCount > 999){
								FontHelper.setTextViewSize(tvupstarcount, 22);
							}else if(gameManager.levelCount > 99){
								FontHelper.setTextViewSize(tvupstarcount, 30);
							}
							tvupstarcount.setText(NumberFormatter.formatIndianCurrency(String.valueOf(gameManager.levelCount)));
							// bonus is read as a long, so values beyond the int range are kept
							// whole before abbreviation.
							tvupchip.setText(NumberFormatter.abbreviateLong(jobj.getLong("bonus")));
						}
					}catch (Exception e) {
						new StringBuilder("Listen Event == EXP == ").append(e);
						e.printStackTrace();
					}
					// Returning false lets the Handler's own handleMessage run too, which for a
					// plain Handler does nothing.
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
			// The right margin is larger than the left, so the popup background sits slightly off
			// centre toward the left.
			int rightMargin = ScreenMetrics.scaleWidth(60);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			lp.setMargins(leftMargin, 0, rightMargin, 0);
			frmUPbkgpopup.setLayoutParams(lp);
			
			//************* Popup Title ***********
			lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			lp.topMargin = ScreenMetrics.scaleHeight(55);
			lp.leftMargin = ScreenMetrics.scaleWidth(7);
			tvUPtitle.setLayoutParams(lp);
			
			//***************** close button ******************
			computeScaledSize(85, 85);
			// computeScaledSize(85, 85) gives a square close button whose side is 85/1280 of
			// screenWidth.
			lp = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.TOP | Gravity.RIGHT);	
			lp.topMargin = ScreenMetrics.scaleHeight(73);
			// A negative margin moves the close button past the popup's right edge by 15 scaled
			// units.
			lp.rightMargin = ScreenMetrics.scaleWidth(15) * -1;
			ivUPbtnclose.setLayoutParams(lp);
			
			//***************** content background *************
			computeScaledSize(1000, 550);
			// The width follows the 1000-wide design scaled by screen width, but the height comes
			// from scaleHeight(540), so the scaledHeight computed above is not used here.
			lp = new FrameLayout.LayoutParams(scaledWidth, ScreenMetrics.scaleHeight(540), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			lp.leftMargin = ScreenMetrics.scaleWidth(15);
			lp.topMargin = ScreenMetrics.scaleHeight(120);
			frmUPcontent.setLayoutParams(lp);
			
			//***************** star holder ********************
			computeScaledSize(230, 230);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
			// This top margin is scaled by width, not height, like the other LinearLayout margins
			// below.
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
			// Only left padding is set, so the button text and the chip text start slightly in
			// from their left edges.
			btnupshare.setPadding(pd, 0, 0, 0);
			tvupchip.setPadding(pd, 0, 0, 0);
			
			//************** Set Fonts to View ***********
			tvUPtitle.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(tvUPtitle, 22);
			tvupstarcount.setTypeface(FontHelper.typeface);
			// This is the base size for the count; the queued data message can lower it once it
			// runs.
			FontHelper.setTextViewSize(tvupstarcount, 40);			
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
			// The extra goes through the same handler as posted events, so both share one parsing
			// path; without the extra, the count and bonus keep their layout text.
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
	 * Time of the last handled tap, in elapsedRealtime milliseconds; onResume and onPause set it
	 * 300 ms into the future so that touches are ignored for 800 ms after either.
	 */
	long lastTouchTime = 0;
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			long currentTouchTime=SystemClock.elapsedRealtime();
			// Touches within 500 ms of lastTouchTime are not consumed. The difference is negative
			// while lastTouchTime is still ahead: a resume at 10000 sets 10300, so touches before
			// 10800 are dropped.
			if ((currentTouchTime - lastTouchTime) < 500) {
				return false;
			}		
			// ACTION_DOWN only shows the pressed look; the action itself runs on ACTION_UP.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				TouchFeedback.touchDown(v);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				TouchFeedback.touchUp(v);
				soundManager.playClickSound();
				
				if(v == ivUPbtnclose){
					finish();
				}else if(v == btnupshare){
					// Detached so repeated taps cannot open several dialogs. onCancel reattaches it,
					// as does a share that cannot show; success and error close the screen.
					btnupshare.setOnTouchListener(null);
					facebookCallbacks = new CallbackManagerImpl();
					ShareDialog shareDialog = new ShareDialog(LevelUpActivity_Normal.this);
					shareDialog.registerCallback(facebookCallbacks, new FacebookCallback() {
						@Override
						public void onSuccess(Object result) {
							// The alert stays up until its button is tapped, and only then does
							// the screen finish.
							gameManager.showAlert(LevelUpActivity_Normal.this, "Your level-up is shared on Facebook successfully!", 1, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									gameManager.dismissAlert();
									finish();
								}
							});
						}
						
						@Override
						public void onCancel() {
							gameManager.showAlert(LevelUpActivity_Normal.this, "Facebook share cancel", 1, new View.OnClickListener() {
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
							gameManager.showAlert(LevelUpActivity_Normal.this, "Facebook share error", 1, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									gameManager.dismissAlert();
									finish();
								}
							});
						}
					});
	
					// When no share dialog can show, no callback will fire, so the else branch has
					// to restore the listener itself.
					if (ShareDialog.canShow(ShareLinkContent.class)) {
						// The image URL is gameManager.pictureBaseUrl with the path appended directly.
						// That field must therefore end with a slash for the path to join
						// correctly.
						ShareLinkContent content = new ShareLinkContent.Builder()
								.setContentTitle("Level-up Bonus Collected on Kachuful Multiplayer")						
								.setImageUrl(Uri.parse(gameManager.pictureBaseUrl + "uploads/p2pGift/031.png"))
								.setContentDescription("Got Level-up bonus. Join me on world's first classic Kachuful Multiplayer.")
								.setContentUrl(Uri.parse("https://game-server.example:5000/"))
								.build();
						shareDialog.show(content);
					} else {
						// no dialog can show, so the button takes taps again
						btnupshare.setOnTouchListener(touchListener);
					}
				}
				// Stamped after the action, so the next tap on either view must wait 500 ms.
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
		// first one.
		GameSocketManager.registerContext(this);	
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
		// Scales a size from a 1280-wide design by the screen width and keeps its aspect ratio,
		// with integer division truncating. With screenWidth 1920 and (1000, 550), the width is
		// 1500 and the height is 1500*550/1000 = 825. wt must be nonzero.
		scaledWidth = ((screenWidth * wt) / 1280);
		scaledHeight = ((scaledWidth * ht) / wt);
	}
	
	/**
	 * Static, so other code can post events to this screen. Each onCreate replaces it, so only the
	 * newest instance receives them; ownHandler is this instance's, which onDestroy clears.
	 */
	public static Handler handler; 
	Handler ownHandler;
	
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		// Forwarding here is how the share dialog's onSuccess, onCancel or onError gets called,
		// through the manager registered on the latest tap.
		facebookCallbacks.onActivityResult(requestCode, responseCode, intent);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Runs after every finish, including those from the share alerts, so each exit uses the
		// same closing animation.
		overridePendingTransition(R.anim.none, R.anim.to_bottom_to_top);
	}
}
