/*
 * Popup listing players who can be invited to the current table, split into a global tab and a
 * buddy tab. onCreate lays out the views from a 1280-wide design, makes messageHandler the socket
 * manager's message target and queues the launch data to it. MessageCallback parses each cmdIfip
 * reply into globalInvitees and buddyInvitees, then calls populateInviteList for the selected tab.
 * shownList is the list currently on screen; InviteAdapter and inviteClickListener both index it
 * by the row position held in the invite button's tag. The static instance and messageHandler let
 * other code reach the open screen, and finish and onDestroy reset them.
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
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.welritia.game_utils.ProtocolCodes;
import com.welritia.game_utils.ScreenMetrics;
import com.welritia.game_utils.SoundManager;
import com.welritia.game_utils.TouchFeedback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Players to invite to the current table, opened with the cmdIfip reply. Tab 1 lists global
 * players, tab 2 buddies; an invite (cmdMjtr) marks the row. The table closes this screen once
 * it fills (cmdGti) or the round starts (cmdSmc).
 */
public class PlayInviteActivity extends Activity {

	/**
	 * Set in onCreate and cleared in finish. onDestroy clears it only if it still points at this
	 * screen, so a newer screen's reference is kept.
	 */
	public static PlayInviteActivity instance;
	public static Handler messageHandler;

	FrameLayout popupBackground, contentFrame;
	TextView titleText;
	Button closeButton;
	LinearLayout tabLayout;
	TextView globalTab, buddyTab;
	ListView inviteList;
	TextView emptyText;

	GameManager gameManager;
	GameSocketManager socketManager;
	ImageHelper imageLoader;
	SoundManager soundManager;
	InviteAdapter adapter;
	/**
	 * scaledWidth and scaledHeight are the outputs of setScaledSize and are overwritten by every
	 * call, including calls made from the adapter.
	 */
	int screenWidth, scaledWidth, scaledHeight;
	long lastTouchTime = 0;

