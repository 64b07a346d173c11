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
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welritia.game_utils.CardData;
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

import java.util.ArrayList;

/**
 * Lucky draw result popup. The winner data arrives as a JSON string through the static
 * dataHandler, either from the "data" extra on launch or from messages other code posts while this
 * screen is open.
 */
public class LuckyDrawWinnerActivity extends Activity
{
	String logTag = "LuckyDrawWinner Activity";
	/**
	 * Handle the received message from Server
	 */
	public static Handler dataHandler;
	
	/** Used to scale the button width and height */
	int screenWidth, scaledWidth, scaledHeight;
	
	// Declared all the Imageview objects
	ImageView closeButton, rayImage, profileImage, borderImage;
	ImageView chipIcon, cardImage;
	
	// Declared all the other objects
	FrameLayout popupBackground, contentFrame;
	TextView titleText, usernameText, congratsText, youText, chipsText;
	ProgressBar userProgress;
	LinearLayout textHolder, textRow;
	Button collectButton;
	
	// Declared the object of GameManager and GameSocketManager Class
	GameManager gameManager;
	GameSocketManager socketManager;
	
	// Used to play the sound
	SoundManager soundManager;
	
	// used to double-tap protection
	long lastTouchTime = 0;
	
	ImageHelper imageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		try
		{
			// Set the layout to this screen
			setContentView(R.layout.luckydrawwinner_screen);
			overridePendingTransition(R.anim.from_top_to_bottom, R.anim.none );
			
			//=============== Find Object Id ========================================================
			
			popupBackground = (FrameLayout) findViewById(R.id.frmlkbkgpopup);
			titleText = (TextView) findViewById(R.id.tvlktitle);
			closeButton = (ImageView) findViewById(R.id.ivlkbtnclose);
			contentFrame = (FrameLayout) findViewById(R.id.frmlkcontent);
			rayImage = (ImageView) findViewById(R.id.ivlkray);
			cardImage = (ImageView) findViewById(R.id.ivlkcard);
			profileImage = (ImageView) findViewById(R.id.ivlkimg);
			userProgress = (ProgressBar) findViewById(R.id.prolkUser);
			borderImage = (ImageView) findViewById(R.id.ivlkborder);
			usernameText = (TextView) findViewById(R.id.tvlkunm);
			
			textHolder = (LinearLayout) findViewById(R.id.lllktextholder);
			textRow = (LinearLayout) findViewById(R.id.lllktext2);
			congratsText = (TextView) findViewById(R.id.tvlkcong);
			youText = (TextView) findViewById(R.id.tvlkyou);
			chipIcon = (ImageView) findViewById(R.id.ivlkchip);
			chipsText = (TextView) findViewById(R.id.tvlkchip);
			collectButton = (Button) findViewById(R.id.btnlkcollect);
			
			//===============================================================================
			
			/** Handle the received messages */
			dataHandler = new Handler(new Handler.Callback()
			{
				public boolean handleMessage(Message msg)
				{		
					try
					{
						// msg.obj must hold a JSON text with "en". Any parse error or missing key
						// ends in the catch below, leaving the popup with its layout defaults.
						JSONObject response = new JSONObject(msg.obj.toString());
						String eventName = response.getString("en");
						
						// Check if the message received is LuckDraw winner
						if(eventName.equals(ProtocolCodes.cmdLdwl))
						{
							gameManager.hideStatus();
							
							JSONObject data = response.getJSONObject("data");
							JSONArray users = data.getJSONArray("users");
							
							// get the card id of lucky card
							String cardName = data.getString("lCard");
							
							// Copying cardCodes into a list only serves the indexOf lookup below.
							ArrayList<String> cardList = new ArrayList<String>();
							
							// Collect the card names to look up the lucky card
							for(String s: CardData.cardCodes)
							{
								cardList.add(s);
							}
							
							// Index of card in list against lucky card Name
							int indexCardName = cardList.indexOf(cardName);
							// Get index of card image against card name in list
							int card = CardData.cardImages[indexCardName];
							// set the card image as lucky card
							cardImage.setBackgroundResource(card);
							
							// loop to get user details winner
							for(int i=0; i<users.length(); i++)
							{
								// Get that user object from 'users' JsonArray
								JSONObject user = users.getJSONObject(i);
								
								String userName = user.getString("un");
								String profilePic = user.getString("pp");
								// Only a value without an http or https scheme gets
								// gameManager.pictureBaseUrl put in front of it; full URLs are used as
								// they are.
								if(!profilePic.startsWith("http://")  &&
										!profilePic.startsWith("https://"))
								{
									profilePic = gameManager.pictureBaseUrl + profilePic;
								}
								
								String userId = user.getString("_id");
								
								// Check the details against user Id got from server.
								if(userId.equals(PrefData.getSavedUserId()))
								{
									// Load User Image at profilePic from Url
									imageLoader.loadImage(1000, profilePic, profileImage, userProgress);
									
									// set userName in textview
									usernameText.setText(userName);
									
									// get Rewards of user and show in chips
									long reward = user.getLong("reward");
									
									// The reward is passed as its decimal string, e.g. 250000
									// becomes "250000" before NumberFormatter.formatIndianCurrency
									// formats it.
									chipsText.setText(""+ NumberFormatter.formatIndianCurrency(""+reward));
									
									// The first matching entry wins; later entries are not read.
									break;
								}
							}
						}
					}
					catch(Exception e)
					{
						System.out.println("Listen Event == EXP == "+e);
						e.printStackTrace();
					}
					return false;
				}
			});
			
			//####################################################################
			
			// Initialising ScreenMetrics class for screen dimensions
			ScreenMetrics.init(this);
			// max dimensions
	 		screenWidth = ScreenMetrics.maxDimension();
	 		
	 		// Font Helper Class to Change fonts of the application.
			FontHelper.initTypeface(this);
	 		
			// Initialise GameManager Class
			gameManager = GameManager.getInstance(this);
			
			// Initialise GameSocketManager Class
			socketManager = GameSocketManager.getInstance(this);
			
			// Initialise ImageHelper Class
			imageLoader = ImageHelper.getInstance(this);
			
			// Initialise SoundManager Class
			soundManager = SoundManager.getInstance(this);
			
			//==================================================================================
	 		
			int marginVal = ScreenMetrics.scaleWidth(50);
	        int marginRightVal = ScreenMetrics.scaleWidth(60);
	        
	        FrameLayout.LayoutParams bgPopupLay = new FrameLayout.LayoutParams(
	        		LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP );
	        bgPopupLay.setMargins(marginVal, 0, marginRightVal, 0);
	        popupBackground.setLayoutParams(bgPopupLay);
	        
	        // Title
	        FrameLayout.LayoutParams titleLay = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP );
			titleLay.topMargin = ScreenMetrics.scaleHeight(55);
			titleLay.leftMargin = ScreenMetrics.scaleWidth(7);
			titleText.setLayoutParams(titleLay);
			
