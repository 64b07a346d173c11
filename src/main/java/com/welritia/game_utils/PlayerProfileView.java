/*
 * Builds one player seat in code and drives its per-turn visuals. rootLayout holds profileLayout,
 * a panel with avatar, progress ring, star, timeout icon, back card, chip, spinner and four
 * labels, plus VIP tag, dealer and gift icons; nearly all start hidden. resetRound clears a round,
 * showEmptySeat turns the seat into an invite slot, and startProgress runs a timed countdown on
 * the ring that stopAnimation or its own last tick ends. Sizes come from scaleSize, which
 * overwrites the shared width and height fields on every call.
 */
package com.welritia.game_utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welritia.kachufulmultiplayer.R;

import java.util.Timer;
import java.util.TimerTask;

public final class PlayerProfileView
{
	public TextView nameText;
	public ImageView vipTagImage;
	public ImageView avatarImage;
	public FrameLayout rootLayout;
	public ProgressBar loadingBar;
	public ImageHelper imageLoader;
	public String playerName = "";
	public ImageView chipIcon;
	
	/**
	 * Inner panel holding most views; the VIP tag, dealer and gift icons are children of
	 * rootLayout instead, so their margins are measured from the outer layout.
	 */
	FrameLayout profileLayout;
	Context context;
	/**
	 * Countdown step, advanced by one per tick on the UI thread; startProgress sets its starting
	 * value and the tick resets it to 0 after it passes 500.
	 */
	float progressValue = 0;
	
	ImageView starImage;
	GameSocketManager socketManager;
	ProgressView progressRing;
	/**
	 * Non-null while a countdown is scheduled; each path that ends a countdown cancels it and sets
	 * it to null.
	 */
	Timer timer;
	/**
	 * Results of the last scaleSize call, overwritten by the constructor, stopAnimation and every
	 * countdown tick.
	 */
	int width;
	int height;
	
	private TextView countText;
	private TextView inviteText;
	private TextView friendsText;
	private ImageView backCardImage;
	private ImageView timeoutIcon;
	private ImageView giftIcon;
	private ImageView dealerIcon;
	private ImageView playProfileImage;
	private int screenWidth;
	/**
	 * Shown as collected/total in countText; no check keeps collected within total.
	 */
	private int total=0;
	private int collected =0;
	
