/*
 * Builds an invite card entirely in code: a FrameLayout root stacking a background frame, an
 * avatar, an initially hidden win tag and a looping name line. Every size comes from scaleSize
 * against a 1280-wide design and is applied through margins and gravity. Callers add root to their
 * own layout, then set the name, load the avatar through the shared ImageHelper and toggle the win
 * tag.
 */
package com.welritia.game_utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritia.kachufulmultiplayer.R;

public final class InviteCardView
{
	private Context context;
	public FrameLayout root;
	private int screenWidth;
	private ImageView avatarImage;
	private ImageView backgroundImage;
	ImageHelper imageHelper;
	private ImageView winTagImage;
	private TextView nameText;
	private int width;
	private int height;
	
	public InviteCardView(Context ctx)
	{
		context = ctx;
		ScreenMetrics.init(context);
		screenWidth = ScreenMetrics.maxDimension();
		FontHelper.initTypeface(context);
		imageHelper = ImageHelper.getInstance(context);
		root = new FrameLayout(context);
		// Clipping is off so the win tag, whose left margin is negative, can draw past the card's
		// left edge.
		root.setClipToPadding(false);
		root.setClipChildren(false);
		
		backgroundImage = new ImageView(context);
		backgroundImage.setBackgroundResource(R.drawable.bkg_invite_image);
		root.addView(backgroundImage);
		
		avatarImage = new ImageView(context);
		avatarImage.setBackgroundResource(R.drawable.user_icn);
		root.addView(avatarImage);
		
		winTagImage = new ImageView(context);
		winTagImage.setBackgroundResource(R.drawable.win_tag);
		root.addView(winTagImage);
		winTagImage.setVisibility(View.GONE);	
		
		nameText = new TextView(context);
		nameText.setText("Alex");
		nameText.setGravity(Gravity.CENTER);
		nameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A marquee only scrolls while the view is selected and single-line; the repeat limit of
		// -1 loops it without end.
		nameText.setSelected(true);
		nameText.setSingleLine();
		nameText.setLines(1);
		nameText.setMarqueeRepeatLimit(-1);
		int color = Color.parseColor("#FFFFFF");
		nameText.setTextColor(color);
		root.addView(nameText);
		
		
		// scaleSize writes the shared width and height fields, so each LayoutParams must be built
		// right after its own scaleSize call.
		scaleSize(140,140);
		FrameLayout.LayoutParams layAvatarImage = new FrameLayout.LayoutParams(width, height, Gravity.CENTER|Gravity.TOP);
		layAvatarImage.topMargin = ScreenMetrics.scaleWidth(10);
		backgroundImage.setLayoutParams(layAvatarImage);
		
		scaleSize(125,125);
		layAvatarImage = new FrameLayout.LayoutParams(width, height, Gravity.CENTER|Gravity.TOP);
		layAvatarImage.leftMargin = ScreenMetrics.scaleWidth(1);
		layAvatarImage.topMargin = ScreenMetrics.scaleWidth(17);
		avatarImage.setLayoutParams(layAvatarImage);
		
		
		scaleSize(100,80);
		layAvatarImage = new FrameLayout.LayoutParams(width, height, Gravity.LEFT| Gravity.TOP);
		layAvatarImage.leftMargin = -ScreenMetrics.scaleWidth(13);
		layAvatarImage.topMargin = ScreenMetrics.scaleWidth(5);
		winTagImage.setLayoutParams(layAvatarImage);
		
		scaleSize(130,20);
		// Only the width is used here; the text's height wraps its content.
		layAvatarImage = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER|Gravity.TOP);
		layAvatarImage.topMargin = ScreenMetrics.scaleWidth(150);
		nameText.setLayoutParams(layAvatarImage);
		
		nameText.setTypeface(FontHelper.typeface);
		FontHelper.setTextViewSize(nameText, 13);
	}
	
	public final void loadAvatar(String url)
	{
		imageHelper.loadImage(4, url, avatarImage, null);
	}
	
	public final void setName(String name)
	{
		nameText.setText(name);
	}
	
	// scales a size designed for a 1280 wide screen, keeping the aspect ratio
	private void scaleSize(int w,int h)
	{
		// Example: if maxDimension returns 1920, scaleSize(140,140) gives width 1920*140/1280 =
		// 210 and height 210*140/140 = 210; integer division drops any fraction.
		width = (screenWidth*w)/1280;
		height = (width * h)/w;
		
	}
	
	public final void showWinTag()
	{
		winTagImage.setVisibility(View.VISIBLE);	
	}
	
	public final void hideWinTag()
	{
		// INVISIBLE keeps the tag's layout space, whereas the constructor starts it as GONE.
		winTagImage.setVisibility(View.INVISIBLE);	
	}

}
