/*
 * Shows a non-cancelable VIP purchase prompt built from a layout resource, keeping one dialog in
 * static fields. getInstance returns the current object or builds a new one, whose constructor
 * inflates and sizes the views and then calls show. show sets the message and the single click
 * listener and puts the dialog on screen, and the static close dismisses whatever dialog is
 * stored. Every step catches and prints its own exceptions rather than throwing.
 */
package com.welritia.game_utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritia.kachufulmultiplayer.R;

public final class VipPurchaseDialog 
{
	/**
	 * context and dialog are static, so a new instance replaces the dialog that close and
	 * getInstance act on.
	 */
	private static Context context;
	private static Dialog dialog;
	private int screenWidth;
	public static VipPurchaseDialog instance;
	private FrameLayout background;
	private TextView titleText;
	private LinearLayout contentLayout;
	private TextView messageText;
	private LinearLayout buttonHolder;
	public Button purchaseButton;
	public Button cancelButton;
	private int width;
	private int height;
	private String popupTag = "VIP_Purchase_popup";
	
	public static VipPurchaseDialog getInstance(Context ctx, String msg,View.OnClickListener listener) 
	{
		try
		{
			// A new dialog is built only when none exists or the caller passes a different
			// Context. When the existing one is reused, msg and listener are ignored and nothing is
			// shown; call show for that.
			if(instance==null || dialog == null || context!=ctx)
			{
				// The old dialog is dismissed before its static reference is overwritten, since
				// nothing here could reach it afterwards.
				if(dialog!=null && dialog.isShowing())
				{
					dialog.dismiss();
				}
				instance = new VipPurchaseDialog(ctx,msg,listener);
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return instance;
	}

	private VipPurchaseDialog(Context ctx, String msg,View.OnClickListener listener)
	{
		context = ctx;
		try
		{
			dialog = new Dialog(context, R.style.Theme_Floating_Transparent);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.vip_purchase_popup);
			// Because the dialog is not cancelable, back presses and outside touches don't close
			// it; only the listener or close can.
			dialog.setCancelable(false);

			try 
			{
				// If this fails, screenWidth stays 0 and every scaleSize result is 0 by 0.
				ScreenMetrics.init(context);	
				screenWidth = ScreenMetrics.maxDimension();
				FontHelper.initTypeface(context);
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			background = (FrameLayout) dialog.findViewById(R.id.ivprivatebackmain);
			titleText = (TextView) dialog.findViewById(R.id.tvprivateh);
			contentLayout = (LinearLayout) dialog.findViewById(R.id.llprivatecontent);
			messageText = (TextView) dialog.findViewById(R.id.tvMessage);
			buttonHolder = (LinearLayout) dialog.findViewById(R.id.frmprivatebtnholder);
			purchaseButton = (Button) dialog.findViewById(R.id.btnprivatepurchage);
			cancelButton = (Button) dialog.findViewById(R.id.btnprivatecancel);

			try
			{
				// This is a 750x500 design box: with screenWidth 1920 the background is 1125 by
				// 750 px.
				scaleSize(750,500);
				FrameLayout.LayoutParams layout1 = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
				background.setLayoutParams(layout1);
				
				layout1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
				layout1.topMargin = ScreenMetrics.scaleWidth(40);
				titleText.setLayoutParams(layout1);
				
				layout1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
				contentLayout.setLayoutParams(layout1);
				
				layout1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
				layout1.bottomMargin = ScreenMetrics.scaleWidth(60);
				buttonHolder.setLayoutParams(layout1);
				
				// Both buttons get the same 200x70 scaled size; only the cancel button adds a left
				// margin, which forms the gap between them.
				scaleSize(200,70);
				LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(width, height);
				purchaseButton.setLayoutParams(buttonParams);
				
				buttonParams = new LinearLayout.LayoutParams(width, height);
				buttonParams.leftMargin = ScreenMetrics.scaleWidth(50);
				cancelButton.setLayoutParams(buttonParams);
				
				titleText.setTypeface(FontHelper.typeface);
				FontHelper.setTextViewSize(titleText, 18);
				messageText.setTypeface(FontHelper.typeface);
				FontHelper.setTextViewSize(messageText, 15);

				purchaseButton.setTypeface(FontHelper.typeface);
				cancelButton.setTypeface(FontHelper.typeface);
				FontHelper.setButtonSize(purchaseButton, 13);
				FontHelper.setButtonSize(cancelButton, 13);
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		// The constructor ends by showing the dialog, so a fresh getInstance call both builds and
		// displays it.
		show(msg,listener);
	}
	
	public final void show(String msg,View.OnClickListener listener)
	{
		try 
		{
			// One listener receives clicks from both buttons and must tell them apart by the view
			// it is passed.
			purchaseButton.setOnClickListener(listener);
			cancelButton.setOnClickListener(listener);
			
			// msg is appended as given at the end; a null msg prints as the text null.
			String fullMessage = "You are not able to create VIP table."+"\nTo unlock VIP table reach to level 7.\nOr\n"+"Purchase it only in "+msg;
			
			messageText.setText(fullMessage);
			purchaseButton.setText("Purchase");
			// Dismissing first means a dialog already on screen is closed and shown again, rather
			// than left as is.
			close();
			
			if (dialog != null && !dialog.isShowing())
				dialog.show();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Being static, close acts on the stored dialog without an instance; it does nothing when no
	 * dialog exists or it is hidden.
	 */
	public static void close()
	{
		try
		{
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	// scales a size designed for a 1280 wide screen, keeping the aspect ratio
	private void scaleSize(int w,int h)
	{
		width = (screenWidth*w)/1280;
		// Height follows the truncated width: scaleSize(200,70) with screenWidth 1920 gives 300
		// and 105.
		height = (width * h)/w;
		
	}

}
