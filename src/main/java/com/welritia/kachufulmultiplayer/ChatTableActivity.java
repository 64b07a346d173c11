/*
 * Shows a chat popup with a column of preset message buttons and a scrolling chat history, and
 * sends chat text over the game socket. Incoming socket events arrive as JSON strings on the
 * static handler: cmdGacm rebuilds the preset buttons and shows the history held in
 * gameManager.tableChat, and cmdRefreshHistory redraws it. Typed text (sent with Enter or the send
 * button) and preset text go out the same way: the text is wrapped as {"text": ...}, encrypted
 * with gameManager.encrypt under cmdCot, emitted through socketManager, and the popup closes. All
 * sizes are scaled from a 1280-wide reference through setScaledSize, whose results live in shared
 * fields that the activity and the adapter both overwrite.
 */
package com.welritia.kachufulmultiplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welritia.game_utils.FontHelper;
import com.welritia.game_utils.GameManager;
import com.welritia.game_utils.GameSocketManager;
import com.welritia.game_utils.ImageHelper;
import com.welritia.game_utils.PrefData;
import com.welritia.game_utils.ProtocolCodes;
import com.welritia.game_utils.ScreenMetrics;
import com.welritia.game_utils.SoundManager;
import com.welritia.game_utils.TouchFeedback;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatTableActivity extends Activity {
	FrameLayout popupBackground, contentFrame, rightFrame, bottomFrame;
	TextView titleText;
	ImageView closeButton, sendButton;
	LinearLayout contentLayout, leftLayout;
	ScrollView leftScroll;
	EditText messageInput;
	ListView chatList;
	ChatAdapter chatAdapter;
	
	/**
	 * Null until the first cmdGacm is handled; after that it holds exactly the buttons currently
	 * in leftLayout.
	 */
	Button[] tableButtons;
	
	GameManager gameManager;
	GameSocketManager socketManager;
	String tag = "ChatTable Activity";
	
	/**
	 * Static so it can be reached without the activity instance; it is created in onCreate and set
	 * to null in onDestroy.
	 */
	public static Handler handler;
	ImageHelper imageLoader;
	SoundManager soundPlayer;
	
	/**
	 * Outputs of setScaledSize. Every call overwrites them, including calls from the adapter's
	 * getView, so they must be read right after the call that set them.
	 */
	int scaledWidth, scaledHeight, screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try 
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.chat_table_screen);
			
			// The slide-in from the top pairs with the slide-out set in finish.
			overridePendingTransition(R.anim.from_top_to_bottom, R.anim.none);
			
			popupBackground = (FrameLayout) findViewById(R.id.frmTCbkgpopup);
			titleText = (TextView) findViewById(R.id.tvTCtitle);
			closeButton = (ImageView) findViewById(R.id.ivTCbtnclose);
			contentFrame = (FrameLayout) findViewById(R.id.frmTCcontent);
			contentLayout = (LinearLayout) findViewById(R.id.llTCcontent);
			leftScroll = (ScrollView) findViewById(R.id.TCleftScroll);
			leftLayout = (LinearLayout) findViewById(R.id.llTCleft);
			rightFrame = (FrameLayout) findViewById(R.id.frmTCright);
			chatList = (ListView) findViewById(R.id.TClst);
			bottomFrame = (FrameLayout) findViewById(R.id.frmTCbottom);
			messageInput = (EditText) findViewById(R.id.txtTCmsg);
			sendButton = (ImageView) findViewById(R.id.ivTCsend);
			
			// The popup opens with the soft keyboard hidden, even though it holds a text field.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
			// Created without a Looper on the main thread during onCreate, so every event is
			// handled on the UI thread and may touch views directly.
			handler = new Handler(new Handler.Callback() 
			{
				public boolean handleMessage(Message msg) 
				{
					try 
					{
						// msg.obj is expected to be a JSON string, both from the socket and from
						// the intent extra posted at the end of onCreate.
						String msgData = msg.obj.toString();
						JSONObject obj = new JSONObject(msgData);
						// Only the cmdGacm and cmdRefreshHistory events are acted on. Any other
						// event, or a malformed payload, is ignored; a payload that fails to parse
						// is only logged.
						String eventName = obj.getString("en");
						
						if (eventName.equals(ProtocolCodes.cmdGacm))
						{
							gameManager.hideStatus();
												
							JSONArray data = obj.getJSONArray("data");
							
							// The array is replaced on each cmdGacm, and index i always matches
							// the i-th button added below; the old buttons go with it.
							tableButtons = new Button[data.length()];
							leftLayout.removeAllViews();
							
							for(int i = 0; i < data.length(); i++)
							{
								String text = data.getString(i);
								
								// The first button gets no top margin and each later one gets 10
								// scaled units; three entries give margins of 0, 10 and 10.
								int topMargin = 10;
								if(i == 0)
									topMargin =0;
								
								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
								layoutParams.topMargin = ScreenMetrics.scaleWidth(topMargin);
								
								Button button = new Button(ChatTableActivity.this);
								button.setText(text);
								button.setBackgroundResource(R.drawable.btn_invite);
								button.setTextColor(Color.WHITE);
								button.setTypeface(FontHelper.typeface);
								FontHelper.setTextViewSize(button, 15);
								button.setLayoutParams(layoutParams);
								button.setMinHeight(ScreenMetrics.scaleHeight(70));	
								leftLayout.addView(button);
								
								// Each button shares touchListener, which finds the tapped preset
								// by comparing the view against this array.
								tableButtons[i] = button;
								tableButtons[i].setOnTouchListener(touchListener);
							}
							
							// With no chat history the list stays invisible, and no adapter is
							// created until a cmdRefreshHistory arrives.
							if(gameManager.tableChat.size() > 0)
							{
								chatAdapter = new ChatAdapter();
								chatList.setVisibility(View.VISIBLE);
								chatList.setAdapter(chatAdapter);
							}
							else
							{
								chatList.setVisibility(View.INVISIBLE);
							}
						}
						else if (eventName.equals(ProtocolCodes.cmdRefreshHistory))
						{
							// If cmdGacm found an empty history, no adapter exists yet; the first
							// refresh creates one and makes the list visible.
							if(chatAdapter != null)
							{
								chatAdapter.notifyDataSetChanged();
							}
							else
							{
								chatAdapter = new ChatAdapter();
								chatList.setVisibility(View.VISIBLE);
								chatList.setAdapter(chatAdapter);
							}
						}					
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
					// Returning false also lets Handler's own handleMessage run, which does
					// nothing for this plain Handler.
					return false;
				}
			});

			// Must run before screenWidth is read and before any scaling call, because
			// setScaledSize and the ScreenMetrics scale methods depend on it.
			ScreenMetrics.init(this);
			screenWidth = ScreenMetrics.maxDimension();
			FontHelper.initTypeface(this);
			gameManager = GameManager.getInstance(this);
			socketManager = GameSocketManager.getInstance(this);
			// From here on, socket events are delivered to this activity's handler.
			GameSocketManager.setMessageTarget(handler);
			imageLoader = ImageHelper.getInstance(this);
			soundPlayer = SoundManager.getInstance(this);
						
			FrameLayout.LayoutParams frameParams;
			LinearLayout.LayoutParams linearParams;
			
			int marginleft = 50;
			int marginright = 60;
			
			frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			// Left and right margins differ (50 and 60 reference units), so the popup sits
			// slightly left of center.
			frameParams.setMargins(ScreenMetrics.scaleWidth(marginleft), 0, ScreenMetrics.scaleWidth(marginright), 0);
			popupBackground.setLayoutParams(frameParams);
			
			frameParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			frameParams.topMargin = ScreenMetrics.scaleHeight(55);
			frameParams.leftMargin = ScreenMetrics.scaleWidth(7);
			titleText.setLayoutParams(frameParams);
					
			// On a 1920-wide screen, 85x85 gives scaledWidth = 1920*85/1280 = 127 (integer
			// division) and scaledHeight = 127.
			setScaledSize(85, 85);
			frameParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.TOP | Gravity.RIGHT);
			frameParams.topMargin = ScreenMetrics.scaleHeight(73);
			// A negative right margin places the close button 15 scaled units past the popup's
			// right edge.
			frameParams.rightMargin = -ScreenMetrics.scaleWidth(15);
			closeButton.setLayoutParams(frameParams);
			
			setScaledSize(1020, 550);
			// Only scaledWidth from the 1020x550 call is used; the height comes from
			// scaleHeight(530).
			frameParams = new FrameLayout.LayoutParams(scaledWidth, ScreenMetrics.scaleHeight(530), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			frameParams.leftMargin = ScreenMetrics.scaleWidth(15);
			frameParams.topMargin = ScreenMetrics.scaleHeight(130);
			contentFrame.setLayoutParams(frameParams);
			contentFrame.setPadding(0, ScreenMetrics.scaleWidth(10), 0, 0);
			
			linearParams = new LinearLayout.LayoutParams(ScreenMetrics.scaleWidth(333), LayoutParams.MATCH_PARENT);
			leftScroll.setLayoutParams(linearParams);
			
			linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			linearParams.leftMargin = ScreenMetrics.scaleWidth(20);
			rightFrame.setLayoutParams(linearParams);
			
			frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			// The bottom margin keeps the chat list above the input bar, which is also pinned to
			// the bottom of the same frame.
			frameParams.bottomMargin = ScreenMetrics.scaleWidth(80);
			chatList.setLayoutParams(frameParams);
			chatList.setDividerHeight(ScreenMetrics.scaleWidth(15));
			
			frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			bottomFrame.setLayoutParams(frameParams);
			
			setScaledSize(500, 60);
			frameParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.LEFT | Gravity.CENTER_VERTICAL);
			messageInput.setLayoutParams(frameParams);
			int paddingValue = ScreenMetrics.scaleWidth(10);
			messageInput.setPadding(paddingValue, paddingValue, 0, paddingValue);
			
			setScaledSize(70, 70);
			frameParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			sendButton.setLayoutParams(frameParams);
			
			titleText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(titleText, 22);
			messageInput.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(messageInput, 17);
			
			closeButton.setOnTouchListener(touchListener);
			sendButton.setOnTouchListener(touchListener);
			
			// The initial payload goes through the handler queue instead of being handled inline,
			// so it is processed after onCreate returns and all layout setup is done.
			Intent intent = getIntent();
			if(intent.hasExtra("data"))
			{
				Message message = new Message();
				message.obj = intent.getStringExtra("data");
				handler.sendMessage(message);
			}
								
			messageInput.setOnKeyListener(new View.OnKeyListener() 
			{
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) 
				{
					boolean successAction = false;
					// Only the down event of Enter is consumed. It is consumed even when the text
					// is blank, so Enter never reaches the field.
					if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) 
					{
						String msg = messageInput.getText().toString().trim();

						// Text that is empty after trimming sends nothing and leaves the field and
						// the popup as they are.
						if (!(msg.equals("")) && msg.length() > 0) 
						{
							// The field is cleared before encrypting; if encrypt or emit throws,
							// the text is gone, the trace is printed and the popup stays open.
							messageInput.setText("");
							try 
							{
								JSONObject msgData = new JSONObject();
								msgData.put("text", msg);
								String encString = gameManager.encrypt(ProtocolCodes.cmdCot, msgData);
								socketManager.emit(ProtocolCodes.cmdCot, encString);
								finish();
							} 
							catch (Exception e) 
							{
								e.printStackTrace();
							}
						}
						successAction = true;
					}					
					return successAction;
				}
			});
			
			// Opening the popup counts as reading the table chat, so the unread counter goes back
			// to zero.
			gameManager.unreadChatCount = 0;
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Release time of the last accepted tap. onResume and onPause push it 300 ms into the future
	 * to extend the lockout.
	 */
	long lastTouchTime = 0;
	
	// Touches within 500 ms of the last handled release are ignored
	OnTouchListener touchListener = new OnTouchListener() 
	{		
		@Override
		public boolean onTouch(View view, MotionEvent event) 
		{
			boolean successAction = false;
		    long currentTime = SystemClock.elapsedRealtime();
		    // After onResume at t=10000, lastTouchTime is 10300. A touch at 10700 gives 400 < 500
		    // and is ignored; one at 10800 gives 500 and is accepted. Any touch before 10300 gives
		    // a negative difference and is ignored too.
		    if (currentTime - lastTouchTime < 500)
	        {
	            // A false return leaves the event to the view's own handling instead of consuming
	            // it here.
	            successAction = false;
	        }
	        else
	        {	        	
	    		// Press feedback on down is matched by touchUp on either release or cancel, so a
	    		// view is never left in its pressed state.
	    		if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					TouchFeedback.touchDown(view);
					successAction = true;
				}		
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					TouchFeedback.touchUp(view);
					successAction = true;
					
					// The click sound plays for every accepted release, including releases that
					// send nothing because the text is blank.
					soundPlayer.playClickSound();
					
					if(view == closeButton)
					{
						finish();
					}
					else if(view == sendButton)
					{
						String msg = messageInput.getText().toString().trim();

						if (!(msg.equals("")) && msg.length() > 0) 
						{
							messageInput.setText("");
							try 
							{
								JSONObject msgData = new JSONObject();
								msgData.put("text", msg);
								String encString = gameManager.encrypt(ProtocolCodes.cmdCot, msgData);
								socketManager.emit(ProtocolCodes.cmdCot, encString);
								finish();
							} 
							catch (Exception e) 
							{
								e.printStackTrace();
							}
						}
					}
					else
					{
						// Any other view given this listener is one of the preset buttons; its
						// trimmed label is sent as the message, exactly like typed text.
						for(int i = 0; i < tableButtons.length; i++)
						{
							if(view == tableButtons[i])
							{
								String msg = tableButtons[i].getText().toString().trim();

								if (!(msg.equals("")) && msg.length() > 0) 
								{
									// Sending a preset also clears whatever was typed.
									messageInput.setText("");
									try 
									{
										JSONObject msgData = new JSONObject();
										msgData.put("text", msg);
										String encString = gameManager.encrypt(ProtocolCodes.cmdCot, msgData);
										socketManager.emit(ProtocolCodes.cmdCot, encString);
										finish();
									} 
									catch (Exception e) 
									{
										e.printStackTrace();
									}
								}
								break;
							}
						}
					}
					
					// The lockout runs from the moment a release is handled, so a second tap
					// within 500 ms of it is ignored.
					lastTouchTime = SystemClock.elapsedRealtime();
		        }
				else if (event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					TouchFeedback.touchUp(view);
				}
	    		// Actions other than down, up and cancel (such as move) are consumed as well once
	    		// past the lockout.
	    		successAction = true;
	        }
			
	        return successAction;
        }
	};
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Touches are locked out for 800 ms after resuming (300 ms shift plus the 500 ms window),
		// which stops a tap carried over from the previous screen.
		lastTouchTime = SystemClock.elapsedRealtime() + 300;
		
		// Makes this activity the socket manager's current context while it is in front.
		GameSocketManager.registerContext(ChatTableActivity.this);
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
		
		// When this popup is destroyed, the socket manager's context goes back to the play screen
		// if one still exists.
		if(PlayActivity.instance != null)
		GameSocketManager.registerContext(PlayActivity.instance);
		handler = null;
	}
	
	@Override
	public void finish()
	{
		super.finish();
		
		// Set right after super.finish so the slide-out plays for every way of closing: close
		// button, sending a message, or back.
		overridePendingTransition(R.anim.none, R.anim.to_bottom_to_top);
    	gameManager.dismissAlert();
    	gameManager.hideStatus();	
	}
	
	@Override
    public void onBackPressed()
    {
    	// The default back handling finishes the activity, so it goes through the finish override
    	// above.
    	super.onBackPressed();
    }	
	
	// Sizes are given for a 1280-wide reference screen; the height keeps the aspect ratio
	private void setScaledSize(int prefWidth, int prefHeight) 
	{
		// A 1020x550 request on a 1920-wide screen gives width 1920*1020/1280 = 1530 and height
		// 1530*550/1020 = 825. prefWidth must be nonzero.
		scaledWidth = (screenWidth * prefWidth) / 1280;
		scaledHeight = (scaledWidth * prefHeight) / prefWidth;
	}
	
	/**
	 * Draws each entry of gameManager.tableChat as a row, with the user's own messages on the
	 * right and everyone else's on the left.
	 */
	final class ChatAdapter extends BaseAdapter 
	{		
        public ChatAdapter() 
        {
            // Creating the adapter means the history is ready, so any status indicator is hidden.
            gameManager.hideStatus();
		}
		
        public final View getView(int position, View convertView, ViewGroup parent) 
        {
            final ViewHolder holder;

            // Rows are recycled: children are looked up once per inflated view and kept in a
            // ViewHolder stored as the view's tag.
            if (convertView == null) 
            {
                convertView = getLayoutInflater().inflate(R.layout.chat_row, parent, false);

                holder = new ViewHolder();

                holder.rowContent = (FrameLayout) convertView.findViewById(R.id.frmchatrowcontent);
                holder.leftContainer = (FrameLayout) convertView.findViewById(R.id.frmchatleft);
                holder.leftUserHolder = (FrameLayout) convertView.findViewById(R.id.frmchatleftuholder);
                holder.leftBorder = (ImageView) convertView.findViewById(R.id.ivchatleftborder);
                holder.leftImage = (ImageView) convertView.findViewById(R.id.ivchatleftimg);
                holder.leftProgress = (ProgressBar) convertView.findViewById(R.id.lpro);
                holder.leftTextLayout = (LinearLayout) convertView.findViewById(R.id.llchatlefttext);
                holder.leftMessage = (TextView) convertView.findViewById(R.id.tvchatleftmsg);
                holder.leftTime = (TextView) convertView.findViewById(R.id.tvchatlefttime);
                holder.rightContainer = (FrameLayout) convertView.findViewById(R.id.frmchatright);
                holder.rightUserHolder = (FrameLayout) convertView.findViewById(R.id.frmchatrightuholder);
                holder.rightBorder = (ImageView) convertView.findViewById(R.id.ivchatrightborder);
                holder.rightImage = (ImageView) convertView.findViewById(R.id.ivchatrightimg);
                holder.rightProgress = (ProgressBar) convertView.findViewById(R.id.rpro);
                holder.rightTextLayout = (LinearLayout) convertView.findViewById(R.id.llchatrighttext);
                holder.rightMessage = (TextView) convertView.findViewById(R.id.tvchatrightmsg);
                holder.rightTime = (TextView) convertView.findViewById(R.id.tvchatrighttime);         
                convertView.setTag(holder);
            } 
            else 
            {
                holder = (ViewHolder) convertView.getTag();
            }	                    
            
            FrameLayout.LayoutParams frameParams;            
            
            frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            holder.rowContent.setLayoutParams(frameParams);
            
            // These calls overwrite the activity's scaledWidth and scaledHeight, so activity code
            // must call setScaledSize again before reading them.
            setScaledSize(500, 40); 
            frameParams = new FrameLayout.LayoutParams(scaledWidth, LayoutParams.WRAP_CONTENT, Gravity.LEFT);
            holder.leftContainer.setLayoutParams(frameParams);
            
            frameParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
            holder.leftUserHolder.setLayoutParams(frameParams);
            
            setScaledSize(90, 90); 
            frameParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.LEFT | Gravity.CENTER_VERTICAL);
            holder.leftBorder.setLayoutParams(frameParams);
            // Both borders share one LayoutParams object, so the left and right avatars always get
            // the same size and offsets.
            holder.rightBorder.setLayoutParams(frameParams);
            
            setScaledSize(81, 81);   
            frameParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.LEFT | Gravity.CENTER_VERTICAL);
            frameParams.topMargin = -ScreenMetrics.scaleWidth(1);
            frameParams.leftMargin = ScreenMetrics.scaleWidth(4);
            holder.leftImage.setLayoutParams(frameParams);
            holder.rightImage.setLayoutParams(frameParams);
            
            setScaledSize(40, 40); 
            frameParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.CENTER);
            holder.leftProgress.setLayoutParams(frameParams);
            holder.rightProgress.setLayoutParams(frameParams);
            
            frameParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
            frameParams.leftMargin = ScreenMetrics.scaleWidth(100);
            holder.leftTextLayout.setLayoutParams(frameParams);
            
            setScaledSize(500, 40); 
            frameParams = new FrameLayout.LayoutParams(scaledWidth, LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
            holder.rightContainer.setLayoutParams(frameParams);
            
            frameParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
            holder.rightUserHolder.setLayoutParams(frameParams);
            
            frameParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
            frameParams.rightMargin = ScreenMetrics.scaleWidth(100);
            holder.rightTextLayout.setLayoutParams(frameParams);
            
            holder.leftMessage.setTypeface(FontHelper.typeface);
            holder.rightMessage.setTypeface(FontHelper.typeface);
            FontHelper.setTextViewSize(holder.leftMessage, 12);
            FontHelper.setTextViewSize(holder.rightMessage, 12);
            int paddingValue = ScreenMetrics.scaleWidth(10);
            holder.leftMessage.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
            holder.rightMessage.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
            holder.leftTime.setTypeface(FontHelper.typeface);
            holder.rightTime.setTypeface(FontHelper.typeface);
            FontHelper.setTextViewSize(holder.leftTime, 10);
            FontHelper.setTextViewSize(holder.rightTime, 10);
            holder.leftTime.setPadding(paddingValue, paddingValue, paddingValue, 0);
            holder.rightTime.setPadding(paddingValue, paddingValue, paddingValue, 0);
            
            // Rows map one-to-one onto gameManager.tableChat, which getCount also reads, so the
            // list must not change without notifyDataSetChanged.
            HashMap<String, String> map = gameManager.tableChat.get(position);
            
            String id = map.get("id");
            String pp = map.get("pp");
            String msg = map.get("msg");
            String name =  map.get("nm");            
            
            // Picture paths without an http or https scheme are treated as relative and prefixed
            // with gameManager.pictureBaseUrl.
            if(!pp.startsWith("http://") && !pp.startsWith("https://"))
            pp = gameManager.pictureBaseUrl + pp;
            			
				// The row owner is decided by comparing the entry's "id" with the saved user id.
				// Both sides' visibility is set on every call, because a recycled row may still
				// show the other side from its earlier position.
				if(id.equals(PrefData.getSavedUserId()))
				{
					holder.leftContainer.setVisibility(View.GONE);
					holder.rightContainer.setVisibility(View.VISIBLE);
					
					// The picture loads into the avatar, and the progress bar next to it is passed
					// along with the target image.
					imageLoader.loadImage(1000, pp, holder.rightImage, holder.rightProgress);
					
					holder.rightMessage.setText(msg);
					// Own messages are labeled with a fixed "You" rather than the entry's "nm"
					// value.
					holder.rightTime.setText("By : " + "You" + ".");
				}
				else
				{
					holder.leftContainer.setVisibility(View.VISIBLE);
					holder.rightContainer.setVisibility(View.GONE);
					
					imageLoader.loadImage(1000, pp, holder.leftImage, holder.leftProgress);
					
					holder.leftMessage.setText(msg);
					// Other users' rows show the entry's "nm" value as the sender.
					holder.leftTime.setText("From : " + name + ".");
				}
            
            return convertView;
        }

        private final class ViewHolder 
        {
            /**
             * Cached references to one inflated chat row, so getView does not repeat findViewById
             * on recycled rows.
             */
            FrameLayout rowContent, leftContainer, rightContainer, leftUserHolder, rightUserHolder;
            ImageView leftBorder, leftImage, rightBorder, rightImage;
            ProgressBar leftProgress, rightProgress;
            LinearLayout leftTextLayout, rightTextLayout;
    		TextView leftMessage, leftTime, rightMessage, rightTime;
        }

        @Override
        public final Object getItem(int position) 
        {
            // Rows read gameManager.tableChat directly, so no item object or stable id is provided.
            return null;
        }

        @Override
        public final long getItemId(int position) 
        {
            // Every row reports id 0. The adapter does not override hasStableIds, so the list does
            // not rely on these ids.
            return 0;
        }

        @Override
        public final int getCount() 
        {
        	// Read live on each call, so entries added to tableChat appear once
        	// notifyDataSetChanged runs after a cmdRefreshHistory.
        	return gameManager.tableChat.size();
        }
    }
}
