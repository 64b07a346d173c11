/*
 * Shows a popup list of notification entries whose row buttons send a command for that entry over
 * the shared game socket. onCreate sizes the views from a 1280-wide design and makes
 * messageHandler the socket manager's message target. It then posts the launch extra to that
 * handler, so the extra is handled only after setup has finished. Rows come from requests, a list
 * of string maps, and each button's tag holds its row position, which sendForEntry uses to look up
 * the entry's id. One debounce time, lastTouchTime, gates every touch, and finish() clears the
 * static handler and any alert or status overlay.
 */
package com.welritia.kachufulmultiplayer;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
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

import org.json.JSONObject;

/**
 * Notification inbox, opened with the NRD reply ("data"): table invitations ("joinTable") and
 * gifted chips ("send"). An invitation is accepted like a challenge (HALLR, accepted 1); gifted
 * chips are acknowledged, and any entry removed, with RN. Both carry the entry's _id.
 */
public class NotificationActivity extends Activity {

	FrameLayout popupBackground;
	FrameLayout contentFrame;
	TextView titleText;
	Button closeButton;
	ListView requestListView;
	TextView emptyView;
	RequestAdapter adapter;
	/**
	 * Longest screen side in pixels, the basis that setScaledSize scales from.
	 */
	int screenWidth;
	/**
	 * Outputs of setScaledSize. Each call overwrites both, so they must be read straight after the
	 * call that set them.
	 */
	int scaledWidth;
	int scaledHeight;
	GameManager gameManager;
	GameSocketManager socketManager;
	SoundManager soundManager;
	ImageHelper imageLoader;
	/**
	 * Debounce base for touches. onResume and onPause set it 300 ms into the future, so with the
	 * 500 ms gap touches stay blocked for about 800 ms after either.
	 */
	long lastTouchTime = 0;
	/**
	 * Rows drawn by RequestAdapter, indexed by the position held in each button tag. sendForEntry
	 * reads the "id" key and getView reads type, pp, unm, chip, tblType and moment.
	 */
	ArrayList<HashMap<String, String>> requests = new ArrayList<HashMap<String, String>>();

