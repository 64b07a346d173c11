/*
 * Shows a popup store of avatars in a grid, with a tab for avatars not yet owned and a tab for
 * owned ones. Both tabs are filled from a JSON message whose "en" is cmdAa, which arrives through
 * the static handler either from the socket manager or from the launch intent's "data" extra.
 * Tapping an owned cell emits cmdUa; the cmdUa reply updates appData.pictureUrl and closes the
 * screen. Tapping any other cell emits cmdPa and then cmdAa, and the cmdAa reply rebuilds the
 * lists. The close button, the tabs and the grid cells share one debounce timestamp,
 * lastTouchTime, and every size is scaled by computeScaledSize from a 1280-wide design.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welritia.game_utils.FontHelper;
import com.welritia.game_utils.GameManager;
import com.welritia.game_utils.GameSocketManager;
import com.welritia.game_utils.ImageHelper;
import com.welritia.game_utils.LoginDataSender;
import com.welritia.game_utils.ProtocolCodes;
import com.welritia.game_utils.ScreenMetrics;
import com.welritia.game_utils.SoundManager;
import com.welritia.game_utils.TouchFeedback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the two tabs. The close button uses a separate touch
 * listener so it can show press feedback.
 */
public class AvatarStoreActivity extends Activity implements OnClickListener{

	String tag = "AvatarStore Activity";
	
	/**
	 * Shared debounce clock in elapsedRealtime milliseconds. Any tap within 500 ms after this
	 * value is ignored. Because onResume and onPause set it 300 ms into the future, touches are
	 * blocked for about 800 ms after those calls.
	 */
	long lastTouchTime = 0;
	
	ImageHelper imageLoader;
	
	SoundManager soundPlayer;
	GameManager appData;
	
	GameSocketManager socketManager;
	/**
	 * screenWidth holds the larger screen dimension. scaledWidth and scaledHeight are outputs of
	 * computeScaledSize and are overwritten on every call, so each pair must be read right after
	 * the call that produced it.
	 */
	int screenWidth, scaledWidth, scaledHeight;
	/**
	 * Parallel lists in which index i of each list describes the same avatar. All eight lists are
	 * created anew each time a cmdAa message is handled.
	 */
	ArrayList<String> unpurchasedImages,unpurchasedIds,unpurchasedPrices,purchasedImages,purchasedPrices,purchasedIds;
	ArrayList<Integer> purchasedStatuses,unpurchasedStatuses;

	FrameLayout frmbackground, frmcontent;
	TextView tvtitle,tvstore,tvmine,tvmsg;
	ImageView ivbtnclose,ivtopdivider;
	LinearLayout llavatartop;
	
	GridView avatargrid;
	
