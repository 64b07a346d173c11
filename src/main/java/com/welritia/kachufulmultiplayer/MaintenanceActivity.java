/*
 * Shows a maintenance screen. On creation it marks the game offline, disconnects the socket if it
 * is still connected, keeps the display on, sizes every view against a 1280x720 design, and hides
 * its close button. When the launching intent carries "RA", the remaining seconds are shown as
 * mm:ss and a one-second timer counts them down. At zero the timer schedules SplashActivity
 * through an alarm and exits the process. Leaving by back press also ends the process; onDestroy
 * cancels the timer and clears the drawables.
 */
package com.welritia.kachufulmultiplayer;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.welritia.game_utils.FontHelper;
import com.welritia.game_utils.GameManager;
import com.welritia.game_utils.GameSocketManager;
import com.welritia.game_utils.ScreenMetrics;
import com.welritia.game_utils.SoundManager;

import java.util.Timer;
import java.util.TimerTask;

public class MaintenanceActivity extends Activity 
{
	String logTag = "Maintenance Activity";
	
	// Objects of the views
	TextView titleText, firstLineText, secondLineText, timeText;
	ImageView closeButton, lineImage, iconImage;
	FrameLayout backgroundFrame;

	// declared the object of SoundManager Class
	SoundManager soundManager;
	
	// Used to scale the button width and height
	int screenWidth, closeButtonSize, closeButtonHeight;
	
	// Declared the object of GameManager Class and GameSocketManager Class
	GameManager gameManager;
	GameSocketManager socketManager;

