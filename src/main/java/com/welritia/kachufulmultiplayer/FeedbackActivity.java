/*
 * Shows a feedback popup that slides in from the top and collects a name, an email and the
 * feedback text. A tap on send checks the fields in order; when all pass, the text is sent
 * encrypted as cmdFm over the socket and a sending status is shown. The server's reply reaches the
 * static messageHandler, registered through GameSocketManager.setMessageTarget. On cmdFm the
 * handler swaps the status for a thank-you alert whose button closes the screen. 100 ms after
 * creation the name, and for an "FB" login the email, are filled in and locked.
 */
package com.welritia.kachufulmultiplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Patterns;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritia.game_utils.FontHelper;
import com.welritia.game_utils.GameManager;
import com.welritia.game_utils.GameSocketManager;
import com.welritia.game_utils.PrefData;
import com.welritia.game_utils.ProtocolCodes;
import com.welritia.game_utils.ScreenMetrics;
import com.welritia.game_utils.SoundManager;
import com.welritia.game_utils.TouchFeedback;

import org.json.JSONObject;

public class FeedbackActivity extends Activity
{

	ImageView closeButton,sendButton;
	FrameLayout popupFrame,contentFrame,dataFrame;
	TextView titleView;
	LinearLayout topLayout;
	EditText nameInput,emailInput,feedbackInput;
	
	int screenWidth,width,height;
	String logTag = "Feedback Activity";

	GameManager gameManager;
	SoundManager soundPlayer;
	GameSocketManager socketManager;
	/**
	 * Static so that code outside this screen can reach it. It is replaced in each onCreate and
	 * set to null in finish and onDestroy.
	 */
	public static Handler messageHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			setContentView(R.layout.feedback_screen);
			overridePendingTransition(R.anim.from_top_to_bottom, R.anim.none);
			
			popupFrame = (FrameLayout)findViewById(R.id.frmfeedbkgpopup);
			titleView = (TextView)findViewById(R.id.tvfeedtitle);
			closeButton = (ImageView)findViewById(R.id.ivfeedbtnclose);
			contentFrame = (FrameLayout)findViewById(R.id.frmfeedcontent);
			dataFrame = (FrameLayout)findViewById(R.id.frmfeeddata);
			topLayout = (LinearLayout)findViewById(R.id.llfeedtop);
			nameInput = (EditText)findViewById(R.id.txtfeednm);
			emailInput = (EditText)findViewById(R.id.txtfeedid);
			feedbackInput = (EditText)findViewById(R.id.txtfeeddetail);
			sendButton = (ImageView)findViewById(R.id.btnfeedsend);
			
			messageHandler = new Handler(new Handler.Callback()
			{
				@Override
				public boolean handleMessage(Message msg)
				{
					try
					{
						// Each message must carry a JSON string in obj with the event name under
						// "en". Anything else, including a null obj, lands in the catch and is
						// ignored.
						JSONObject json = new JSONObject(msg.obj.toString());
						String eventName = json.getString("en");
						
						// Only the cmdFm reply is handled: it hides the sending status and shows a
						// thank-you alert whose button closes the screen.
						if(eventName.equals(ProtocolCodes.cmdFm))
						{
							gameManager.hideStatus();
							gameManager.showAlert(FeedbackActivity.this, "Thank you for your valuable response...!", 1, new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									gameManager.dismissAlert();
									finish();
								}
							});
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					return false;
				}
			});
			
			ScreenMetrics.init(this);
			screenWidth = ScreenMetrics.maxDimension();

			FontHelper.initTypeface(this);
			gameManager = GameManager.getInstance(this);
			socketManager = GameSocketManager.getInstance(this);
			// Comes after the handler is created, so socket replies are passed to this instance's
			// handler.
			GameSocketManager.setMessageTarget(messageHandler);
			soundPlayer = SoundManager.getInstance(this);

