/*
 * Shows one shared, non-cancelable alert dialog with a title, a message and either an OK button or
 * a Yes/No pair, all sized from the screen dimension against a 1280-unit design. getInstance
 * builds the dialog once per context. The constructor inflates it, reads metrics and font, finds
 * and lays out the views, then calls showDialog. showDialog relabels and resizes the buttons for
 * the action code, attaches one listener to all three, dismisses the dialog, sets the message,
 * reveals the buttons for the mode and shows it again. The dialog and context are static, so
 * closeDialog and every instance act on the same window.
 */
package com.welritia.kachufulmultiplayer;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritia.game_utils.FontHelper;
import com.welritia.game_utils.ProtocolCodes;
import com.welritia.game_utils.ScreenMetrics;

public final class AlertPopup {
	
	public static AlertPopup instance = null;
	private static Dialog dialog = null;
	private static Context context = null;
	
	public Button yesButton, noButton, okButton;
	
	long timestamp = 0;
	private String tag = "ProgressDialog";
	
	/**
	 * 1 shows only the OK button and 2 shows Yes and No; any other value leaves all three hidden.
	 */
	private int buttonMode = 0;
	private FrameLayout mainBackground, titleFrame;
	private TextView titleText, messageText;
	private ImageView topLine;
	private LinearLayout contentLayout, buttonHolder;
	
	private int screenWidth;
	/**
	 * Scratch output of setScaledSize; each call overwrites both, so they must be read right after
	 * the call that set them.
	 */
	private int contentWidth, contentHeight;
	
