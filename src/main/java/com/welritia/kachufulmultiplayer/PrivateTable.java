/*
 * Shows a popup for creating a private table: the player picks a bet value on a slider and a quick
 * or round mode, then sends a create request over the game socket. Server replies reach the static
 * handler, which is registered as the socket manager's message target in onCreate; the same
 * handler also receives any JSON passed in the launching intent's "data" extra. A bet-list reply
 * (cmdGptl) fills the slider, and a table-info reply (cmdGti) either shows an error alert or opens
 * PlayActivity with the reply and closes this screen. One shared touch listener serves the close,
 * mode and create views and ignores touches that come within 500 ms of the last handled tap.
 */
package com.welritia.kachufulmultiplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.welritia.game_utils.FontHelper;
import com.welritia.game_utils.GameManager;
import com.welritia.game_utils.GameSocketManager;
import com.welritia.game_utils.NumberFormatter;
import com.welritia.game_utils.ProtocolCodes;
import com.welritia.game_utils.ScreenMetrics;
import com.welritia.game_utils.SoundManager;
import com.welritia.game_utils.TouchFeedback;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivateTable extends Activity
{
	// Views
	FrameLayout popupBackground,contentFrame;
	/**
	 * titleText, betLabel, betAmountText and modeLabel are styled with the shared typeface in
	 * onCreate; betAmountText shows the selected bet in Indian currency format.
	 */
	TextView titleText, betLabel, betAmountText,modeLabel;
	TextView roundText, quickText;
	ImageView closeButton,dividerTop,dividerBottom;
	LinearLayout modeLayout;
	SeekBar betSeekBar;
	Button createButton;

	String logTag = "PrivateTable Activity";

	/**
	 * Time mark on the elapsedRealtime clock; touches are ignored until 500 ms after it, and it
	 * may be set in the future to extend that window.
	 */
	long lastTouchTime = 0;

	/**
	 * width and height hold the output of the latest computeSize call and are overwritten by each
	 * call, so they must be read right after it.
	 */
	int width,height,screenWidth;
	ArrayList<String> names;

	GameManager gameManager;
	SoundManager soundManager;
	
	/**
	 * Being static, it is shared by all instances and reachable without one; it is set to null in
	 * finish and onDestroy.
	 */
	public static Handler handler;
	GameSocketManager socketManager;
	/**
	 * Full JSON of the latest cmdGptl reply, kept so the create request can look up the category
	 * for the chosen bet; it stays empty until that reply arrives.
	 */
	String tableJson = "";
	/**
	 * All bet values from the cmdGptl reply, sorted ascending; the slider position is an index
	 * into this list.
	 */
	ArrayList<Long> betValues;
	long selectedBet = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			// Setting the view to xml Screen
			setContentView(R.layout.privatetable_screen);

			overridePendingTransition(R.anim.from_top_to_bottom, R.anim.none);
			// Typecasting the views
			popupBackground = (FrameLayout) findViewById(R.id.frmprivatebkgpopup);
			titleText = (TextView) findViewById(R.id.tvprivatetitle);
			closeButton = (ImageView) findViewById(R.id.ivprivatebtnclose);
			contentFrame = (FrameLayout) findViewById(R.id.frmprivatecontent);
			betLabel = (TextView) findViewById(R.id.tvprivatebet);
			betAmountText = (TextView) findViewById(R.id.tvprivatebetamount);
			betSeekBar = (SeekBar) findViewById(R.id.privateskbar);
			dividerTop = (ImageView) findViewById(R.id.privatedivider1);
			modeLabel = (TextView) findViewById(R.id.tvprivatemode);
			modeLayout = (LinearLayout) findViewById(R.id.llprivatemode);
			quickText = (TextView) findViewById(R.id.tvprivatequick);
			roundText = (TextView) findViewById(R.id.tvprivateround);
			dividerBottom = (ImageView) findViewById(R.id.privatedivider2);
			createButton = (Button) findViewById(R.id.btnprivatecreate);
			
			//intialize handler
			handler = new Handler(new Handler.Callback()
			{
				public boolean handleMessage(Message msg)
				{
					try
					{
						// msg.obj must be a JSON string whose "en" field names the event; anything
						// that fails to parse is caught below and dropped.
						JSONObject j = new JSONObject(
								msg.obj.toString());
						String eventName = j.getString("en");
						if (eventName.equals(ProtocolCodes.cmdGptl)) 
						{
							tableJson = j.toString();
							JSONObject dataJson = j.getJSONObject("data");
							JSONObject retArray = dataJson
									.getJSONObject("retArr");
							// retArr maps each key to an array of bet values; the arrays are
							// merged into one list, so key order does not matter. Example:
							// {"a":[500,100],"b":[1000]} gives [100,500,1000] after the sort.
							ArrayList<String> keyList = GameManager.getKeys(retArray);
							betValues = new ArrayList<Long>();
							for (int i = 0; i < keyList.size(); i++) 
							{
								JSONArray bootArr = retArray
										.getJSONArray(keyList.get(i));
								for (int k = 0; k < bootArr.length(); k++) 
								{
									betValues.add(bootArr.getLong(k));
								}
							}
							Collections.sort(betValues);
							// The lowest bet is the default; if retArr holds no values, get(0)
							// throws and the outer catch leaves the slider unchanged.
							selectedBet = betValues.get(0);
							if (betValues.size() == 1) 
							{
								// With one value the slider is shown full, and the listener below
								// consumes every touch so it cannot be moved.
								betSeekBar.setMax(1);
								betSeekBar.setProgress(1);
								betAmountText .setText(NumberFormatter.formatIndianCurrency(""+ selectedBet));
								betSeekBar.setOnTouchListener(new OnTouchListener() 
								{	
									@Override
									public boolean onTouch(View v, MotionEvent event) 
									{
										return true;
									}
								});
							} 
							else 
							{
								// Slider positions 0 to size-1 map to list indexes; for
								// [100,500,1000] the max is 2 and position 1 selects 500.
								betSeekBar.setMax(betValues.size() - 1);
								betSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() 
								{
									public void onStopTrackingTouch(SeekBar seekBar) 
									{
									}

									public void onStartTrackingTouch(SeekBar seekBar) 
									{
									}

									public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser)
									{
										try 
										{
											if (betValues.size() >= progress) 
											{
												selectedBet = betValues.get(progress);
												betAmountText.setText(NumberFormatter.formatIndianCurrency(""+ selectedBet));
											}
										} 
										catch (Exception e) 
										{
											e.printStackTrace();
										}
									}
								});
								// Starting at position 0 matches the default lowest bet; the text
								// is set directly in case the progress change does not fire the
								// listener.
								betSeekBar.setProgress(0);
								betAmountText .setText(NumberFormatter.formatIndianCurrency(""+ selectedBet));
							}
						} 
						else if (eventName.equals(ProtocolCodes.cmdGti)) 
						{
							// Clears the "Please wait..." status shown when the create request was
							// sent.
							gameManager.hideStatus();
							boolean status = j.getBoolean("flag");
							if (!status) 
							{
								gameManager.showAlert(PrivateTable.this,
										j.getString("msg"),
										1,
										new View.OnClickListener() 
										{
											
											@Override
											public void onClick(View view) 
											{
												gameManager.dismissAlert();
												
											}
										});
							} 
							else 
							{
								Intent gameIntent = new Intent(
										PrivateTable.this,PlayActivity.class);
								// The whole reply is forwarded to PlayActivity as its "data"
								// extra, and this screen is finished so it is not left behind the
								// game.
								gameIntent.putExtra("data",j.toString());
								startActivity(gameIntent);
								PrivateTable.this.finish();
							}
						}
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
					// Returning false lets the Handler's own handleMessage run after this
					// callback.
					return false;
				}
			});

			
			ScreenMetrics.init(PrivateTable.this);
			screenWidth = ScreenMetrics.maxDimension();
			
			FontHelper.initTypeface(PrivateTable.this);
			gameManager = GameManager.getInstance(this);
			// From here server messages are routed to this screen's handler.
			GameSocketManager.setMessageTarget(handler);
			socketManager = GameSocketManager.getInstance(this);
			soundManager = SoundManager.getInstance(this);
			

			{
				int leftMargin = ScreenMetrics.scaleWidth(50);
				int rightMargin = ScreenMetrics.scaleWidth(60);
				FrameLayout.LayoutParams popupBackgroundParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				// The popup fills the screen except for side margins of 50 and 60 scaled units.
				popupBackgroundParams.setMargins(leftMargin, 0, rightMargin, 0);
				popupBackground .setLayoutParams(popupBackgroundParams);
				
				FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				titleParams.topMargin = ScreenMetrics.scaleHeight(55);
				titleParams.leftMargin = ScreenMetrics.scaleWidth(7);
				titleText.setLayoutParams(titleParams);
				

				// Square close button: on a 1920-pixel screen computeSize(85, 85) gives width
				// 1920*85/1280 = 127 and height 127.
				computeSize(85, 85);
				FrameLayout.LayoutParams closeButtonParams = new FrameLayout.LayoutParams(width, height,Gravity.TOP | Gravity.RIGHT);
				closeButtonParams.topMargin = ScreenMetrics.scaleHeight(73);
				// The negative right margin places the close button 15 scaled units past the
				// popup's right edge.
				closeButtonParams.rightMargin = -1 * ScreenMetrics.scaleWidth(15);

				closeButton.setLayoutParams(closeButtonParams);
				

				computeSize(1000, 550);
				// Only the width from computeSize is used here; the height comes from
				// scaleHeight(540) instead of the computed 550-based value.
				FrameLayout.LayoutParams contentFrameParams = new FrameLayout.LayoutParams(width, ScreenMetrics.scaleHeight(540),Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				contentFrameParams.leftMargin = ScreenMetrics.scaleWidth(15);
				contentFrameParams.topMargin = ScreenMetrics.scaleHeight(120);

				contentFrame.setLayoutParams(contentFrameParams);

				LinearLayout.LayoutParams betTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				betLabel.setLayoutParams(betTextParams);
				betAmountText.setLayoutParams(betTextParams);
				
				computeSize(550, 65);
				LinearLayout.LayoutParams seekBarParams = new LinearLayout.LayoutParams(width, height);
				seekBarParams.topMargin = ScreenMetrics.scaleWidth(15);
				betSeekBar.setLayoutParams(seekBarParams);
				int padding = ScreenMetrics.scaleWidth(50);
				// Side padding keeps the slider track and thumb inset from the bar's ends.
				betSeekBar.setPadding(padding, 0, padding, 0);

				LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenMetrics.scaleWidth(3));
				dividerParams.topMargin = ScreenMetrics.scaleWidth(30);
				dividerTop.setLayoutParams(dividerParams);
				// Both dividers share one params object, so a later change to it affects both.
				dividerBottom.setLayoutParams(dividerParams);

				LinearLayout.LayoutParams modeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				modeParams.topMargin = ScreenMetrics.scaleWidth(30);
				modeLabel.setLayoutParams(modeParams);

				
				// A new params object is needed so modeLabel keeps its 30-unit top margin while
				// modeLayout gets 10.
				modeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				modeParams.topMargin = ScreenMetrics.scaleWidth(10);
				modeLayout.setLayoutParams(modeParams);

				computeSize(200, 70);
				LinearLayout.LayoutParams modeButtonParams = new LinearLayout.LayoutParams(width, height);
				quickText.setLayoutParams(modeButtonParams);
				

				// A new params object keeps quickText free of the left margin that spaces
				// roundText from it.
				modeButtonParams = new LinearLayout.LayoutParams(width, height);
				modeButtonParams.leftMargin = ScreenMetrics.scaleWidth(20);
				roundText.setLayoutParams(modeButtonParams);

				int topPadding = ScreenMetrics.scaleWidth(10);
				quickText.setPadding(0, topPadding, 0, 0);
				roundText.setPadding(0, topPadding, 0, 0);

				computeSize(220, 70);
				LinearLayout.LayoutParams createButtonParams = new LinearLayout.LayoutParams(width, height);
				createButtonParams.topMargin = ScreenMetrics.scaleWidth(15);
				createButton.setLayoutParams(createButtonParams);
			}
			

			// The thumb is rescaled to a 55-unit square just before the first draw; the listener
			// then removes itself so this runs once, and returning true lets that draw go ahead.
			betSeekBar.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener()
			{
				@Override
				public boolean onPreDraw() {
					Resources resources = getResources();
					Drawable thumb = resources.getDrawable(R.drawable.slider_thumb);
					int thumbSize = ScreenMetrics.scaleWidth(55);
					Bitmap bitmap = ((BitmapDrawable) thumb).getBitmap();
					Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, thumbSize, thumbSize, true);
					Drawable scaledThumb = new BitmapDrawable(resources, bitmapResized);
					scaledThumb.setBounds(0, 0, scaledThumb.getIntrinsicWidth(),scaledThumb.getIntrinsicHeight());
					betSeekBar.setThumb(scaledThumb);
					betSeekBar.getViewTreeObserver().removeOnPreDrawListener(this);
					return true;
				}
			});

			// Set typeface to views
			titleText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(titleText, 22);
			
			betLabel.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(betLabel, 20);
			
			betAmountText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(betAmountText, 17);
			
			modeLabel.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(modeLabel, 20);
			
			quickText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(quickText, 17);
			
			roundText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(roundText, 17);
			
			createButton.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(createButton, 17);
			

			closeButton.setOnTouchListener(touchListener);
			createButton.setOnTouchListener(touchListener);
			roundText.setOnTouchListener(touchListener);
			quickText.setOnTouchListener(touchListener);
			names = new ArrayList<String>();

			Intent intent = getIntent();
			if (intent.hasExtra("data")) 
			{
				Message msg = new Message();
				msg.obj = intent.getStringExtra("data");
				// The intent data is queued, not handled at once, so it is processed after
				// onCreate has finished setting up the views.
				handler.sendMessage(msg);
			}
			// Quick mode (0) is the default until the player taps round.
			gameManager.gameMode = 0;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		GameSocketManager.registerContext(PrivateTable.this);
		// Setting the mark 300 ms ahead blocks taps for 800 ms after the screen resumes.
		lastTouchTime = SystemClock.elapsedRealtime() + 300;
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		lastTouchTime = SystemClock.elapsedRealtime() + 300;
	}
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		handler = null;
	}
	
	@Override
	public void finish() 
	{
		super.finish();
		// Called after super.finish so the exit slides up; the handler is cleared and any alert or
		// status left by this screen is closed.
		overridePendingTransition(R.anim.none, R.anim.to_bottom_to_top);
		handler = null;
		gameManager.dismissAlert();
		gameManager.hideStatus();
	}

	@Override
	public void onBackPressed() 
	{
		// back key is ignored on this screen
	}


	@SuppressWarnings("deprecation")
	private OnTouchListener touchListener = new OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			// Within the 500 ms window false is returned, so an ignored ACTION_DOWN means the rest
			// of that gesture does not reach this listener.
			long elapsedTime = SystemClock.elapsedRealtime() - lastTouchTime;
			if(elapsedTime < 500)
			    return false;
			
			boolean handled = true;
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				TouchFeedback.touchDown(v);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL)
			{
				TouchFeedback.touchUp(v);
			} else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				TouchFeedback.touchUp(v);
				// Actions run only on ACTION_UP; DOWN and CANCEL only change the pressed look.
				soundManager.playClickSound();
				if (v == closeButton) 
				{
					finish();
				} 
				else if (v == roundText)
				{
					// Round mode is 1; the selected tab turns white on the selected background and
					// the other turns yellow.
					gameManager.gameMode = 1;
					if (v == quickText) 
					{
						quickText.setTextColor(Color.WHITE);
						quickText.setBackgroundResource(R.drawable.bkg_title_selected);
						roundText.setTextColor(Color.YELLOW);
						roundText.setBackgroundResource(R.drawable.bkg_title);
					} 
					else 
					{
						roundText.setTextColor(Color.WHITE);
						roundText.setBackgroundResource(R.drawable.bkg_title_selected);
						quickText.setTextColor(Color.YELLOW);
						quickText.setBackgroundResource(R.drawable.bkg_title);
					}

				} 
				else if (v == quickText) 
				{
					// Quick mode is 0, styled the same way with the roles of the two tabs
					// reversed.
					gameManager.gameMode = 0;
					if (v == quickText) 
					{
						quickText.setTextColor(Color.WHITE);
						quickText.setBackgroundResource(R.drawable.bkg_title_selected);
						roundText.setTextColor(Color.YELLOW);
						roundText.setBackgroundResource(R.drawable.bkg_title);
					} else 
					{
						roundText.setTextColor(Color.WHITE);
						roundText.setBackgroundResource(R.drawable.bkg_title_selected);
						quickText.setTextColor(Color.YELLOW);
						quickText.setBackgroundResource(R.drawable.bkg_title);
					}
				} 
				else if (v == createButton) 
				{
					try {
						JSONObject request = new JSONObject();
						request.put("bv", selectedBet);
						// The category is looked up from the stored cmdGptl reply for the chosen
						// bet.
						request.put("catid",	GameManager.getCategoryId(tableJson,	selectedBet));
						request.put("mode", gameManager.gameMode);
						// The request is encrypted under the cmdCpt event and sent; the server's
						// cmdGti reply is handled in the handler above.
						String encrypted = gameManager.encrypt(ProtocolCodes.cmdCpt,request);
						socketManager.emit(ProtocolCodes.cmdCpt, encrypted);
						gameManager.showStatus(PrivateTable.this,"Please wait...");
					} catch (Exception e) {
						// the create request is dropped on failure
					}
				}
				// Only completed taps restart the 500 ms window.
				lastTouchTime = SystemClock.elapsedRealtime();
			}
			return handled;
		}
	};


	//calculate dimension by giving screen width
	private void computeSize(int x,int y)
	{
		// Scales a size designed for a 1280-wide layout to the screen's longer side, keeping its
		// aspect ratio: with screenWidth 1920, computeSize(1000, 550) gives width 1500 and height
		// 1500*550/1000 = 825; integer division rounds both down.
		width = screenWidth*x/1280;
		height = width*y/x;
	}
}
