/*
 * Lays out a popup listing boot values for one game mode and routes every server reply, including
 * the one passed in at launch, through one Handler callback. The GPTL reply keeps its raw text and
 * flattens its grouped values into a sorted bootList, which BootListAdapter shows with each play
 * button tagged by its value. A play tap records mode, boot and category in the shared GameManager
 * and emits the join request. The game-info reply then either saves those as the mode's default
 * and opens PlayActivity, or shows the server's message. The close button and all play buttons
 * share one debounced touch listener.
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
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Boot value chooser, opened with the GPTL reply ("data") and the game mode ("mode", 0 quick,
 * 1 round). Choosing a value joins a table of that mode with it (PWBA).
 */
public class SelectBootActivity extends Activity {

	FrameLayout popupBackground;
	FrameLayout contentFrame;
	TextView titleText;
	Button closeButton;
	ListView bootListView;
	int screenWidth;
	int scaledWidth;
	int scaledHeight;
	/**
	 * Taken from the "mode" extra, 0 when the extra is missing, and copied into
	 * gameManager.gameMode at join time.
	 */
	int mode;
	GameManager gameManager;
	GameSocketManager socketManager;
	SoundManager soundManager;
	long lastTouchTime = 0;
	/**
	 * Raw GPTL reply text, passed to GameManager.getCategoryId together with the chosen boot.
	 */
	String bootJsonText = "";
	/**
	 * Null until the first GPTL reply is handled; the adapter is attached only after the list has
	 * been built.
	 */
	ArrayList<Long> bootList;

	/**
	 * Static so the reply handler can be reached while the screen is open; null after finish().
	 */
	public static Handler messageHandler;

