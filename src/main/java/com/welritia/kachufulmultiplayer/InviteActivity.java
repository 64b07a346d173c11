package com.welritia.kachufulmultiplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.welritia.game_utils.FontHelper;
import com.welritia.game_utils.GameManager;
import com.welritia.game_utils.GameSocketManager;
import com.welritia.game_utils.InviteCardView;
import com.welritia.game_utils.ScreenMetrics;
import com.welritia.game_utils.SoundManager;
import com.welritia.game_utils.TouchFeedback;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Invites Facebook friends to the game. It checks the user_friends permission ($4), asks for it
 * when missing ($5), loads the invitable friends ($6) and sends a game request to the selected
 * ones ($9), which reports them with cmdIfbf.
 */
public class InviteActivity extends Activity {

	FrameLayout popupBackground, contentFrame;
	TextView titleText;
	Button closeButton;
	GridView friendGrid;
	TextView emptyText;
	Button inviteView;

	/**
	 * Static so InviteActivity$6 can post inevitableEvent once the lists are built. It is null
	 * after finish() or onDestroy().
	 */
	public static Handler messageHandler;
	GameManager dialogs;
	GameSocketManager sessionHelper;
	SoundManager soundPlayer;
	CallbackManager callbackManager;
	InviteAdapter adapter;
	int screenWidth, scaledWidth, scaledHeight;
	long lastTouchTime = 0;