			// resize popup background
			int leftPadding = ScreenMetrics.scaleWidth(50);
			int rightPadding = ScreenMetrics.scaleWidth(60);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,Gravity.TOP|Gravity.CENTER_HORIZONTAL);
			// The popup is inset 50 units on the left and 60 on the right.
			params.setMargins(leftPadding, 0, rightPadding, 0);
			popupFrame.setLayoutParams(params);

			//popup title
			FrameLayout.LayoutParams pTitle = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.TOP|Gravity.CENTER_HORIZONTAL);
			pTitle.topMargin = ScreenMetrics.scaleHeight(55);
			pTitle.leftMargin = ScreenMetrics.scaleWidth(7);
			titleView.setLayoutParams(pTitle);
			
			//close button
			scaleSize(85, 85);
			FrameLayout.LayoutParams cBtn = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.RIGHT);
			cBtn.topMargin = ScreenMetrics.scaleHeight(73);
			// A negative right margin lets the close button stick 15 units out past the popup's
			// right edge.
			cBtn.rightMargin = ScreenMetrics.scaleWidth(15) * (-1);
			closeButton.setLayoutParams(cBtn);

			// Only the width comes from scaleSize here; the height uses scaleHeight(540) instead.
			// At 1920 px the width is 1500.
			scaleSize(1000, 550);
			FrameLayout.LayoutParams fCLayout = new FrameLayout.LayoutParams(width, ScreenMetrics.scaleHeight(540), Gravity.TOP|Gravity.CENTER_HORIZONTAL);
			fCLayout.leftMargin = ScreenMetrics.scaleWidth(20);
			fCLayout.topMargin = ScreenMetrics.scaleHeight(120);
			contentFrame.setLayoutParams(fCLayout);
			
			scaleSize(880, 450);
			FrameLayout.LayoutParams fCLayout2 = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
			dataFrame.setLayoutParams(fCLayout2);
			
			LinearLayout.LayoutParams nInput = new LinearLayout.LayoutParams(ScreenMetrics.scaleWidth(420),LinearLayout.LayoutParams.WRAP_CONTENT);
			nameInput.setLayoutParams(nInput);

			LinearLayout.LayoutParams eInput = new LinearLayout.LayoutParams(ScreenMetrics.scaleWidth(420),LinearLayout.LayoutParams.WRAP_CONTENT);
			// The name and email boxes are each 420 units wide, with a 10-unit gap between them.
			eInput.leftMargin = ScreenMetrics.scaleWidth(10);
			emailInput.setLayoutParams(eInput);
			
			scaleSize(850, 250);
			FrameLayout.LayoutParams fInput = new FrameLayout.LayoutParams(width, height, Gravity.TOP|Gravity.LEFT);
			fInput.topMargin = ScreenMetrics.scaleWidth(90);
			feedbackInput.setLayoutParams(fInput);
			
			scaleSize(80, 80);
			FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(width, height, Gravity.RIGHT|Gravity.TOP);
			btnParams.topMargin = ScreenMetrics.scaleWidth(285);
			sendButton.setLayoutParams(btnParams);
			
			topLayout.setDividerPadding(ScreenMetrics.scaleWidth(10));
			topLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
			int inputHorizontalPadding = ScreenMetrics.scaleWidth(15);
			int inputVerticalPadding = ScreenMetrics.scaleWidth(20);
			// Name and email get a taller top padding of 20 units, with 15 on the other sides; the
			// feedback box uses 15 all round.
			nameInput.setPadding(inputHorizontalPadding, inputVerticalPadding, inputHorizontalPadding, inputHorizontalPadding);
			emailInput.setPadding(inputHorizontalPadding, inputVerticalPadding, inputHorizontalPadding, inputHorizontalPadding);
			feedbackInput.setPadding(inputHorizontalPadding, inputHorizontalPadding, inputHorizontalPadding, inputHorizontalPadding);
			
			//font setting
			titleView.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(titleView, 22);
			
			nameInput.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(nameInput, 18);
			
			emailInput.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(emailInput, 18);
			
			feedbackInput.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(feedbackInput, 18);

			closeButton.setOnTouchListener(touchListener);
			sendButton.setOnTouchListener(touchListener);

			Intent intent = getIntent();            
			// A "data" extra goes through the same handler as a socket reply, so a cmdFm result
			// passed in the Intent also shows the thank-you alert.
			if(intent.hasExtra("data"))
			{
				Message msg = new Message();
				msg.obj = intent.getStringExtra("data");
				messageHandler.sendMessage(msg);	
			}
			
			// Prefill runs 100 ms after onCreate, on the thread that created this Handler.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// userName is trimmed first; an empty name leaves the field untouched and
					// editable.
					String name = gameManager.userName.trim();
					if(name.length() > 0)
					{
						nameInput.setText(name);
						if( nameInput.getText().toString().trim().length() >= 0)
						{
							// A filled-in name is locked against focus, clicks and long presses so
							// it can't be edited.
							nameInput.setFocusableInTouchMode(false);
							nameInput.setClickable(false);
							nameInput.setFocusable(false);
							nameInput.setLongClickable(false);
						}
						else
						{
							// allow only letters, digits and spaces
							InputFilter filter = new InputFilter()
							{   
								// Scans the inserted characters. At the first one that is not a
								// letter or digit, the whole insertion becomes a single space if
								// that character is a space, or nothing otherwise. For example,
								// typing "a!" inserts nothing, while returning null keeps the
								// input as typed.
								public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
								{
									for (int i=start; i < end; i++) 
									{
										if(Character.isLetterOrDigit(source.charAt(i)) == false)
										{
											String strVal = "" + source.charAt(i);
											if(strVal.equals(" "))
												return " ";
											return "";
										}
									}
									return null;
								}
							};
							// The length filter caps the name at 20 characters.
							nameInput.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(20)});
						}
					}
					
					// The email is prefilled and locked only for a case-insensitive "FB" login
					// with a stored, non-empty email.
					if(PrefData.getLoginType().equalsIgnoreCase("FB") && !PrefData.getEmailId().equals(""))
					{
						emailInput.setText(PrefData.getEmailId());
						emailInput.setFocusableInTouchMode(false);
						emailInput.setClickable(false);
						emailInput.setFocusable(false);
						emailInput.setLongClickable(false);
					}
				}
			},100);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	
	long lastTouchTime = 0;
	private View.OnTouchListener touchListener = new View.OnTouchListener() 
	{
		@Override public boolean onTouch(View v, MotionEvent event) 
		{
			// Touches within 500 ms of lastTouchTime are refused. onResume and onPause set it 300
			// ms ahead, so taps are ignored for 800 ms after either.
			if ((SystemClock.elapsedRealtime() - lastTouchTime) < 500)
				return false;

			if (event.getAction() == MotionEvent.ACTION_DOWN) 
			{
				TouchFeedback.touchDown(v);
			} 
			else if (event.getAction() == MotionEvent.ACTION_UP) 
			{
				TouchFeedback.touchUp(v);
				soundPlayer.playClickSound();

				if (v == closeButton) 
				{
					finish();
				} 
				else if (v == sendButton) //handle send button
				{
					try
					{
						String name = nameInput.getText().toString().trim();
						String email = emailInput.getText().toString().trim();
						String feedback = feedbackInput.getText().toString().trim();
						
						// Checks run in order: name, email present, email format, feedback. Only
						// the first failure is shown. setText("") clears input that was only
						// spaces, since the check uses the trimmed text.
						if(name.length() <= 0)
						{
							nameInput.requestFocus();
							nameInput.setText("");
							gameManager.showAlert(FeedbackActivity.this, "Please enter your name!", 1, new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									gameManager.dismissAlert();
								}
							});
						}
						else if(email.length() <= 0)
						{
							emailInput.requestFocus();
							emailInput.setText("");
							gameManager.showAlert(FeedbackActivity.this, "Please enter Email-Id!", 1, new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									gameManager.dismissAlert();
								}
							});
						}
						else if(!(email != null && !email.equals("") ? Patterns.EMAIL_ADDRESS.matcher(email).matches() : false))
						{
							// The format check uses Android's Patterns.EMAIL_ADDRESS.
							emailInput.requestFocus();
							gameManager.showAlert(FeedbackActivity.this, "Please enter valid Email-Id!", 1, new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									gameManager.dismissAlert();
								}
							});
						}
						else if(feedback.length() <= 0)
						{
							feedbackInput.requestFocus();
							feedbackInput.setText("");		
							gameManager.showAlert(FeedbackActivity.this, "Please enter your valuable feedback!", 1, new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									gameManager.dismissAlert();
								}
							});
						}
						else 	
						{
							// The payload carries the feedback text, the platform, the app version
							// and the email, encrypted under cmdFm. The sending status stays up
							// until messageHandler handles the cmdFm reply.
							JSONObject feedbackInfo = new JSONObject();
							feedbackInfo.put("FeedBackText", feedback);
							feedbackInfo.put("det", "android");
							feedbackInfo.put("gversion", GameManager.appVersion);  		        	
							feedbackInfo.put("ue", email);		  
							
							String encryptJson = gameManager.encrypt(ProtocolCodes.cmdFm, feedbackInfo);
							socketManager.emit(ProtocolCodes.cmdFm, encryptJson);
							gameManager.showStatus(FeedbackActivity.this, "Sending Feedback...");
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				// The time is stamped after every release, including taps that fail validation.
				lastTouchTime = SystemClock.elapsedRealtime();
			} 
			else if (event.getAction() == MotionEvent.ACTION_CANCEL) 
			{
				TouchFeedback.touchUp(v);
			}

			return true;
		}
	};

	@Override
	protected void onResume()
	{
		super.onResume();
		GameSocketManager.registerContext(this);
		// Setting the time 300 ms ahead blocks taps for 800 ms after returning, so a touch carried
		// over from the previous screen can't fire here.
		lastTouchTime = (SystemClock.elapsedRealtime()+300);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		lastTouchTime = (SystemClock.elapsedRealtime()+300);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cleared so the static field no longer refers to this destroyed screen.
		messageHandler = null;
	}

	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(R.anim.none, R.anim.to_bottom_to_top);
		// Closing also drops the handler and dismisses any alert or status opened here, so none of
		// them outlive the screen.
		messageHandler = null;
		gameManager.dismissAlert();
		gameManager.hideStatus();
	}
	
	/**
	 * Back is swallowed: only the close button or the thank-you alert can close the screen.
	 */
	@Override
	public void onBackPressed()
	{
		//do nothing
	}

	private void scaleSize(int refWidth, int refHeight)
	{
		// Same reference-unit mapping as the other screens. For example, screenWidth 1920 with
		// scaleSize(850, 250) gives width 1275 and height 1275*250/850 = 375.
		width  = (screenWidth * refWidth)/1280;
		height = (width * refHeight)/refWidth;
	}
}
