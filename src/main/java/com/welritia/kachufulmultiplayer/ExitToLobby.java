/*
 * Shows the in-game menu panel, which slides in from the left. Each size is given in 1280-wide
 * reference units: scaleSize turns them into the shared width and height fields, and the layout
 * params built right after read those fields. One touch listener serves every visible row and
 * waits for the finger to lift. Back-to-lobby and switch forward a local command to PlayActivity's
 * handler and close the menu. How-to-play opens that screen. The sound and vibration rows flip a
 * flag in GameManager, send it encrypted over the socket and redraw the toggles through
 * refreshToggles. currentActivity refers to the open menu from onCreate until finish.
 */
package com.welritia.kachufulmultiplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritia.game_utils.FontHelper;
import com.welritia.game_utils.GameManager;
import com.welritia.game_utils.GameSocketManager;
import com.welritia.game_utils.LoginDataSender;
import com.welritia.game_utils.ProtocolCodes;
import com.welritia.game_utils.ScreenMetrics;
import com.welritia.game_utils.SoundManager;
import com.welritia.game_utils.TouchFeedback;

import org.json.JSONObject;

public class ExitToLobby extends Activity
{
	/**
	 * Set in onCreate and cleared only in finish, so it is null once this menu has been closed
	 * through finish.
	 */
	public static Activity currentActivity = null;

	ImageView backgroundImage,closeButton,backIcon,switchIcon,tableInfoIcon,howToPlayIcon,soundIcon,vibeIcon;
	LinearLayout mainLayout;
	FrameLayout backButton,switchButton,tableInfoButton,howToPlayButton,soundButton,vibeButton;
	TextView backLabel,switchLabel,tableInfoLabel,howToPlayLabel,soundLabel,vibeLabel;
	CheckBox soundCheckBox,vibeCheckBox;
	
	/**
	 * width and height are written by scaleSize and read by the params built right after each
	 * call. A scaleSize call must therefore come before the params that use its result, and the
	 * next call overwrites the values.
	 */
	int screenWidth,width,height;
	String logTag = "ExitToLobby";

	GameManager gameManager;
	SoundManager soundPlayer;
	GameSocketManager socketManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		try
		{
			setContentView(R.layout.exit_to_lobby_screen);
			currentActivity = this;
			overridePendingTransition(R.anim.from_lefttoright, R.anim.none);

			backgroundImage = (ImageView)findViewById(R.id.ivEmainbkg);
			closeButton = (ImageView)findViewById(R.id.ivEclose);
			mainLayout = (LinearLayout)findViewById(R.id.llEmain);
			backButton = (FrameLayout)findViewById(R.id.frmEback);
			backIcon = (ImageView)findViewById(R.id.ivbackicn);
			backLabel = (TextView)findViewById(R.id.tvbacktext);
			switchButton = (FrameLayout)findViewById(R.id.frmEswitch);
			switchIcon = (ImageView)findViewById(R.id.ivswitchicn);
			switchLabel = (TextView)findViewById(R.id.tvswitchtext);
			tableInfoButton = (FrameLayout)findViewById(R.id.frmEtblinfo);
			tableInfoIcon = (ImageView)findViewById(R.id.ivtblinfoicn);
			tableInfoLabel = (TextView)findViewById(R.id.tvtblinfotext);
			howToPlayButton = (FrameLayout)findViewById(R.id.frmEhtp);
			howToPlayIcon = (ImageView)findViewById(R.id.ivhtpicn);
			howToPlayLabel = (TextView)findViewById(R.id.tvhtptext);
			soundButton = (FrameLayout)findViewById(R.id.frmEsound);
			soundIcon = (ImageView)findViewById(R.id.ivsoundicn);
			soundLabel = (TextView)findViewById(R.id.tvsoundtext);
			soundCheckBox = (CheckBox)findViewById(R.id.chkbacksnd);
			vibeButton = (FrameLayout)findViewById(R.id.frmEvibe);
			vibeIcon = (ImageView)findViewById(R.id.ivvibeicn);
			vibeLabel = (TextView)findViewById(R.id.tvvibetext);
			vibeCheckBox = (CheckBox)findViewById(R.id.chkbackvibe);

			// ScreenMetrics must be initialised before maxDimension and the scaleWidth calls
			// below. The larger screen dimension is the base for every scaleSize result.
			ScreenMetrics.init(this);
			screenWidth = ScreenMetrics.maxDimension();

			FontHelper.initTypeface(this);
			
			gameManager = GameManager.getInstance(this);
			socketManager = GameSocketManager.getInstance(this);
			soundPlayer = SoundManager.getInstance(this);

			// The background is 550 reference units wide and fills the parent's height. With a
			// 1920-pixel long side that is 1920*550/1280 = 825 px.
			scaleSize(550, 400);
			FrameLayout.LayoutParams bkgParam = new FrameLayout.LayoutParams(width, LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP);
			backgroundImage.setLayoutParams(bkgParam);

			scaleSize(80, 80);
			FrameLayout.LayoutParams crossParams = new FrameLayout.LayoutParams(width, height, Gravity.LEFT | Gravity.TOP);
			crossParams.leftMargin = ScreenMetrics.scaleWidth(10);
			crossParams.topMargin = ScreenMetrics.scaleWidth(10);
			closeButton.setLayoutParams(crossParams);

			FrameLayout.LayoutParams linearLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP);
			linearLayoutParams.leftMargin = ScreenMetrics.scaleWidth(10);
			linearLayoutParams.topMargin = ScreenMetrics.scaleWidth(85);
			mainLayout.setLayoutParams(linearLayoutParams);

