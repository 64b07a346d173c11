/*
 * Shows the player's conversations in a popup list. onCreate scales the popup to a 1280-wide
 * design, makes a static Handler the socket's message target, and passes the reply from the "data"
 * extra through that handler. Each row's Open and Delete buttons carry their row position as a
 * tag. The shared touchListener debounces taps and calls openConversation or deleteConversation.
 * Each of these encrypts a JSON object holding the partner's _id, emits it over GameSocketManager,
 * and shows a "Please wait..." status that finish() hides again. Socket replies reach
 * MessageHandler through messageHandler.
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
import com.welritia.game_utils.ProtocolCodes;
import com.welritia.game_utils.ScreenMetrics;
import com.welritia.game_utils.SoundManager;
import com.welritia.game_utils.TouchFeedback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Message inbox, opened with the GGCH reply ("data"): one row per conversation partner (_id)
 * with the last message. Open asks for the history (GCTH), which opens ChatActivity with that
 * partner; Delete removes the conversation (DCM).
 */
public class MessageActivity extends Activity {

	FrameLayout popupBackground;
	FrameLayout contentFrame;
	TextView titleText;
	Button closeButton;
	ListView messageListView;
	TextView noResultText;
	MessageAdapter messageAdapter;
	/**
	 * Largest screen dimension from ScreenMetrics.maxDimension; it is the base that setScaledSize
	 * scales from.
	 */
	int screenWidth;
	/**
	 * scaledWidth and scaledHeight are outputs of setScaledSize; each call overwrites them, and
	 * they are read right after it.
	 */
	int scaledWidth;
	int scaledHeight;
	GameManager gameManager;
	GameSocketManager socketManager;
	SoundManager soundManager;
	ImageHelper imageLoader;
	/**
	 * Debounce time in elapsedRealtime milliseconds. onResume and onPause set it 300 ms ahead, so
	 * taps are ignored for 800 ms after either call.
	 */
	long lastTouchTime = 0;
	/**
	 * Rows for the adapter; getView and the request methods read the keys id, pp, unm, message and
	 * moment from each map.
	 */
	ArrayList<HashMap<String, String>> messages = new ArrayList<HashMap<String, String>>();
	// Row of the delete waiting for its DCM reply; -1 means nothing is selected
	int selectedPosition = -1;