	/**
	 * Static so other screens can post messages to this one. It is set to null in finish and in
	 * onDestroy.
	 */
	public static Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try{
			setContentView(R.layout.avatarstore_screen);

			overridePendingTransition(R.anim.from_top_to_bottom, R.anim.none);   
			
			frmbackground = (FrameLayout)findViewById(R.id.frmavatarbkgpopup);
			tvtitle = (TextView)findViewById(R.id.tvavatartitle);
			ivbtnclose = (ImageView)findViewById(R.id.ivavatarbtnclose);
			frmcontent = (FrameLayout)findViewById(R.id.frmavatarcontent);
			llavatartop = (LinearLayout)findViewById(R.id.llavatartop);
			tvstore = (TextView)findViewById(R.id.tvavatarglobal);
			tvmine = (TextView)findViewById(R.id.tvavatarfacebook);
			ivtopdivider = (ImageView)findViewById(R.id.ivavatartopdivider);
			avatargrid = (GridView)findViewById(R.id.avatargrid);
			tvmsg = (TextView)findViewById(R.id.tvavatarmsg);
			
			// message.obj must be a JSON string with an "en" event name. appData is assigned
			// further down in onCreate, but the callback only runs later on the looper, by which
			// time the field is set.
			handler = new Handler(new Handler.Callback() {
				
				@Override
				public boolean handleMessage(Message message) {
					try{
						// Any parse error or missing key, including a missing "en", is caught
						// below and the message is dropped. The callback always returns false.
						JSONObject mainObj = new JSONObject(message.obj.toString());
						String en = mainObj.getString("en");

						if(en.equals(ProtocolCodes.cmdAa)){
							appData.showStatus(AvatarStoreActivity.this, "Loading Avatars...");
							JSONArray dataArr = mainObj.getJSONArray("data");
							
							unpurchasedImages = new ArrayList<String>();
							unpurchasedPrices = new ArrayList<String>();
							unpurchasedIds = new ArrayList<String>();
							unpurchasedStatuses = new ArrayList<Integer>();
							
							purchasedImages = new ArrayList<String>();
							purchasedPrices = new ArrayList<String>();
							purchasedIds = new ArrayList<String>();
							purchasedStatuses = new ArrayList<Integer>();
							
							// Only IsPurchase == 1 counts as owned; any other value goes to the
							// unpurchased lists. For example, a data array with statuses 1, 0, 2
							// gives one owned avatar and two unpurchased ones.
							for(int i=0;i<dataArr.length();i++){
								JSONObject dataObj = dataArr.getJSONObject(i);
								
								int status = dataObj.getInt("IsPurchase");
								if(status == 1){ // Purchased
									purchasedImages.add(dataObj.getString("AvatarImage"));
									purchasedPrices.add(dataObj.getString("AvatarPrice"));
									purchasedIds.add(dataObj.getString("_id"));
									purchasedStatuses.add(status);
								}
								else{ // Not purchased
									unpurchasedImages.add(dataObj.getString("AvatarImage"));
									unpurchasedPrices.add(dataObj.getString("AvatarPrice"));
									unpurchasedIds.add(dataObj.getString("_id"));
									unpurchasedStatuses.add(status);
								}
							}						
							// When there are unpurchased avatars, the adapter's constructor hides
							// the status. Otherwise it is hidden here and the grid gets the empty
							// lists, so an avatar just bought is no longer offered.
							if(unpurchasedImages.size() > 0 && unpurchasedPrices.size() > 0){
								AvatarGridAdapter adapter = new AvatarGridAdapter(unpurchasedImages,unpurchasedPrices,unpurchasedStatuses,unpurchasedIds);
								avatargrid.setAdapter(adapter);
							}
							else {
								appData.hideStatus();
								avatargrid.setAdapter(new AvatarGridAdapter(unpurchasedImages,unpurchasedPrices,unpurchasedStatuses,unpurchasedIds));
							}
						}else if(en.equals(ProtocolCodes.cmdUa)){
							appData.hideStatus();
							new StringBuilder("BEFORE ").append(appData.pictureUrl);
							// The reply's data.img becomes the new picture URL.
							JSONObject jobj = mainObj.getJSONObject("data");
							String img = jobj.getString("img");
							// An absolute URL is stored as it is. Any other path is prefixed with
							// appData.pictureBaseUrl, the same rule getView uses.
							if (img.startsWith("http://") || img.startsWith("https://")) {
								appData.pictureUrl = img;
							} else {
								img = appData.pictureBaseUrl + img;
								appData.pictureUrl = img;
							}
							
							new StringBuilder("After ").append(appData.pictureUrl);
							// The profile screen is told to refresh only if its handler still
							// exists, and this screen closes either way.
							if(UserProfileActivity.messageHandler != null) {
								UserProfileActivity.messageHandler.sendMessage(LoginDataSender.buildMessage(ProtocolCodes.cmdSocketEventUpdatePP));
						    }
							finish();
						}
					}catch(Exception e){
						new StringBuilder("Listen Event == EXP == ").append(e);
						e.printStackTrace();
					}
					return false;
				}
			});
			
			// ScreenMetrics must be initialised before any scaleWidth, scaleHeight or maxDimension
			// call below.
			ScreenMetrics.init(AvatarStoreActivity.this);
			screenWidth =  ScreenMetrics.maxDimension();	
			FontHelper.initTypeface(AvatarStoreActivity.this);
			
			appData = GameManager.getInstance(AvatarStoreActivity.this);
			socketManager = GameSocketManager.getInstance(AvatarStoreActivity.this);
			// From here on, socket messages are delivered to this activity's handler.
			socketManager.setMessageTarget(handler);
			
			imageLoader = ImageHelper.getInstance(AvatarStoreActivity.this);
			
			soundPlayer = SoundManager.getInstance(AvatarStoreActivity.this);
			
			
			LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			params.setMargins(ScreenMetrics.scaleWidth(50), 0, ScreenMetrics.scaleWidth(60), 0);
			frmbackground.setLayoutParams(params);
			
			params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			params.topMargin = ScreenMetrics.scaleHeight(55);
			params.leftMargin = ScreenMetrics.scaleWidth(7);
			tvtitle.setLayoutParams(params);
			
			// Example: on a 1920-wide screen, 85x85 gives 1920*85/1280 = 127 wide and 127*85/85 =
			// 127 high.
			computeScaledSize(85, 85);
			params = new FrameLayout.LayoutParams(scaledWidth,scaledHeight, Gravity.TOP | Gravity.RIGHT);
			params.topMargin = ScreenMetrics.scaleHeight(73);
			// A negative right margin pushes the close button partly past the popup's right edge.
			params.rightMargin = ScreenMetrics.scaleWidth(15) * -1;
			ivbtnclose.setLayoutParams(params);
			
			// Only scaledWidth is used here; the height comes from scaleHeight(540), not from the
			// 550 passed in.
			computeScaledSize(1000, 550);
			params = new FrameLayout.LayoutParams(scaledWidth,ScreenMetrics.scaleHeight(540), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			params.leftMargin = ScreenMetrics.scaleWidth(15);
			params.topMargin = ScreenMetrics.scaleHeight(120);
			frmcontent.setLayoutParams(params);
			
			params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			params.topMargin = ScreenMetrics.scaleWidth(10);
			llavatartop.setLayoutParams(params);
			
			// Both tabs share one computed size, 230x70 on the 1280 design.
			computeScaledSize(230, 70);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(scaledWidth,scaledHeight);
			tvstore.setLayoutParams(params1);
			params1 = new LinearLayout.LayoutParams(scaledWidth,scaledHeight);
			params1.leftMargin = ScreenMetrics.scaleWidth(20);
			tvmine.setLayoutParams(params1);
			
			int padding = ScreenMetrics.scaleWidth(10);
			tvstore.setPadding(0, padding, 0, 0);
			tvmine.setPadding(0, padding, 0, 0);
			
			params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenMetrics.scaleWidth(23), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			params.topMargin = ScreenMetrics.scaleWidth(85);
			ivtopdivider.setLayoutParams(params);
			
			// The grid is 900/1280 of the screen width; the 300 only affects scaledHeight, which
			// is not used here.
			computeScaledSize(900, 300);
			params = new FrameLayout.LayoutParams(scaledWidth,LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			params.topMargin = ScreenMetrics.scaleWidth(115);
			avatargrid.setLayoutParams(params);
			avatargrid.setVerticalSpacing(ScreenMetrics.scaleHeight(10));
			avatargrid.setHorizontalSpacing(ScreenMetrics.scaleWidth(17));
			
			tvtitle.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(tvtitle, 22);
			
			tvstore.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(tvstore, 16);
			tvmine.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(tvmine, 16);
			
			tvmsg.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(tvmsg, 16);
			
			ivbtnclose.setOnTouchListener(touchListener);		
			tvmine.setOnClickListener(this);
			tvstore.setOnClickListener(this);
			
			// The launch extra takes the same handler path as a socket message, so a cmdAa payload
			// passed in the intent fills the grid at once.
			final Intent intent=getIntent();
			if(intent.hasExtra("data")) {
				Message message = new Message();
				message.obj = intent.getStringExtra("data");
				handler.sendMessage(message);
			}
		}catch(Exception e){
			new StringBuilder("onCreate == EXP == ").append(e);
		}
	}

	/**
	 * A touch inside the debounce window returns false and does nothing. Otherwise DOWN shows
	 * press feedback, UP restores it, plays the click sound, closes on the close button and
	 * restarts the debounce, and CANCEL only restores the visuals.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			boolean consumed = true;
			if(SystemClock.elapsedRealtime() - lastTouchTime < 500) {
				consumed = false;
			} else {
				if(event.getAction() ==  MotionEvent.ACTION_DOWN){
					TouchFeedback.touchDown(v);
				}else if(event.getAction() ==  MotionEvent.ACTION_UP){
					TouchFeedback.touchUp(v);
					soundPlayer.playClickSound();
					if(v == ivbtnclose) {
						finish();
					}
					lastTouchTime = SystemClock.elapsedRealtime();
				}else if(event.getAction() ==  MotionEvent.ACTION_CANCEL){
					TouchFeedback.touchUp(v);
				}
			}
			return consumed;
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Setting lastTouchTime in the future also blocks touches for 300 ms past the normal
		// window. registerContext points the shared socket manager back at this activity.
		lastTouchTime = SystemClock.elapsedRealtime() + 300;
		socketManager.registerContext(AvatarStoreActivity.this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		lastTouchTime = SystemClock.elapsedRealtime() + 300;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler = null;
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.none,R.anim.to_bottom_to_top); 
		handler = null;
		appData.dismissAlert();
		appData.hideStatus();
	}
	
	@Override
	public void onBackPressed() {
		
	}
	
	// Scales a size designed for a 1280-wide screen, keeping its aspect ratio
	private void computeScaledSize(int width,int height){
		// Integer arithmetic truncates. Example: screenWidth 1920 with (1000, 550) gives
		// 1920*1000/1280 = 1500, then 1500*550/1000 = 825. A width of 0 would divide by zero.
		scaledWidth = ((screenWidth*width)/1280);
		scaledHeight = (scaledWidth* height)/width;
	}
	
	@Override
	public void onClick(View v) {
		// Taps inside the 500 ms window fall into this empty branch and are ignored.
		if(SystemClock.elapsedRealtime() - lastTouchTime < 500) {
			
		} else {
			lastTouchTime = SystemClock.elapsedRealtime();
			soundPlayer.playClickSound();
			
			if(v == tvmine){
				// The UI change is posted to the handler of the current thread and runs after this
				// click returns.
				new Handler().post(new Runnable() {
					
					@Override
					public void run() {
						
						// Both tabs are first reset to the unselected style, then the chosen tab
						// is highlighted.
						tvmine.setTextColor(Color.YELLOW);	 
						tvmine.setBackgroundResource(R.drawable.bkg_title);
						tvstore.setTextColor(Color.YELLOW);
						tvstore.setBackgroundResource(R.drawable.bkg_title);
						
						tvmine.setTextColor(Color.WHITE);
						tvmine.setBackgroundResource(R.drawable.bkg_title_selected);
						
						// The grid is shown only when all four owned lists are non-empty;
						// otherwise the message text replaces it.
						if(purchasedImages.size() > 0 && purchasedPrices.size() > 0 && purchasedStatuses.size() > 0 && purchasedIds.size() > 0){
							tvmsg.setVisibility(View.INVISIBLE);
							avatargrid.setVisibility(View.VISIBLE);
							AvatarGridAdapter adapter = new AvatarGridAdapter(purchasedImages,purchasedPrices,purchasedStatuses,purchasedIds);
							avatargrid.setAdapter(adapter);
						}
						else{
							tvmsg.setVisibility(View.VISIBLE);
							avatargrid.setVisibility(View.INVISIBLE);
							tvmsg.setText("You haven't purchase any avatar yet.....!");
						}
					}
				});
				
			}else{
				new Handler().post(new Runnable() {
					
					@Override
					public void run() {
						
						tvstore.setTextColor(Color.YELLOW);	 
						tvstore.setBackgroundResource(R.drawable.bkg_title);
						tvmine.setTextColor(Color.YELLOW);
						tvmine.setBackgroundResource(R.drawable.bkg_title);
						
						tvstore.setTextColor(Color.WHITE);
						tvstore.setBackgroundResource(R.drawable.bkg_title_selected);
						// Same rule as the owned tab, applied to the unpurchased lists.
						if(unpurchasedImages.size() > 0 && unpurchasedPrices.size() > 0 && unpurchasedStatuses.size() > 0 && unpurchasedIds.size() > 0){
							tvmsg.setVisibility(View.INVISIBLE);
							avatargrid.setVisibility(View.VISIBLE);
							
							AvatarGridAdapter adapter = new AvatarGridAdapter(unpurchasedImages,unpurchasedPrices,unpurchasedStatuses,unpurchasedIds);
							avatargrid.setAdapter(adapter);
						}
						else{
							tvmsg.setVisibility(View.VISIBLE);
							avatargrid.setVisibility(View.INVISIBLE);
							tvmsg.setText("Avatar is not available for you right now.....!");
						}
					}
				});
				
			}
		}
	}
	
	/**
	 * Keeps references to the lists it is given, so the activity's lists and the adapter share
	 * data. Constructing an adapter also hides the status overlay.
	 */
	final class AvatarGridAdapter extends BaseAdapter{
		
		ArrayList<String> images,prices,ids;
		ArrayList<Integer> statuses;
		
		public AvatarGridAdapter(ArrayList<String> images,ArrayList<String> prices,ArrayList<Integer> statuses,ArrayList<String> ids) {
			this.images = images;
			this.prices = prices;
			this.statuses = statuses;
			this.ids = ids;
			appData.hideStatus();
		}
		
		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are identified only by position; the lists themselves are read in getView.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			AvatarViewHolder holder = null;
			// Sizing and fonts are set only when a row is inflated. Recycled rows reuse the holder
			// stored in the view's tag.
			if(view == null){
				holder = new AvatarViewHolder();
				
				view = getLayoutInflater().inflate(R.layout.avatar_grid_row, parent,false);
				
				holder.frmrowmain = (FrameLayout)view.findViewById(R.id.frmgridrowmain);
				holder.ivborderimg = (ImageView)view.findViewById(R.id.ivavatarborder);
				holder.ivgridimg = (ImageView)view.findViewById(R.id.ivavatarimg);
				holder.progressbar = (ProgressBar)view.findViewById(R.id.avatarpbar);
				
				holder.frmamtholder = (FrameLayout)view.findViewById(R.id.frmavataramtholder);
				holder.ivchip = (ImageView)view.findViewById(R.id.ivavatarchip);
				holder.ivchip.setVisibility(View.INVISIBLE);
				holder.tvamt = (TextView)view.findViewById(R.id.tvamt);
				
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.frmrowmain.getLayoutParams();
				params.width = LayoutParams.WRAP_CONTENT;
				params.height = ScreenMetrics.scaleWidth(200);
				params.gravity = Gravity.CENTER;
				holder.frmrowmain.setLayoutParams(params);
				
				// These calls overwrite the activity's scaledWidth and scaledHeight, which
				// onCreate no longer needs by this point.
				computeScaledSize(160, 160);
				params = (FrameLayout.LayoutParams) holder.ivborderimg.getLayoutParams();
				params.width = scaledWidth;
				params.height = scaledHeight;
				params.gravity = Gravity.CENTER;
				holder.ivborderimg.setLayoutParams(params);
				
				computeScaledSize(147, 147);
				params = (FrameLayout.LayoutParams) holder.ivgridimg.getLayoutParams();
				params.width = scaledWidth;
				params.height = scaledHeight;
				params.gravity = Gravity.CENTER;
				holder.ivgridimg.setLayoutParams(params);
				
				computeScaledSize(65, 65);
				params = (FrameLayout.LayoutParams) holder.progressbar.getLayoutParams();
				params.width = scaledWidth;
				params.height = scaledHeight;
				params.gravity = Gravity.CENTER;
				holder.progressbar.setLayoutParams(params);
				
				
				params = (FrameLayout.LayoutParams) holder.frmamtholder.getLayoutParams();
				params.width = LayoutParams.MATCH_PARENT;
				params.height = LayoutParams.WRAP_CONTENT;
				params.gravity = Gravity.CENTER | Gravity.TOP;
				params.topMargin = ScreenMetrics.scaleWidth(160);
				holder.frmamtholder.setLayoutParams(params);
				
				computeScaledSize(30, 30);
				params = (FrameLayout.LayoutParams) holder.ivchip.getLayoutParams();
				params.width = scaledWidth;
				params.height = scaledHeight;
				params.gravity = Gravity.CENTER | Gravity.LEFT;
				holder.ivchip.setLayoutParams(params);
				
				holder.tvamt.setTypeface(FontHelper.typeface);
				FontHelper.setTextViewSize(holder.tvamt, 14);
				
				view.setTag(holder);
			}else{
				holder = (AvatarViewHolder) view.getTag();
			}
			
			// Same URL rule as the cmdUa branch: absolute http or https links are used as they
			// are, and other paths get appData.pictureBaseUrl prefixed.
			String img = images.get(position);
			if (img.startsWith("http://") || img.startsWith("https://")) {
				
			} else {
				img = appData.pictureBaseUrl + img;
			}
			
			imageLoader.loadImage(1000, img, holder.ivgridimg, holder.progressbar);
			
			// The leading "0" lets an empty price parse as 0
			int price = Integer.valueOf("0"+prices.get(position));
			// A free item hides the chip and has no left margin. A priced item shifts the text 40
			// scaled units right to make room for the chip icon.
			if(price == 0){
				holder.tvamt.setText("Free");
				
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.tvamt.getLayoutParams();
				params.width = LayoutParams.WRAP_CONTENT;
				params.height = LayoutParams.WRAP_CONTENT;
				params.gravity = Gravity.CENTER | Gravity.LEFT;
				params.leftMargin = 0;
				holder.tvamt.setLayoutParams(params);
				holder.tvamt.setPadding(0, ScreenMetrics.scaleHeight(5), 0, 0);
				
				holder.ivchip.setVisibility(View.GONE);
			}
			else{		
				holder.tvamt.setText(price+"");
				
				
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.tvamt.getLayoutParams();
				params.width = LayoutParams.WRAP_CONTENT;
				params.height = LayoutParams.WRAP_CONTENT;
				params.gravity = Gravity.CENTER | Gravity.LEFT;
				params.leftMargin = ScreenMetrics.scaleWidth(40);
				holder.tvamt.setLayoutParams(params);
				holder.tvamt.setPadding(0, ScreenMetrics.scaleHeight(5), 0, 0);
				
				holder.ivchip.setVisibility(View.VISIBLE);
			}
			
			// Ownership overrides price: an owned row hides both the amount and the chip. The else
			// branch sets both visibilities explicitly because a recycled row may still carry the
			// hidden state from an owned avatar.
			int status = statuses.get(position);
			
			
			if(status == 1){
				holder.tvamt.setVisibility(View.GONE);
				holder.ivchip.setVisibility(View.INVISIBLE);
			}
			else{	
				
				if(price == 0){
					holder.ivchip.setVisibility(View.GONE);
				}else{
					holder.ivchip.setVisibility(View.VISIBLE);
				}
				holder.tvamt.setVisibility(View.VISIBLE);
			}
				
			
			
			
			// A new listener is attached on every bind; it captures this position and the lists of
			// the adapter that bound it.
			holder.frmrowmain.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(SystemClock.elapsedRealtime() - lastTouchTime < 500) {
						
					} else {
						soundPlayer.playClickSound();
						
						// For an owned avatar, the raw AvatarImage value without the base URL is
						// sent with cmdUa. The handler's cmdUa branch handles the reply.
						if(statuses.get(position) == 1){// Purchased
							try{
								JSONObject dataObj = new JSONObject();
								dataObj.put("AvatarImage", images.get(position));
								String encryptdata = appData.encrypt(ProtocolCodes.cmdUa, dataObj);
								socketManager.emit(ProtocolCodes.cmdUa, encryptdata);
								appData.showStatus(AvatarStoreActivity.this, "Please wait...");
							}catch(Exception e){
								new StringBuilder("holder.frmrowmain(If part) ==EXP== ").append(e);
								e.printStackTrace();
							}
						}
						else{ // Not Purchased
							// For any other avatar, cmdPa is emitted with the avatar id and then
							// cmdAa with an empty "data" object. The cmdAa reply rebuilds both
							// lists and resets the grid to the unpurchased tab.
							try{
								JSONObject dataObj = new JSONObject();
								dataObj.put("AvatarId",ids.get(position));
								String encryptdata = appData.encrypt(ProtocolCodes.cmdPa, dataObj);
								socketManager.emit(ProtocolCodes.cmdPa, encryptdata);
								
								dataObj = new JSONObject();
								dataObj.put("data", new JSONObject());
								encryptdata = appData.encrypt(ProtocolCodes.cmdAa, dataObj);
								socketManager.emit(ProtocolCodes.cmdAa, encryptdata);
								appData.showStatus(AvatarStoreActivity.this, "Please wait...");
							}catch(Exception e){
								new StringBuilder("holder.frmrowmain(else part) ==EXP== ").append(e);
								e.printStackTrace();
							}
						}
						// The debounce restarts after either branch, even if the emit threw.
						lastTouchTime = SystemClock.elapsedRealtime();
					}
				}
			});
				
			return view;
		}
		/**
		 * Caches a row's child views so that recycled rows skip findViewById and the sizing code.
		 */
		final class AvatarViewHolder{
			FrameLayout frmrowmain;
			ImageView ivborderimg,ivgridimg,ivchip;
			ProgressBar progressbar;
			TextView tvamt;
			FrameLayout frmamtholder;
		}
	}

}
