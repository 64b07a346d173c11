/*
 * Shows a popup leaderboard that is filled from JSON messages delivered to the static uiHandler,
 * which onCreate registers with GameSocketManager as its message target. The handler accepts only
 * cmdLb messages: it highlights the tab named by the reply's Filter, rebuilds the entries list and
 * installs a fresh LeaderboardAdapter, whose constructor hides the status overlay. Tapping a tab
 * emits an encrypted cmdLb request with Filter "global" or "friend" and shows a status message
 * until the next reply arrives. A response passed in the Intent's "data" extra goes through the
 * same handler, so the first screen and later refreshes share one parsing path. setScaledSize
 * writes the shared scaledWidth/scaledHeight fields, which both onCreate and getView read right
 * after each call.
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
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welritia.game_utils.FontHelper;
import com.welritia.game_utils.GameManager;
import com.welritia.game_utils.GameSocketManager;
import com.welritia.game_utils.ImageHelper;
import com.welritia.game_utils.NumberFormatter;
import com.welritia.game_utils.ProtocolCodes;
import com.welritia.game_utils.ScreenMetrics;
import com.welritia.game_utils.SoundManager;
import com.welritia.game_utils.TouchFeedback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Popup screen whose fields hold the view references, the singletons obtained in onCreate and the
 * row data shared between the message handler and the list adapter.
 */
public class LeaderboardActivity extends Activity{
	