	/**
	 * 1 selects the global tab; any other value selects buddies. It decides which list a reply
	 * shows and which empty message appears.
	 */
	int inviteTab = 1;
	ArrayList<HashMap<String, String>> globalInvitees = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> buddyInvitees = new ArrayList<HashMap<String, String>>();
	/**
	 * Refers to one of the two lists; it is not a copy. Marking a map here as invited changes the
	 * tab's own list, so the mark survives tab switches until the next cmdIfip reply replaces both
	 * lists.
	 */
	ArrayList<HashMap<String, String>> shownList = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.play_invite_screen);
			overridePendingTransition(R.anim.from_top_to_bottom, R.anim.none);

			popupBackground = (FrameLayout) findViewById(R.id.frmplayinvitebkgpopup);
			titleText = (TextView) findViewById(R.id.tvplayinvitetitle);
			closeButton = (Button) findViewById(R.id.btnplayinviteclose);
			contentFrame = (FrameLayout) findViewById(R.id.frmplayinvitecontent);
			tabLayout = (LinearLayout) findViewById(R.id.llplayinvitetabs);
			globalTab = (TextView) findViewById(R.id.tvplayinviteglobal);
			buddyTab = (TextView) findViewById(R.id.tvplayinvitebuddy);
			inviteList = (ListView) findViewById(R.id.playinvitelst);
			emptyText = (TextView) findViewById(R.id.tvplayinvitemsg);

			instance = this;
			// Replies are handled by MessageCallback, which holds this activity.
			messageHandler = new Handler(new MessageCallback(this));

			ScreenMetrics.init(this);
			screenWidth = ScreenMetrics.maxDimension();
			FontHelper.initTypeface(this);

			gameManager = GameManager.getInstance(this);
			socketManager = GameSocketManager.getInstance(this);
			GameSocketManager.setMessageTarget(messageHandler);
			imageLoader = ImageHelper.getInstance(this);
			soundManager = SoundManager.getInstance(this);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			params.setMargins(ScreenMetrics.scaleWidth(50), 0, ScreenMetrics.scaleWidth(60), 0);
			popupBackground.setLayoutParams(params);

			params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			params.topMargin = ScreenMetrics.scaleHeight(40);
			titleText.setLayoutParams(params);

			// Example on a 1920-pixel side: 1920*140/1280 = 210 wide and 210*60/140 = 90 high for
			// the close button.
			setScaledSize(140, 60);
			params = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.TOP | Gravity.RIGHT);
			params.topMargin = ScreenMetrics.scaleHeight(40);
			params.rightMargin = ScreenMetrics.scaleWidth(20);
			closeButton.setLayoutParams(params);

			// Only the width is used; the frame's height comes from scaleHeight(580).
			setScaledSize(1000, 560);
			params = new FrameLayout.LayoutParams(scaledWidth, ScreenMetrics.scaleHeight(580), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			params.topMargin = ScreenMetrics.scaleHeight(110);
			contentFrame.setLayoutParams(params);

			params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			params.topMargin = ScreenMetrics.scaleWidth(10);
			tabLayout.setLayoutParams(params);
			// Both tabs get the same scaled 230x60 size, and the buddy tab is offset 20 scaled
			// pixels from the global tab.
			setScaledSize(230, 60);
			globalTab.setLayoutParams(new LinearLayout.LayoutParams(scaledWidth, scaledHeight));
			LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
			tabParams.leftMargin = ScreenMetrics.scaleWidth(20);
			buddyTab.setLayoutParams(tabParams);

			params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP);
			params.topMargin = ScreenMetrics.scaleWidth(90);
			inviteList.setLayoutParams(params);
			inviteList.setDividerHeight(ScreenMetrics.scaleWidth(6));
			emptyText.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

			TextView[] texts = { titleText, globalTab, buddyTab, emptyText };
			// Font sizes matched to texts by index, so the two arrays must stay the same length
			// and order.
			int[] sizes = { 22, 17, 17, 18 };
			for (int i = 0; i < texts.length; i++) {
				texts[i].setTypeface(FontHelper.typeface);
				FontHelper.setTextViewSize(texts[i], sizes[i]);
			}
			closeButton.setTypeface(FontHelper.typeface);
			FontHelper.setButtonSize(closeButton, 15);

			closeButton.setOnTouchListener(touchListener);
			globalTab.setOnTouchListener(touchListener);
			buddyTab.setOnTouchListener(touchListener);
			// Shows tab 1 as selected before any data arrives.
			highlightTab();

			Intent intent = getIntent();
			// The cmdIfip reply is queued through the handler, so the lists are built after onCreate.
			if (intent.hasExtra("data")) {
				Message msg = new Message();
				msg.obj = intent.getStringExtra("data");
				// Queued instead of handled directly, so parsing runs after onCreate has returned
				// and the views exist.
				messageHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			new StringBuilder("onCreate == EXP == ").append(e);
			e.printStackTrace();
		}
	}

	/**
	 * Shows list in the invite list. With refreshOnly the present adapter only redraws, after a
	 * row was marked invited; otherwise a new adapter is built.
	 */
	static void populateInviteList(PlayInviteActivity activity, ArrayList<HashMap<String, String>> list, boolean refreshOnly) {
		// shownList is replaced even when the list is empty, so later clicks always index the list
		// now on screen.
		activity.shownList = list;
		if (list.size() > 0) {
			activity.inviteList.setVisibility(View.VISIBLE);
			activity.emptyText.setVisibility(View.INVISIBLE);
			// When no adapter exists yet, a refresh falls through and builds a new one.
			if (refreshOnly && activity.adapter != null) {
				activity.adapter.notifyDataSetChanged();
			} else {
				activity.adapter = activity.new InviteAdapter();
				activity.inviteList.setAdapter(activity.adapter);
			}
		} else {
			activity.inviteList.setVisibility(View.INVISIBLE);
			activity.emptyText.setVisibility(View.VISIBLE);
			// The empty message depends on the selected tab, so inviteTab must be set before this
			// call.
			activity.emptyText.setText(activity.inviteTab == 1 ? "Nobody is free to invite right now....!" : "None of your buddies is free to invite....!");
		}
	}

	private void highlightTab() {
		// White text on the selected background marks the current tab; the other tab is shown in
		// yellow on the plain background.
		TextView selected = inviteTab == 1 ? globalTab : buddyTab;
		TextView other = inviteTab == 1 ? buddyTab : globalTab;
		selected.setTextColor(Color.WHITE);
		selected.setBackgroundResource(R.drawable.bkg_title_selected);
		other.setTextColor(Color.YELLOW);
		other.setBackgroundResource(R.drawable.bkg_title);
	}

	@Override
	protected void onResume() {
		super.onResume();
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
		// A screen closing after a newer one has opened must not clear the newer screen's statics.
		if (instance == this) {
			instance = null;
			messageHandler = null;
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.none, R.anim.to_bottom_to_top);
		// Unlike onDestroy, finish clears both statics whether or not another screen has set them
		// since.
		instance = null;
		messageHandler = null;
		gameManager.dismissAlert();
		gameManager.hideStatus();
	}

	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touches within 500 ms of the last handled one are ignored
			if (SystemClock.elapsedRealtime() - lastTouchTime < 500)
				return false;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				TouchFeedback.touchDown(v);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				TouchFeedback.touchUp(v);
				soundManager.playClickSound();
				if (v == closeButton) {
					finish();
				} else {
					// Both lists came with the reply, so a tab change needs no request.
					inviteTab = v == globalTab ? 1 : 2;
					highlightTab();
					// Passing false builds a new adapter for the chosen list rather than only
					// redrawing.
					populateInviteList(PlayInviteActivity.this, inviteTab == 1 ? globalInvitees : buddyInvitees, false);
				}
				lastTouchTime = SystemClock.elapsedRealtime();
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				TouchFeedback.touchUp(v);
			}
			return true;
		}
	};

	/**
	 * Invites the row's player to the current table (gameManager.tableId) and marks the row.
	 */
	private OnClickListener inviteClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Uses the same 500 ms debounce as the touch listener, but without press feedback.
			if (SystemClock.elapsedRealtime() - lastTouchTime < 500)
				return;
			soundManager.playClickSound();
			try {
				// The tag is the position set in getView, taken from the current shownList.
				HashMap<String, String> map = shownList.get((Integer) v.getTag());
				JSONObject obj = new JSONObject();
				obj.put("uid", map.get("_id"));
				// The invite is for whatever table gameManager.tableId holds when the button is
				// tapped.
				obj.put("tId", gameManager.tableId);
				socketManager.emit(ProtocolCodes.cmdMjtr, gameManager.encrypt(ProtocolCodes.cmdMjtr, obj));
				// The row is marked as soon as the invite is emitted, without waiting for a reply.
				map.put("invited", "1");
				// refreshOnly redraws through the existing adapter, which disables this row's
				// button.
				populateInviteList(PlayInviteActivity.this, shownList, true);
			} catch (Exception e) {
				new StringBuilder("invite == EXP == ").append(e);
				e.printStackTrace();
			}
			// Stamped even when the invite failed, so a quick retry is still blocked for 500 ms.
			lastTouchTime = SystemClock.elapsedRealtime();
		}
	};

	// Scales a size given for a 1280-wide screen, keeping its aspect ratio
	private void setScaledSize(int width, int height) {
		scaledWidth = (screenWidth * width) / 1280;
		scaledHeight = (scaledWidth * height) / width;
	}

	final class InviteAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return shownList.size();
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
		public View getView(int position, View view, ViewGroup parent) {
			RowHolder holder;
			// Views are looked up and sized only when a row is inflated; recycled rows reuse the
			// holder kept in the view tag.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.play_invite_row, parent, false);
				holder = new RowHolder();
				holder.rowLayout = (LinearLayout) view.findViewById(R.id.llplayinviterow);
				holder.imageHolder = (FrameLayout) view.findViewById(R.id.frmplayinviteimg);
				holder.avatarImage = (ImageView) view.findViewById(R.id.ivplayinviteimg);
				holder.progressBar = (ProgressBar) view.findViewById(R.id.playinvitepro);
				holder.nameText = (TextView) view.findViewById(R.id.tvplayinvitenm);
				holder.inviteButton = (Button) view.findViewById(R.id.btnplayinvite);
				view.setTag(holder);

				// Example on a 1920-pixel side: 1920*850/1280 = 1275 wide and 1275*100/850 = 150
				// high.
				setScaledSize(850, 100);
				holder.rowLayout.setLayoutParams(new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.CENTER));
				setScaledSize(90, 90);
				holder.imageHolder.setLayoutParams(new LinearLayout.LayoutParams(scaledWidth, scaledHeight));
				setScaledSize(40, 40);
				holder.progressBar.setLayoutParams(new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.CENTER));
				// A zero width with weight 1 lets the name take all the space the picture and
				// button leave.
				LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1F);
				nameParams.leftMargin = ScreenMetrics.scaleWidth(20);
				nameParams.gravity = Gravity.CENTER_VERTICAL;
				holder.nameText.setLayoutParams(nameParams);
				holder.nameText.setTypeface(FontHelper.typeface);
				FontHelper.setTextViewSize(holder.nameText, 16);
				setScaledSize(170, 60);
				LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
				buttonParams.gravity = Gravity.CENTER_VERTICAL;
				holder.inviteButton.setLayoutParams(buttonParams);
				holder.inviteButton.setTypeface(FontHelper.typeface);
				FontHelper.setButtonSize(holder.inviteButton, 14);
				// Set once per inflated row; the click handler finds the player through the tag,
				// not through this listener.
				holder.inviteButton.setOnClickListener(inviteClickListener);
			} else {
				holder = (RowHolder) view.getTag();
			}

			HashMap<String, String> map = shownList.get(position);
			String imageUrl = map.get("pp");
			// Relative picture paths are prefixed with gameManager.pictureBaseUrl; full http or
			// https URLs are used as they are.
			if (!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")) {
				imageUrl = gameManager.pictureBaseUrl + imageUrl;
			}
			// The progress bar passed here is the row's spinner for the avatar load.
			imageLoader.loadImage(1000, imageUrl, holder.avatarImage, holder.progressBar);
			holder.nameText.setText(map.get("un"));
			// Re-tagged on every bind, because recycled rows change position.
			holder.inviteButton.setTag(position);
			// An invited player's button stays disabled.
			boolean invited = "1".equals(map.get("invited"));
			holder.inviteButton.setText(invited ? "Invited" : "Invite");
			// A disabled button does not fire its click listener, so a player cannot be invited
			// twice from the same list.
			holder.inviteButton.setEnabled(!invited);
			holder.inviteButton.setAlpha(invited ? 0.7F : 1F);
			return view;
		}

		private final class RowHolder {
			LinearLayout rowLayout;
			FrameLayout imageHolder;
			ImageView avatarImage;
			ProgressBar progressBar;
			TextView nameText;
			Button inviteButton;
		}
	}

	/**
	 * Handles server messages on the invite screen. Only cmdIfip is acted on; other commands are
	 * ignored.
	 */
	static final class MessageCallback implements Handler.Callback {
		final PlayInviteActivity activity;

		MessageCallback(PlayInviteActivity activity) {
			this.activity = activity;
		}

		@Override
		public final boolean handleMessage(Message message) {
			try {
				// message.obj must be a JSON string. Anything else throws, and the catch returns
				// false with no change.
				JSONObject serverMessage = new JSONObject(message.obj.toString());
				// getString throws when "en" is missing, and that message is dropped in the same
				// way.
				if (serverMessage.getString("en").equals(ProtocolCodes.cmdIfip)) {
					// Both lists are replaced, not appended, so each reply is the full invitee set.
					this.activity.globalInvitees = new ArrayList<>();
					this.activity.buddyInvitees = new ArrayList<>();
					JSONArray data = serverMessage.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject invitee = data.getJSONObject(i);
						HashMap<String, String> hashMap = new HashMap<>();
						// getString throws if any key is missing. The catch then drops the rest of the
						// message, leaving the lists partly filled.
						String uid = invitee.getString("_id");
						String name = invitee.getString("un");
						String profilePic = invitee.getString("pp");
						String points = invitee.getString("det");
						String type = invitee.getString("type");
						hashMap.put("_id", uid);
						hashMap.put("un", name);
						hashMap.put("pp", profilePic);
						hashMap.put("det", points);
						hashMap.put("type", type);
						// Each invitee starts as not yet invited ("0").
						hashMap.put("invited", "0");
						// Entries whose type is neither "global" nor "buddy" are not listed.
						if (type.equals("global")) {
							this.activity.globalInvitees.add(hashMap);
						} else if (type.equals("buddy")) {
							this.activity.buddyInvitees.add(hashMap);
						}
					}
					// Tab 1 shows global invitees; any other tab shows buddies.
					if (this.activity.inviteTab == 1) {
						PlayInviteActivity.populateInviteList(this.activity, this.activity.globalInvitees, false);
					} else {
						PlayInviteActivity.populateInviteList(this.activity, this.activity.buddyInvitees, false);
					}
				}
				// Returning false lets the Handler's own handleMessage run as well.
				return false;
			} catch (Exception exp) {
				new StringBuilder("Listen Event == EXP == ").append(exp);
				return false;
			}
		}
	}
}
