/*
 * Shows a shared, non-cancelable loading dialog with a message under a frame animation that cycles
 * through 32 drawables named loader1 to loader32, one every 50 ms. getInstance builds the dialog
 * once per context and the constructor starts it. startProgress restarts the animation with new
 * text, and stopProgress cancels the frame loop and dismisses the dialog. The dialog and context
 * are static and shared by every caller.
 */
package com.welritia.kachufulmultiplayer;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.welritia.game_utils.FontHelper;
import com.welritia.game_utils.ScreenMetrics;

public final class GlobalLoader {
	
	private static GlobalLoader instance = null;
	private static Dialog dialog = null;
	private static Context context = null;
	
	public TextView messageText;
	
	private String tag = "ProgressDialog";
	
	private LinearLayout holder;
	/**
	 * Resource ids for the animation frames, filled by loadFrameIds. frameIndex points at the next
	 * frame and is kept across restarts, so the animation resumes where it stopped.
	 */
	int[] frameResIds;
	int frameIndex = 0;
	ImageView frameView;
	
	private int screenWidth;
	
	private int width, height;
	Handler handler;
	
	private GlobalLoader (Context context, String message) {
		GlobalLoader.context = context;
		
		try {
			dialog = new Dialog(GlobalLoader.context, R.style.Theme_Transparent);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.global_loader_screen);
			dialog.setCancelable(false);
			
			// Must run before the width math below because it sets screenWidth; at 1280 the frame
			// comes out 330 by 85 pixels.
			loadFrameIds();
			
			holder = (LinearLayout) dialog.findViewById(R.id.globalholder);
			frameView = (ImageView) dialog.findViewById(R.id.globaliv);
			messageText = (TextView) dialog.findViewById(R.id.globaltv);
			
			try {
				width = (screenWidth * 330) / 1280;
				height = (width * 85) / 330;
				
				LayoutParams frameViewParam = new LayoutParams(width, height);
				frameView.setLayoutParams(frameViewParam);
				
				LayoutParams messageTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				messageTextParams.topMargin = ScreenMetrics.scaleWidth(5);
				messageText.setLayoutParams(messageTextParams);
				
				messageText.setTypeface(FontHelper.typeface);
				FontHelper.setTextViewSize(messageText, 23);
				
			} catch (Exception e) {
				// layout failures are ignored silently here
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		startProgress(message);
	}
	
	
	public static GlobalLoader getInstance(Context context, String message) {
		try {
			// The instance is reused when the same Context object is passed; the message given
			// here is then not applied, so startProgress is what changes the text.
			if(instance == null || dialog == null || GlobalLoader.context != context) {
				if(dialog != null && dialog.isShowing()) {
					// stopProgress also ends the old loader's frame loop, which holds its views.
					instance.stopProgress();
				}
				instance = new GlobalLoader(context, message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return instance;
	}
	
	
	public void startProgress(String message) {
		try {
			// Clears any running frame loop and dismisses a showing dialog first, so a restart
			// does not add a second loop.
			stopProgress();
			
			messageText.setText(message);
			if(dialog != null && !dialog.isShowing())
				dialog.show();
			
			try {
				
				// The Handler binds to the calling thread's Looper, so this must run on a thread
				// that has one, normally the main thread.
				if(handler == null)
					handler = new Handler();
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						
						frameView.setBackgroundResource(frameResIds[frameIndex]);
						frameIndex++;
						if(frameIndex >= frameResIds.length) {
							frameIndex = 0;
						}
						
						// stopProgress sets handler to null after removing callbacks, and this
						// check stops a frame that is already running from posting itself again.
						if(handler != null) {
							handler.postDelayed(this, 50);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	public void stopProgress() {
		try {
			if(dialog != null && dialog.isShowing()) {
				
				if(handler != null) {
					handler.removeCallbacksAndMessages(null);
					handler = null;
				}
				
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public static boolean isShowing() {
		boolean isShowing = false;
		
		try {
			// A null dialog throws here, and the method then reports false.
			isShowing = dialog.isShowing();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isShowing;
	}
	
	
	private void loadFrameIds() {
		try {
			ScreenMetrics.init(context);
			screenWidth = ScreenMetrics.maxDimension();
			FontHelper.initTypeface(context);
			
			frameResIds = new int[32];
			for (int i = 0; i < frameResIds.length; i++) {
				// getIdentifier returns 0 for a missing name, and setBackgroundResource(0) then
				// clears the frame instead of drawing one.
				frameResIds[i] = context.getResources().getIdentifier("loader" + (i+1), "drawable", context.getPackageName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
