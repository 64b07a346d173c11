/*
 * Lays out a popup list of table categories scaled to the screen, then routes every server reply,
 * including the one passed in at launch, through a single Handler callback. That callback rebuilds
 * five parallel string lists from the reply and attaches a TableAdapter that reads them by row
 * position, with each row's join button tagged by its position. One debounced touch listener
 * serves the close button and every join button. The game-info reply resets the shared
 * GameManager, starts PlayActivity and finishes this screen, and the callback and adapter both
 * read and write this activity's fields directly.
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
import android.widget.ListView;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Table list, opened with the GPTCL reply ("data"): one row per table category with its name,
 * boot range, minimum chips and capacity. Joining a category sends FTAJ with its _id; the GTI
 * reply opens the game.
 */
public class PlayOnTableActivity extends Activity {

	FrameLayout popupBackground;
	FrameLayout contentFrame;
	TextView titleText;
	Button closeButton;
	ListView tableList;
	/**
	 * Largest screen dimension, used as the width that the 1280-wide design sizes are scaled
	 * against in setScaledSize.
	 */
	int screenWidth;
	/**
	 * Outputs of setScaledSize; each call overwrites both, so they must be read right after the
	 * call that set them.
	 */
	int scaledWidth;
	int scaledHeight;
	GameManager gameManager;
	GameSocketManager socketManager;
	SoundManager soundManager;
	/**
	 * Moment in elapsedRealtime milliseconds that the 500 ms touch debounce counts from; it can be
	 * set into the future to block touches for longer.
	 */
	long lastTouchTime = 0;
	/**
	 * Only the GPTCL handler fills these, and it swaps in new lists rather than clearing them; the
	 * adapter reads the fields on every call, so it always sees the current lists.
	 */
	ArrayList<String> tableIds = new ArrayList<String>();
	ArrayList<String> tableNames = new ArrayList<String>();
	ArrayList<String> blindRanges = new ArrayList<String>();
	ArrayList<String> minChips = new ArrayList<String>();
	ArrayList<String> capacities = new ArrayList<String>();