			scaleSize(250, 80);
			// One params object is shared by all six rows, so any later change to it resizes every
			// row at once.
			LinearLayout.LayoutParams iconMainLayoutParams = new LinearLayout.LayoutParams(width,height);
			iconMainLayoutParams.topMargin = ScreenMetrics.scaleWidth(10);
			backButton.setLayoutParams(iconMainLayoutParams);
			switchButton.setLayoutParams(iconMainLayoutParams);
			tableInfoButton.setLayoutParams(iconMainLayoutParams);
			howToPlayButton.setLayoutParams(iconMainLayoutParams);
			soundButton.setLayoutParams(iconMainLayoutParams);
			vibeButton.setLayoutParams(iconMainLayoutParams);

			// The table-info row is hidden and gets no touch listener. The switch row is also
			// hidden at the end of onCreate, although it keeps its listener.
			tableInfoButton.setVisibility(View.GONE);
			
			scaleSize(38,38);
			FrameLayout.LayoutParams iconsParams = new FrameLayout.LayoutParams(width, height, Gravity.CENTER_VERTICAL | Gravity.LEFT);
			iconsParams.leftMargin = ScreenMetrics.scaleWidth(15);
			backIcon.setLayoutParams(iconsParams);
			switchIcon.setLayoutParams(iconsParams);
			tableInfoIcon.setLayoutParams(iconsParams);
			howToPlayIcon.setLayoutParams(iconsParams);
			soundIcon.setLayoutParams(iconsParams);
			vibeIcon.setLayoutParams(iconsParams);

			FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// Labels start 60 units from the left so they clear the 38-unit icons placed 15 units
			// in.
			labelParams.leftMargin = ScreenMetrics.scaleWidth(60);
			labelParams.topMargin = ScreenMetrics.scaleWidth(1);
			backLabel.setLayoutParams(labelParams);
			switchLabel.setLayoutParams(labelParams);
			tableInfoLabel.setLayoutParams(labelParams);
			howToPlayLabel.setLayoutParams(labelParams);
			soundLabel.setLayoutParams(labelParams);
			vibeLabel.setLayoutParams(labelParams);

