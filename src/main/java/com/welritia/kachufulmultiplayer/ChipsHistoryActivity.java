/*
 * Shows a popup table of the player's chip history, where each row gives an action, the chips
 * before it, the signed change and the resulting total. History arrives as a JSON event whose "en"
 * equals ProtocolCodes.cmdClr. It comes either from GameSocketManager through the static handler
 * or from the intent's "data" extra, which is posted to that same handler. The handler rebuilds
 * historyList and sets a new HistoryAdapter, which reads that field on every call. onCreate scales
 * every view from a 1280-wide design, and a shared lastTouchTime debounces the close button around
 * taps, pauses and resumes.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welritia.game_utils.GameManager;
import com.welritia.game_utils.GameSocketManager;
import com.welritia.game_utils.FontHelper;
import com.welritia.game_utils.NumberFormatter;
import com.welritia.game_utils.ProtocolCodes;
import com.welritia.game_utils.ScreenMetrics;
import com.welritia.game_utils.SoundManager;
import com.welritia.game_utils.TouchFeedback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChipsHistoryActivity extends Activity {

	private String logTag = "ChipsHistory Activity";
	GameManager gameManager;
	
	private FrameLayout popupBackground;
	private TextView titleView;
	private ImageView closeButton;
	private FrameLayout contentFrame;
	private TextView messageView;
	private LinearLayout tableHeader;
	private TextView actionView;
	private TextView preChipView;
	private TextView creditDebitView;
	private TextView totalView;
	private ImageView dividerView;
	private ListView tableBody;
	
	private int screenWidth;

	// Handler
	public static Handler handler;

	GameSocketManager socketManager;
	SoundManager soundPlayer;

	/**
	 * Rows of the current history, one map per item with keys action, pc, cr_db and tc holding the
	 * server's string values; the adapter reads this field on every call, so assigning a new list
	 * changes what the next layout shows.
	 */
	ArrayList<HashMap<String, String>> historyList = new ArrayList<HashMap<String, String>>();
	
	
	
	

	/**
	 * Output of setScaledSize, overwritten by each call and read right after the call that set it.
	 */
	private int scaledWidth;
	private int scaledHeight;

	/**
	 * Scales a design size laid out for a 1280-wide screen and keeps its aspect ratio. With
	 * screenWidth 1920, (85, 85) gives 127 x 127 after integer truncation, and (1000, 550) gives
	 * 1500 x 825. width must not be zero.
	 */
	private void setScaledSize(int width, int height){
		this.scaledWidth = width * screenWidth / 1280;
		this.scaledHeight = scaledWidth * height / width;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			
			setContentView(R.layout.chips_history_screen);
			
			// The popup slides in from the top; finish sets the matching exit animation that
			// slides it back up.
			ChipsHistoryActivity.this.overridePendingTransition(R.anim.from_top_to_bottom, R.anim.none);
			
			// Initialize all views
			popupBackground = (FrameLayout) findViewById(R.id.frmCHbkgpopup);
			titleView = (TextView) findViewById(R.id.tvCHtitle);
			closeButton = (ImageView) findViewById(R.id.ivCHbtnclose);
			contentFrame = (FrameLayout) findViewById(R.id.frmCHcontent);
			messageView = (TextView) findViewById(R.id.tvCHmessage);
			tableHeader = (LinearLayout) findViewById(R.id.llCHtblheader);
			actionView = (TextView) findViewById(R.id.tvCHaction);	
			preChipView = (TextView) findViewById(R.id.tvCHprechip);	
			creditDebitView = (TextView) findViewById(R.id.tvCHcrdb);	
			totalView = (TextView) findViewById(R.id.tvCHtot);	
			dividerView = (ImageView) findViewById(R.id.ivCHdivider2);
			tableBody = (ListView) findViewById(R.id.CHtablebody);
			
			// Created on the main thread in onCreate, so every message, including the one posted
			// from the intent below, is handled there after onCreate returns; it is kept in the
			// static field so GameSocketManager can be pointed at it.
			handler = new Handler(new Handler.Callback()
			{

			@Override
			public boolean handleMessage(Message msg)
			{
				try {
					
					// A null msg.obj, text that isn't JSON, or a missing "en" string throws and
					// lands in the catch, so the event is dropped.
					JSONObject responseObj = new JSONObject(msg.obj.toString());

					String eventName = responseObj.getString("en");
					
					// Only the chips history event is handled; every other event is ignored here.
					if(eventName.equals(ProtocolCodes.cmdClr)){
				
						// A fresh list replaces the old one before parsing; if an item lacks any
						// of tp, pc, c or tc, getString throws and no adapter is set for this
						// event.
						historyList = new ArrayList<HashMap<String, String>>();

						JSONArray historyItemsJArray = responseObj.getJSONArray("data");

						for(int i=0; i<historyItemsJArray.length(); i++){
					
							JSONObject historyItemObj = historyItemsJArray.getJSONObject(i);
							
							HashMap<String, String> uoh = new HashMap<String, String>();
							
					    	// Server keys tp and c are stored as action and cr_db, the names
					    	// getView reads.
					    	uoh.put("action", historyItemObj.getString("tp"));
					    	uoh.put("pc", historyItemObj.getString("pc"));
					    	uoh.put("cr_db", historyItemObj.getString("c"));
					    	uoh.put("tc", historyItemObj.getString("tc"));
					    	
					    	historyList.add(uoh);
					    }
					    
						// Set list data
						if(historyList.size() > 0){
					    	
					    	messageView.setVisibility(View.INVISIBLE);
					    	tableHeader.setVisibility(View.VISIBLE);
							dividerView.setVisibility(View.VISIBLE);
					    	tableBody.setVisibility(View.VISIBLE);
							
							// A new adapter makes the list reread historyList, and its constructor
							// also hides the GameManager status.
							tableBody.setAdapter(new HistoryAdapter());
							
					    }else{
					    	
					    	// An empty data array shows the message instead of the table;
					    	// INVISIBLE keeps the layout space. The table still gets a new
					    	// adapter, so it never counts the rows of the replaced list.
					    	messageView.setVisibility(View.VISIBLE);
					    	tableHeader.setVisibility(View.INVISIBLE);
							dividerView.setVisibility(View.INVISIBLE);
					    	tableBody.setVisibility(View.INVISIBLE);
					    	tableBody.setAdapter(new HistoryAdapter());
					    	
					    }
					}   
        	} catch(Exception e) {
        		
        		// Malformed events are ignored
        	}	

		    // Returning false lets Handler fall through to its own handleMessage, which does
		    // nothing for a plain Handler.
		    return false;
			}
			});
			
			
			// Screen dimensions
			ScreenMetrics.init(this);
			
			// The larger screen side is the base for setScaledSize, so the 1280 reference is
			// matched against the landscape width.
			screenWidth = ScreenMetrics.maxDimension();
			
			FontHelper.initTypeface(this);

			
			gameManager = GameManager.getInstance(ChipsHistoryActivity.this);
			
			socketManager = GameSocketManager.getInstance(ChipsHistoryActivity.this);
			// GameSocketManager is given this activity's handler, so socket events reach the
			// parser above.
			GameSocketManager.setMessageTarget(handler);
			
			soundPlayer = SoundManager.getInstance(this);

			
			// Scale all items
			
			int leftMargin = ScreenMetrics.scaleWidth(50);
			int rightMargin = ScreenMetrics.scaleWidth(60);

			// Title Background
			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			// The popup background is inset 50 design units on the left and 60 on the right.
			params.setMargins(leftMargin, 0, rightMargin, 0);
			popupBackground.setLayoutParams(params);
			
			// Title
			
			params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			params.topMargin = ScreenMetrics.scaleHeight(55);
			params.leftMargin = ScreenMetrics.scaleWidth(7);
			titleView.setLayoutParams(params);
			
			// Close button
			
			setScaledSize(85, 85);
			// With screenWidth 1920 the close button is 127 x 127; the negative right margin
			// pushes it 15 scaled units past the popup's right edge.
			params = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.TOP | Gravity.RIGHT);
			params.topMargin = ScreenMetrics.scaleHeight(73);
			params.rightMargin = -1 * ScreenMetrics.scaleWidth(15);
			closeButton.setLayoutParams(params);
			
			// Content
			
			setScaledSize(1000, 550);
			// Only the width of the 1000 x 550 size is used; the frame's height comes from
			// scaleHeight(540), so it follows the screen height rather than the aspect ratio.
			params = new FrameLayout.LayoutParams(scaledWidth, ScreenMetrics.scaleHeight(540), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			params.leftMargin = ScreenMetrics.scaleWidth(15);
			params.topMargin = ScreenMetrics.scaleHeight(120);
			contentFrame.setLayoutParams(params);
			
			contentFrame.setPadding(0, ScreenMetrics.scaleWidth(10), 0, 0);
			
			// Header Row
			
			params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			params.topMargin = ScreenMetrics.scaleWidth(25);
			tableHeader.setLayoutParams(params);
			
			// Divider
			
			params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenMetrics.scaleWidth(20), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			params.topMargin = ScreenMetrics.scaleWidth(60);
			dividerView.setLayoutParams(params);
			
			// Table body
			params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			// Vertical offsets inside the content frame all use scaleWidth, so they stay in
			// proportion: the divider starts at 60 units and is 20 tall, and the body starts at
			// 80, directly below it.
			params.topMargin = ScreenMetrics.scaleWidth(80);
			tableBody.setLayoutParams(params);
			

			// Set typeface on views
			
			titleView.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(titleView, 22);
			
			messageView.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(messageView, 17);
			
			actionView.setTypeface(FontHelper.typeface);
			preChipView.setTypeface(FontHelper.typeface);
			creditDebitView.setTypeface(FontHelper.typeface);
			totalView.setTypeface(FontHelper.typeface);
			
			FontHelper.setTextViewSize(actionView, 15);
			FontHelper.setTextViewSize(preChipView, 15);
			FontHelper.setTextViewSize(creditDebitView, 15);
			FontHelper.setTextViewSize(totalView, 15);

			
			// Set touch listeners
			
			closeButton.setOnTouchListener(touchListener);
			
			
			// Set data if passed in intent
			
			Intent intent = getIntent();
			
			// The extra holds the same JSON text as a socket event, so the one parser serves both.
			// sendMessage only queues it, so it is handled after onCreate ends, after the empty
			// adapter below has been set.
			if(intent.hasExtra("data")){
				gameManager.showStatus(ChipsHistoryActivity.this, "Loading list...");
				
				Message msg = new Message();
				msg.obj = intent.getStringExtra("data");
				handler.sendMessage(msg);
			}
			
			// Set empty adapter
			
			tableBody.setAdapter(new HistoryAdapter());
		} catch (Exception e) {
			
			// Any failure skips every remaining setup step, including the close button's touch
			// listener and the intent data.
			e.printStackTrace();
		}
	}
	
	/**
	 * lastTouchTime is set 300 ms ahead, and onTouch ignores events for 500 ms after it, so
	 * touches are dropped for 800 ms after resuming; a resume at 10000 blocks them until 10800.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Registered on every resume, so GameSocketManager gets this activity each time it returns
		// to the front.
		GameSocketManager.registerContext(this);

		// Block touches briefly after resuming
		lastTouchTime = SystemClock.elapsedRealtime() + 300;
	}
	
	/**
	 * Pausing pushes lastTouchTime the same 300 ms ahead, so touches within 800 ms of pausing are
	 * ignored.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		// Block touches briefly while pausing
		lastTouchTime = SystemClock.elapsedRealtime() + 300;
	}
	
	@Override
	protected void onDestroy() {
		// The static handler is cleared here for destruction that doesn't pass through finish;
		// finish clears it too.
		super.onDestroy();
		
		handler = null;
	}

	@Override
	public void finish() {
		super.finish();
		
		// Called after super.finish so the exit animation slides the popup back up.
		ChipsHistoryActivity.this.overridePendingTransition(R.anim.none, R.anim.to_bottom_to_top);
		
		handler = null;

		// Removes any alert and the status text shown through GameManager, such as the loading
		// message set in onCreate.
		gameManager.dismissAlert();
		gameManager.hideStatus();
	}

	@Override
	public void onBackPressed() {
		// The default back action finishes the activity, so back runs the same cleanup as the
		// close button.
		super.onBackPressed();
	}
	

	/**
	 * Debounce time base in SystemClock.elapsedRealtime milliseconds; after onResume or onPause it
	 * can hold a time in the future.
	 */
	private long lastTouchTime = 0;
	
	private View.OnTouchListener touchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			
			// Events within 500 ms after lastTouchTime are not consumed; after a tap ends at
			// 20000, the next tap is accepted from 20500.
			if (SystemClock.elapsedRealtime() - lastTouchTime < 500)
				return false;
			
			// Down and cancel only give press feedback; only up plays the click sound and acts on
			// the view.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				TouchFeedback.touchDown(v);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				
				TouchFeedback.touchUp(v);
				
				soundPlayer.playClickSound();

				if (v== closeButton)
				{
					ChipsHistoryActivity.this.finish();
				}

				// The debounce restarts after each completed tap, whichever view it was on.
				lastTouchTime = SystemClock.elapsedRealtime();
			}
			else if (event.getAction() == MotionEvent.ACTION_CANCEL)
			{
				
				TouchFeedback.touchUp(v);
				
			}

			// Consuming the event keeps the rest of the gesture coming to this listener.
			return true;
		}
	};
	

    /**
     * Serves historyList to the table; every read goes through the outer field, so the adapter
     * shows whatever list is assigned at the time of each call.
     */
    final class HistoryAdapter extends BaseAdapter {

    	/**
    	 * Every construction hides the GameManager status, including the empty adapter set at the
    	 * end of onCreate.
    	 */
    	public HistoryAdapter() {
			gameManager.hideStatus();
		}
    	
        public final int getCount() {
        	
        	return historyList.size();
        }

        /**
         * Returns the position itself, not the row map; getView reads rows from historyList by
         * position.
         */
        public final Object getItem(int position) {
        	
            return position;
        }

        public final long getItemId(int position) {
        	
            return position;
        }

        public final View getView(int position, View ConvertView, ViewGroup parent) {
        	
            RowHolder holder;
            
            // Views are inflated, sized and given typefaces only when there is nothing to recycle;
            // a recycled row keeps these and gets its holder back from the tag.
            if(ConvertView == null){
            	
            	ConvertView = getLayoutInflater().inflate(R.layout.chips_history_row, parent, false);
            	
                holder = new RowHolder();
                
                holder.mainLayout = (LinearLayout) ConvertView.findViewById(R.id.llCHMain);
                holder.col1Frame = (FrameLayout) ConvertView.findViewById(R.id.frmCHcol1);
                holder.col2Frame = (FrameLayout) ConvertView.findViewById(R.id.frmCHcol2);
                holder.col3Frame = (FrameLayout) ConvertView.findViewById(R.id.frmCHcol3);
                holder.col4Frame = (FrameLayout) ConvertView.findViewById(R.id.frmCHcol4);
                
                holder.col2Layout = (LinearLayout) ConvertView.findViewById(R.id.llCHcol2);
                holder.col4Layout = (LinearLayout) ConvertView.findViewById(R.id.llCHcol4);
                
                holder.col1Text = (TextView) ConvertView.findViewById(R.id.tvc1);
                holder.col2Text = (TextView) ConvertView.findViewById(R.id.tvc2);
                holder.col3Text = (TextView) ConvertView.findViewById(R.id.tvCHcol3);
                holder.col4Text = (TextView) ConvertView.findViewById(R.id.tvc4);
                
                holder.col2Chip = (ImageView) ConvertView.findViewById(R.id.ivCHchipcol2);
                holder.col4Chip = (ImageView) ConvertView.findViewById(R.id.ivCHchipcol4);
              
                // Selected so the action text can marquee
				
				holder.col1Text.setSelected(true);
                
                // Resize all views & set paddings
				
				setScaledSize(40, 40);
                // setScaledSize(40, 40) has just overwritten scaledWidth and scaledHeight; on a
                // 1280-wide screen the chip is 40 x 40 px.
                LinearLayout.LayoutParams chipParams = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
                
                holder.col2Chip.setLayoutParams(chipParams);
                holder.col4Chip.setLayoutParams(chipParams);
                
                // One params object is shared by both chip-count texts, giving each a 3-unit left
                // margin.
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				textParams.leftMargin = ScreenMetrics.scaleWidth(3);
				
				holder.col2Text.setLayoutParams(textParams);
				holder.col4Text.setLayoutParams(textParams);

				// Vertical row padding uses scaleWidth, like the table offsets set in onCreate.
				int mainRowPadding = ScreenMetrics.scaleWidth(15);
				holder.mainLayout.setPadding(0, mainRowPadding, 0, mainRowPadding);
                
				holder.col1Text.setTypeface(FontHelper.typeface);
				FontHelper.setTextViewSize(holder.col1Text, 13);
				
				holder.col2Text.setTypeface(FontHelper.typeface);
				FontHelper.setTextViewSize(holder.col2Text, 13);
				
				holder.col3Text.setTypeface(FontHelper.typeface);
				FontHelper.setTextViewSize(holder.col3Text, 13);
				
				holder.col4Text.setTypeface(FontHelper.typeface);
				FontHelper.setTextViewSize(holder.col4Text, 13);

                ConvertView.setTag(holder);
                
            } else {
            	
                holder = (RowHolder) ConvertView.getTag();
            }
            
            try {

            	// A pc, c or tc value that isn't a whole number makes parseLong throw; the
            	// exception is printed and the row is returned with the text it already had.
            	HashMap<String, String> uoh = historyList.get(position);
            	
            	String userAction = uoh.get("action");
            	long preChips = Long.parseLong(uoh.get("pc"));
            	long creditDebit = Long.parseLong(uoh.get("cr_db"));
            	long totalChips = Long.parseLong(uoh.get("tc"));
            	
            	// Negative changes show in red as "-" plus the abbreviated absolute value, so
            	// -2500 uses the abbreviation of 2500; zero and positive values show in green with
            	// "+".
            	if(creditDebit < 0){
            		holder.col3Text.setTextColor(Color.RED);
            		holder.col3Text.setText("-" + NumberFormatter.abbreviateLong(Math.abs(creditDebit)));
            	}else{
            		holder.col3Text.setTextColor(Color.GREEN);
            		holder.col3Text.setText("+" + NumberFormatter.abbreviateLong(creditDebit));
            	}
            	
            	holder.col1Text.setText(userAction);
            	holder.col2Text.setText(NumberFormatter.abbreviateLong(preChips));
            	holder.col4Text.setText(NumberFormatter.abbreviateLong(totalChips));
                
            } catch(Exception e){
            	
            	e.printStackTrace();
            }
            
            return ConvertView;
        }

        /**
         * Holds one row's views after the first inflate, so getView skips findViewById for
         * recycled rows.
         */
        final class RowHolder {
        	
        	// Views
        	
        	LinearLayout mainLayout;
            private FrameLayout col1Frame;
            private FrameLayout col2Frame;
            private FrameLayout col3Frame;
            private FrameLayout col4Frame;
            
            private LinearLayout col2Layout;
            private LinearLayout col4Layout;
            
            private TextView col1Text;
            private TextView col2Text;
            private TextView col3Text;
            private TextView col4Text;
            
            private ImageView col2Chip;
            private ImageView col4Chip;
            
        }
    }
}
