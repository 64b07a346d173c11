/*
 * Shows a shared, non-cancelable popup telling the user that a named player accepted or declined
 * their friend request, with that player's image requested from ImageHelper along with a progress
 * bar. getInstance builds the dialog once per context. The constructor inflates and sizes every
 * view against a 1280-unit design, then calls showDialog, which dismisses the dialog, starts the
 * image load, sets the message and shows it. The OK button closes the popup through a touch
 * listener rather than a click listener.
 */
package com.welritia.kachufulmultiplayer;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welritia.game_utils.FontHelper;
import com.welritia.game_utils.ImageHelper;
import com.welritia.game_utils.ScreenMetrics;
import com.welritia.game_utils.TouchFeedback;

public final class RequestAcceptPopup {
	
	private static RequestAcceptPopup instance = null;
	private static Dialog dialog = null;
	private static Context context = null;
	
	long timestamp = 0;
	private String tag = "RequestAccept";
	
	private FrameLayout mainBackground, titleFrame, contentHolder;
	private TextView titleText, messageText;
	private ImageView topLine, image;
	private ProgressBar progressBar;
	private LinearLayout contentLayout, buttonHolder;
	public Button okButton;
	
	private int screenWidth;
	private int width, height;
	
	private RequestAcceptPopup (Context context, String name, String imgId, boolean isAccepted) {
		RequestAcceptPopup.context = context;
		
		try {
			dialog = new Dialog(RequestAcceptPopup.context, R.style.Theme_Floating_Transparent);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.request_accept_popup);
			dialog.setCancelable(false);
			
			initMetricsAndFont();
			
			mainBackground = (FrameLayout) dialog.findViewById(R.id.ivRAbackmain);
			titleFrame = (FrameLayout) dialog.findViewById(R.id.frmRAtitle);
			titleText = (TextView) dialog.findViewById(R.id.tvRAtitle);
			messageText = (TextView) dialog.findViewById(R.id.tvMessage);
			topLine = (ImageView) dialog.findViewById(R.id.ivRAtopline);
			contentLayout = (LinearLayout) dialog.findViewById(R.id.llRAcontent);
			contentHolder = (FrameLayout) dialog.findViewById(R.id.frmRAcontentholder);
			image = (ImageView) dialog.findViewById(R.id.ivRAimg);
			progressBar = (ProgressBar) dialog.findViewById(R.id.RApro);
			buttonHolder = (LinearLayout) dialog.findViewById(R.id.frmRAbtnholder);
			okButton = (Button) dialog.findViewById(R.id.btnRAok);
			
			// touchListener is already set here because instance field initializers run before the
			// constructor body.
			okButton.setOnTouchListener(touchListener);
			
			try {
				
				// At a 1920 screen dimension the 700 by 280 minimum becomes 1050 by 420 pixels.
				setScaledSize(700, 280);
				mainBackground.setMinimumWidth(width);
				mainBackground.setMinimumHeight(height);
				
				LayoutParams titleFrameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				titleFrame.setLayoutParams(titleFrameParams);
				
				setScaledSize(350, 4);
				LayoutParams topLineParams = new LayoutParams(width, ScreenMetrics.scaleWidth(3), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				topLineParams.topMargin = ScreenMetrics.scaleWidth(50);
				topLine.setLayoutParams(topLineParams);
				
				LayoutParams contentParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				contentParam.topMargin = ScreenMetrics.scaleWidth(70);
				contentLayout.setLayoutParams(contentParam);
				
				setScaledSize(150, 130);
				LinearLayout.LayoutParams imgHolderParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				contentHolder.setLayoutParams(imgHolderParam);
				
				setScaledSize(100, 100);
				LayoutParams imgParam = new LayoutParams(width, height, Gravity.LEFT | Gravity.CENTER_VERTICAL);
				image.setLayoutParams(imgParam);
				
				// In design units the 50-wide spinner with a 25 left margin spans 25 to 75 across
				// the 100-wide image, its middle.
				setScaledSize(50, 50);
				LayoutParams progressParam = new LayoutParams(width, height, Gravity.LEFT | Gravity.CENTER_VERTICAL);
				progressParam.leftMargin = ScreenMetrics.scaleWidth(25);
				progressBar.setLayoutParams(progressParam);
				
				LayoutParams messageParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
				// A 110 left margin places the message just past the 100-wide image.
				messageParam.leftMargin = ScreenMetrics.scaleWidth(110);
				messageText.setLayoutParams(messageParam);
				
				setScaledSize(600, 100);
				LinearLayout.LayoutParams buttonHolderParams = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
				buttonHolderParams.topMargin = ScreenMetrics.scaleWidth(10);
				buttonHolder.setLayoutParams(buttonHolderParams);
				
				setScaledSize(130, 65);
				LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(width, height);
				okButton.setLayoutParams(buttonParams);
				
				titleText.setTypeface(FontHelper.typeface);
				FontHelper.setTextViewSize(titleText, 20);
				messageText.setTypeface(FontHelper.typeface);
				FontHelper.setTextViewSize(messageText, 17);
				okButton.setTypeface(FontHelper.typeface);
				
				FontHelper.setButtonSize(okButton, 16);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		showDialog(name, imgId, isAccepted);
	}
	
	
	public static RequestAcceptPopup getInstance(Context context, String name, String imgId, boolean isAccepted) {
		try {
			// A different Context object rebuilds the dialog after dismissing the old one. Reuse
			// returns the instance without showing the new name, image or result.
			if (instance == null || dialog == null || RequestAcceptPopup.context != context) {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				instance = new RequestAcceptPopup(context, name, imgId, isAccepted);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return instance;
	}
	
	private OnTouchListener touchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			// Release closes the popup wherever the finger lifts, even off the button, while a
			// cancel only restores the pressed look.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				TouchFeedback.touchDown(v);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				TouchFeedback.touchUp(v);
				
				closeDialog();
			} else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
				TouchFeedback.touchUp(v);
			}
			
			// Returning true consumes every event, so the button's own click handling never runs
			// and closing depends on the ACTION_UP branch.
			return true;
		}
	};
	
	public void showDialog(String name, String imgId, boolean isAccepted) {
		try {
			// Dismissing first lets a visible popup reappear with the new message and image once
			// show runs below.
			closeDialog();
			ImageHelper.getInstance(context).loadImage(1000, imgId, image, progressBar);
			
			// A null name is concatenated as the text null rather than throwing.
			if(isAccepted)
				messageText.setText(name + " accepted your friend request!");
			else
				messageText.setText(name + " declined your friend request!");
			
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Static and acts on the shared dialog, so the touch listener and any caller close the same
	 * window.
	 */
	public static void closeDialog() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * A failure here leaves screenWidth at 0, which makes every scaled size 0.
	 */
	private void initMetricsAndFont() {
		try {
			ScreenMetrics.init(context);
			screenWidth = ScreenMetrics.maxDimension();
			FontHelper.initTypeface(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Converts design units to pixels against a 1280-wide design, with the height following the
	 * given aspect ratio and integer division truncating. With screenWidth 1920, (130, 65) gives
	 * 195, then 195*65/130 = 97.
	 */
	private void setScaledSize(int width, int height) {
		this.width = (screenWidth * width) / 1280;
		this.height = (this.width * height) / width;
	}
}