	public PlayerProfileView(Context ctx)
	{
		context = ctx;
		ScreenMetrics.init(context);	
		screenWidth = ScreenMetrics.maxDimension();
		FontHelper.initTypeface(context);
		
		imageLoader = ImageHelper.getInstance(context);
		socketManager = GameSocketManager.getInstance(context);
		
		rootLayout = new FrameLayout(context);
		rootLayout.setClipChildren(false);
		rootLayout.setClipToPadding(false);
		
		profileLayout = new FrameLayout(context);
		profileLayout.setBackgroundResource(R.drawable.bkg_profile);
		rootLayout.addView(profileLayout);
		profileLayout.setClipChildren(false);
		profileLayout.setClipToPadding(false);
		
		playProfileImage = new ImageView(context);
		playProfileImage.setImageResource(R.drawable.bkg_play_profile);
		profileLayout.addView(playProfileImage);
		
		avatarImage = new ImageView(context);
		avatarImage.setImageResource(R.drawable.user_icn);
		profileLayout.addView(avatarImage);
		
		progressRing = new ProgressView(context);
		// Only the width matters here: the ring's bar width becomes 9/1280 of screenWidth, e.g. 13
		// px when screenWidth is 1920 (13.5 truncated).
		scaleSize(9,2);
		progressRing.setBarWidth(width);
		progressRing.setColor(Color.GREEN);
		progressRing.setProgress(0);
		profileLayout.addView(progressRing);
		
		starImage = new ImageView(context);
		starImage.setImageResource(R.drawable.ic_star);
		profileLayout.addView(starImage);
		
		vipTagImage = new ImageView(context);
		vipTagImage.setImageResource(R.drawable.icn_vip_tag);
		rootLayout.addView(vipTagImage);
		
		dealerIcon = new ImageView(context);
		dealerIcon.setImageResource(R.drawable.ic_dealer);
		rootLayout.addView(dealerIcon);
		
		giftIcon = new ImageView(context);
		giftIcon.setImageResource(R.drawable.icn_gift);
		rootLayout.addView(giftIcon);
		
		timeoutIcon = new ImageView(context);
		timeoutIcon.setImageResource(R.drawable.timeout);
		// FrameLayout draws children in the order added, so the timeout icon, back card, chip,
		// spinner and labels draw over the avatar, ring and star.
		profileLayout.addView(timeoutIcon);
		
		backCardImage = new ImageView(context);
		backCardImage.setImageResource(R.drawable.back_card);
		profileLayout.addView(backCardImage);
		
		chipIcon = new ImageView(context);
		chipIcon.setImageResource(R.drawable.icn_chip);
		profileLayout.addView(chipIcon);
		
		loadingBar = new ProgressBar(context);
		profileLayout.addView(loadingBar);
		loadingBar.setVisibility(View.INVISIBLE);
		
		
		nameText = new TextView(context);
		nameText.setText("Alex");
		nameText.setGravity(Gravity.CENTER);
		nameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		nameText.setSelected(true);
		nameText.setSingleLine();
		nameText.setLines(1);
		nameText.setMarqueeRepeatLimit(-1);
		int color = Color.parseColor("#F3F31E");
		nameText.setTextColor(color);
		profileLayout.addView(nameText);
		
		countText = new TextView(context);
		countText.setText("0/0");
		countText.setGravity(Gravity.CENTER);
		countText.setTextColor(color);
		profileLayout.addView(countText);
		
		inviteText = new TextView(context);
		inviteText.setText("Invite");
		inviteText.setGravity(Gravity.CENTER);
		inviteText.setTextColor(color);
		profileLayout.addView(inviteText);
		
		friendsText = new TextView(context);
		friendsText.setText("Friends");
		friendsText.setGravity(Gravity.CENTER);
		friendsText.setTextColor(color);
		profileLayout.addView(friendsText);
		
		// Writes the initial 0/0 text; this also makes countText visible, so it is hidden again
		// after the layout below.
		setTotal(0);
		
		
		// Panel size comes from a 276x146 design: with screenWidth 1280 it is 276 by 146 px, and
		// with 1920 it is 414 by 219.
		scaleSize(276,146);
		FrameLayout.LayoutParams layAvatarImage = new FrameLayout.LayoutParams(width, height, Gravity.LEFT | Gravity.BOTTOM);
		layAvatarImage.leftMargin = ScreenMetrics.scaleWidth(12);
		layAvatarImage.bottomMargin = ScreenMetrics.scaleWidth(7);
		profileLayout.setLayoutParams(layAvatarImage);
		
		scaleSize(267,134);
		layAvatarImage = new FrameLayout.LayoutParams(width, height, Gravity.LEFT | Gravity.BOTTOM);
		layAvatarImage.leftMargin = ScreenMetrics.scaleWidth(5);
		layAvatarImage.bottomMargin = ScreenMetrics.scaleWidth(10);
		progressRing.setLayoutParams(layAvatarImage);
		progressRing.setVisibility(View.INVISIBLE);
		
		
		scaleSize(60,60);
		layAvatarImage = new FrameLayout.LayoutParams(width, height, Gravity.CENTER | Gravity.TOP);
		// The negative top margin lifts the star partly above the panel's top edge; stopAnimation
		// restores exactly this placement.
		layAvatarImage.topMargin = -ScreenMetrics.scaleWidth(25);
		starImage.setLayoutParams(layAvatarImage);
		starImage.setVisibility(View.INVISIBLE);
		
		scaleSize(70,59);
		layAvatarImage = new FrameLayout.LayoutParams(width, height, Gravity.LEFT | Gravity.TOP);
		layAvatarImage.topMargin = ScreenMetrics.scaleWidth(6);
		layAvatarImage.leftMargin = ScreenMetrics.scaleWidth(20);
		vipTagImage.setLayoutParams(layAvatarImage);
		vipTagImage.setVisibility(View.INVISIBLE);
		

		scaleSize(43,43);
		layAvatarImage = new FrameLayout.LayoutParams(width, height, Gravity.LEFT | Gravity.TOP);
		layAvatarImage.topMargin = -ScreenMetrics.scaleWidth(8);
		layAvatarImage.leftMargin = ScreenMetrics.scaleWidth(3);
		dealerIcon.setLayoutParams(layAvatarImage);
		dealerIcon.setVisibility(View.INVISIBLE);

		scaleSize(60,70);
		layAvatarImage = new FrameLayout.LayoutParams(width, height, Gravity.RIGHT | Gravity.TOP);
		layAvatarImage.topMargin = -ScreenMetrics.scaleWidth(23);
		layAvatarImage.rightMargin = -ScreenMetrics.scaleWidth(10);
		giftIcon.setLayoutParams(layAvatarImage);
		giftIcon.setVisibility(View.INVISIBLE);
		
		scaleSize(106,103);
		layAvatarImage = new FrameLayout.LayoutParams(width, height, Gravity.LEFT | Gravity.BOTTOM);
		layAvatarImage.leftMargin = ScreenMetrics.scaleWidth(22);
		layAvatarImage.bottomMargin = ScreenMetrics.scaleWidth(25);
		playProfileImage.setLayoutParams(layAvatarImage);
		
		
		scaleSize(103,96);
		layAvatarImage = new FrameLayout.LayoutParams(width, height, Gravity.LEFT | Gravity.BOTTOM);
		layAvatarImage.leftMargin = ScreenMetrics.scaleWidth(23);
		layAvatarImage.bottomMargin = ScreenMetrics.scaleWidth(28);
		avatarImage.setLayoutParams(layAvatarImage);
		
		
		scaleSize(200,48);
		layAvatarImage = new FrameLayout.LayoutParams(width, height, Gravity.LEFT | Gravity.BOTTOM);
		layAvatarImage.leftMargin = ScreenMetrics.scaleWidth(40);
		layAvatarImage.bottomMargin = ScreenMetrics.scaleWidth(47);
		timeoutIcon.setLayoutParams(layAvatarImage);
		timeoutIcon.setVisibility(View.INVISIBLE);
		
		
		scaleSize(80,99);
		layAvatarImage = new FrameLayout.LayoutParams(width, height, Gravity.LEFT | Gravity.BOTTOM);
		layAvatarImage.leftMargin = ScreenMetrics.scaleWidth(35);
		layAvatarImage.bottomMargin = ScreenMetrics.scaleWidth(27);
		backCardImage.setLayoutParams(layAvatarImage);
		backCardImage.setVisibility(View.INVISIBLE);
		
		
		scaleSize(40,40);
		layAvatarImage = new FrameLayout.LayoutParams(width, height, Gravity.LEFT | Gravity.BOTTOM);
		layAvatarImage.leftMargin = ScreenMetrics.scaleWidth(55);
		layAvatarImage.bottomMargin = ScreenMetrics.scaleWidth(57);
		chipIcon.setLayoutParams(layAvatarImage);
		chipIcon.setVisibility(View.INVISIBLE);
		
		scaleSize(50,50);
		layAvatarImage = new FrameLayout.LayoutParams(width, height, Gravity.LEFT | Gravity.BOTTOM);
		layAvatarImage.leftMargin = ScreenMetrics.scaleWidth(50);
		layAvatarImage.bottomMargin = ScreenMetrics.scaleWidth(50);
		loadingBar.setLayoutParams(layAvatarImage);
		

		
		// Width comes from scaleSize(135,95) and height wraps the text. countText and inviteText
		// share this params object, whose bottom margin shifts them above the vertical centre;
		// nameText and friendsText share the next one, whose top margin shifts them below it, so
		// the two views of each pair overlap in one slot.
		scaleSize(135,95);
		layAvatarImage = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		layAvatarImage.bottomMargin = ScreenMetrics.scaleWidth(18);
		layAvatarImage.rightMargin = ScreenMetrics.scaleWidth(12);
		countText.setLayoutParams(layAvatarImage);
		inviteText.setLayoutParams(layAvatarImage);
		countText.setVisibility(View.INVISIBLE);
		inviteText.setVisibility(View.INVISIBLE);
		
		layAvatarImage = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		layAvatarImage.topMargin = ScreenMetrics.scaleWidth(18);
		layAvatarImage.rightMargin = ScreenMetrics.scaleWidth(12);
		nameText.setLayoutParams(layAvatarImage);
		friendsText.setLayoutParams(layAvatarImage);
		nameText.setVisibility(View.INVISIBLE);
		friendsText.setVisibility(View.INVISIBLE);
		
		nameText.setTypeface(FontHelper.typeface);
		FontHelper.setTextViewSize(nameText, 13);
		
		countText.setTypeface(FontHelper.typeface);
		FontHelper.setTextViewSize(countText, 13);
		
		inviteText.setTypeface(FontHelper.typeface);
		friendsText.setTypeface(FontHelper.typeface);
		
		FontHelper.setTextViewSize(inviteText, 13);
		FontHelper.setTextViewSize(friendsText, 13);
		
	}
	