			// computeScaledSize writes the scaledWidth and scaledHeight fields, so each call must
			// come right before the LayoutParams that read them.
			computeScaledSize(85, 85);
			
			// Close Button
			FrameLayout.LayoutParams closeLay = new FrameLayout.LayoutParams(
					scaledWidth, scaledHeight, Gravity.RIGHT | Gravity.TOP);
			closeLay.topMargin = ScreenMetrics.scaleHeight(73);
			// The negative right margin pushes the close button 15 design units past the popup's
			// right edge.
			closeLay.rightMargin = ScreenMetrics.scaleWidth(15)*-1;
			closeButton.setLayoutParams(closeLay);
			
			computeScaledSize(1000, 550);
			// Content
			FrameLayout.LayoutParams contentLay = new FrameLayout.LayoutParams(
					scaledWidth, ScreenMetrics.scaleHeight(540), Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			contentLay.leftMargin = ScreenMetrics.scaleWidth(15);
			contentLay.topMargin = ScreenMetrics.scaleHeight(120);
			contentFrame.setLayoutParams(contentLay);
			
			computeScaledSize(400, 400);
			// Ray Image
			FrameLayout.LayoutParams rayLay = new FrameLayout.LayoutParams(
					scaledWidth, scaledHeight, Gravity.CENTER|Gravity.TOP);
			rayImage.setLayoutParams(rayLay);
			
			computeScaledSize(110, 140);
			// Card Image
			FrameLayout.LayoutParams cardLay = new FrameLayout.LayoutParams(
					scaledWidth, scaledHeight, Gravity.CENTER|Gravity.TOP);
			cardLay.leftMargin = ScreenMetrics.scaleWidth(80);
			// This top margin and those below scale with width, not height, so vertical offsets
			// follow the horizontal scale factor.
			cardLay.topMargin = ScreenMetrics.scaleWidth(20);
			cardImage.setLayoutParams(cardLay);
			
			computeScaledSize(376, 264);
			// User Image Border
			FrameLayout.LayoutParams borderLay = new FrameLayout.LayoutParams(
					scaledWidth, scaledHeight, Gravity.CENTER|Gravity.TOP);
			borderLay.topMargin = ScreenMetrics.scaleWidth(56);
			borderImage.setLayoutParams(borderLay);
			
			computeScaledSize(225, 225);
			// User Image
			FrameLayout.LayoutParams userLay = new FrameLayout.LayoutParams(
					scaledWidth, scaledHeight, Gravity.CENTER|Gravity.TOP);
			userLay.topMargin = ScreenMetrics.scaleWidth(63);
			profileImage.setLayoutParams(userLay);
			
			computeScaledSize(50, 50);
			// User Image Progress
			FrameLayout.LayoutParams userprogLay = new FrameLayout.LayoutParams(
					scaledWidth, scaledHeight, Gravity.CENTER|Gravity.TOP);
			userprogLay.topMargin = ScreenMetrics.scaleWidth(150);
			userProgress.setLayoutParams(userprogLay);
			
			// Username
			FrameLayout.LayoutParams unmLay = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.CENTER|Gravity.TOP);
			unmLay.topMargin = ScreenMetrics.scaleWidth(323);
			usernameText.setLayoutParams(unmLay);
			