	// Closes the server's refusal alert
	View.OnClickListener alertListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			gameManager.dismissAlert();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.screens2_selectboot);
			overridePendingTransition(R.anim.from_top_to_bottom, R.anim.none);

			popupBackground = (FrameLayout) findViewById(R.id.frmbootbkgpopup);
			titleText = (TextView) findViewById(R.id.tvboottitle);
			closeButton = (Button) findViewById(R.id.btnbootclose);
			contentFrame = (FrameLayout) findViewById(R.id.frmbootcontent);
			bootListView = (ListView) findViewById(R.id.bootlst);

			messageHandler = new Handler(new MessageCallback(this));

			ScreenMetrics.init(this);
			screenWidth = ScreenMetrics.maxDimension();
			FontHelper.initTypeface(this);
			gameManager = GameManager.getInstance(this);
			socketManager = GameSocketManager.getInstance(this);
			// Socket replies go to this screen's handler from here on; the Handler has to be
			// created first.
			GameSocketManager.setMessageTarget(messageHandler);
			soundManager = SoundManager.getInstance(this);

			// layoutPopup needs screenWidth, so it must run after ScreenMetrics.init and
			// maxDimension above.
			layoutPopup();

			mode = getIntent().getIntExtra("mode", 0);
			// Any mode other than 1 gets the quick-mode title.
			titleText.setText(mode == 1 ? "Round Mode Boot" : "Quick Mode Boot");

			closeButton.setOnTouchListener(touchListener);

			Intent i = getIntent();
			// The GPTL reply goes through the same handler as live replies, after onCreate.
			if (i.hasExtra("data")) {
				Message msg = new Message();
				msg.obj = i.getStringExtra("data");
				// The message is queued, so it is handled after onCreate returns.
				messageHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			// setup failures are ignored
		}
	}

	/**
	 * Scaled side margins of 50 and 60, a 160x70 close button and a content frame 1000 design
	 * units wide, all sized against screenWidth.
	 */
	private void layoutPopup() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		params.setMargins(ScreenMetrics.scaleWidth(50), 0, ScreenMetrics.scaleWidth(60), 0);
		popupBackground.setLayoutParams(params);

		params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		params.topMargin = ScreenMetrics.scaleHeight(55);
		titleText.setLayoutParams(params);

		setScaledSize(160, 70);
		params = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.TOP | Gravity.RIGHT);
		params.topMargin = ScreenMetrics.scaleHeight(50);
		params.rightMargin = ScreenMetrics.scaleWidth(20);
		closeButton.setLayoutParams(params);

		// The scaledHeight from this call is not used; the frame's height comes from
		// scaleHeight(540).
		setScaledSize(1000, 550);
		params = new FrameLayout.LayoutParams(
				scaledWidth, ScreenMetrics.scaleHeight(540), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		params.topMargin = ScreenMetrics.scaleHeight(130);
		contentFrame.setLayoutParams(params);
		bootListView.setDividerHeight(ScreenMetrics.scaleWidth(4));

		titleText.setTypeface(FontHelper.typeface);
		FontHelper.setTextViewSize(titleText, 22);
		closeButton.setTypeface(FontHelper.typeface);
		FontHelper.setButtonSize(closeButton, 16);
	}

	/**
	 * Joins a table of this screen's mode with the chosen boot. The mode fields are set first,
	 * because the GTI reply stores them as the new quick or round default.
	 */
	void joinWithBoot(long boot) {
		try {
			gameManager.gameMode = mode;
			gameManager.privateTableFlag = 0;
			gameManager.bootValue = boot;
			// The category is looked up from the stored GPTL reply text and the chosen boot.
			gameManager.categoryId = GameManager.getCategoryId(bootJsonText, boot);

			JSONObject obj = new JSONObject();
			// _ip is always 0 here, because privateTableFlag was cleared just above.
			obj.put("_ip", gameManager.privateTableFlag);
			obj.put("bv", gameManager.bootValue);
			obj.put("catid", gameManager.categoryId);
			obj.put("mode", gameManager.gameMode);
			String msg = gameManager.encrypt(ProtocolCodes.cmdPwba, obj);
			// The command code both selects the encryption and names the emitted event.
			socketManager.emit(ProtocolCodes.cmdPwba, msg);
			// Hidden again by the GTI handler, or by finish.
			gameManager.showStatus(SelectBootActivity.this, "Please wait...");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		GameSocketManager.registerContext(this);
		// Blocks touches for 800 ms: now minus (now + 300) is -300, and it must climb past 500
		// first.
		lastTouchTime = SystemClock.elapsedRealtime() + 300;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The same 800 ms block applies while the screen is leaving.
		lastTouchTime = SystemClock.elapsedRealtime() + 300;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also cleared here, for destruction without finish.
		messageHandler = null;
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so the closing slide replaces the default transition.
		overridePendingTransition(R.anim.none, R.anim.to_bottom_to_top);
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
				} else {
					// The play buttons of the rows carry their boot value as tag
					joinWithBoot((Long) v.getTag());
				}
				// The debounce counts from the release.
				lastTouchTime = SystemClock.elapsedRealtime();
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				TouchFeedback.touchUp(v);
			}
			// Returning true consumes the event, so the button's own touch handling is skipped.
			return true;
		}
	};

	private void setScaledSize(int width, int height) {
		// Scales a 1280-wide design size to the screen, keeping its aspect ratio.
		scaledWidth = (screenWidth * width) / 1280;
		// The height is derived from the truncated width: on a 1920 screen, (160, 70) gives 240
		// and then 240 * 70 / 160 = 105.
		scaledHeight = (scaledWidth * height) / width;
	}

	/**
	 * One row per boot value of bootList, in its sorted order.
	 */
	final class BootListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads bootList live; the adapter is attached only once bootList has been built.
			return bootList.size();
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
			if (view == null) {
				// A recycled row is reused as it is; its font, text and tag are set again below.
				view = getLayoutInflater().inflate(R.layout.screens2_selectboot_row, parent, false);
			}
			TextView bootText = (TextView) view.findViewById(R.id.tvbootvalue);
			Button playButton = (Button) view.findViewById(R.id.btnbootplay);

			bootText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(bootText, 18);
			playButton.setTypeface(FontHelper.typeface);
			FontHelper.setButtonSize(playButton, 16);

			long boot = bootList.get(position);
			bootText.setText("Boot " + NumberFormatter.formatIndianCurrency("" + boot));
			// Boxed Long, read back by the touch listener's (Long) cast.
			playButton.setTag(Long.valueOf(boot));
			playButton.setOnTouchListener(touchListener);
			return view;
		}
	}

	/**
	 * Handles socket replies for SelectBootActivity. It always returns false, and any parse error is
	 * only printed.
	 */
	static final class MessageCallback implements Handler.Callback
	{
		final SelectBootActivity activity;

		MessageCallback(final SelectBootActivity activity) {
			this.activity = activity;
		}

		@Override
		public final boolean handleMessage(final Message msg) {
			try {
				// The reply is carried as text in msg.obj, and "en" names the event.
				final JSONObject reply = new JSONObject(msg.obj.toString());
				final String eventName = reply.getString("en");
				if (eventName.equals(ProtocolCodes.cmdGptl)) {
					// The raw reply text is kept in bootJsonText. Every array under data.retArr is
					// flattened into one bootList.
					this.activity.bootJsonText = reply.toString();
					final JSONObject bootGroup = reply.getJSONObject("data").getJSONObject("retArr");
					// Keys arrive in whatever order getKeys returns them; the sort below decides
					// the final row order.
					final ArrayList<String> keyList = GameManager.getKeys(bootGroup);
					this.activity.bootList = new ArrayList<Long>();
					for (int i = 0; i < keyList.size(); ++i) {
						final String key = keyList.get(i);
						final JSONArray bootArray = bootGroup.getJSONArray(key);
						for (int j = 0; j < bootArray.length(); ++j) {
							// The leading "0" leaves a decimal value unchanged: "250" becomes "0250",
							// which parses to 250. Non-numeric entries throw and stop the loop.
							final long lBoot = Long.parseLong("0" + bootArray.get(j));
							// Values repeated across groups are all kept, so the same boot can
							// appear in more than one row. A value held as a decimal, such as
							// 250.5, becomes "0250.5" and throws.
							this.activity.bootList.add(Long.valueOf(lBoot));
						}
					}
					// The list is sorted ascending. With no values the adapter is left as it was.
					if (this.activity.bootList.size() > 0) {
						// Natural Long order puts the smallest boot first.
						Collections.sort(this.activity.bootList);
						this.activity.bootListView.setAdapter(this.activity.new BootListAdapter());
					}
				}
				else if (eventName.equals(ProtocolCodes.cmdGti)) {
					// The status is hidden before flag is read, so it closes on success, on
					// refusal, and on a reply without "flag", which throws into the catch.
					this.activity.gameManager.hideStatus();
					boolean flag = reply.getBoolean("flag");
					if (flag) {
						// gameMode 0 stores bootValue and categoryId in the quick-mode fields and 1 in
						// the round-mode fields. Any other value stores neither.
						if (this.activity.gameManager.gameMode == 0) {
							this.activity.gameManager.quickModeSelection = this.activity.gameManager.bootValue;
							this.activity.gameManager.quickCategoryId = this.activity.gameManager.categoryId;
						}
						else if (this.activity.gameManager.gameMode == 1) {
							this.activity.gameManager.roundModeSelection = this.activity.gameManager.bootValue;
							this.activity.gameManager.roundCategoryId = this.activity.gameManager.categoryId;
						}
						final Intent playIntent = new Intent(this.activity, PlayActivity.class);
						// PlayActivity gets the full reply, and this screen closes.
						playIntent.putExtra("data", reply.toString());
						this.activity.startActivity(playIntent);
						this.activity.finish();
					}
					else {
						// When flag is false the server's "msg" text is shown, and the screen stays
						// open.
						final String message = reply.getString("msg");
						// The alert's button only dismisses it; the mode, boot and category set by
						// joinWithBoot stay in the GameManager.
						this.activity.gameManager.showAlert(this.activity, message, 1, this.activity.alertListener);
					}
				}
			}
			catch (Exception e) {
				new StringBuilder("Listen Event == EXP == ").append(e);
				e.printStackTrace();
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	}
}