	public final void hideInviteLabels()
	{
		inviteText.setVisibility(View.INVISIBLE);
		friendsText.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Redraws both sides with the stored total and shows countText even if resetRound hid it.
	 */
	public final void setCollected(int count)
	{
		collected = count;
		countText.setText(collected+"/"+total);
		countText.setVisibility(View.VISIBLE);
	}
	
	public final void setTotal(int count)
	{
		total = count;
		countText.setText(collected+"/"+total);
		countText.setVisibility(View.VISIBLE);
	}
	
	public final void showDealerIcon()
	{
		dealerIcon.setVisibility(View.VISIBLE);
	}
	
	public final void hideDealerIcon()
	{
		dealerIcon.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Zeroes the counter and hides the round visuals. It leaves the name, avatar, VIP tag, gift
	 * and timeout icons alone and does not cancel the countdown timer; stopAnimation does that.
	 */
	public final void resetRound()
	{
		total = 0;
		collected = 0;
		countText.setText(collected+"/"+total);
		// Animations on the back card, star and chip are detached before those views are hidden,
		// so none carries into the next round.
		if(backCardImage.getAnimation()!=null)
		{
			backCardImage.clearAnimation();
		}
		
		backCardImage.setVisibility(View.INVISIBLE);
		
		progressRing.setVisibility(View.INVISIBLE);
		if(starImage.getAnimation()!= null)
		{
			starImage.clearAnimation();
		}
		
		if(chipIcon.getAnimation()!=null)
		{
			chipIcon.clearAnimation();
		}
		
		chipIcon.setVisibility(View.INVISIBLE);
		
		starImage.setVisibility(View.INVISIBLE);
		countText.setVisibility(View.INVISIBLE);
		dealerIcon.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Runs resetRound first, then clears the player identity and shows the Invite and Friends
	 * labels in the slots that the count and name otherwise use.
	 */
	public final void showEmptySeat()
	{
		resetRound();
		
		playerName = "";
		nameText.setText("");
		nameText.setVisibility(View.INVISIBLE);
		
		avatarImage.setImageResource(R.drawable.user_icn);
		progressRing.setVisibility(View.INVISIBLE);
		loadingBar.setVisibility(View.INVISIBLE);
		giftIcon.setVisibility(View.INVISIBLE);
		timeoutIcon.setVisibility(View.INVISIBLE);
		
		imageLoader.loadImage(4, "drawable://" + R.drawable.user_icn, avatarImage, null);
		vipTagImage.setVisibility(View.INVISIBLE);
		
		inviteText.setVisibility(View.VISIBLE);
		friendsText.setVisibility(View.VISIBLE);
		profileLayout.invalidate();
		
	}
	
	/**
	 * Ends a countdown: cancels the timer so no further ticks are scheduled, detaches the star's
	 * animation, zeroes and hides the ring, and returns the star to its resting spot.
	 * progressValue is left as is; startProgress sets it again.
	 */
	public final void stopAnimation()
	{
		if(timer!=null)
		{
			timer.cancel();
			timer = null;
		}
		
		if(starImage.getAnimation()!= null)
		{
			starImage.getAnimation().cancel();
			starImage.getAnimation().reset();
			starImage.clearAnimation();
		}
		
		progressRing.setVisibility(View.INVISIBLE);
		progressRing.setProgress(0);
		starImage.setVisibility(View.INVISIBLE);
		
		// Each tick gave the star absolute margins with no gravity, so the constructor's centred
		// placement is rebuilt here.
		scaleSize(60,60);
		FrameLayout.LayoutParams layAvatarImage = new FrameLayout.LayoutParams(width, height, Gravity.CENTER | Gravity.TOP);
		layAvatarImage.topMargin = -ScreenMetrics.scaleWidth(25);
		starImage.setLayoutParams(layAvatarImage);
	}
	
	public final void showProgressRing()
	{
		progressRing.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The turn length is updateTime*1000 ms, and delayTime, on the same scale, is the part already
	 * elapsed. context must be an Activity, because each tick casts it to post work to the UI
	 * thread.
	 */
	public final void startProgress(int updateTime,int delayTime)
	{
		
		
		float updateMillis = updateTime * 1000;
		float period = 0;
		// the ring advances 500 steps over the whole turn time
		int stepMillis = (int) (100*updateMillis/50000);
		period = stepMillis;
		// The delay is converted to steps already done: updateTime 10 and delayTime 2 give
		// delayPercent 100000*2/10000 = 20 and a start of 20*500/100 = 100. A delay of a full turn
		// or more starts at 500 or above, so the first tick ends the run.
		if(delayTime > 0)
		{
			float delayPercent = 100000 * delayTime / updateMillis;
			progressValue = ((delayPercent *500)/100);	
		}
		else
		{
			progressValue = 0;
		}
		
		// Any earlier countdown is cancelled, so only one timer schedules ticks.
		if(timer!=null)
		{
			timer.cancel();
			timer = null;
		}
		
		// A ring stopped after it turned red starts green again; the first tick turns it red
		// from step 375.
		progressRing.setColor(Color.GREEN);
		progressRing.setVisibility(View.VISIBLE);
		
		if(starImage.getAnimation()!= null)
		{
			try
			{
				starImage.getAnimation().cancel();
				starImage.getAnimation().reset();
				starImage.clearAnimation();
			}
			
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		// Non-shared interpolators let the scale pulse and the linear spin run independently
		// around the star's centre. The scale grows to 1.9x and back over 800 ms, the same time as
		// one full turn, and both repeat until cleared.
		AnimationSet animation = new AnimationSet(false);
	    ScaleAnimation scale = new ScaleAnimation(1, 1.9f, 1, 1.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	    scale.setDuration(400);
	    scale.setRepeatCount(Animation.INFINITE);
	    scale.setRepeatMode(Animation.REVERSE);
	    scale.setFillAfter(false);
	    animation.addAnimation(scale);
	    RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF ,0.5f);
	    spin.setDuration(800);
	    spin.setInterpolator(new LinearInterpolator());
	    spin.setRepeatCount(Animation.INFINITE);
	    spin.setFillAfter(false);
	    animation.addAnimation(spin);
	    animation.setFillAfter(false);
		starImage.startAnimation(animation);
		
		// The timer starts at once and repeats every step; the timer thread only posts each tick,
		// so progressValue and the views change only on the UI thread.
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() 
		{
			@Override
			public void run()
			{
					((Activity)context).runOnUiThread(new Runnable() 
					{
						public void run() 
						{
							progressValue = progressValue+1;
							
							// The ring turns red from step 375, three quarters of the way through
							// 500. The star is shown only on a tick where progressValue becomes
							// exactly 1, which happens only when the run started from 0.
							if(progressValue >= 375)
							{
								progressRing.setColor(Color.RED);
							}
							else if(progressValue == 1)
							{
								starImage.setVisibility(View.VISIBLE);	
								progressRing.setColor(Color.GREEN);
							}
							
							progressRing.setProgress(progressValue);
							
							// keep the star on the tip of the progress ring
							int[] location = new int[2];
					        progressRing.getLocationOnScreen(location);
					        
					        int[] profileLocation = new int[2];
							profileLayout.getLocationOnScreen(profileLocation);
							
							scaleSize(60,60);
		            		FrameLayout.LayoutParams layAvatarImage = new FrameLayout.LayoutParams(width, height);
		            		// Margins are the ring's screen position plus ProgressView.lastX and
		            		// lastY, minus half the star size to centre it, minus the panel's
		            		// screen position to convert into profileLayout coordinates.
		            		layAvatarImage.leftMargin = (int) (ProgressView.lastX+location[0]-width/2-profileLocation[0]);
		            		layAvatarImage.topMargin = (int) (location[1]+ProgressView.lastY-height/2-profileLocation[1]);
		            		starImage.setLayoutParams(layAvatarImage);
		            		
		            		// After step 500 the run resets itself to a hidden green ring at 0.
		            		// The null check skips the cancel if stopAnimation or a restart
		            		// already ended the timer.
		            		if(progressValue>500)
		            		{
		            			progressRing.setVisibility(View.INVISIBLE);
		            			starImage.setVisibility(View.INVISIBLE);	
		            			progressRing.setColor(Color.GREEN);
		            			progressValue = 0;
								
		            			if(timer!=null)
								{
		            				timer.cancel();
		            				timer = null;
		            				if(starImage.getAnimation()!= null)
		            				{
		            					starImage.clearAnimation();
		            				}
								}
		            			
		            		}
						}
					});
			}
		}, 0, (int)period);
	}
	
	/**
	 * Resets the image to the card back on every call but leaves visibility alone, so showing the
	 * view is up to the caller.
	 */
	public final ImageView getBackCard()
	{
		backCardImage.setImageResource(R.drawable.back_card);
		return backCardImage;
	}
	
	// scales a size designed for a 1280 wide screen, keeping the aspect ratio
	void scaleSize(int w,int h)
	{
		// Example: with screenWidth 1280, scaleSize(60,60) gives width 60 and height 60; with 1920
		// it gives 90 and 90.
		width = (screenWidth*w)/1280;
		height = (width * h)/w;
		
	}

}