			FrameLayout.LayoutParams textBoxLay = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.CENTER|Gravity.TOP);
			textBoxLay.topMargin = ScreenMetrics.scaleWidth(365);
			textHolder.setLayoutParams(textBoxLay);
			
			// Second text row
			LinearLayout.LayoutParams congLay = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			congLay.topMargin = ScreenMetrics.scaleWidth(5);
			textRow.setLayoutParams(congLay);
			
			computeScaledSize(50, 50);
			// Chip Image
			LinearLayout.LayoutParams chipImgLay = new LinearLayout.LayoutParams(
					scaledWidth, scaledHeight);
			chipImgLay.leftMargin = ScreenMetrics.scaleWidth(8);
			chipIcon.setLayoutParams(chipImgLay);
			
			// Chip Text
			LinearLayout.LayoutParams chipTextLay = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			chipTextLay.leftMargin = ScreenMetrics.scaleWidth(8);
			chipsText.setLayoutParams(chipTextLay);
			
			computeScaledSize(150, 65);
			// Collect Button
			LinearLayout.LayoutParams colBtnLay = new LinearLayout.LayoutParams(
					scaledWidth, scaledHeight);
			colBtnLay.topMargin = ScreenMetrics.scaleWidth(8);
			collectButton.setLayoutParams(colBtnLay);
			
			//=========================================================================================
			
			// Changing the Fonts of whole view
			// Changing title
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
			
			// Change font of button
			collectButton.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(collectButton, 16);
			
			// ===================================================================================
	        
			// Set the onTouch Listener
			closeButton.setOnTouchListener(touchListener);
			collectButton.setOnTouchListener(touchListener);
			
			/** Check the message contains message or not and get the message. */
			Intent intent = getIntent();
			if(intent.hasExtra("data"))
			{
				Message m = new Message();
				m.obj = intent.getStringExtra("data");
				// The message is only handled after onCreate returns, because the handler runs on
				// this thread, so gameManager and imageLoader are set by then.
				dataHandler.sendMessage(m);
			}
		}
		catch(Exception e)
		{
			System.out.println("onCreate == EXP == "+e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Called when Activity is visible to user.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Register this screen with the GameSocketManager Class
		GameSocketManager.registerContext(this);
		
		// Pushing lastTouchTime 300 ms ahead, together with the 500 ms guard, ignores touches for
		// about 800 ms after resume.
		lastTouchTime = SystemClock.elapsedRealtime() + 300;
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		// The same 800 ms touch block applies after pause.
		lastTouchTime = SystemClock.elapsedRealtime() + 300;
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		// The static handler is cleared so later messages have no finished screen to reach;
		// senders have to check it for null.
		dataHandler = null;
	}	
	
	@Override
	public void finish() 
	{
		super.finish();
		
		overridePendingTransition(R.anim.none, R.anim.to_bottom_to_top);
		// finish can come long before onDestroy, so the handler is also cleared here.
		dataHandler = null;
		
		gameManager.dismissAlert();
		gameManager.hideStatus();
	}
	
	/**
	 * Called when the user hit the 'back' button
	 */
	public void onBackPressed() 
	{
		// Disable the 'back' button
	}
	
	/**
	 * Touch Listener to the button. Set TouchFeedback to the button. As well as handles - 
	 * Close Button Click
	 * Collect Button Click
	 * During the button click, playing the sound.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(final View button, MotionEvent event) 
		{
			// Returning false leaves the event unconsumed; a refused ACTION_DOWN means the rest of
			// that gesture is not delivered to this listener.
			if(SystemClock.elapsedRealtime() - lastTouchTime < 500) 
			{
				return false;
			}
			
	    	if(event.getAction() == MotionEvent.ACTION_DOWN)
	        {
	    		TouchFeedback.touchDown(button);
	        }
	        else if(event.getAction() == MotionEvent.ACTION_UP)
	        {
	        	TouchFeedback.touchUp(button);
	        	
	        	// Play the sound
	        	soundManager.playClickSound();
	        	
	        	// Close Button Click
	        	if(button == closeButton)
	        	{
	        		finish();
	        	}
	        	// Collect Button click
	        	else if(button == collectButton)
	        	{
	        		try
	        		{
	        			JSONObject js = new JSONObject();
	        			// The collect request is sent encrypted under cmdCr with "cn" set to
	        			// "LUCKY_WINNERS". The alert below is shown right away, without waiting
	        			// for a server reply.
	        			js.put("cn", "LUCKY_WINNERS");
	        			
	        			String message = gameManager.encrypt(ProtocolCodes.cmdCr, js);
	        			socketManager.emit(ProtocolCodes.cmdCr, message);
	        			
	        			gameManager.showAlert(LuckyDrawWinnerActivity.this, "Chips added in your account...!",
							1, 
							new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									gameManager.dismissAlert();
									finish();
								}
							});
	        		}
	        		catch(Exception ex)
	        		{
	        			System.out.println("btnCollect == EXP == "+ex);
	        			ex.printStackTrace();
	        		}
	        	}
	        	
	        	// set the time of the click event to avoid double click
	        	lastTouchTime = SystemClock.elapsedRealtime();
	        }
	        else if(event.getAction() == MotionEvent.ACTION_CANCEL)
	        {
	        	TouchFeedback.touchUp(button);
	        }
	    	// Consuming the events keeps the gesture coming to this listener, so ACTION_UP and
	    	// ACTION_CANCEL still arrive.
	    	return true;
		}
	};
	
	/**
	 * Compute the scaled size
	 */
	private void computeScaledSize(int bmpwidth, int bmpheight)
	{
		// Sizes are scaled from a 1280-wide design with the aspect ratio kept. For example, with
		// screenWidth 1920 and 1000x550, the width is 1500 and the height 1500*550/1000 = 825.
		// Integer division truncates, and bmpwidth must not be 0.
		scaledWidth = (screenWidth * bmpwidth) / 1280;
		scaledHeight = (scaledWidth * bmpheight) / bmpwidth;
	}
}