	/**
	 * Static so the reply handler can be reached while the screen is open; null after finish().
	 */
	public static Handler messageHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.screens2_notification);
			overridePendingTransition(R.anim.from_top_to_bottom, R.anim.none);

			popupBackground = (FrameLayout) findViewById(R.id.frmnotibkgpopup);
			titleText = (TextView) findViewById(R.id.tvnotititle);
			closeButton = (Button) findViewById(R.id.btnnoticlose);
			contentFrame = (FrameLayout) findViewById(R.id.frmnoticontent);
			requestListView = (ListView) findViewById(R.id.notilst);
			emptyView = (TextView) findViewById(R.id.tvnotiempty);

			// Created before setMessageTarget below, so the socket manager never gets a null
			// target from this screen.
			messageHandler = new Handler(new NotificationHandler(this));

			ScreenMetrics.init(this);
			screenWidth = ScreenMetrics.maxDimension();
			FontHelper.initTypeface(this);
			gameManager = GameManager.getInstance(this);
			socketManager = GameSocketManager.getInstance(this);
			GameSocketManager.setMessageTarget(messageHandler);
			imageLoader = ImageHelper.getInstance(this);
			soundManager = SoundManager.getInstance(this);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			// Scaled margins of 50 on the left and 60 on the right, so the popup is not exactly
			// centred.
			params.setMargins(ScreenMetrics.scaleWidth(50), 0, ScreenMetrics.scaleWidth(60), 0);
			popupBackground.setLayoutParams(params);

			params = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			params.topMargin = ScreenMetrics.scaleHeight(55);
			titleText.setLayoutParams(params);

			// Example on a 1920-pixel side: 1920*160/1280 = 240 wide and 240*70/160 = 105 high for
			// the close button.
			setScaledSize(160, 70);
			params = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.TOP | Gravity.RIGHT);
			params.topMargin = ScreenMetrics.scaleHeight(50);
			params.rightMargin = ScreenMetrics.scaleWidth(20);
			closeButton.setLayoutParams(params);

			// Only scaledWidth is used here. The frame's height comes from scaleHeight(540), not
			// from the 550 passed in.
			setScaledSize(1000, 550);
			params = new FrameLayout.LayoutParams(
					scaledWidth, ScreenMetrics.scaleHeight(540), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			params.topMargin = ScreenMetrics.scaleHeight(130);
			contentFrame.setLayoutParams(params);
			requestListView.setDividerHeight(ScreenMetrics.scaleWidth(4));

			titleText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(titleText, 22);
			emptyView.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(emptyView, 18);
			closeButton.setTypeface(FontHelper.typeface);
			FontHelper.setButtonSize(closeButton, 16);

			closeButton.setOnTouchListener(touchListener);

			Intent i = getIntent();
			// The NRD reply goes through the same handler as live replies, after onCreate.
			if (i.hasExtra("data")) {
				// The message carries only obj, the raw reply string, and leaves what at its
				// default value.
				Message msg = new Message();
				msg.obj = i.getStringExtra("data");
				messageHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			// setup failures are ignored
		}
	}

	/**
	 * Sends command with the entry's _id and waits for the reply: GTI for an accepted
	 * invitation, RN for a removed entry.
	 */
	void sendForEntry(String command, int position) {
		try {
			JSONObject obj = new JSONObject();
			// Reads the row that was tapped. If requests has changed so that the position is out
			// of range, the call throws, the catch prints it, and nothing is sent.
			obj.put("_id", requests.get(position).get("id"));
			// Only the accept command carries accepted = 1. RN sends just the _id.
			if (command.equals(ProtocolCodes.cmdHallr)) {
				obj.put("accepted", 1);
			}
			// The payload is encrypted under the same command name it is emitted with.
			String msg = gameManager.encrypt(command, obj);
			socketManager.emit(command, msg);
			// The wait overlay stays up until something hides it, for example a new RequestAdapter
			// or finish().
			gameManager.showStatus(NotificationActivity.this, "Please wait...");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		GameSocketManager.registerContext(this);
		// Coming back to the screen blocks touches until 800 ms from now, which stops a touch
		// carried over from the previous screen.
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
		// finish() already clears the handler; this also covers the screen being destroyed without
		// finish().
		messageHandler = null;
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.none, R.anim.to_bottom_to_top);
		// Cleared right after finishing, so the static field no longer reaches this closing
		// screen.
		messageHandler = null;
		gameManager.dismissAlert();
		gameManager.hideStatus();
	}

	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ignore touches within 500 ms of the last handled one
			if (SystemClock.elapsedRealtime() - lastTouchTime < 500)
				return false;

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				TouchFeedback.touchDown(v);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				TouchFeedback.touchUp(v);
				soundManager.playClickSound();
				if (v == closeButton) {
					finish();
				} else if (v.getId() == R.id.btnnotijoin) {
					// The tag is the Integer position that getView set on this row's buttons.
					sendForEntry(ProtocolCodes.cmdHallr, (Integer) v.getTag());
				} else {
					// Remove, or Collect for gifted chips
					sendForEntry(ProtocolCodes.cmdRn, (Integer) v.getTag());
				}
				// The debounce is stamped only on a handled release, not on a press or cancel.
				lastTouchTime = SystemClock.elapsedRealtime();
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				// A cancelled gesture only undoes the press feedback and sends nothing.
				TouchFeedback.touchUp(v);
			}
			return true;
		}
	};

	/**
	 * Example: on a 1920-pixel side, (1000, 550) gives 1920*1000/1280 = 1500 wide and
	 * 1500*550/1000 = 825 high. Integer division truncates both values.
	 */
	private void setScaledSize(int width, int height) {
		// Scales a 1280-wide design size to the screen, keeping its aspect ratio.
		scaledWidth = (screenWidth * width) / 1280;
		scaledHeight = (scaledWidth * height) / width;
	}

	/**
	 * Built when the list is ready, so the status overlay is hidden here.
	 */
	final class RequestAdapter extends BaseAdapter {

		public RequestAdapter() {
			// Each new adapter hides the status overlay that sendForEntry shows.
			gameManager.hideStatus();
		}

		@Override
		public int getCount() {
			return requests.size();
		}

		@Override
		public Object getItem(int position) {
			// No item objects or ids are exposed. Rows are identified only by the position tags on
			// their buttons.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				// Rows are recycled, so every branch below sets visibility and text again;
				// otherwise a recycled row could keep another row's state.
				view = getLayoutInflater().inflate(R.layout.screens2_notification_row, parent, false);
			}
			ImageView avatarImage = (ImageView) view.findViewById(R.id.ivnotiimg);
			TextView messageText = (TextView) view.findViewById(R.id.tvnotimsg);
			TextView timeText = (TextView) view.findViewById(R.id.tvnotitime);
			Button joinButton = (Button) view.findViewById(R.id.btnnotijoin);
			Button removeButton = (Button) view.findViewById(R.id.btnnotiremove);

			messageText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(messageText, 15);
			timeText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(timeText, 12);
			joinButton.setTypeface(FontHelper.typeface);
			FontHelper.setButtonSize(joinButton, 15);
			removeButton.setTypeface(FontHelper.typeface);
			FontHelper.setButtonSize(removeButton, 15);

			HashMap<String, String> map = requests.get(position);
			String type = map.get("type");
			String imageUrl = map.get("pp");
			// relative image paths are resolved against the server prefix
			if (!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")) {
				imageUrl = gameManager.pictureBaseUrl + imageUrl;
			}
			// Loads the avatar with no progress view.
			imageLoader.loadImage(4, imageUrl, avatarImage, null);

			// Gifted chips have only Collect (RN); an invitation has Join and Remove.
			if (type.equalsIgnoreCase("send")) {
				messageText.setText(map.get("unm") + " sent you " + NumberFormatter.formatIndianCurrency(map.get("chip")) + " chips");
				joinButton.setVisibility(View.GONE);
				removeButton.setText("Collect");
			} else if (type.equalsIgnoreCase("joinTable")) {
				// A tblType of "1" reads as private; any other value reads as public.
				messageText.setText(map.get("unm") + " invited you to a " + (map.get("tblType").equals("1") ? "private" : "public") + " table");
				joinButton.setVisibility(View.VISIBLE);
				removeButton.setText("Remove");
			} else {
				messageText.setText(map.get("unm"));
				joinButton.setVisibility(View.GONE);
				removeButton.setText("Remove");
			}
			timeText.setText(map.get("moment"));

			// Tags are reset on every bind, because a recycled row may have held a different
			// position.
			joinButton.setTag(Integer.valueOf(position));
			removeButton.setTag(Integer.valueOf(position));
			joinButton.setOnTouchListener(touchListener);
			removeButton.setOnTouchListener(touchListener);
			return view;
		}
	}
}