			scaleSize(70, 43);
			// Checkboxes are right-aligned at 70x43 units. At 1920 px that is 105 px wide and
			// 105*43/70 = 64 px high, after truncation.
			FrameLayout.LayoutParams checkBoxParams = new FrameLayout.LayoutParams(width, height, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			checkBoxParams.rightMargin = ScreenMetrics.scaleWidth(10);
			soundCheckBox.setLayoutParams(checkBoxParams);
			vibeCheckBox.setLayoutParams(checkBoxParams);
			
			// All tappable rows share touchListener, which tells them apart by identity; the
			// hidden table-info row is not registered.
			closeButton.setOnTouchListener(touchListener);
			backButton.setOnTouchListener(touchListener);
			switchButton.setOnTouchListener(touchListener);
			howToPlayButton.setOnTouchListener(touchListener);
			soundButton.setOnTouchListener(touchListener);
			vibeButton.setOnTouchListener(touchListener);

			backLabel.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(backLabel, 13);
			switchLabel.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(switchLabel, 13);
			tableInfoLabel.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(tableInfoLabel, 13);
			howToPlayLabel.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(howToPlayLabel, 13);
			soundLabel.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(soundLabel, 13);
			vibeLabel.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(vibeLabel, 13);
			
			switchButton.setVisibility(View.GONE);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Time of the last handled release, shared with checkChangeListener for debouncing. Its start
	 * value of 0 lets the first touch through.
	 */
	long lastTouchTime = 0;
	private View.OnTouchListener touchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent)
		{
			boolean returnFlag = true;
			// Every event within 500 ms of the last handled release is refused, so a quick second
			// tap can't fire a second action. For example, a tap 300 ms after the previous release
			// is ignored.
			if ((SystemClock.elapsedRealtime() - lastTouchTime) < 500)
				return false;

			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
			{
				TouchFeedback.touchDown(view);
			}
			else if (motionEvent.getAction() == MotionEvent.ACTION_UP)
			{
				TouchFeedback.touchUp(view);
				soundPlayer.playClickSound();
				
				// Actions run only on release, so a press that ends in a cancel only restores the
				// view's look.
				if(view == closeButton)
				{
					finish();
				}
				else if(view == backButton)
				{
					// When PlayActivity's handler is null the command is skipped and the menu
					// simply closes.
					if (PlayActivity.uiHandler != null)
					{
						// The game screen's handler receives cmdLocalLt and acts on it; this menu
						// only forwards the message and closes.
						Message msg = LoginDataSender.buildMessage(ProtocolCodes.cmdLocalLt);
						PlayActivity.uiHandler.sendMessage(msg);
					}
					finish();
				}
				else if(view == switchButton)
				{
					if (PlayActivity.uiHandler != null)
					{
						Message msg = LoginDataSender.buildMessage(ProtocolCodes.cmdLocalSwt);
						PlayActivity.uiHandler.sendMessage(msg);
					}
					finish();
				}
				else if(view == howToPlayButton)
				{
					Intent intent = new Intent(ExitToLobby.this, HowToPlayActivity.class);
					startActivity(intent);
					finish();
				}
				else if(view == soundButton)
				{
					// Any value other than 1 counts as off, so the flip always lands on 0 or 1.
					if (gameManager.soundFlag == 1)
						gameManager.soundFlag = 0;
					else
						gameManager.soundFlag = 1;
					
					try
					{
						JSONObject snd = new JSONObject();
						snd.put("key", "flags._sound");
						snd.put("value", gameManager.soundFlag);
						// The new value is sent to the server as a key/value pair encrypted under
						// cmdUus. If that throws, the local flag stays flipped and the icons are
						// still refreshed.
						String encryptJson = gameManager.encrypt(ProtocolCodes.cmdUus, snd);
						socketManager.emit(ProtocolCodes.cmdUus, encryptJson);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					refreshToggles();
				}
				else if(view == vibeButton)
				{
					if (gameManager.vibeFlag == 1)
						gameManager.vibeFlag = 0;
					else
						gameManager.vibeFlag = 1;
					
					try
					{
						JSONObject vib = new JSONObject();
						vib.put("key", "flags._vibe");
						vib.put("value", gameManager.vibeFlag);
						String encryptJson = gameManager.encrypt(ProtocolCodes.cmdUus, vib);
						socketManager.emit(ProtocolCodes.cmdUus, encryptJson);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					refreshToggles();
				}
				// The time is stamped only after a release, so the 500 ms guard counts from the
				// last completed tap.
				lastTouchTime = SystemClock.elapsedRealtime();
			}
			else if(motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
			{
				// A cancel restores the pressed look without running any action.
				TouchFeedback.touchUp(view);
			}
			return returnFlag;
		}
	};
	
	/**
	 * Keeps the flags in step with a checkbox change made by the user, and sends the same cmdUus
	 * update as the row taps.
	 */
	private OnCheckedChangeListener checkChangeListener = new OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// A change within 700 ms of a row tap is undone instead of acted on; for example, one
			// 400 ms after the sound row was released is reverted and nothing is sent.
			if((SystemClock.elapsedRealtime() - lastTouchTime) < 700)
			{
				buttonView.setChecked(!buttonView.isChecked());
				return;
			}
			
			if(buttonView == soundCheckBox)
			{
				// Unlike the row taps, this branch sets the flag from the box's state instead of
				// flipping it.
				if (soundCheckBox.isChecked())
					gameManager.soundFlag = 1;
				else
					gameManager.soundFlag = 0;
				
				try
				{
					JSONObject snd = new JSONObject();
					snd.put("key", "flags._sound");
					snd.put("value", gameManager.soundFlag);
					String encryptJson = gameManager.encrypt(ProtocolCodes.cmdUus, snd);
					socketManager.emit(ProtocolCodes.cmdUus, encryptJson);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					
				}
			}
			else if(buttonView == vibeCheckBox)
			{
				if (vibeCheckBox.isChecked())
					gameManager.vibeFlag = 1;
				else
					gameManager.vibeFlag = 0;
				
				try
				{
					JSONObject vib = new JSONObject();
					vib.put("key", "flags._vibe");
					vib.put("value", gameManager.vibeFlag);
					String encryptJson = gameManager.encrypt(ProtocolCodes.cmdUus, vib);
					socketManager.emit(ProtocolCodes.cmdUus, encryptJson);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					
				}
			}
			refreshToggles();
		}
	};
	