	FrameLayout popupBackground;
	FrameLayout contentFrame;
	TextView titleText;
	TextView messageText;
	ImageView closeButton;
	LinearLayout topLayout;
	TextView globalTab;
	TextView facebookTab;
	ImageView topDivider;
	ListView leaderList;
	LeaderboardAdapter adapter;
	/**
	 * Largest screen dimension from ScreenMetrics.maxDimension. setScaledSize uses it as the base
	 * for a layout designed 1280 units wide.
	 */
	int screenWidth;
	/**
	 * Outputs of setScaledSize. Every call overwrites both fields, so each layout step reads them
	 * immediately after its own call.
	 */
	int scaledWidth;
	int scaledHeight;
	GameManager gameManager;
	GameSocketManager socketManager;
	SoundManager soundManager;
	ImageHelper imageLoader;
	String tag = "Leaderboard Activity";
	/**
	 * The touch listener ignores events less than 500 ms after this time. onResume and onPause set
	 * it 300 ms ahead, which blocks touches for about 800 ms.
	 */
	long lastTouchTime = 0;
	/**
	 * Rows built by the handler and read by position in the adapter. A new list replaces the old
	 * one on each reply. The field stays null until the first reply, and the adapter is only
	 * created after it is assigned.
	 */
	ArrayList<HashMap<String, String>> entries;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.leaderboard_screen);
			overridePendingTransition(R.anim.from_top_to_bottom, R.anim.none);
			
			popupBackground=(FrameLayout)findViewById(R.id.frmleaderbkgpopup);
			titleText=(TextView)findViewById(R.id.tvleadertitle);
			messageText=(TextView)findViewById(R.id.tvleadermsg);
			closeButton=(ImageView)findViewById(R.id.ivleaderbtnclose);
			contentFrame=(FrameLayout)findViewById(R.id.frmleadercontent);
			topLayout=(LinearLayout)findViewById(R.id.lltop);
			globalTab=(TextView)findViewById(R.id.tvleaderglobal);
			facebookTab=(TextView)findViewById(R.id.tvleaderfacebook);
			topDivider=(ImageView)findViewById(R.id.ivtopdivider);
			leaderList=(ListView)findViewById(R.id.leaderlst);
			
			// The Handler is built in onCreate on the main thread, so the callback runs there and
			// may touch views directly. msg.obj is parsed through its toString().
			uiHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					try {
				        JSONObject main = new JSONObject(msg.obj.toString());
				        // Messages whose "en" is not cmdLb fall through untouched.
				        if(main.getString("en").equals(ProtocolCodes.cmdLb))
				        {
				        	JSONObject data = main.getJSONObject("data");
				            // Only "global", in any letter case, selects the global tab; every
				            // other Filter value highlights the friends tab.
				            if(data.getString("Filter").equalsIgnoreCase("global"))
				            {
				        	 	globalTab.setTextColor(Color.WHITE);
				        	 	globalTab.setBackgroundResource(R.drawable.bkg_title_selected);
				        	 	
				        	 	facebookTab.setTextColor(Color.YELLOW);
				        	 	facebookTab.setBackgroundResource(R.drawable.bkg_title);
				            }
				            else
				            {
				        	 	facebookTab.setTextColor(Color.WHITE);
				        	 	facebookTab.setBackgroundResource(R.drawable.bkg_title_selected);
				        	 	
				        	 	globalTab.setTextColor(Color.YELLOW);
				        	 	globalTab.setBackgroundResource(R.drawable.bkg_title);
				            }
				            entries = new ArrayList<HashMap<String, String>>();
				            JSONArray list = data.getJSONArray("list");
				           
				            for (int i = 0; i < list.length(); i++) 
				            {
				            	JSONObject data1 = list.getJSONObject(i);
				            	HashMap<String, String> map = new HashMap<String, String>();  
				            	String fid=data1.getString("fid");
					        	String det=data1.getString("det");
					        	String id=data1.getString("_id");
					        	// Chips is read as a long and stored as a decimal string, for
					        	// example 1500 becomes "1500". getView parses it back with
					        	// Long.parseLong.
					        	String chips=data1.getLong("Chips")+"";
					        	String pp=data1.getString("pp");
					        	String un=data1.getString("un");
					        	// lvc is nested under "counters". If it or any other key is
					        	// missing, an exception jumps to the catch, and the list and
					        	// adapter from the previous reply stay on screen. A new entries
					        	// list may already be assigned by then.
					        	String lvc=data1.getJSONObject("counters").getString("lvc");
					        	
					        	map.put("fid", fid);
					        	map.put("det", det);
					        	map.put("_id", id);
					        	map.put("Chips", chips);
					        	map.put("pp", pp);
					        	map.put("un", un);
					        	map.put("lvc", lvc);
					        	
				            	entries.add(map);
				            }
				            // The adapter constructor hides the status overlay. An empty list
				            // gets a new adapter too, so the list never counts the old rows.
				            if(entries.size()>0)
				            {
				            	leaderList.setVisibility(View.VISIBLE);
				            	messageText.setVisibility(View.INVISIBLE);
				            	adapter=new LeaderboardAdapter();
								leaderList.setAdapter(adapter);
				            }
				            else
				            {
				            	leaderList.setVisibility(View.INVISIBLE);
				            	messageText.setVisibility(View.VISIBLE);
				            	adapter=new LeaderboardAdapter();
								leaderList.setAdapter(adapter);
				            }
				        }
				    } catch (Exception e) {
				    	// a malformed response is ignored
				    }
					// Returning false lets the Handler's own handleMessage run as well, which does
					// nothing for a plain Handler.
					return false;
				}
			});
			
			// ScreenMetrics must be initialised before any scaleWidth, scaleHeight or maxDimension
			// call below.
			ScreenMetrics.init(this);
			screenWidth = ScreenMetrics.maxDimension();
			
			FontHelper.initTypeface(this);
			gameManager = GameManager.getInstance(this);
			socketManager=GameSocketManager.getInstance(this);
			// The handler is registered before the Intent's data is replayed further down, so
			// socket replies and the extra both arrive through the same callback.
			GameSocketManager.setMessageTarget(uiHandler);
			imageLoader=ImageHelper.getInstance(this);
			soundManager=SoundManager.getInstance(this);
			
			FrameLayout.LayoutParams params;
			int margin;
			
			// The right margin is larger than the left, so the popup sits slightly left of centre.
			int leftMargin = ScreenMetrics.scaleWidth(50);
			int rightMargin=ScreenMetrics.scaleWidth(60);
			params = new FrameLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			params.setMargins(leftMargin, 0, rightMargin, 0);
			popupBackground.setLayoutParams(params);
			
			//title
			params = new FrameLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			params.topMargin = ScreenMetrics.scaleHeight(55);
			margin = ScreenMetrics.scaleWidth(7);
			params.leftMargin = margin;
			titleText.setLayoutParams(params);
			
			//close button
			setScaledSize(85, 85);
			params = new FrameLayout.LayoutParams(
						scaledWidth, scaledHeight, Gravity.TOP | Gravity.RIGHT);
			margin = ScreenMetrics.scaleHeight(73);
			params.topMargin = margin;
			margin = ScreenMetrics.scaleWidth(15);
			// A negative right margin moves the button past the popup's right edge by
			// scaleWidth(15).
			params.rightMargin = -margin;
			closeButton.setLayoutParams(params);
			
			//content frame
			setScaledSize(1000, 550);
			params = new FrameLayout.LayoutParams(
						scaledWidth, ScreenMetrics.scaleHeight(540), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			margin =ScreenMetrics.scaleWidth(15);
			params.leftMargin = margin;
			params.topMargin = ScreenMetrics.scaleHeight(120);
			contentFrame.setLayoutParams(params);
			
			//top linear layout
			params = new FrameLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			margin =ScreenMetrics.scaleWidth(10);
			params.topMargin = margin;
			topLayout.setLayoutParams(params);
			
			//global tab
			setScaledSize(200, 70);
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
						scaledWidth, scaledHeight);
			globalTab.setLayoutParams(linearParams);
			
			//facebook tab
			linearParams = new LinearLayout.LayoutParams(
						scaledWidth, scaledHeight);
			linearParams.leftMargin = ScreenMetrics.scaleWidth(20);
			facebookTab.setLayoutParams(linearParams);
			
			margin = ScreenMetrics.scaleWidth(10);
			// Top padding lowers the tab label within its background.
			globalTab.setPadding(0, margin, 0, 0);
			facebookTab.setPadding(0, margin, 0, 0);
			
			//top divider
			params = new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, ScreenMetrics.scaleWidth(23), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			margin =ScreenMetrics.scaleWidth(85);
			params.topMargin = margin;
			topDivider.setLayoutParams(params);
			
			//list view
			params = new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			// The list starts below the tabs and the divider, which sits at 85 scaled units.
			margin =ScreenMetrics.scaleWidth(120);
			params.topMargin = margin;
			leaderList.setLayoutParams(params);
			leaderList.setDividerHeight(ScreenMetrics.scaleWidth(4));
			
			
			titleText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(titleText, 22);
			globalTab.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(globalTab, 18);
			facebookTab.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(facebookTab, 18);
			messageText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(messageText, 18);
			
			// One listener serves all three views and tells them apart by identity.
			closeButton.setOnTouchListener(touchListener);
			globalTab.setOnTouchListener(touchListener);
			facebookTab.setOnTouchListener(touchListener);
			
			Intent i=getIntent();
	        // sendMessage queues the prefetched response, so it is parsed after onCreate returns
	        // and all layout and fonts are already applied.
	        if(i.hasExtra("data"))
	        {
	            Message msg=new Message();
	            msg.obj=i.getStringExtra("data");
	            uiHandler.sendMessage(msg);
	        }
			
			
		}catch(Exception e){
			// setup failures are ignored
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity with the socket manager each time it returns to the foreground.
		GameSocketManager.registerContext(this);
		lastTouchTime = SystemClock.elapsedRealtime() + 300;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		lastTouchTime = SystemClock.elapsedRealtime() + 300;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The handler is static, so clearing it stops this field from pointing at a handler bound
		// to a destroyed activity. finish clears it as well.
		uiHandler = null;
	}
	
	@Override
	public void finish() {
		super.finish();
		// Exit animation that mirrors the entry animation set in onCreate.
		overridePendingTransition(R.anim.none, R.anim.to_bottom_to_top);
		uiHandler=null;
		// Dismisses any alert and the "Getting data..." overlay so they do not outlive the popup.
		gameManager.dismissAlert();
		gameManager.hideStatus();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private OnTouchListener touchListener = new OnTouchListener() 
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean processed = false;
			
			// ignore touches within 500 ms of the last handled one
			long currentTime = SystemClock.elapsedRealtime();
			// Example: with lastTouchTime at 700 and a touch at 1000, the gap of 300 is under 500
			// and the event is ignored. Returning false on ACTION_DOWN also makes Android stop
			// sending the rest of that gesture to the view.
			if(currentTime-lastTouchTime<500)
				return processed;
			processed = true;
			
			// Only the close button gets press feedback on down.
			if(event.getAction()==MotionEvent.ACTION_DOWN)
			{
				if(v==closeButton)
				{
					TouchFeedback.touchDown(v);
				}
			}
			else if(event.getAction()==MotionEvent.ACTION_UP)
			{
				// The click sound plays for every accepted ACTION_UP, on tabs as well as on the
				// close button.
				soundManager.playClickSound();
				if(v==closeButton)
				{
					TouchFeedback.touchUp(v);
					finish();
				}
				else
				{
					// The tab is highlighted at once. The reply later applies the highlight again
					// according to its own Filter value.
					if(v==globalTab)
			        {
			        	 globalTab.setTextColor(Color.WHITE);
			        	 globalTab.setBackgroundResource(R.drawable.bkg_title_selected);
			        	 facebookTab.setTextColor(Color.YELLOW);
			        	 facebookTab.setBackgroundResource(R.drawable.bkg_title);
			        }
			        else
			        {
			        	 facebookTab.setTextColor(Color.WHITE);
			        	 facebookTab.setBackgroundResource(R.drawable.bkg_title_selected);
			        	 globalTab.setTextColor(Color.YELLOW);
			        	 globalTab.setBackgroundResource(R.drawable.bkg_title);
			        }
					if(v==globalTab)
			        {
						try {
							// Within this branch v is globalTab, so the mode is
							// GlobalLeaderboardMode and the filter sent is "global".
							int leaderboardMode = v==globalTab ? GlobalLeaderboardMode : FBLeaderboardMode;
							
							String leaderboardModeStr = leaderboardMode==FBLeaderboardMode ? "friend" : "global";
							JSONObject obj = new JSONObject();
					        obj.put("Filter", leaderboardModeStr);
					        // The request object is encrypted together with the command code and
					        // emitted under the same cmdLb event the handler listens for.
					        String msg = gameManager.encrypt(ProtocolCodes.cmdLb, obj);
							socketManager.emit(ProtocolCodes.cmdLb,msg);
							// Stays shown until the reply builds a new adapter.
							gameManager.showStatus(LeaderboardActivity.this, "Getting data...");
						} catch (Exception exp) {
							exp.printStackTrace();
						}
			        }
					else if(v==facebookTab)
			        {
			        	
						try {
							// Within this branch v is facebookTab, so the mode is
							// FBLeaderboardMode and the filter sent is "friend".
							int leaderboardMode = v==globalTab ? GlobalLeaderboardMode : FBLeaderboardMode;
							
							
							String leaderboardModeStr = leaderboardMode==FBLeaderboardMode ? "friend" : "global";
							JSONObject obj = new JSONObject();
					        obj.put("Filter", leaderboardModeStr);
					        String msg = gameManager.encrypt(ProtocolCodes.cmdLb, obj);
							socketManager.emit(ProtocolCodes.cmdLb,msg);
							gameManager.showStatus(LeaderboardActivity.this, "Getting data...");
						} catch (Exception exp) {
							exp.printStackTrace();
						}
			        }
				}
				// Only a handled ACTION_UP restarts the 500 ms window. Down events do not.
				lastTouchTime = SystemClock.elapsedRealtime();
			}
			else if(event.getAction()==MotionEvent.ACTION_CANCEL)
			{
				// A cancelled gesture restores the pressed look set on down.
				TouchFeedback.touchUp(v);
			}
			return processed;
		}
	};
	
	/**
	 * Scales width by screenWidth/1280 and derives height from the width:height ratio, with
	 * integer truncation at each step. For example, with screenWidth 1920 and (200, 70):
	 * 1920*200/1280 = 300, then 300*70/200 = 105. A width of 0 would divide by zero, and every
	 * call here passes a non-zero width.
	 */
	private void setScaledSize(int width, int height) 
	{
		scaledWidth = (screenWidth * width) / 1280;
		scaledHeight = (scaledWidth * height) / width;
	}
	
	/**
	 * Reads the activity's entries field on each call, so it always reflects the list assigned
	 * most recently.
	 */
	final class LeaderboardAdapter extends BaseAdapter 
	{
		/**
		 * Only the handler creates adapters, so building one is what removes the status overlay
		 * after a request.
		 */
		public LeaderboardAdapter() {
			gameManager.hideStatus();
		}
		
		@Override
		public int getCount() {
			// Would throw if entries were null, which cannot happen here because the handler
			// assigns it before creating an adapter.
			return entries.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) 
		{
			ViewHolder holder;
			// Inflates a row only when no recycled view is given. Recycled rows reuse the
			// ViewHolder stored in their tag.
			if (view == null) 
			{
				view = getLayoutInflater().inflate(R.layout.leaderboard_row, parent, false);
				holder = new ViewHolder();
				holder.rowLayout = (FrameLayout)view.findViewById(R.id.leaderrowmain);
				holder.imageHolder = (FrameLayout)view.findViewById(R.id.frmimgholder);
				holder.textHolder = (FrameLayout)view.findViewById(R.id.frmtextholder);
				holder.tagIcon = (ImageView)view.findViewById(R.id.ivleadertag);
				holder.borderImage = (ImageView)view.findViewById(R.id.ivleaderborder);
				holder.avatarImage = (ImageView)view.findViewById(R.id.ivleaderimg);
				holder.progressBar = (ProgressBar)view.findViewById(R.id.ldpro);
				holder.tagText = (TextView)view.findViewById(R.id.tvleadertag);
				holder.nameText = (TextView)view.findViewById(R.id.tvleadernm);
				holder.levelText = (TextView)view.findViewById(R.id.tvleaderlevel);
				holder.chipsText = (TextView)view.findViewById(R.id.tvleaderchip);
				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)view.getTag();
			}
			
			FrameLayout.LayoutParams params;
			int margin;
			
			// Layout is recomputed for every row. It overwrites the shared
			// scaledWidth/scaledHeight, which is safe because list and handler both run on the
			// main thread.
			setScaledSize(850, 40);
			params = new FrameLayout.LayoutParams(
				scaledWidth, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			holder.rowLayout.setLayoutParams(params);
			
			setScaledSize(50, 55);
			params = new FrameLayout.LayoutParams(
								scaledWidth, scaledHeight, Gravity.CENTER_VERTICAL | Gravity.LEFT);
			holder.tagIcon.setLayoutParams(params);
			
			params = new FrameLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT);
			holder.tagText.setLayoutParams(params);
			// The rank text is at least the 50-unit and at most the 75-unit scaled width, both
			// computed at a 55 height ratio.
			setScaledSize(50, 55);
			holder.tagText.setMinWidth(scaledWidth);
			setScaledSize(75, 55);
			holder.tagText.setMaxWidth(scaledWidth);
			holder.tagText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(holder.tagText, 15);
			
			params = new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT);
			margin = ScreenMetrics.scaleWidth(80);
			params.leftMargin = margin;
			holder.imageHolder.setLayoutParams(params);
			
			setScaledSize(109, 109);
			params = new FrameLayout.LayoutParams(
							scaledWidth, scaledHeight, Gravity.CENTER_VERTICAL | Gravity.LEFT);
			holder.borderImage.setLayoutParams(params);
			
			setScaledSize(97, 99);
			params = new FrameLayout.LayoutParams(
							scaledWidth, scaledHeight, Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// Shifts the avatar up by one scaled unit and right by six so it sits inside the
			// 109-unit border image.
			margin = -ScreenMetrics.scaleWidth(1);
			params.topMargin = margin;
			margin = ScreenMetrics.scaleWidth(6);
			params.leftMargin = margin;
			holder.avatarImage.setLayoutParams(params);
			
			setScaledSize(48, 48);
			params = new FrameLayout.LayoutParams(
							scaledWidth, scaledHeight, Gravity.CENTER);
			holder.progressBar.setLayoutParams(params);
			
			params = new FrameLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, ScreenMetrics.scaleWidth(75), Gravity.CENTER_VERTICAL | Gravity.LEFT);
			margin = ScreenMetrics.scaleWidth(200);
			params.leftMargin = margin;
			holder.textHolder.setLayoutParams(params);
			
			params = new FrameLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
			holder.nameText.setLayoutParams(params);
			holder.nameText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(holder.nameText, 15);
			
			params = new FrameLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
			holder.levelText.setLayoutParams(params);
			holder.levelText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(holder.levelText, 13);
			
			params = new FrameLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			holder.chipsText.setLayoutParams(params);
			holder.chipsText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(holder.chipsText, 15);
			
			HashMap<String, String>map=entries.get(position);
			long points = Long.parseLong(map.get("Chips"));
			String imageUrl = map.get("pp");
			String name = map.get("un");
			String level = map.get("lvc");
	        
			// relative image paths are resolved against the server prefix
			if(!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://"))
			{
				imageUrl=gameManager.pictureBaseUrl+imageUrl;
			}
			// Rows are recycled, so both the tag icon and the tag text get their visibility set in
			// every branch.
			if(position < 3)
			{
				holder.tagText.setVisibility(View.GONE);
				if(position == 0)
					holder.tagIcon.setBackgroundResource(R.drawable.leader_tag_1);
				else if(position == 1)
					holder.tagIcon.setBackgroundResource(R.drawable.leader_tag_2);
				else if(position == 2)
					holder.tagIcon.setBackgroundResource(R.drawable.leader_tag_3);

				holder.tagIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				// Ranks from the fourth row on are shown as text, for example position 3 is shown
				// as "4.".
				holder.tagText.setText((position + 1)+".");

				holder.tagText.setVisibility(View.VISIBLE);
				holder.tagIcon.setVisibility(View.GONE);
			}

			//load profile image
			imageLoader.loadImage(4, imageUrl, holder.avatarImage, holder.progressBar);
				
			holder.nameText.setText(name);
			holder.levelText.setText("Level : "+level);
			// Shows the chip count through NumberFormatter.abbreviateLong rather than the raw
			// long.
			holder.chipsText.setText(NumberFormatter.abbreviateLong(points));
			return view;
		}
		
		/**
		 * Caches the row's child views so recycled rows skip findViewById.
		 */
		private final class ViewHolder 
		{
			FrameLayout rowLayout;
			FrameLayout imageHolder;
			FrameLayout textHolder;
			ImageView tagIcon;
			ImageView borderImage;
			ImageView avatarImage;
			ProgressBar progressBar;
			TextView tagText;
			TextView nameText;
			TextView levelText;
			TextView chipsText;
		}
	}
	
	
	/**
	 * Used only to choose the Filter string: FBLeaderboardMode maps to "friend" and anything else
	 * to "global".
	 */
	private static final int GlobalLeaderboardMode = 1;
	private static final int FBLeaderboardMode = 2;
	
	/**
	 * Created in onCreate and set to null in both finish and onDestroy, so any code reaching the
	 * activity through this field afterwards finds null.
	 */
	public static Handler uiHandler;
	
}