	// Timer object for the maintenance countdown.
	Timer countdownTimer;
	/**
	 * Seconds left before the restart, read from the "RA" extra. The timer thread decrements it,
	 * and the UI-thread runnable reads it to redraw the text.
	 */
	int remainingSeconds = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		try
		{
			// Set the layout to this screen
			setContentView(R.layout.maintenance_mode_screen);
			overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
			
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
			// Initialise SoundManager Class
	 		soundManager = SoundManager.getInstance(this);
	 		
	 		System.out.println("1111111111 Socket Connected : "+socketManager.isConnected());
	 		// If User is still online in app then make to false.
	 		gameManager.isOnline = false;
	 		
	 		// Disconnect only an open socket, so a screen opened after the connection already
	 		// dropped skips the call.
	 		if(socketManager.isConnected())
	 		{
	 			// If user socket is still connected disconnect it
	 			socketManager.disconnect();
	 		}
	 		
	 		System.out.println("222222222222 Socket Connected : "+socketManager.isConnected());
	 		
	 		// Make the screen stay on during the Maintenance mode.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			//=================== Find Object Id =====================================
			
			titleText = (TextView) findViewById(R.id.title);
			firstLineText = (TextView) findViewById(R.id.text1);
			secondLineText = (TextView) findViewById(R.id.text2);
			timeText = (TextView) findViewById(R.id.text3);
			
			lineImage = (ImageView) findViewById(R.id.line);
			iconImage = (ImageView) findViewById(R.id.icon);
			closeButton = (ImageView) findViewById(R.id.close);
			
			// Any exception here is printed and setup continues, which can leave backgroundFrame
			// null; the try in onDestroy absorbs that.
			try
			{
				backgroundFrame = (FrameLayout) findViewById(R.id.mainbgfrm);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
	 		
			//=========================================================================
			
			// Changed the size of the Textviews
			FontHelper.setTextViewSize(titleText, 20);
			FontHelper.setTextViewSize(firstLineText, 15);
			FontHelper.setTextViewSize(secondLineText, 15);
			FontHelper.setTextViewSize(timeText, 12);
			
			//======== set the fonts of the textviews ==============================================
			
			titleText.setTypeface(FontHelper.typeface);
	        firstLineText.setTypeface(FontHelper.typeface);
	        secondLineText.setTypeface(FontHelper.typeface);
	        timeText.setTypeface(FontHelper.typeface);

	        //======================================================================================
	        
			// Close Button Image
			closeButtonSize = (screenWidth * 84)/1280;
			closeButtonHeight = (closeButtonSize * 83)/84;
			
			// Open Close Button Image
			FrameLayout.LayoutParams closeButtonParams = new FrameLayout.LayoutParams(
					closeButtonSize, closeButtonHeight, Gravity.RIGHT | Gravity.TOP);
			// Margins scale by the separate width and height values from ScreenMetrics against
			// 1280 and 720, unlike the button size, which uses the larger dimension.
			closeButtonParams.rightMargin = (ScreenMetrics.screenWidth * 18)/1280;
			closeButtonParams.topMargin = (ScreenMetrics.screenHeight * 14)/720;
			closeButton.setLayoutParams(closeButtonParams);
			
	        LayoutParams titleParams = new LinearLayout.LayoutParams(
			        LayoutParams.WRAP_CONTENT,
			        LayoutParams.WRAP_CONTENT);
	        titleParams.topMargin = (ScreenMetrics.screenHeight * 40)/720;
	        titleText.setLayoutParams(titleParams);

	        // The width comes from the screen width and the height keeps the 550:19 image ratio,
	        // e.g. 1920 gives 825 by 825*19/550 = 28.
	        int lineWidth = (ScreenMetrics.screenWidth * 550)/1280;
	        int lineHeight  = (lineWidth * 19)/550;
	        LayoutParams lineParams = new LinearLayout.LayoutParams(lineWidth, lineHeight);
	        lineParams.topMargin = (ScreenMetrics.screenHeight * 10)/720;
	        lineImage.setLayoutParams(lineParams);

	        LayoutParams firstLineParams = new LinearLayout.LayoutParams(
			        LayoutParams.WRAP_CONTENT,
			        LayoutParams.WRAP_CONTENT);
	        firstLineParams.topMargin = (ScreenMetrics.screenHeight * 12)/720;
	        firstLineText.setLayoutParams(firstLineParams);

	        // The icon is sized from the screen height and the width follows the 822:330 ratio,
	        // e.g. a height of 1080 gives 495 by 495*822/330 = 1233.
	        int iconHeight = (ScreenMetrics.screenHeight * 330)/720;
	        int iconWidth = (iconHeight * 822)/330;
	        LayoutParams iconParams = new LinearLayout.LayoutParams(iconWidth, iconHeight);
	        iconParams.topMargin = (ScreenMetrics.screenHeight * 17)/720;
	        iconImage.setLayoutParams(iconParams);

	        LayoutParams secondLineParams = new LinearLayout.LayoutParams(
			        LayoutParams.WRAP_CONTENT,
			        LayoutParams.WRAP_CONTENT);
	        secondLineParams.topMargin = (ScreenMetrics.screenHeight * 30)/720;
	        secondLineText.setLayoutParams(secondLineParams);

	        LayoutParams timeParams = new LinearLayout.LayoutParams(
			        LayoutParams.WRAP_CONTENT,
			        LayoutParams.WRAP_CONTENT);
	        timeParams.topMargin = (ScreenMetrics.screenHeight * 25)/720;
	        timeText.setLayoutParams(timeParams);
	        
	        // ===================================================================================
	        
	        // OnClick button touch Listener to the close button + PLaying the sound
	        closeButton.setOnClickListener(new View.OnClickListener() 
	        {
				public void onClick(View v) 
				{
					// Playing the click sound
					if(soundManager != null)
					{
						soundManager.playClickSound();
					}
					
					try
                    {
                        finish();
                        // After finish the whole process is killed, so nothing of the app stays
                        // running.
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
				}
			});
	        
	        // The listener is attached but the button is hidden at once, so the back button is the
	        // only user exit from this screen.
	        closeButton.setVisibility(View.GONE);
	        
	        // Check whether string and extra contains or not.
			Intent intent = getIntent();
			// Without "RA" the time text is never set and no countdown starts.
			if(intent.hasExtra("RA"))
			{
				remainingSeconds = intent.getIntExtra("RA", 0);
				System.out.println("<<<<<<<<<<<<< maintenceTime "+remainingSeconds);
				
				// A zero or negative value shows the open-ended message and starts no timer.
				if(remainingSeconds <= 0)
				{
					timeText.setText("Kachuful Multiplayer Game wil be up in shortly");
				}
				else
				{
					// For example, 125 seconds gives 2 minutes and 5 seconds, shown as "02:05".
					int minutes = remainingSeconds / 60;
			        int seconds = remainingSeconds % 60;
			        String time = String.format("%02d:%02d", minutes, seconds);
			        timeText.setText("Kachuful Multiplayer Game wil be up in " + time);
			        
			        // Cancel any earlier timer so two countdowns never decrement remainingSeconds
			        // together.
			        if(countdownTimer != null)
					{
						countdownTimer.cancel();
						countdownTimer = null;
					}
			        
			        // Count down the remaining time every second.
					countdownTimer = new Timer();
					// The first tick comes after 1000 ms and then every 1000 ms on the Timer's own
					// thread, which is why the text update is posted through runOnUiThread.
					countdownTimer.scheduleAtFixedRate(new TimerTask()
					{
						@Override
						public void run() 
						{
							remainingSeconds--;
							
							// At zero the timer is cancelled, the restart is scheduled, and the
							// process exits before the UI update below is posted.
							if(remainingSeconds <= 0)
		    				{
		    					// Close the timer object
		    					if(countdownTimer != null)
		    					{
		    						countdownTimer.cancel();
		    						countdownTimer = null;
		    					}
		    					
		    					// Schedule the splash screen and restart the app
		    					Intent splashIntent = new Intent(MaintenanceActivity.this, SplashActivity.class);
	         
	    						// FLAG_CANCEL_CURRENT replaces any pending intent already held
	    						// under this request code, so only one restart is scheduled.
	    						int pendingIntentId = 221211;
	    						PendingIntent pendingIntent = PendingIntent.getActivity(
	    								MaintenanceActivity.this, pendingIntentId, splashIntent,
	    								PendingIntent.FLAG_CANCEL_CURRENT);
	    						
	    						AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
	    						// The alarm fires 50 ms ahead on the wall clock, so SplashActivity
	    						// launches after System.exit has ended this process.
	    						alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 50, pendingIntent);
	    						System.exit(0);
		    				}
							
							runOnUiThread(new Runnable()
							{
								@Override
								public void run() 
								{							
								    int minutes = remainingSeconds / 60;
								    int seconds = remainingSeconds % 60;
								    String time = String.format("%02d:%02d", minutes, seconds);
								    timeText.setText("Kachuful Multiplayer Game wil be up in " + time);
								}
							});
						}
					},1000,1000);
				}			
			}
		}
		catch (Exception e)
		{
			System.out.println("onCreate == EXP == "+e);
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		// The countdown belongs to this screen; a recreated one starts its own.
		if(countdownTimer != null)
		{
			countdownTimer.cancel();
			countdownTimer = null;
		}
		
		// Dropping the image and background resources releases their drawables when the screen
		// goes away; a null view from the setup above only throws into this catch.
		try
		{
			// Clear the backgrounds and images of the views
			backgroundFrame.setBackgroundResource(0);
			closeButton.setImageResource(0);
			lineImage.setBackgroundResource(0);
			iconImage.setBackgroundResource(0);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		// Back press ends the process like the close button, so the user cannot return to another
		// screen during maintenance.
		finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
	}
	
	@Override
	public void finish() 
	{
		// Every finish of this screen plays the zoom-out exit animation.
		super.finish();
		
		overridePendingTransition(R.anim.none, R.anim.zoom_out);
	}
}