	/**
	 * Redraws the sound icon and both checkboxes from the GameManager flags. It runs after each
	 * row toggle and on every resume.
	 */
	private void refreshToggles() 
	{	
    	//Object for Sound
		if(gameManager.soundFlag == 1)
		{
			soundIcon.setBackgroundResource(R.drawable.icn_b_sound_on);
		}
		else
		{
			soundIcon.setBackgroundResource(R.drawable.icn_b_sound_off);
		}
		
		// Listeners are detached before setChecked so these programmatic changes can't reach
		// checkChangeListener and resend the flags.
		soundCheckBox.setOnCheckedChangeListener(null);
		vibeCheckBox.setOnCheckedChangeListener(null);
		
		soundCheckBox.setChecked((gameManager.soundFlag==1));
		vibeCheckBox.setChecked((gameManager.vibeFlag==1));
		
		// The boxes only show the state: they are disabled, so changes go through the row taps.
		soundCheckBox.setEnabled(false);
		vibeCheckBox.setEnabled(false);
	}
	
	@Override
	public void finish()
	{
		super.finish();
		// Cleared after super.finish so currentActivity no longer refers to a closing menu. The
		// exit animation slides the panel back out to the left.
		currentActivity = null;
		overridePendingTransition(R.anim.none, R.anim.to_righttoleft);
	}
	
	private void scaleSize(int refWidth, int refHeight)
	{
		// Turns a size in 1280-wide reference units into pixels and keeps the given aspect ratio.
		// For example, screenWidth 1920 with scaleSize(250, 80) gives width 375 and height
		// 375*80/250 = 120. Integer division truncates.
		width  = (screenWidth * refWidth)/1280;
		height = (width * refHeight)/refWidth;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Registers this screen with the socket manager on each resume, then syncs the toggles
		// with flags that may have changed while it was paused.
		GameSocketManager.registerContext(this);
		refreshToggles();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