	/**
	 * Static so the reply handler can be reached while the screen is open; null after finish().
	 */
	public static Handler messageHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.screens2_message);
			overridePendingTransition(R.anim.from_top_to_bottom, R.anim.none);

			popupBackground = (FrameLayout) findViewById(R.id.frmmsgbkgpopup);
			titleText = (TextView) findViewById(R.id.tvmsgtitle);
			closeButton = (Button) findViewById(R.id.btnmsgclose);
			contentFrame = (FrameLayout) findViewById(R.id.frmmsgcontent);
			messageListView = (ListView) findViewById(R.id.msglst);
			noResultText = (TextView) findViewById(R.id.tvmsgempty);

			// Created before setMessageTarget and before the data extra is sent, because both use
			// it.
			messageHandler = new Handler(new MessageHandler(this));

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
			params.setMargins(ScreenMetrics.scaleWidth(50), 0, ScreenMetrics.scaleWidth(60), 0);
			popupBackground.setLayoutParams(params);

			params = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			params.topMargin = ScreenMetrics.scaleHeight(55);
			titleText.setLayoutParams(params);

			// With a 1920-pixel max dimension, 160x70 scales to 240x105; on a 1280 screen it stays
			// 160x70.
			setScaledSize(160, 70);
			params = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.TOP | Gravity.RIGHT);
			params.topMargin = ScreenMetrics.scaleHeight(50);
			params.rightMargin = ScreenMetrics.scaleWidth(20);
			closeButton.setLayoutParams(params);

			// Only scaledWidth is used here; the frame's height comes from scaleHeight(540), not
			// from the 550 in this ratio.
			setScaledSize(1000, 550);
			params = new FrameLayout.LayoutParams(
					scaledWidth, ScreenMetrics.scaleHeight(540), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			params.topMargin = ScreenMetrics.scaleHeight(130);
			contentFrame.setLayoutParams(params);
			messageListView.setDividerHeight(ScreenMetrics.scaleWidth(4));

			titleText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(titleText, 22);
			noResultText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(noResultText, 18);
			closeButton.setTypeface(FontHelper.typeface);
			FontHelper.setButtonSize(closeButton, 16);

			closeButton.setOnTouchListener(touchListener);

			Intent i = getIntent();
			// The GGCH reply goes through the same handler as live replies, after onCreate.
			if (i.hasExtra("data")) {
				Message msg = new Message();
				msg.obj = i.getStringExtra("data");
				messageHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			// setup failures are ignored
		}
	}

	/**
	 * Makes the row's partner the chat partner and asks for the history; the GCTH reply opens
	 * ChatActivity.
	 */
	void openConversation(int position) {
		try {
			// The row's "id" becomes both the stored chatPartnerId and the _id in the request.
			String partnerId = messages.get(position).get("id");
			gameManager.chatPartnerId = partnerId;
			JSONObject obj = new JSONObject();
			obj.put("_id", partnerId);
			// The encrypted string is emitted under the same protocol code that was passed to
			// encrypt.
			String msg = gameManager.encrypt(ProtocolCodes.cmdGcth, obj);
			socketManager.emit(ProtocolCodes.cmdGcth, msg);
			gameManager.showStatus(MessageActivity.this, "Please wait...");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The DCM reply removes the row at selectedPosition.
	 */
	void deleteConversation(int position) {
		try {
			// Set before the request is emitted, so it is in place whenever the reply arrives;
			// only the latest position is kept.
			selectedPosition = position;
			JSONObject obj = new JSONObject();
			obj.put("_id", messages.get(position).get("id"));
			String msg = gameManager.encrypt(ProtocolCodes.cmdDcm, obj);
			socketManager.emit(ProtocolCodes.cmdDcm, msg);
			gameManager.showStatus(MessageActivity.this, "Please wait...");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity with the socket manager each time it comes back to the
		// foreground.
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
		messageHandler = null;
	}

	@Override
	public void finish() {
		super.finish();
		// Plays the slide-up exit, the reverse of the from_top_to_bottom entry set in onCreate.
		overridePendingTransition(R.anim.none, R.anim.to_bottom_to_top);
		messageHandler = null;
		// Closes any alert and the "Please wait..." status left by an open or delete request.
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
				// Any other touched view is treated as a row button: btnmsgopen opens, and every
				// other id deletes. Both read the position tag set in getView.
				if (v == closeButton) {
					finish();
				} else if (v.getId() == R.id.btnmsgopen) {
					openConversation((Integer) v.getTag());
				} else {
					deleteConversation((Integer) v.getTag());
				}
				// Only a completed tap restarts the 500 ms debounce window; a DOWN or CANCEL event
				// does not.
				lastTouchTime = SystemClock.elapsedRealtime();
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				TouchFeedback.touchUp(v);
			}
			// Consuming the event keeps this view receiving the later events of the gesture,
			// including the UP that triggers the action.
			return true;
		}
	};

	private void setScaledSize(int width, int height) {
		// Scales a 1280-wide design size to the screen, keeping its aspect ratio.
		scaledWidth = (screenWidth * width) / 1280;
		// The height keeps the design ratio; for example, 1000x550 on a 1920 screen gives a width
		// of 1500 and then a height of 825.
		scaledHeight = (scaledWidth * height) / width;
	}

	/**
	 * Built when the list is ready, so the "Setting data..." status is hidden here.
	 */
	final class MessageAdapter extends BaseAdapter {

		public MessageAdapter() {
			gameManager.hideStatus();
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are looked up in messages by position in getView, so no item object or id is
			// provided here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Recycled row views are reused, and every field below is set again on each bind so no
			// earlier row's data stays visible.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.screens2_message_row, parent, false);
			}
			ImageView avatarImage = (ImageView) view.findViewById(R.id.ivmsgimg);
			TextView nameText = (TextView) view.findViewById(R.id.tvmsgname);
			TextView messageText = (TextView) view.findViewById(R.id.tvmsgtext);
			TextView timeText = (TextView) view.findViewById(R.id.tvmsgtime);
			Button openButton = (Button) view.findViewById(R.id.btnmsgopen);
			Button deleteButton = (Button) view.findViewById(R.id.btnmsgdelete);

			nameText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(nameText, 16);
			messageText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(messageText, 14);
			timeText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(timeText, 12);
			openButton.setTypeface(FontHelper.typeface);
			FontHelper.setButtonSize(openButton, 15);
			deleteButton.setTypeface(FontHelper.typeface);
			FontHelper.setButtonSize(deleteButton, 15);

			HashMap<String, String> map = messages.get(position);
			String imageUrl = map.get("pp");
			// relative image paths are resolved against the server prefix
			if (!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")) {
				imageUrl = gameManager.pictureBaseUrl + imageUrl;
			}
			imageLoader.loadImage(4, imageUrl, avatarImage, null);
			nameText.setText(map.get("unm"));
			messageText.setText(map.get("message"));
			timeText.setText(map.get("moment"));

			// Tags are set again on every bind, so a recycled button reports its current row's
			// position to touchListener.
			openButton.setTag(Integer.valueOf(position));
			deleteButton.setTag(Integer.valueOf(position));
			openButton.setOnTouchListener(touchListener);
			deleteButton.setOnTouchListener(touchListener);
			return view;
		}
	}
}