	/**
	 * Setup order matters. initMetricsAndFont fills screenWidth before layoutViews runs;
	 * without it every scaled size would come out 0.
	 */
	private AlertPopup (Context context, String title, String message, int mode, int actionMode, OnClickListener listener) {
		this.buttonMode = mode;
		AlertPopup.context = context;
		
		try {
			dialog = new Dialog(AlertPopup.context, R.style.Theme_Floating_Transparent);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.alert_popup);
			dialog.setCancelable(false);
			
			initMetricsAndFont();
			findViews();
			layoutViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		showDialog(title, message, mode, actionMode, listener);
	}
	
	
	public static AlertPopup getInstance(Context context, String title, String message, int mode, int actionMode, OnClickListener listener) {
		try {
			// A new dialog is built when none exists or the caller passes a different Context
			// object, compared by reference, and the old one is dismissed first. Otherwise the
			// cached instance is returned as is, and the title, message, modes and listener given
			// here are not applied.
			if (instance == null || dialog == null || AlertPopup.context != context) {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				instance = new AlertPopup(context, title, message, mode, actionMode, listener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return instance;
	}
	
	
	public void showDialog(String title, String message, int mode, int actionMode, OnClickListener listener) {
		try {
			// Reloads the view references if any is missing, which needs the dialog's content view
			// to be set already.
			if (titleText == null || noButton == null || yesButton == null || okButton == null) {
				findViews();
			}
			
			// A null title throws here; the catch at the end prints it and the dialog is neither
			// updated nor shown.
			title = title.trim();
			
			if (!title.isEmpty() && !title.equals("") && title.length() > 0) {
				titleText.setText(title);
			} else {
				titleText.setText("Alert");
			}
			
			// Labels are reset on every call because the views are reused, so a label set for an
			// earlier action code does not carry over.
			yesButton.setText("Yes");
			noButton.setText("No");
			okButton.setText("Ok");
			
			// For the two instant round-report codes the OK button gets a new label and the
			// 160-unit width; every other code uses 140. At a 1920 screen dimension, 160 gives 240
			// by 97 pixels and 140 gives 210 by 97.
			if(actionMode == ProtocolCodes.cmdRoundReportInstantBot || actionMode == ProtocolCodes.cmdRoundReportInstant) {
				
				if(actionMode == ProtocolCodes.cmdRoundReportInstantBot)
					okButton.setText("Reconnect");
				else if(actionMode == ProtocolCodes.cmdRoundReportInstant)
					okButton.setText("Download");
					
				setScaledSize(160, 65);
				LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(contentWidth, contentHeight);
				okButton.setLayoutParams(okParams);
			} else {
				setScaledSize(140, 65);
				LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(contentWidth, contentHeight);
				okButton.setLayoutParams(okParams);
			}
			
			// cmdRoundReportFinal turns the yes/no pair into Download / Skip Now, also at the wider 160
			// width.
			if(actionMode == ProtocolCodes.cmdRoundReportFinal) {
				
				yesButton.setText("Download");
				noButton.setText("Skip Now");
				
				setScaledSize(160, 65);
				LinearLayout.LayoutParams yesParams = new LinearLayout.LayoutParams(contentWidth, contentHeight);
				yesButton.setLayoutParams(yesParams);
				
				LinearLayout.LayoutParams noParams = new LinearLayout.LayoutParams(contentWidth, contentHeight);
				noParams.leftMargin = ScreenMetrics.scaleWidth(80);
				noButton.setLayoutParams(noParams);
			} else {
				
				setScaledSize(140, 65);
				LinearLayout.LayoutParams yesParams = new LinearLayout.LayoutParams(contentWidth, contentHeight);
				yesButton.setLayoutParams(yesParams);
				
				LinearLayout.LayoutParams noParams = new LinearLayout.LayoutParams(contentWidth, contentHeight);
				noParams.leftMargin = ScreenMetrics.scaleWidth(80);
				noButton.setLayoutParams(noParams);
			}
			
			
			
			
			this.buttonMode = mode;
			
			yesButton.setOnClickListener(listener);
			noButton.setOnClickListener(listener);
			okButton.setOnClickListener(listener);
			
			// Dismisses a visible copy so that the show call at the end presents the updated
			// content.
			closeDialog();
			messageText.setText(message);
			
			// All three start hidden so that buttons from a previous mode do not stay visible.
			yesButton.setVisibility(View.GONE);
			noButton.setVisibility(View.GONE);
			okButton.setVisibility(View.GONE);
			
			if (buttonMode == 1) {
				okButton.setVisibility(View.VISIBLE);
			} else if (buttonMode == 2) {
				yesButton.setVisibility(View.VISIBLE);
				noButton.setVisibility(View.VISIBLE);
			}
			
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Static and acts on the shared dialog, so it closes whatever alert is showing, whichever
	 * instance opened it.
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
	 * If anything here throws, screenWidth stays 0 and every size from setScaledSize comes out 0.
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
	 * Ids are looked up in the dialog's content, so setContentView must already have run; an id
	 * missing from the layout leaves that field null.
	 */
	private void findViews() {
		mainBackground = (FrameLayout) dialog.findViewById(R.id.ivalertbackmain);
		titleFrame = (FrameLayout) dialog.findViewById(R.id.frmalerttitle);
		titleText = (TextView) dialog.findViewById(R.id.tvalerttitle);
		messageText = (TextView) dialog.findViewById(R.id.tvMessage);
		topLine = (ImageView) dialog.findViewById(R.id.ivalerttopline);
		contentLayout = (LinearLayout) dialog.findViewById(R.id.llalertcontent);
		buttonHolder = (LinearLayout) dialog.findViewById(R.id.frmalertbtnholder);
		yesButton = (Button) dialog.findViewById(R.id.btnalertyes);
		okButton = (Button) dialog.findViewById(R.id.btnalertok);
		noButton = (Button) dialog.findViewById(R.id.btnalertno);
	}
	
	private void layoutViews() {
		try {
			
			// The background gets a minimum of 700 by 300 design units; at a 1920 dimension that
			// is 1050 by 450 pixels.
			setScaledSize(700, 300);
			mainBackground.setMinimumWidth(contentWidth);
			mainBackground.setMinimumHeight(contentHeight);
			
			LayoutParams titleFrameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			titleFrame.setLayoutParams(titleFrameParams);
			
			// Only contentWidth is used here; the line's height comes from scaleWidth(3).
			setScaledSize(350, 4);
			LayoutParams topLineParams = new LayoutParams(contentWidth, ScreenMetrics.scaleWidth(3), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			topLineParams.topMargin = ScreenMetrics.scaleWidth(50);
			topLine.setLayoutParams(topLineParams);
			
			LayoutParams contentParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			contentParam.topMargin = ScreenMetrics.scaleWidth(70);
			contentLayout.setLayoutParams(contentParam);
			
			setScaledSize(150, 150);
			messageText.setMinHeight(contentHeight);
			
			setScaledSize(600, 100);
			LinearLayout.LayoutParams buttonHolderParams = new LinearLayout.LayoutParams(contentWidth, LayoutParams.WRAP_CONTENT);
			buttonHolderParams.topMargin = ScreenMetrics.scaleWidth(10);
			buttonHolder.setLayoutParams(buttonHolderParams);
			
			// These starting button params are replaced on every showDialog call, which sets each
			// button's size and margin again.
			setScaledSize(140, 65);
			LinearLayout.LayoutParams noParams = new LinearLayout.LayoutParams(contentWidth, contentHeight);
			noButton.setLayoutParams(noParams);
			
			
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(contentWidth, contentHeight);
			buttonParams.leftMargin = ScreenMetrics.scaleWidth(10);
			okButton.setLayoutParams(buttonParams);
			yesButton.setLayoutParams(buttonParams);
			
			
			titleText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(titleText, 20);
			messageText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(messageText, 17);
			yesButton.setTypeface(FontHelper.typeface);
			okButton.setTypeface(FontHelper.typeface);
			noButton.setTypeface(FontHelper.typeface);
			
			FontHelper.setButtonSize(yesButton, 15);
			FontHelper.setButtonSize(okButton, 15);
			FontHelper.setButtonSize(noButton, 15);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps a size from 1280-unit design space to pixels: the width scales with screenWidth and the
	 * height keeps the given aspect ratio, with integer division truncating. With screenWidth 1920
	 * and (150, 150): 1920*150/1280 = 225, then 225*150/150 = 225. A width of 0 would divide by
	 * zero.
	 */
	private void setScaledSize(int width, int height) {
		this.contentWidth = (screenWidth * width) / 1280;
		this.contentHeight = (this.contentWidth * height) / width;
	}
}
