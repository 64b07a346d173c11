/*
 * Shows a popup of three ranked users, each with a picture, name, win count and reward amount, and
 * closes it from a close button. onCreate binds the views and gives every size and margin a value
 * scaled to the screen. It then routes any "data" string extra through the static messageHandler,
 * which parses the JSON and fills the three slots in list order. messageHandler is static, so
 * other code can post server events to this screen while it is alive. finish and onDestroy set it
 * back to null. Touches are debounced through lastTouchTime, which onResume and onPause push
 * forward.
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
import com.welritia.game_utils.ProtocolCodes;
import com.welritia.game_utils.ScreenMetrics;
import com.welritia.game_utils.SoundManager;
import com.welritia.game_utils.TouchFeedback;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeeklyWinnerMultiActivity extends Activity{
	
	String tag = "WeeklyWinnerMulti Activity";

	GameManager gameManager;
	GameSocketManager socketManager;
	SoundManager soundManager;
	int screenWidth;
	/**
	 * Outputs of computeScaledSize; every call overwrites both, so they must be read before the
	 * next call.
	 */
	int scaledWidth,scaledHeight;

	/** Loader for the winners' profile pictures */
	ImageHelper imageLoader;

	
	FrameLayout popupBackground;
	TextView title;
	ImageView closeButton,ivu1table,ivu1border,ivu1img,ivu2table,ivu2border,
	ivu2img, ivu3table, ivu3border, ivu3img, ivdivider, ivtr1, ivtr2, ivtr3;
	TextView tvweekrank1,tvweekrank2,tvweekrank3,tvweeknm1,tvweeknm2,
	tvweeknm3, tvweekchip1,tvweekchip2, tvweekchip3, tvtrprice1, tvtrprice2, tvtrprice3;


	FrameLayout popupContent;
    LinearLayout llweeku1textholder, llweeku2textholder, llweeku3textholder, llweektrophyholder;

	FrameLayout frmweekuserholder, frmweeku1, frmweeku11, frmweeku12, frmweeku2,frmweeku21,
				frmweeku22,frmweeku3, frmweeku31, frmweeku32;
	
	ProgressBar u1pro, u2pro, u3pro;

	/**
	 * Null before onCreate and after finish or onDestroy, so any code posting to it has to check
	 * for null first.
	 */
	public static Handler messageHandler;
	
	/**
	 * Elapsed-realtime mark used by touchListener to drop touches; it may hold a future time,
	 * which extends the block.
	 */
	long lastTouchTime = 0;
	/**
	 * Debounces touches and gives press feedback. The close button only acts on ACTION_UP, so
	 * sliding off and getting ACTION_CANCEL just restores the view's look without a click.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Within 500 ms of lastTouchTime the event is not consumed. When that happens on
			// ACTION_DOWN, the view gets no further events for that gesture.
			if ((SystemClock.elapsedRealtime() - lastTouchTime) < 500) {
                return false;
            }
			
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				TouchFeedback.touchDown(v);
    		}
            else 
    			if(event.getAction() == MotionEvent.ACTION_UP) {
    				TouchFeedback.touchUp(v);
    				soundManager.playClickSound();
    				if (v == closeButton) {
    					finish();
    				}

    				// Only a completed tap restarts the 500 ms window; a press that is still held
    				// or cancelled does not.
    				lastTouchTime = SystemClock.elapsedRealtime();
            }
            	else
            		if(event.getAction() == MotionEvent.ACTION_CANCEL){
                		TouchFeedback.touchUp(v);
            		}
			
			return true;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.weeklywinner_multi_screen);

			overridePendingTransition(R.anim.from_top_to_bottom, R.anim.none);
			
			popupBackground = (FrameLayout) findViewById(R.id.frmWMbkgpopup);
			title = (TextView) findViewById(R.id.tvWMtitle);
			closeButton = (ImageView) findViewById(R.id.ivWMbtnclose);

			popupContent = (FrameLayout) findViewById(R.id.frmWMcontent);

			frmweekuserholder = (FrameLayout)findViewById(R.id.frmweekuserholder);
			frmweeku1 = (FrameLayout)findViewById(R.id.frmweeku1);
			frmweeku11 = (FrameLayout)findViewById(R.id.frmweeku11);
			ivu1table = (ImageView)findViewById(R.id.ivu1table);
			llweeku1textholder = (LinearLayout)findViewById(R.id.llweeku1textholder);
			tvweekrank1 = (TextView)findViewById(R.id.tvweekrank1);
			tvweeknm1 = (TextView)findViewById(R.id.tvweeknm1);
			tvweekchip1 = (TextView)findViewById(R.id.tvweekchip1);

			frmweeku12 = (FrameLayout)findViewById(R.id.frmweeku12);
			ivu1img = (ImageView)findViewById(R.id.ivu1img);
			ivu1border = (ImageView)findViewById(R.id.ivu1border);

			frmweeku2 = (FrameLayout)findViewById(R.id.frmweeku2);
			frmweeku21 = (FrameLayout)findViewById(R.id.frmweeku21);
			ivu2table = (ImageView)findViewById(R.id.ivu2table);
			llweeku2textholder = (LinearLayout)findViewById(R.id.llweeku2textholder);
			tvweekrank2 = (TextView)findViewById(R.id.tvweekrank2);
			tvweeknm2 = (TextView)findViewById(R.id.tvweeknm2);
			tvweekchip2 = (TextView)findViewById(R.id.tvweekchip2);

			frmweeku22 = (FrameLayout)findViewById(R.id.frmweeku22);
			ivu2img = (ImageView)findViewById(R.id.ivu2img);
			ivu2border = (ImageView)findViewById(R.id.ivu2border);

			frmweeku3 = (FrameLayout)findViewById(R.id.frmweeku3);
			frmweeku31 = (FrameLayout)findViewById(R.id.frmweeku31);
			ivu3table = (ImageView)findViewById(R.id.ivu3table);
			llweeku3textholder = (LinearLayout)findViewById(R.id.llweeku3textholder);
			tvweekrank3 = (TextView)findViewById(R.id.tvweekrank3);
			tvweeknm3 = (TextView)findViewById(R.id.tvweeknm3);
			tvweekchip3 = (TextView)findViewById(R.id.tvweekchip3);

			frmweeku32 = (FrameLayout)findViewById(R.id.frmweeku32);
			ivu3img = (ImageView)findViewById(R.id.ivu3img);
			ivu3border = (ImageView)findViewById(R.id.ivu3border);

			ivdivider = (ImageView)findViewById(R.id.ivdivider);

			llweektrophyholder = (LinearLayout)findViewById(R.id.llweektrophyholder);
			ivtr1 = (ImageView)findViewById(R.id.ivtr1);
			tvtrprice1 = (TextView)findViewById(R.id.tvtrprice1);
			ivtr2 = (ImageView)findViewById(R.id.ivtr2);
			tvtrprice2 = (TextView)findViewById(R.id.tvtrprice2);
			ivtr3 = (ImageView)findViewById(R.id.ivtr3);
			tvtrprice3 = (TextView)findViewById(R.id.tvtrprice3);

			u1pro = (ProgressBar)findViewById(R.id.u1pro);
			u2pro = (ProgressBar)findViewById(R.id.u2pro);
			u3pro = (ProgressBar)findViewById(R.id.u3pro);

			// No looper is passed, so this runs on the thread that creates it, which is the main
			// thread here. It uses gameManager and imageLoader, which are assigned further down, so it
			// must not receive a message before those assignments.
			messageHandler = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					try{

						// msg.obj must be a JSON string; a null obj or malformed text throws and
						// is caught below, leaving the views unchanged.
						JSONObject responseJSON = new JSONObject(msg.obj
								.toString());
						
						 String cmd = responseJSON.getString("en");
						// Events other than these two protocol codes are ignored, so both kinds of
						// list share this display.
						if(cmd.equals(ProtocolCodes.cmdWwl) ||
								cmd.equals(ProtocolCodes.cmdPwl)){
							
							JSONObject winner = responseJSON.getJSONObject("data");
							JSONArray usersArr = winner.getJSONArray("users");

							// Entries beyond index 2 are skipped, and with fewer than three
							// entries the unused slots keep their previous text. A missing key
							// throws mid-loop, so slots filled before the bad entry stay updated.
							for(int iIndex = 0; iIndex<usersArr.length(); iIndex++){
								JSONObject eachJsonObject = usersArr.getJSONObject(iIndex);
								//User name
								String nameResponse = eachJsonObject.getString("un");
								//Image Url
								String ppResponse = eachJsonObject.getString("pp");

								// A picture path without an http or https prefix is prefixed with
								// gameManager.pictureBaseUrl. Absolute URLs are used unchanged.
								if (!(ppResponse.startsWith("http://") || ppResponse.startsWith("https://"))) {
									ppResponse = gameManager.pictureBaseUrl + ppResponse;
								}

								//wins
								Long wins = eachJsonObject.getLong("wc");
								Long rewards = eachJsonObject.getLong("rewards");




								// Index order decides placement. Entry 0 goes to the centred
								// frmweeku1, entry 1 to the left slot and entry 2 to the right
								// slot, each with its own progress bar passed to the image loader.
								if(iIndex == 0 )
								{
									imageLoader.loadImage(1000, ppResponse, ivu1img, u1pro);
									
									tvweeknm1.setText(nameResponse);

									tvweekchip1.setText(""+NumberFormatter.abbreviateLong(wins.longValue()));
									tvtrprice1.setText(""+NumberFormatter.abbreviateLong(rewards.longValue()));
								}
								else
									if(iIndex == 1 )
									{
										imageLoader.loadImage(1000, ppResponse, ivu2img, u2pro);
										
										tvweeknm2.setText(nameResponse);

										tvweekchip2.setText(""+NumberFormatter.abbreviateLong(wins.longValue()));
										tvtrprice2.setText(""+NumberFormatter.abbreviateLong(rewards.longValue()));
									}
									else
										if(iIndex == 2 )
										{
											imageLoader.loadImage(1000, ppResponse, ivu3img, u3pro);
											
											tvweeknm3.setText(nameResponse);

											tvweekchip3.setText(""+NumberFormatter.abbreviateLong(wins.longValue()));
											tvtrprice3.setText(""+NumberFormatter.abbreviateLong(rewards.longValue()));
										}

							}
							
							
						}
					}
					catch(Exception e){
						new StringBuilder("Listen Event == EXP == ").append(e);
						e.printStackTrace();
					}
					// Returning false lets the Handler fall through to its own handleMessage,
					// which does nothing here.
					return false;
				}
			});
			
			

			
			// screenWidth, set here from the larger screen dimension, must be assigned before any
			// computeScaledSize call below, because every scaled size is derived from it.
			ScreenMetrics.init(this);
			screenWidth = ScreenMetrics.maxDimension();
			FontHelper.initTypeface(this);

			// These are assigned after messageHandler is built but before the intent message is
			// sent. A posted message is also handled only after onCreate returns.
			gameManager = GameManager.getInstance(this);
			socketManager = GameSocketManager.getInstance(this);
			imageLoader = ImageHelper.getInstance(this);
			soundManager = SoundManager.getInstance(this);

			//popupBackground
			{
				// Asymmetric margins, 50 scaled units on the left and 60 on the right, shift the
				// popup background slightly left of centre.
				int leftMargin = ScreenMetrics.scaleWidth(50);
				int rightMargin = ScreenMetrics.scaleWidth(60);

				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL|Gravity.TOP);
				layoutParams.setMargins(leftMargin, 0, rightMargin, 0);
				popupBackground.setLayoutParams(layoutParams);
			}

			//Title
			{
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL|Gravity.TOP);

				layoutParams.topMargin = ScreenMetrics.scaleHeight(55);
				layoutParams.leftMargin = ScreenMetrics.scaleWidth(7);

				title.setLayoutParams(layoutParams);
			}

			//closeButton
			{
				// With screenWidth 1920, 85 becomes 1920*85/1280 = 127 after integer division, and
				// the height keeps the 1:1 ratio, so the button is 127x127.
				computeScaledSize(85, 85);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						scaledWidth, scaledHeight, Gravity.RIGHT|Gravity.TOP);

				layoutParams.topMargin = ScreenMetrics.scaleHeight(73);
				// A negative right margin lets the button stick out 15 scaled units past the
				// popup's right edge.
				layoutParams.rightMargin = ScreenMetrics.scaleWidth(15) * -1;

				closeButton.setLayoutParams(layoutParams);
			}


			//frame of popup Content
			{
				// Only scaledWidth is used from this call; the height comes from scaleHeight(540)
				// rather than from the 1000:550 ratio.
				computeScaledSize(1000, 550);
				
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						scaledWidth, ScreenMetrics.scaleHeight(540), Gravity.CENTER_HORIZONTAL|Gravity.TOP);

				layoutParams.leftMargin = ScreenMetrics.scaleWidth(15);
				layoutParams.topMargin = ScreenMetrics.scaleHeight(120);

				popupContent.setLayoutParams(layoutParams);
			}

			//frmweekuserholder
			{
				// Only the width of the 830x950 result is used; the holder's height wraps its
				// children.
				computeScaledSize(830, 950);
				
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						scaledWidth, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

				frmweekuserholder.setLayoutParams(layoutParams);
			}

			//frmweeku1
			{
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL|Gravity.TOP);

				frmweeku1.setLayoutParams(layoutParams);
			}

			//frmweeku2
			{
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT|Gravity.TOP);

				// The side slots sit 20 scaled units lower than the centred slot 1, which has no
				// top margin.
				layoutParams.topMargin = ScreenMetrics.scaleWidth(20);

				frmweeku2.setLayoutParams(layoutParams);
			}

			//frmweeku3
			{
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT|Gravity.TOP);

				layoutParams.topMargin = ScreenMetrics.scaleWidth(20);
				layoutParams.rightMargin = ScreenMetrics.scaleWidth(2);

				frmweeku3.setLayoutParams(layoutParams);
			}

			//frmweeku11
			{
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL|Gravity.TOP);

				// One params object is shared by three views, so a later change to it applies to
				// all three slots at once. The same holds for the other shared blocks below.
				layoutParams.topMargin = ScreenMetrics.scaleWidth(140);

				frmweeku11.setLayoutParams(layoutParams);
				frmweeku21.setLayoutParams(layoutParams);
				frmweeku31.setLayoutParams(layoutParams);
			}

			//ivu1table
			{
				computeScaledSize(290, 180);
				
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						scaledWidth, scaledHeight, Gravity.CENTER_HORIZONTAL|Gravity.TOP);

				ivu1table.setLayoutParams(layoutParams);
				ivu2table.setLayoutParams(layoutParams);
				ivu3table.setLayoutParams(layoutParams);
			}

			//llweeku1textholder
			{
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL|Gravity.TOP);

				// The text holder starts 60 scaled units into its frame, which itself starts 140
				// units down.
				layoutParams.topMargin = ScreenMetrics.scaleWidth(60);

				llweeku1textholder.setLayoutParams(layoutParams);
				llweeku2textholder.setLayoutParams(layoutParams);
				llweeku3textholder.setLayoutParams(layoutParams);
			}

			//tvweeknm1
			{
				// 263 wide at screenWidth 1280 gives 263 pixels; the height result is unused
				// because the text heights wrap.
				computeScaledSize(263, 70);
				
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						scaledWidth, LinearLayout.LayoutParams.WRAP_CONTENT
						);

				layoutParams.topMargin = ScreenMetrics.scaleWidth(5);

				tvweeknm1.setLayoutParams(layoutParams);
				// A TextView only scrolls marquee text while selected; whether these scroll
				// depends on the ellipsize setting in the layout.
				tvweeknm1.setSelected(true);
				
				tvweeknm2.setLayoutParams(layoutParams);
				tvweeknm2.setSelected(true);
				
				tvweeknm3.setLayoutParams(layoutParams);
				tvweeknm3.setSelected(true);
			}

			//tvweekchip1
			{
				// scaledWidth still holds the 263-unit width from the name block above, so chip
				// texts match name widths. Any computeScaledSize call inserted between the two
				// blocks would change this.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						scaledWidth, LinearLayout.LayoutParams.WRAP_CONTENT
						);

				tvweekchip1.setLayoutParams(layoutParams);
				tvweekchip1.setSelected(true);
				
				tvweekchip2.setLayoutParams(layoutParams);
				tvweekchip2.setSelected(true);
				
				tvweekchip3.setLayoutParams(layoutParams);
				tvweekchip3.setSelected(true);
			}

			//frmweeku12
			{
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL|Gravity.TOP);

				frmweeku12.setLayoutParams(layoutParams);
				frmweeku22.setLayoutParams(layoutParams);
				frmweeku32.setLayoutParams(layoutParams);
			}

			//ivu1border
			{
				// The border is drawn 173x182 while the picture is 160x160 with a 5-unit top
				// margin, so the picture sits inside the border.
				computeScaledSize(173, 182);
				
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						scaledWidth, scaledHeight, Gravity.CENTER_HORIZONTAL|Gravity.TOP);

				ivu1border.setLayoutParams(layoutParams);
				ivu2border.setLayoutParams(layoutParams);
				ivu3border.setLayoutParams(layoutParams);
			}

			//ivu1img
			{
				computeScaledSize(160, 160);
				
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						scaledWidth, scaledHeight, Gravity.CENTER_HORIZONTAL|Gravity.TOP);

				layoutParams.topMargin = ScreenMetrics.scaleWidth(5);

				ivu1img.setLayoutParams(layoutParams);
				ivu2img.setLayoutParams(layoutParams);
				ivu3img.setLayoutParams(layoutParams);
			}
			
			//u1progress
			{
				// Each progress bar is 50 units square and sits 60 units down, over the picture
				// area. It is the bar passed to loadImage for the same slot.
				computeScaledSize(50, 50);
				
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						scaledWidth, scaledHeight, Gravity.CENTER_HORIZONTAL|Gravity.TOP);

				layoutParams.topMargin = ScreenMetrics.scaleWidth(60);

				u1pro.setLayoutParams(layoutParams);
				u2pro.setLayoutParams(layoutParams);
				u3pro.setLayoutParams(layoutParams);
			}

			//ivdivider
			{
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						ScreenMetrics.scaleWidth(20), Gravity.CENTER_HORIZONTAL|Gravity.TOP);

				// The divider starts 350 units down and is 20 units tall, so it ends at 370. The
				// trophy row below starts at 390, leaving a 20-unit gap.
				layoutParams.topMargin = ScreenMetrics.scaleWidth(350);

				ivdivider.setLayoutParams(layoutParams);
			}

			//llweektrophyholder
			{
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL|Gravity.TOP);

				layoutParams.topMargin = ScreenMetrics.scaleWidth(390);

				llweektrophyholder.setLayoutParams(layoutParams);
			}
			//ivtr1
			{
				// The first trophy is 100x105 with no top margin; the other two share a smaller
				// 90x95 size pushed 5 units down.
				computeScaledSize(100, 105);
				
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						scaledWidth, scaledHeight, Gravity.CENTER_HORIZONTAL|Gravity.TOP);

				ivtr1.setLayoutParams(layoutParams);
			}

			//ivtr2
			{
				computeScaledSize(90, 95);
				
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						scaledWidth, scaledHeight, Gravity.CENTER_HORIZONTAL|Gravity.TOP);

				layoutParams.topMargin = ScreenMetrics.scaleWidth(5);

				ivtr2.setLayoutParams(layoutParams);
				
				ivtr3.setLayoutParams(layoutParams);
			}

			//tvtrprice1
			{
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL|Gravity.TOP);

				layoutParams.leftMargin = ScreenMetrics.scaleWidth(5);
				layoutParams.rightMargin = ScreenMetrics.scaleWidth(5);
				// The price text starts 105 units down, just below the tallest trophy image, and
				// is inset 5 units on each side.
				layoutParams.topMargin = ScreenMetrics.scaleWidth(105);

				tvtrprice1.setLayoutParams(layoutParams);
				tvtrprice2.setLayoutParams(layoutParams);
				tvtrprice3.setLayoutParams(layoutParams);
				
				tvtrprice1.setSelected(true);
				tvtrprice2.setSelected(true);
				tvtrprice3.setSelected(true);
			}


			/***************************************************************************************************
	 		 ****                                SETTING FONTS                                          ****
	 		 ***************************************************************************************************/


			title.setTypeface(FontHelper.typeface);
			// Font sizes are set after the typeface so both come from FontHelper; ranks use 17 and
			// the other texts 15.
			FontHelper.setTextViewSize(title, 22);
			
			tvweekrank1.setTypeface(FontHelper.typeface);
			tvweeknm1.setTypeface(FontHelper.typeface);
			tvweekchip1.setTypeface(FontHelper.typeface);
			
			tvweekrank2.setTypeface(FontHelper.typeface);
			tvweeknm2.setTypeface(FontHelper.typeface);
			tvweekchip2.setTypeface(FontHelper.typeface);
			
			tvweekrank3.setTypeface(FontHelper.typeface);
			tvweeknm3.setTypeface(FontHelper.typeface);
			tvweekchip3.setTypeface(FontHelper.typeface);
			
			
			FontHelper.setTextViewSize(tvweekrank1, 17);
			FontHelper.setTextViewSize(tvweeknm1, 15);
			FontHelper.setTextViewSize(tvweekchip1, 15);
			
			FontHelper.setTextViewSize(tvweekrank2, 17);
			FontHelper.setTextViewSize(tvweeknm2, 15);
			FontHelper.setTextViewSize(tvweekchip2, 15);
			
			FontHelper.setTextViewSize(tvweekrank3, 17);
			FontHelper.setTextViewSize(tvweeknm3, 15);
			FontHelper.setTextViewSize(tvweekchip3, 15);
			
			
			
			tvtrprice1.setTypeface(FontHelper.typeface);
			tvtrprice2.setTypeface(FontHelper.typeface);
			tvtrprice3.setTypeface(FontHelper.typeface);
			
			FontHelper.setTextViewSize(tvtrprice1, 15);
			FontHelper.setTextViewSize(tvtrprice2, 15);
			FontHelper.setTextViewSize(tvtrprice3, 15);
			
			
			/***************************************************************************************************
	 		 ****                                SETTING TOUCH LISTENER                                 ****
	 		 ***************************************************************************************************/
            closeButton.setOnTouchListener(touchListener);
			
			Intent intent = getIntent();
			// Initial content arrives as the "data" string extra and goes through the same handler
			// path as live messages. sendMessage queues it, so it is processed after onCreate
			// finishes.
			if (intent.hasExtra("data")){
				Message message = new Message();
				message.obj = intent.getStringExtra("data");
				messageHandler.sendMessage(message);
			}

		} catch (Exception e) {
			new StringBuilder("onCreate == EXP == ").append(e);
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity with GameSocketManager each time it returns to the foreground.
		GameSocketManager.registerContext(this);
		// Setting the mark 300 ms ahead makes the 500 ms debounce block touches for 800 ms after
		// resuming. For example, with a mark of 10300 set at 10000, a touch at 10700 gives 400,
		// which is under 500 and is dropped.
		lastTouchTime = SystemClock.elapsedRealtime() + 300;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Blocks touches for 800 ms from the pause in the same way as onResume.
		lastTouchTime = SystemClock.elapsedRealtime() + 300;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static reference keeps other code from posting to a destroyed screen.
		messageHandler = null;
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the closing popup slides out with the reverse of the
		// opening animation.
		overridePendingTransition(R.anim.none, R.anim.to_bottom_to_top);
		// Cleared here as well, so senders stop seeing the handler as soon as closing starts,
		// before onDestroy runs.
		messageHandler = null;
		gameManager.dismissAlert();
		gameManager.hideStatus();
	}

	@Override
	public void onBackPressed() {

	}
	
	/**
	 * Scales a size given for a 1280-wide reference to screenWidth and keeps the aspect ratio. For
	 * example, with screenWidth 1920 and 290x180, the width is 1920*290/1280 = 435 and the height
	 * is 435*180/290 = 270. Integer division truncates at each step.
	 */
	private void computeScaledSize(int actualWidth, int actualHeight) {
		scaledWidth = screenWidth * actualWidth / 1280;
		scaledHeight = scaledWidth * actualHeight / actualWidth;
	}

}