	/**
	 * Static so the reply handler can be reached while the screen is open; null after finish().
	 */
	public static Handler messageHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.screens2_playontable);
			overridePendingTransition(R.anim.from_top_to_bottom, R.anim.none);

			popupBackground = (FrameLayout) findViewById(R.id.frmtablebkgpopup);
			titleText = (TextView) findViewById(R.id.tvtabletitle);
			closeButton = (Button) findViewById(R.id.btntableclose);
			contentFrame = (FrameLayout) findViewById(R.id.frmtablecontent);
			tableList = (ListView) findViewById(R.id.tablelst);

			// The Handler must exist before setMessageTarget below hands it to the socket manager.
			messageHandler = new Handler(new MessageCallback(this));

			ScreenMetrics.init(this);
			screenWidth = ScreenMetrics.maxDimension();
			FontHelper.initTypeface(this);
			gameManager = GameManager.getInstance(this);
			socketManager = GameSocketManager.getInstance(this);
			// From here on, socket replies are delivered to this screen's handler.
			GameSocketManager.setMessageTarget(messageHandler);
			soundManager = SoundManager.getInstance(this);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			params.setMargins(ScreenMetrics.scaleWidth(50), 0, ScreenMetrics.scaleWidth(60), 0);
			popupBackground.setLayoutParams(params);

			params = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			params.topMargin = ScreenMetrics.scaleHeight(55);
			titleText.setLayoutParams(params);

			// Close button size: the 160x70 design size scaled by width, so a screenWidth of 1920
			// gives 240x105.
			setScaledSize(160, 70);
			params = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.TOP | Gravity.RIGHT);
			params.topMargin = ScreenMetrics.scaleHeight(50);
			params.rightMargin = ScreenMetrics.scaleWidth(20);
			closeButton.setLayoutParams(params);

			// Only scaledWidth is used here (1500 on a 1920 screen); the frame's height is scaled
			// separately from 540.
			setScaledSize(1000, 550);
			params = new FrameLayout.LayoutParams(
					scaledWidth, ScreenMetrics.scaleHeight(540), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			params.topMargin = ScreenMetrics.scaleHeight(130);
			contentFrame.setLayoutParams(params);
			tableList.setDividerHeight(ScreenMetrics.scaleWidth(4));

			titleText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(titleText, 22);
			closeButton.setTypeface(FontHelper.typeface);
			FontHelper.setButtonSize(closeButton, 16);

			closeButton.setOnTouchListener(touchListener);

			Intent i = getIntent();
			// The GPTCL reply goes through the same handler as live replies, after onCreate.
			if (i.hasExtra("data")) {
				Message msg = new Message();
				msg.obj = i.getStringExtra("data");
				// sendMessage queues the message instead of running it now, so the lists and
				// adapter are built after onCreate returns.
				messageHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			// setup failures are ignored
		}
	}

	/**
	 * Asks the server for a seat at a table of the chosen category.
	 */
	void joinTable(int position) {
		try {
			JSONObject obj = new JSONObject();
			// position comes from a row button's tag, so it indexes tableIds as last rebuilt.
			obj.put("_id", tableIds.get(position));
			// The same command code both selects the encryption and names the emitted event.
			String msg = gameManager.encrypt(ProtocolCodes.cmdFtaj, obj);
			socketManager.emit(ProtocolCodes.cmdFtaj, msg);
			// The wait status stays up until finish hides it, either when the game-info reply
			// arrives or when the screen is closed.
			gameManager.showStatus(PlayOnTableActivity.this, "Please wait...");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		GameSocketManager.registerContext(this);
		// Pushing the mark 300 ms ahead blocks touches for 800 ms after resuming: now minus (now +
		// 300) is -300, and it stays under 500 until 800 ms pass.
		lastTouchTime = SystemClock.elapsedRealtime() + 300;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The same 800 ms block applies on pause, so a touch that lands while the screen is
		// leaving is ignored.
		lastTouchTime = SystemClock.elapsedRealtime() + 300;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared here as well as in finish, because the activity can be destroyed without finish
		// being called.
		messageHandler = null;
	}

	@Override
	public void finish() {
		super.finish();
		// Must come after super.finish() so the closing slide replaces the default transition.
		overridePendingTransition(R.anim.none, R.anim.to_bottom_to_top);
		messageHandler = null;
		// Closing also removes any alert and wait status the game manager is showing for this
		// screen.
		gameManager.dismissAlert();
		gameManager.hideStatus();
	}

	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ignore touches within 500 ms of the last handled one
			if (SystemClock.elapsedRealtime() - lastTouchTime < 500)
				return false;

			// Only ACTION_UP acts; DOWN and CANCEL only change the pressed look.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				TouchFeedback.touchDown(v);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				TouchFeedback.touchUp(v);
				soundManager.playClickSound();
				if (v == closeButton) {
					finish();
				} else {
					// The join buttons of the rows carry their row position as tag
					joinTable((Integer) v.getTag());
				}
				// The debounce counts from the release, so a second tap within 500 ms of it is
				// dropped.
				lastTouchTime = SystemClock.elapsedRealtime();
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				TouchFeedback.touchUp(v);
			}
			// Returning true consumes the event, so the button's own touch handling does not run.
			return true;
		}
	};

	private void setScaledSize(int width, int height) {
		// Scales a 1280-wide design size to the screen, keeping its aspect ratio.
		scaledWidth = (screenWidth * width) / 1280;
		// Integer division truncates at each step, and the height comes from the already truncated
		// width, not from screenWidth.
		scaledHeight = (scaledWidth * height) / width;
	}

	/**
	 * Reads the five parallel lists by position; they are filled to the same length.
	 */
	final class TableAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows tableIds alone.
			return tableIds.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are reached through their button tags, so no item or id is provided.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				// A recycled row is reused as it is; its fonts, texts and tag are all set again
				// below, so nothing from its old position remains.
				view = getLayoutInflater().inflate(R.layout.screens2_playontable_row, parent, false);
			}
			TextView nameText = (TextView) view.findViewById(R.id.tvtablename);
			TextView bootText = (TextView) view.findViewById(R.id.tvtableboot);
			TextView minChipsText = (TextView) view.findViewById(R.id.tvtableminchips);
			TextView capacityText = (TextView) view.findViewById(R.id.tvtablecapacity);
			Button joinButton = (Button) view.findViewById(R.id.btntablejoin);

			nameText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(nameText, 18);
			bootText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(bootText, 14);
			minChipsText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(minChipsText, 14);
			capacityText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(capacityText, 14);
			joinButton.setTypeface(FontHelper.typeface);
			FontHelper.setButtonSize(joinButton, 16);

			nameText.setText(tableNames.get(position));
			bootText.setText("Boot : " + blindRanges.get(position));
			minChipsText.setText("Min Chips : " + minChips.get(position));
			capacityText.setText("Capacity : " + capacities.get(position));
			// Boxed position, read back by the touch listener's (Integer) cast.
			joinButton.setTag(Integer.valueOf(position));
			joinButton.setOnTouchListener(touchListener);
			return view;
		}
	}

	/**
	 * Handles server messages on the table list screen: cmdGptcl fills the table list, and cmdGti
	 * opens the game.
	 */
	static final class MessageCallback implements Handler.Callback {
		/**
		 * Strong reference to the activity that created this callback, kept for as long as its
		 * Handler lives.
		 */
		final PlayOnTableActivity activity;

		MessageCallback(PlayOnTableActivity activity) {
			this.activity = activity;
		}

		@Override
		public final boolean handleMessage(Message message) {
			try {
				// Each message carries the reply as text, and "en" names the event.
				JSONObject serverMessage = new JSONObject(message.obj.toString());
				String command = serverMessage.getString("en");
				if (command.equals(ProtocolCodes.cmdGptcl)) {
					// Five parallel lists are rebuilt fresh. Index i in every list belongs to the same
					// table, so they must stay the same length.
					this.activity.tableIds = new ArrayList<>();
					this.activity.tableNames = new ArrayList<>();
					this.activity.blindRanges = new ArrayList<>();
					this.activity.minChips = new ArrayList<>();
					this.activity.capacities = new ArrayList<>();
					JSONArray data = serverMessage.getJSONArray("data");
					// With an empty data array the loop body never runs, so setAdapter is never
					// reached.
					for (int i = 0; i < data.length(); i++) {
						JSONObject tableJson = data.getJSONObject(i);
						// A missing key or non-numeric value throws. The remaining tables are skipped,
						// and the lists are left partly filled.
						this.activity.tableIds.add(tableJson.getString("_id"));
						this.activity.tableNames.add(tableJson.getString("cn"));
						// Blind ranges up to and including 1,000,000 use full Indian format; above
						// that both bounds are abbreviated. So maxbv 1000000 is full, while 1000001 is
						// abbreviated.
						if (tableJson.getLong("maxbv") <= 1000000) {
							this.activity.blindRanges.add(NumberFormatter.formatIndianCurrency(tableJson.getLong("minbv") + "") + " - " + NumberFormatter.formatIndianCurrency(tableJson.getLong("maxbv") + ""));
						} else {
							this.activity.blindRanges.add(NumberFormatter.abbreviateLong(tableJson.getLong("minbv")) + " - " + NumberFormatter.abbreviateLong(tableJson.getLong("maxbv")));
						}
						// Minimum chips and capacity switch to abbreviated form at 10,000,000 itself
						// (strict <), unlike the inclusive blind limit.
						if (tableJson.getLong("minc") < 10000000) {
							this.activity.minChips.add(NumberFormatter.formatIndianCurrency(tableJson.getLong("minc") + ""));
						} else {
							this.activity.minChips.add(NumberFormatter.abbreviateLong(tableJson.getLong("minc")));
						}
						if (tableJson.getLong("cap") < 10000000) {
							this.activity.capacities.add(NumberFormatter.formatIndianCurrency(tableJson.getLong("cap") + ""));
						} else {
							this.activity.capacities.add(NumberFormatter.abbreviateLong(tableJson.getLong("cap")));
						}
						// A new adapter is attached after each table is added, so tables parsed
						// before a failing one are already bound to the list.
						this.activity.tableList.setAdapter(this.activity.new TableAdapter());
					}
				} else if (command.equals(ProtocolCodes.cmdGti)) {
					// Game data is reset before PlayActivity starts. The whole server message is
					// passed as the "data" extra, and this screen is finished so Back does not return
					// to it.
					this.activity.gameManager.reset();
					Intent intent = new Intent(this.activity, PlayActivity.class);
					intent.putExtra("data", serverMessage.toString());
					this.activity.startActivity(intent);
					this.activity.finish();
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
