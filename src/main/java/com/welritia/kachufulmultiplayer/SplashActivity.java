/*
 * Shows the launch splash: it cancels this app's notifications, stores a gift code from a VIEW
 * intent, and closes at once if the dashboard or game splash is already running. Otherwise it
 * plays a frame animation on the logo. When the frames end, a chain of animations runs: the logo
 * slides up and fades, the text grows and fades, and the layout fades while GameSplashActivity is
 * started and this activity finishes. TimedAnimationDrawable drives the chain by scheduling
 * onFramesComplete after the summed duration of its frames.
 */
package com.welritia.kachufulmultiplayer;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welritia.game_utils.GameManager;
import com.welritia.game_utils.ScreenMetrics;

public class SplashActivity extends Activity {

	/**
	 * Filled from ScreenMetrics in onCreate; the size math below reads ScreenMetrics directly.
	 */
	int screenWidth, screenHeight;
	String logTag = "Splash Activity";
	GameManager appData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);		
        io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());
        try{
			// appData has to be fetched before the intent is read, because the gift code is
			// written into it.
			appData = GameManager.getInstance(SplashActivity.this);
			
			// Only a VIEW intent carries a data URI. Its "id" query parameter is stored in
			// appData.giftCode, and any exception here is only logged so the splash still runs.
			if(Intent.ACTION_VIEW.equals(getIntent().getAction()))
		    {
		        Uri path=getIntent().getData();
		        appData.giftCode = path.getQueryParameter("id");

		        Log.d(logTag, "giftCode is " + appData.giftCode);
		    }
		}catch(Exception e){
			Log.d(logTag, "Intent Filter key getting error  == EXP == "+e);
			e.printStackTrace();
		}		
		
		// Runs on every launch, including the ones that finish at once below, so opening the app
		// clears every notification it posted.
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        
    	// Both checks read static state of other activities. If either is set, the splash finishes
    	// without a layout or animation.
    	if(DashboardActivity.activityAlive){
    		finish();
    	}else if(GameSplashActivity.uiHandler!=null){
    		finish();
    	}else{
    		try{
    			setContentView(R.layout.splash_screen);
            	overridePendingTransition(R.anim.zoom_in, R.anim.none);
            	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        		
        		// init has to run before screenWidth and screenHeight are read here and in the
        		// animation callbacks.
        		ScreenMetrics.init(this);
        		screenWidth = ScreenMetrics.screenWidth;
        		screenHeight = ScreenMetrics.screenHeight;
        		
        		final SplashView splashView = new SplashView();
        		
        		final ImageView logoView = (ImageView)findViewById(R.id.welritia_logo);
        		final ImageView textView = (ImageView)findViewById(R.id.welritia_txt);
        		final FrameLayout welritiaLayout = (FrameLayout)findViewById(R.id.welritia_layout);
        		welritiaLayout.setVisibility(View.VISIBLE);
        		
        		// Logo width scales with screen width and height keeps the frame ratio. For a 1920
        		// wide screen: 1920*172/1280 = 258 wide, 258*262/172 = 393 high.
        		int logoWidth = (ScreenMetrics.screenWidth * 172) / 1280;
        		int logoHeight = (logoWidth * 262) / 172;
        		
        		LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams)logoView.getLayoutParams();
        		logoParams.rightMargin = (ScreenMetrics.screenWidth * 30) / 1280;
        		logoParams.width = logoWidth;
        		logoParams.height = logoHeight;
        		
        		// For a 1920 wide screen: 1920*723/1280 = 1084 wide, 1084*214/723 = 320 high,
        		// truncated by integer division.
        		int txtWidth = (ScreenMetrics.screenWidth * 723) / 1280;
        		int txtHeight = (txtWidth * 214) / 723;
        		
        		LinearLayout.LayoutParams txtParams = (LinearLayout.LayoutParams)textView.getLayoutParams();
        		txtParams.width = txtWidth;
        		txtParams.height = txtHeight;
        		
        		// The frames are copied out of the resource drawable. This override is the hook
        		// that starts the exit chain once every frame has played.
        		SplashView.TimedAnimationDrawable timedAnimationDrawable = splashView.new TimedAnimationDrawable((AnimationDrawable)getResources().getDrawable(R.drawable.welritia_animation)){
        			
        			@Override
        			final void onFramesComplete(){
		    			
        				AnimationSet moveSet = new AnimationSet(false);
            			
        				// The logo moves up by half the screen height plus a height-scaled offset.
        				// For 1080 high: 540 + 1080*262/720 = 540 + 393, which is 933 px.
        				// fillAfter keeps it there when the animation ends.
        				TranslateAnimation translate = new TranslateAnimation(0, 0, 0, -((ScreenMetrics.screenHeight/2)+((ScreenMetrics.screenHeight * 262) / 720)));
            			translate.setDuration(1500);
            			translate.setFillAfter(true);
            			
            			AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
	                    alpha.setDuration(1500);
	                    alpha.setFillAfter(true);
	                    
	                    moveSet.addAnimation(translate);
	                    moveSet.addAnimation(alpha);
	            			
            			
            			// The listener is set before startAnimation below, so the end callback
            			// starts the text stage.
            			moveSet.setAnimationListener(new AnimationListener() {
            	            public void onAnimationEnd(Animation animation) {
            	            	
            	            	// The logo is hidden so it does not reappear at its layout
            	            	// position after the set ends.
            	            	logoView.setVisibility(View.INVISIBLE);
            	            	AnimationSet setAnim = new AnimationSet(true);
	    	                	// Pivots of 0.5 relative to the view scale the text from its
	    	                	// centre up to 3.5 times over 800 ms, while it fades over the same
	    	                	// time.
	    	                	ScaleAnimation scale = new ScaleAnimation(1, 3.5f, 1, 3.5f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
			        			scale.setFillAfter(true);
		            			scale.setDuration(800);
		            			
		            			AlphaAnimation textAlpha = new AlphaAnimation(1.0f, 0.0f);
			        			textAlpha.setDuration(800);
			        			textAlpha.setFillAfter(true);
			        			
			        			setAnim.addAnimation(scale);
			        			setAnim.addAnimation(textAlpha);
			        			setAnim.setFillAfter(true);
		            			textView.startAnimation(setAnim);
		            			
		            			setAnim.setAnimationListener(new AnimationListener(){
		            				
		            				public void onAnimationEnd(Animation animation) {
		            					
		            					textView.setVisibility(View.GONE);
		            					
		            					AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
		                    			alpha.setFillAfter(true);
		                    			alpha.setDuration(500);
		                    			welritiaLayout.startAnimation(alpha);
		                    			
		                    			// GameSplashActivity is started as soon as the 500 ms
		                    			// layout fade begins, not after it ends, and finish closes
		                    			// the splash.
		                    			new Thread(new Runnable() {									
					            			public void run() {					
					            				startActivity(new Intent(SplashActivity.this, GameSplashActivity.class));
					            				finish();					            				
					            			}
					            		}).start();
		                    			
		                    			alpha.setAnimationListener(new AnimationListener() {
					    					
					    					public void onAnimationStart(Animation animation) {
					    					}
					    					
					    					public void onAnimationRepeat(Animation animation) {
					    					}
					    					
					    					public void onAnimationEnd(Animation animation) {
					    					}
					    				});
		                    			
		                    		}
		            				public void onAnimationRepeat(Animation animation) {
		            					
		            				}
		            				public void onAnimationStart(Animation animation) {
		            					
		            				}
		            			});
								
								
	                    		}
            	            public void onAnimationRepeat(Animation animation) {
            	            	
            	            }
            	            public void onAnimationStart(Animation animation) {
            	            	
            	            }
						});
            			logoView.startAnimation(moveSet);
        			}
        		};  
        		
        		// The drawable's start, overridden below, also schedules onFramesComplete, so
        		// starting it runs the whole sequence.
        		logoView.setBackgroundDrawable(timedAnimationDrawable);
        		timedAnimationDrawable.start(); 
            }catch(Exception e){
    			Log.d(logTag, "<<<<<<<<< Error "+ e.getMessage());
    			e.printStackTrace();
    		}
    	}               
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}	
	
	/**
	 * Its constructor is private, so instances come only from inside SplashActivity, as in
	 * onCreate.
	 */
	final class SplashView{
		   
	    private SplashView(){
	    	
	    }   
	    
	    // Copies the frames of an animation and calls onFramesComplete once all frames have played.
	    public abstract class TimedAnimationDrawable extends AnimationDrawable {
	    
	        /**
	         * Created in start, so callbacks run on the thread that called start; here that is the
	         * main thread from onCreate.
	         */
	        Handler handler;
	        
	        /**
	         * Each frame is added with its own duration, so getFramesDuration matches the
	         * resource's timing.
	         */
	        public TimedAnimationDrawable(AnimationDrawable animDrawable) {
	            for (int i = 0; i < animDrawable.getNumberOfFrames(); i++) {
	               this.addFrame(animDrawable.getFrame(i), animDrawable.getDuration(i));
	            }
	        }
	        
	        @Override
	        public void start() {
	            super.start();
	            // Each call to start makes a new Handler and posts a further callback.
	            handler = new Handler(); 
	            handler.postDelayed(new Runnable() {
	                public void run() {
	                    onFramesComplete();
	                }
	            }, getFramesDuration());
	        }
	        
	        /**
	         * Adds up the per-frame durations in milliseconds. Three frames of 100 ms give 300.
	         * With no frames it returns 0, and the callback is posted with no delay.
	         */
	        private int getFramesDuration() {
	            int duration = 0;
	            
	            for (int i = 0; i < this.getNumberOfFrames(); i++) {
	               duration += this.getDuration(i);
	            }
	            
	            return duration;
	        }
	        
	        /**
	         * Subclasses put the follow-up work here; it runs once for each start call.
	         */
	        abstract void onFramesComplete();
	    } 
	}
	

}