	// Index i of the four lists is the same friend; the pending lists hold those beyond the first 50.
	ArrayList<String> friendIds = new ArrayList<String>();
	ArrayList<String> friendNames = new ArrayList<String>();
	ArrayList<String> friendImages = new ArrayList<String>();
	ArrayList<Boolean> friendSelected = new ArrayList<Boolean>();
	ArrayList<String> pendingIds = new ArrayList<String>();
	ArrayList<String> pendingNames = new ArrayList<String>();
	ArrayList<String> pendingImages = new ArrayList<String>();
	ArrayList<Boolean> pendingSelected = new ArrayList<Boolean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.invite_screen);
			overridePendingTransition(R.anim.from_top_to_bottom, R.anim.none);

			popupBackground = (FrameLayout) findViewById(R.id.frminvitebkgpopup);
			titleText = (TextView) findViewById(R.id.tvinvitetitle);
			closeButton = (Button) findViewById(R.id.btninviteclose);
			contentFrame = (FrameLayout) findViewById(R.id.frminvitecontent);
			friendGrid = (GridView) findViewById(R.id.invitegrid);
			emptyText = (TextView) findViewById(R.id.tvinvitemsg);
			inviteView = (Button) findViewById(R.id.btninvitesend);

			messageHandler = new Handler(new InviteActivity$2(this));
			callbackManager = new CallbackManagerImpl();

			ScreenMetrics.init(this);
			screenWidth = ScreenMetrics.maxDimension();
			FontHelper.initTypeface(this);

			dialogs = GameManager.getInstance(this);
			sessionHelper = GameSocketManager.getInstance(this);
			GameSocketManager.setMessageTarget(messageHandler);
			soundPlayer = SoundManager.getInstance(this);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			params.setMargins(ScreenMetrics.scaleWidth(50), 0, ScreenMetrics.scaleWidth(60), 0);
			popupBackground.setLayoutParams(params);

			params = new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			params.topMargin = ScreenMetrics.scaleHeight(40);
			titleText.setLayoutParams(params);

			setScaledSize(140, 60);
			params = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.TOP | Gravity.RIGHT);
			params.topMargin = ScreenMetrics.scaleHeight(40);
			params.rightMargin = ScreenMetrics.scaleWidth(20);
			closeButton.setLayoutParams(params);

			setScaledSize(1050, 560);
			params = new FrameLayout.LayoutParams(scaledWidth, ScreenMetrics.scaleHeight(580), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			params.topMargin = ScreenMetrics.scaleHeight(110);
			contentFrame.setLayoutParams(params);

			params = new FrameLayout.LayoutParams(-1, -1, Gravity.TOP);
			params.bottomMargin = ScreenMetrics.scaleWidth(90);
			friendGrid.setLayoutParams(params);
			friendGrid.setColumnWidth(ScreenMetrics.scaleWidth(170));
			friendGrid.setVerticalSpacing(ScreenMetrics.scaleWidth(10));

			emptyText.setLayoutParams(new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));

			setScaledSize(200, 65);
			params = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			params.bottomMargin = ScreenMetrics.scaleWidth(15);
			inviteView.setLayoutParams(params);

			titleText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(titleText, 22);
			emptyText.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(emptyText, 18);
			closeButton.setTypeface(FontHelper.typeface);
			FontHelper.setButtonSize(closeButton, 15);
			inviteView.setTypeface(FontHelper.typeface);
			FontHelper.setButtonSize(inviteView, 15);

			closeButton.setOnTouchListener(touchListener);
			inviteView.setOnTouchListener(touchListener);
			friendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A tap marks or unmarks the friend for the next invite.
					soundPlayer.playClickSound();
					friendSelected.set(position, !friendSelected.get(position));
					adapter.notifyDataSetChanged();
				}
			});

			// The friends load only once user_friends is found granted ($4).
			dialogs.showStatus(this, "Please wait...");
			GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/me/permissions", new InviteActivity$4(this)).executeAsync();
		} catch (Exception e) {
			new StringBuilder("onCreate == EXP == ").append(e);
			e.printStackTrace();
		}
	}

	/**
	 * Loads the invitable friends (name, id, picture); InviteActivity$6 fills the lists.
	 */
	void loadFriends() {
		dialogs.showStatus(this, "Loading friends...");
		GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/me/invitable_friends", new InviteActivity$6(this));
		Bundle parameters = new Bundle();
		parameters.putString("fields", "name,id,picture");
		parameters.putString("limit", "5000");
		request.setParameters(parameters);
		request.executeAsync();
	}

	/**
	 * Asks the user again for the user_friends permission; InviteActivity$5 takes the result.
	 */
	void requestFriendsPermission() {
		LoginManager.getInstance().registerCallback(callbackManager, new InviteActivity$5(this));
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("user_friends"));
	}

	/**
	 * Shows the given friends; with none left the message shows and the invite button hides.
	 */
	void drawFriendsList(ArrayList<String> ids, ArrayList<String> names, ArrayList<String> images, ArrayList<Boolean> selected) {
		friendIds = ids;
		friendNames = names;
		friendImages = images;
		friendSelected = selected;
		dialogs.hideStatus();
		if (ids.size() > 0) {
			friendGrid.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.INVISIBLE);
			inviteView.setVisibility(View.VISIBLE);
			adapter = new InviteAdapter();
			friendGrid.setAdapter(adapter);
		} else {
			friendGrid.setVisibility(View.INVISIBLE);
			emptyText.setVisibility(View.VISIBLE);
			inviteView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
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
		messageHandler = null;
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.none, R.anim.to_bottom_to_top);
		messageHandler = null;
		dialogs.dismissAlert();
		dialogs.hideStatus();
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
				soundPlayer.playClickSound();
				if (v == closeButton) {
					finish();
				} else if (v == inviteView) {
					// The game request goes to the selected friends, as one comma-separated list.
					StringBuilder ids = new StringBuilder();
					for (int i = 0; i < friendIds.size(); i++) {
						if (friendSelected.get(i)) {
							if (ids.length() > 0)
								ids.append(",");
							ids.append(friendIds.get(i));
						}
					}
					if (ids.length() == 0) {
						dialogs.showAlert(InviteActivity.this, "Please select friends to invite...!", 1, new InviteActivity$8(InviteActivity.this));
					} else {
						try {
							GameRequestDialog requestDialog = new GameRequestDialog(InviteActivity.this);
							requestDialog.registerCallback(callbackManager, new InviteActivity$9(InviteActivity.this, ids.toString()));
							requestDialog.show(new GameRequestContent.Builder().setMessage("Come and play with me!").setTo(ids.toString()).build());
							dialogs.showStatus(InviteActivity.this, "Please wait...");
						} catch (Exception e) {
							new StringBuilder("invite == EXP == ").append(e);
							e.printStackTrace();
						}
					}
				}
				lastTouchTime = SystemClock.elapsedRealtime();
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				TouchFeedback.touchUp(v);
			}
			return true;
		}
	};

	// Scales a size given for a 1280-wide screen, keeping its aspect ratio
	private void setScaledSize(int width, int height) {
		scaledWidth = (screenWidth * width) / 1280;
		scaledHeight = (scaledWidth * height) / width;
	}

	/**
	 * One InviteCardView per friend; the win tag marks a selected friend.
	 */
	final class InviteAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return friendIds.size();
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
			InviteCardView card;
			if (view == null) {
				card = new InviteCardView(InviteActivity.this);
				view = card.root;
				view.setTag(card);
			} else {
				card = (InviteCardView) view.getTag();
			}
			card.setName(friendNames.get(position));
			card.loadAvatar(friendImages.get(position));
			if (friendSelected.get(position))
				card.showWinTag();
			else
				card.hideWinTag();
			return view;
		}
	}
}
