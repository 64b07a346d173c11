/*
 * Runs a chat popup that fills a list from socket events and sends typed messages back over the
 * socket. A Handler callback parses each event as JSON. A history event rebuilds the whole message
 * list, and a post event appends one message. onCreate gives that Handler to GameSocketManager as
 * its message target, and also feeds the intent's "data" extra through it so the extra is handled
 * like any socket event. Enter and the send button both encrypt a {tu, m} object and emit it.
 * Every size is scaled from a 1280-wide design by setScaledSize, which writes shared fields that
 * the next lines read.
 */
package com.welritia.kachufulmultiplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welritia.game_utils.GameManager;
import com.welritia.game_utils.GameSocketManager;
import com.welritia.game_utils.ImageHelper;
import com.welritia.game_utils.FontHelper;
import com.welritia.game_utils.PrefData;
import com.welritia.game_utils.ProtocolCodes;
import com.welritia.game_utils.ScreenMetrics;
import com.welritia.game_utils.SoundManager;
import com.welritia.game_utils.TouchFeedback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatActivity extends Activity
{
	/**
	 * screenWidth holds ScreenMetrics.maxDimension(). scaledWidth and scaledHeight are outputs of
	 * setScaledSize and are overwritten on each call, so each pair must be read before the next
	 * call.
	 */
	int screenWidth,scaledWidth,scaledHeight;
	/**
	 * Static so outside code can reach the live instance. It is assigned in onCreate and set back
	 * to null in both finish and onDestroy.
	 */
	public static Handler handler;
	ImageHelper imageLoader;
	SoundManager soundPlayer;
	GameManager gameManager;
	GameSocketManager socketManager;
	String logTag = "Chat Activity";
	FrameLayout chatBackground,contentFrame,bottomFrame;
	TextView titleView;
	ImageView closeButton,sendButton;
	ListView chatList;
	ChatAdapter adapter;
	EditText messageInput;
	/**
	 * Rows in display order, read directly by ChatAdapter. It stays null until the first history
	 * event arrives.
	 */
	ArrayList<HashMap<String, String>> messages;
	/**
	 * Touches are ignored until 500 ms past this time. onResume and onPause set it 300 ms into the
	 * future, so the first touch after resuming is accepted only after about 800 ms.
	 */
	long lastTouchTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		try
		{
			setContentView(R.layout.chat_screen);
			overridePendingTransition(R.anim.from_top_to_bottom, R.anim.none);
			
			chatBackground = (FrameLayout) findViewById(R.id.frmchatbkgpopup);
			
			titleView = (TextView) findViewById(R.id.tvchattitle);
			closeButton = (ImageView) findViewById(R.id.ivchatbtnclose);
			
			contentFrame = (FrameLayout) findViewById(R.id.frmchatcontent);
			chatList = (ListView) findViewById(R.id.chatlst);
			
			bottomFrame = (FrameLayout) findViewById(R.id.frmchatbottom);
			messageInput = (EditText) findViewById(R.id.txtchatmsg);
			sendButton = (ImageView) findViewById(R.id.ivchatsend);
			
			// The callback runs on the thread that created the Handler, here the UI thread, so it
			// can touch views directly.
			handler = new Handler(new Handler.Callback()
			{
				@SuppressWarnings("unchecked")
				@Override
				public boolean handleMessage(Message msg) 
				{
					try
					{
						// msg.obj is parsed via toString(), so both socket payloads and the intent
						// extra string work. The "en" key selects the event.
						JSONObject objData  = new JSONObject(msg.obj.toString());
						String event = objData.getString("en");
						if(event.equals(ProtocolCodes.cmdGcth))
						{
							// This status is hidden later by the ChatAdapter constructor, or by
							// the empty-history branch.
							gameManager.showStatus(ChatActivity.this,"Setting data...");
							JSONArray arrData = objData.getJSONArray("data");
							messages = new ArrayList<HashMap<String,String>>();
							// Walks the array from last to first, so messages holds it reversed.
							// For example, data [a, b, c] becomes rows c, b, a from top to bottom.
							for(int i=arrData.length()-1;i>=0;i--)
							{
								JSONObject objChat = arrData.getJSONObject(i);
								HashMap<String, String> item = new HashMap<String,String>();
								
								String fu = objChat.getString("fu");
								String m = objChat.getString("m");
								String pp = objChat.getString("pp");
								String moment = objChat.getString("moment");
								// A picture path that is not an absolute http(s) URL gets
								// gameManager.pictureBaseUrl prefixed to it.
								if(!(pp.startsWith("http://") || pp.startsWith("https://")))
								{
									pp = gameManager.pictureBaseUrl+pp;
								}
								item.put("id", fu);
								item.put("message", m);
								item.put("pp", pp);
								item.put("moment",moment );
								
								messages.add(item);
							}
							
							// With no rows, no adapter is built, so the status must be hidden here
							// instead.
							if(messages.size() > 0)
							{
								adapter = new ChatAdapter();
								chatList.setVisibility(View.VISIBLE);
								chatList.setAdapter(adapter);
							}
							else
							{
								gameManager.hideStatus();
								chatList.setVisibility(View.INVISIBLE);
							}
						}
						else if(event.equals(ProtocolCodes.cmdPc))
						{
							gameManager.hideStatus();
							JSONObject objChat = objData.getJSONObject("data");
							HashMap<String, String> item = new HashMap<String,String>();
							
							String fu = objChat.getString("fu");
							String tu = objChat.getString("tu");
							String m = objChat.getString("m");
							String pp = objChat.getString("pp");
							String moment = objChat.getString("moment");
							if(!(pp.startsWith("http://") || pp.startsWith("https://")))
							{
								pp = gameManager.pictureBaseUrl+pp;
							}
							item.put("id", fu);
							item.put("message", m);
							item.put("pp", pp);
							item.put("moment",moment );
							
							// A new message is only shown if it was sent by the current chat
							// partner (chatPartnerId) or by this user. Anything else is dropped.
							if(fu.equals(gameManager.chatPartnerId) ||
									fu.equals(PrefData.getSavedUserId()))
							{
								// Relies on messages having been created by an earlier history
								// event. Otherwise the add throws and the catch below drops the
								// event. It is appended before the adapter is set, so the list
								// reads the new count.
								messages.add(item);
								// A fresh adapter is set on each message rather than notifying the
								// old one. Constructing it also hides the status shown by a
								// history event.
								adapter = new ChatAdapter();
								chatList.setVisibility(View.VISIBLE);
								chatList.setAdapter(adapter);
							}
						}
							
					}
					catch (Exception e) 
					{
						// malformed events are ignored
					}
					// Returning false lets Handler run its own handleMessage as well, which does
					// nothing by default.
					return false;
				}
			});
			
			ScreenMetrics.init(this);
			// The larger dimension is used as the width that the 1280-wide design scales against.
			screenWidth = ScreenMetrics.maxDimension();
			
			FontHelper.initTypeface(this);
			
			gameManager = GameManager.getInstance(this);
			socketManager = GameSocketManager.getInstance(this);
			GameSocketManager.setMessageTarget(handler);
			imageLoader = ImageHelper.getInstance(this);
			soundPlayer = SoundManager.getInstance(this);
			
			
			// Asymmetric side margins (50 left, 60 right in design units) offset the popup
			// slightly left of centre.
			int leftMargin = ScreenMetrics.scaleWidth(50);
			int rightMargin = ScreenMetrics.scaleWidth(60);
			FrameLayout.LayoutParams lpChatBack = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT,Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			lpChatBack.setMargins(leftMargin, 0, rightMargin, 0);
			chatBackground.setLayoutParams(lpChatBack);
			
			FrameLayout.LayoutParams lpTitle = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			lpTitle.topMargin = ScreenMetrics.scaleHeight(55);
			lpTitle.leftMargin = ScreenMetrics.scaleWidth(7);
			titleView.setLayoutParams(lpTitle);
			
			// For example, with screenWidth 1920: 85 * 1920 / 1280 = 127, and the height follows
			// the 1:1 ratio, giving 127.
			setScaledSize(85, 85);
			FrameLayout.LayoutParams lpChatClose = new FrameLayout.LayoutParams(scaledWidth,scaledHeight,Gravity.TOP | Gravity.RIGHT);
			lpChatClose.topMargin = ScreenMetrics.scaleHeight(73);
			// The negative right margin pushes the close button 15 scaled units past the frame's
			// right edge.
			lpChatClose.rightMargin = -(ScreenMetrics.scaleWidth(15));
			closeButton.setLayoutParams(lpChatClose);
			
			
			// Chat content
			setScaledSize(980, 550);
			FrameLayout.LayoutParams lpContent = new FrameLayout.LayoutParams(scaledWidth,ScreenMetrics.scaleHeight(540),Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			lpContent.leftMargin = ScreenMetrics.scaleWidth(15);
			lpContent.topMargin = ScreenMetrics.scaleHeight(120);
			contentFrame.setLayoutParams(lpContent);
			contentFrame.setPadding(0, ScreenMetrics.scaleWidth(10),0, 0);
			
			FrameLayout.LayoutParams lpList = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			// The bottom margin keeps the list above the input bar, which is bottom-aligned in the
			// same content frame.
			lpList.bottomMargin = ScreenMetrics.scaleWidth(80);
			chatList.setLayoutParams(lpList);
			chatList.setDividerHeight(ScreenMetrics.scaleWidth(15));
			
			FrameLayout.LayoutParams lpBottom = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			bottomFrame.setLayoutParams(lpBottom);
			
			// At screenWidth 1920 this gives 1350 x 90 for the input field.
			setScaledSize(900, 60);
			FrameLayout.LayoutParams lpText = new FrameLayout.LayoutParams(scaledWidth,scaledHeight,Gravity.LEFT | Gravity.CENTER_VERTICAL);
			messageInput.setLayoutParams(lpText);
			int textPadding = ScreenMetrics.scaleWidth(10);
			messageInput.setPadding(textPadding, textPadding, 0, textPadding);
			
			setScaledSize(70, 70);
			FrameLayout.LayoutParams lpSend = new FrameLayout.LayoutParams(scaledWidth,scaledHeight,Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			sendButton.setLayoutParams(lpSend);
			
			titleView.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(titleView, 22);
			messageInput.setTypeface(FontHelper.typeface);
			FontHelper.setEditTextSize(messageInput, 17);
			
			closeButton.setOnTouchListener(touchListener);
			sendButton.setOnTouchListener(touchListener);
			
			// The extra is queued on the handler instead of being parsed inline. It is processed
			// after onCreate returns, once gameManager and the views are ready.
			Intent intent = getIntent();
			if(intent.hasExtra("data"))
			{
				Message msg = new Message();
				msg.obj = intent.getStringExtra("data");
				
				handler.sendMessage(msg);
			}
			
			//enable sending a message by pressing the ENTER button
			messageInput.setOnKeyListener(new View.OnKeyListener() 
			{
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) 
				{
				    // Only ACTION_DOWN sends, so the matching key-up does not send twice.
				    // Returning true consumes Enter so no newline reaches the field.
				    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) 
				    {
				    	String message = messageInput.getText().toString().trim();
				    	// Nothing is sent when the text is blank or no partner (chatPartnerId) is set.
				    	// The field is cleared either way.
				    	if(!message.equals("") && !gameManager.chatPartnerId.equals(""))
						{
							messageInput.setText("");
							try
							{
								JSONObject objChat = new JSONObject();
								objChat.put("tu", gameManager.chatPartnerId);
								objChat.put("m", message);
								
								// The event code is passed to encrypt along with the payload, and
								// the same code names the emitted event.
								String encData = gameManager.encrypt(ProtocolCodes.cmdPc, objChat);
								socketManager.emit(ProtocolCodes.cmdPc, encData);
							}
							catch (Exception e) 
							{
								e.printStackTrace();
							}
						}
						else
						{
							messageInput.setText("");
						}
				        // Enter is consumed even when nothing was sent.
				        return true;
				    }
				    return false;
				}
			});
		}
		catch(Exception e)
		{
			// setup errors are ignored
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Delays touch handling briefly after resuming, so a touch left over from the previous
		// screen does not trigger a button.
		lastTouchTime = SystemClock.elapsedRealtime() + 300;
		GameSocketManager.registerContext(ChatActivity.this);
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
		// Clears the static reference so it no longer points at a destroyed activity.
		handler = null;
	}
	
	@Override
	public void finish()
	{
		super.finish();
		// Must follow super.finish() to replace the exit animation with the slide back upward.
		overridePendingTransition(R.anim.none, R.anim.to_bottom_to_top);
		handler = null;
		// Clears any alert or status that was opened on this screen's behalf.
		gameManager.dismissAlert();
		gameManager.hideStatus();
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	// ------------------------
	// ------ OnTouchListener
	// ------------------------
			
	private View.OnTouchListener touchListener = new View.OnTouchListener() 
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			// Returns true only outside the cooldown. Inside it, false is returned, and on
			// ACTION_DOWN that means the view does not receive the rest of the gesture.
			boolean result = false;
			long time = SystemClock.elapsedRealtime();
			long diff = time-lastTouchTime;
			// The cooldown is measured from the last accepted ACTION_UP, or from the time set in
			// onResume or onPause.
			if(diff >= 500)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					TouchFeedback.touchDown(v);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					TouchFeedback.touchUp(v);
					soundPlayer.playClickSound();
					
					// Views are matched by identity, since one listener serves both buttons.
					if(v == closeButton) 
					{
						finish();
					}
					else if(v == sendButton)
					{
						// Same send rules as the Enter key: blank text or an empty chatPartnerId
						// sends nothing, and the field is cleared in every case.
						String message = messageInput.getText().toString().trim();
						if(!message.equals("") && !gameManager.chatPartnerId.equals(""))
						{
							messageInput.setText("");
							try 
							{
								JSONObject objChat = new JSONObject();
								objChat.put("tu", gameManager.chatPartnerId);
								objChat.put("m", message);
								
								String encData = gameManager.encrypt(ProtocolCodes.cmdPc, objChat);
								socketManager.emit(ProtocolCodes.cmdPc, encData);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						else
						{
							messageInput.setText("");
						}
						
					}
					// Starts a new 500 ms cooldown after each handled release, which blocks double
					// taps.
					lastTouchTime = SystemClock.elapsedRealtime();
				}
				else if(event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					// A cancelled gesture restores the pressed look without playing the click or
					// running any action.
					TouchFeedback.touchUp(v);
				}
				result = true;
			}
			return result;
		}
	};
	
	// Chat list adapter
	final class ChatAdapter extends BaseAdapter
	{
		/**
		 * Caches the row's child views in the row's tag, so recycled rows skip the findViewById
		 * lookups.
		 */
		private final class RowHolder
		{
			FrameLayout rowContent,leftFrame,rightFrame,leftHolder,rightHolder;
			ImageView leftBorder,leftImage,rightBorder,rightImage;
			ProgressBar leftProgress,rightProgress;
			LinearLayout leftTextLayout,rightTextLayout;
			TextView leftMessage,leftTime,rightMessage,rightTime;
		}
		
		public ChatAdapter()
		{
			// Hides the status here, because an adapter is built only once there are rows to show.
			gameManager.hideStatus();
		}
		
		@Override
		public int getCount() 
		{
			// The adapter is only built after messages has been assigned, so the list is non-null
			// here.
			return messages.size();
		}
		
		@Override
		public Object getItem(int position) 
		{
			return null;
		}
		
		@Override
		public long getItemId(int position) 
		{
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			RowHolder rowHolder;
			if(convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.chat_row, parent, false);
				rowHolder = new RowHolder();
				rowHolder.rowContent = (FrameLayout) convertView.findViewById(R.id.frmchatrowcontent);
				rowHolder.leftFrame = (FrameLayout) convertView.findViewById(R.id.frmchatleft);
				rowHolder.leftHolder = (FrameLayout) convertView.findViewById(R.id.frmchatleftuholder);
				rowHolder.leftBorder = (ImageView) convertView.findViewById(R.id.ivchatleftborder);
				rowHolder.leftImage = (ImageView) convertView.findViewById(R.id.ivchatleftimg);
				rowHolder.leftProgress = (ProgressBar) convertView.findViewById(R.id.lpro);
				rowHolder.leftTextLayout = (LinearLayout) convertView.findViewById(R.id.llchatlefttext);
				rowHolder.leftMessage = (TextView) convertView.findViewById(R.id.tvchatleftmsg);
				rowHolder.leftTime = (TextView) convertView.findViewById(R.id.tvchatlefttime);
				
				rowHolder.rightFrame = (FrameLayout) convertView.findViewById(R.id.frmchatright);
				rowHolder.rightHolder = (FrameLayout) convertView.findViewById(R.id.frmchatrightuholder);
				rowHolder.rightBorder = (ImageView) convertView.findViewById(R.id.ivchatrightborder);
				rowHolder.rightImage = (ImageView) convertView.findViewById(R.id.ivchatrightimg);
				rowHolder.rightProgress = (ProgressBar) convertView.findViewById(R.id.rpro);
				rowHolder.rightTextLayout = (LinearLayout) convertView.findViewById(R.id.llchatrighttext);
				rowHolder.rightMessage = (TextView) convertView.findViewById(R.id.tvchatrightmsg);
				rowHolder.rightTime = (TextView) convertView.findViewById(R.id.tvchatrighttime);
				
				convertView.setTag(rowHolder);
			}
			else
			{
				rowHolder = (RowHolder) convertView.getTag();
			}
			
			// Layout params are rebuilt on every call, recycled rows included, so each row is
			// fully re-styled every time.
			FrameLayout.LayoutParams lpRow = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
			rowHolder.rowContent.setLayoutParams(lpRow);
			
			// Only the width (800 design units) is used. Each bubble side's frame takes most of
			// the row, and its height wraps the content.
			setScaledSize(800, 40);
			FrameLayout.LayoutParams lpLeft = new FrameLayout.LayoutParams(scaledWidth,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.LEFT); 
			rowHolder.leftFrame.setLayoutParams(lpLeft);
			
			FrameLayout.LayoutParams lpLUser = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.LEFT | Gravity.BOTTOM);
			rowHolder.leftHolder.setLayoutParams(lpLUser);
			
			setScaledSize(90, 90);
			FrameLayout.LayoutParams lpUserIcon = new FrameLayout.LayoutParams(scaledWidth,scaledHeight,Gravity.CENTER_VERTICAL | Gravity.LEFT); 
			// One params object is shared by both sides. Both use LEFT gravity inside their own
			// holder.
			rowHolder.leftBorder.setLayoutParams(lpUserIcon);
			rowHolder.rightBorder.setLayoutParams(lpUserIcon);
			
			setScaledSize(81, 81);
			FrameLayout.LayoutParams lpUserPic = new FrameLayout.LayoutParams(scaledWidth,scaledHeight,Gravity.CENTER_VERTICAL | Gravity.LEFT); 
			// The negative top margin and the 4-unit left inset sit the 81-unit picture inside the
			// 90-unit border.
			lpUserPic.topMargin = -(ScreenMetrics.scaleWidth(1));
			lpUserPic.leftMargin = ScreenMetrics.scaleWidth(4);
			rowHolder.leftImage.setLayoutParams(lpUserPic);
			rowHolder.rightImage.setLayoutParams(lpUserPic);
			
			setScaledSize(40, 40);
			FrameLayout.LayoutParams lpProLeft = new FrameLayout.LayoutParams(scaledWidth,scaledHeight,Gravity.CENTER);
			rowHolder.leftProgress.setLayoutParams(lpProLeft);
			rowHolder.rightProgress.setLayoutParams(lpProLeft);
			
			FrameLayout.LayoutParams lpLText = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.LEFT | Gravity.BOTTOM);
			// The 100-unit margin keeps the text clear of the 90-unit picture on the same side.
			lpLText.leftMargin = ScreenMetrics.scaleWidth(100);
			rowHolder.leftTextLayout.setLayoutParams(lpLText);
			
			setScaledSize(800, 40);
			FrameLayout.LayoutParams lpRight = new FrameLayout.LayoutParams(scaledWidth,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.RIGHT); 
			rowHolder.rightFrame.setLayoutParams(lpRight);
			
			FrameLayout.LayoutParams lpRUser = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.RIGHT | Gravity.BOTTOM);
			rowHolder.rightHolder.setLayoutParams(lpRUser);
			
			FrameLayout.LayoutParams lpRText = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.RIGHT | Gravity.BOTTOM);
			lpRText.rightMargin = ScreenMetrics.scaleWidth(100);
			rowHolder.rightTextLayout.setLayoutParams(lpRText);
			
			rowHolder.leftMessage.setTypeface(FontHelper.typeface);
			rowHolder.rightMessage.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(rowHolder.leftMessage, 12);
			FontHelper.setTextViewSize(rowHolder.rightMessage, 12);
			int msgPadding = ScreenMetrics.scaleWidth(10);
			rowHolder.leftMessage.setPadding(msgPadding, msgPadding, msgPadding, msgPadding);
			rowHolder.rightMessage.setPadding(msgPadding, msgPadding, msgPadding, msgPadding);
			
			rowHolder.leftTime.setTypeface(FontHelper.typeface);
			rowHolder.rightTime.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(rowHolder.leftTime, 10);
			FontHelper.setTextViewSize(rowHolder.rightTime, 10);
			rowHolder.leftTime.setPadding(msgPadding, msgPadding, msgPadding, 0);
			rowHolder.rightTime.setPadding(msgPadding, msgPadding, msgPadding, 0);
			
			// Fields come from the map built by the handler: "id" is the sender, and "pp" is
			// already a full URL.
			HashMap<String, String> map = messages.get(position);
			String id = map.get("id");
			String pp = map.get("pp");
			String message = map.get("message");
			String moment = map.get("moment");
			
			// own messages on the right, others on the left
			if(id.equalsIgnoreCase(PrefData.getSavedUserId()))
			{
				// Both sides are set every time because recycled rows may carry the other side's
				// visibility.
				rowHolder.leftFrame.setVisibility(View.GONE);
				rowHolder.rightFrame.setVisibility(View.VISIBLE);
				
				// Loads the picture into the right-side image and passes the progress bar along
				// with it.
				imageLoader.loadImage(1000, pp, rowHolder.rightImage, rowHolder.rightProgress);
				
				rowHolder.rightMessage.setText(message);
				// The time text is shown with "..." appended.
				rowHolder.rightTime.setText(moment+"...");
			}
			else
			{
				rowHolder.leftFrame.setVisibility(View.VISIBLE);
				rowHolder.rightFrame.setVisibility(View.GONE);
				
				imageLoader.loadImage(1000, pp, rowHolder.leftImage, rowHolder.leftProgress);
				
				rowHolder.leftMessage.setText(message);
				rowHolder.leftTime.setText(moment+"...");
			}
				
			return convertView;
		}
	}
	
	
	/**
	 * Scales a design size from a 1280-wide layout and keeps its aspect ratio. The result goes
	 * into the shared fields scaledWidth and scaledHeight.
	 */
	private void setScaledSize(int width, int height)
	{
		// Integer math truncates. For example, screenWidth 1920 with (900, 60) gives 1920 * 900 /
		// 1280 = 1350.
		int newWidth = screenWidth * width / 1280; 
		// The height follows the width's ratio, so it is 1350 * 60 / 900 = 90 in that example. A
		// width of 0 would divide by zero, and every call here passes a non-zero width.
		int newHeight = newWidth * height / width;
		
		scaledWidth = newWidth;
		scaledHeight = newHeight;
	}
}
