/*
 * Runs the invite popup: onCreate scales the views to the screen, then a permissions request
 * starts a chain of Graph callbacks that either loads invitable friends or asks again for
 * user_friends. Friend data lives in index-aligned lists shared by the adapter, the grid click
 * listener and the callbacks. FriendListCallback fills them and posts a message to the static
 * messageHandler, which draws the grid. The send button opens a game request dialog whose result
 * comes back through onActivityResult into callbackManager. On success the recipients are reported
 * over the socket and the invited friends are swapped for pending ones.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.welritia.game_utils.FontHelper;
import com.welritia.game_utils.GameManager;
import com.welritia.game_utils.GameSocketManager;
import com.welritia.game_utils.InviteCardView;
import com.welritia.game_utils.LoginDataSender;
import com.welritia.game_utils.PrefData;
import com.welritia.game_utils.ProtocolCodes;
import com.welritia.game_utils.ScreenMetrics;
import com.welritia.game_utils.SoundManager;
import com.welritia.game_utils.TouchFeedback;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Invites Facebook friends to the game. It checks the user_friends permission
 * (PermissionCheckCallback), asks for it when missing (PermissionRequestCallback), loads the
 * invitable friends (FriendListCallback) and sends a game request to the selected ones
 * (GameRequestCallback), which reports them with cmdIfbf.
 */
public class InviteActivity extends Activity {

	/**
	 * Views from invite_screen, looked up in onCreate; every later method assumes they are set.
	 */
	FrameLayout popupBackground, contentFrame;
	TextView titleText;
	Button closeButton;
	GridView friendGrid;
	TextView emptyText;
	Button inviteView;

	/**
	 * Static so FriendListCallback can post inevitableEvent once the lists are built. It is null
	 * after finish() or onDestroy().
	 */
	public static Handler messageHandler;
	GameManager gameManager;
	GameSocketManager socketManager;
	SoundManager soundManager;
	CallbackManager callbackManager;
	InviteAdapter adapter;
	/**
	 * screenWidth is the larger screen dimension; scaledWidth and scaledHeight are outputs of
	 * setScaledSize, overwritten on each call, so they must be read right after it.
	 */
	int screenWidth, scaledWidth, scaledHeight;
	/**
	 * Time of the last handled release; onResume and onPause set it 300 ms ahead, so touches are
	 * ignored for 800 ms after either.
	 */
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
		// Any exception during setup is printed and stops setup at that step, leaving the screen
		// partly laid out.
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

			// Created in onCreate, so its messages are handled on the main thread, where touching
			// views is allowed.
			messageHandler = new Handler(new MessageCallback(this));
			// One callback manager serves both the login retry and the game request dialog;
			// onActivityResult must forward to it.
			callbackManager = new CallbackManagerImpl();

			ScreenMetrics.init(this);
			screenWidth = ScreenMetrics.maxDimension();
			FontHelper.initTypeface(this);

			gameManager = GameManager.getInstance(this);
			socketManager = GameSocketManager.getInstance(this);
			// Socket events go to the same handler, so MessageCallback sees them too and acts only
			// on cmdInevitable.
			GameSocketManager.setMessageTarget(messageHandler);
			soundManager = SoundManager.getInstance(this);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			params.setMargins(ScreenMetrics.scaleWidth(50), 0, ScreenMetrics.scaleWidth(60), 0);
			popupBackground.setLayoutParams(params);

			params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			params.topMargin = ScreenMetrics.scaleHeight(40);
			titleText.setLayoutParams(params);

			// For example, with screenWidth 1920 this gives 210 by 90 for the close button.
			setScaledSize(140, 60);
			params = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.TOP | Gravity.RIGHT);
			params.topMargin = ScreenMetrics.scaleHeight(40);
			params.rightMargin = ScreenMetrics.scaleWidth(20);
			closeButton.setLayoutParams(params);

			// Only the scaled width is used here; the height comes from scaleHeight(580), not from
			// the 1050:560 ratio.
			setScaledSize(1050, 560);
			params = new FrameLayout.LayoutParams(scaledWidth, ScreenMetrics.scaleHeight(580), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			params.topMargin = ScreenMetrics.scaleHeight(110);
			contentFrame.setLayoutParams(params);

			params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP);
			// The bottom margin keeps the grid clear of the invite button anchored at the bottom.
			params.bottomMargin = ScreenMetrics.scaleWidth(90);
			friendGrid.setLayoutParams(params);
			friendGrid.setColumnWidth(ScreenMetrics.scaleWidth(170));
			friendGrid.setVerticalSpacing(ScreenMetrics.scaleWidth(10));

			emptyText.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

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
					soundManager.playClickSound();
					// position indexes friendSelected directly, which relies on it being aligned
					// with friendIds.
					friendSelected.set(position, !friendSelected.get(position));
					adapter.notifyDataSetChanged();
				}
			});

			// The friends load only once user_friends is found granted (PermissionCheckCallback).
			gameManager.showStatus(this, "Please wait...");
			GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/me/permissions", new PermissionCheckCallback(this)).executeAsync();
		} catch (Exception e) {
			new StringBuilder("onCreate == EXP == ").append(e);
			e.printStackTrace();
		}
	}

	/**
	 * Loads the invitable friends (name, id, picture); FriendListCallback fills the lists.
	 */
	void loadFriends() {
		// The status stays up until drawFriendsList or the callback's catch hides it.
		gameManager.showStatus(this, "Loading friends...");
		GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/me/invitable_friends", new FriendListCallback(this));
		Bundle parameters = new Bundle();
		parameters.putString("fields", "name,id,picture");
		// Only the data array of this one response is read, so this limit bounds how many friends
		// can arrive.
		parameters.putString("limit", "5000");
		request.setParameters(parameters);
		request.executeAsync();
	}

	/**
	 * Asks the user again for the user_friends permission; PermissionRequestCallback takes the result.
	 */
	void requestFriendsPermission() {
		// The login result reaches PermissionRequestCallback only because onActivityResult
		// forwards to callbackManager.
		LoginManager.getInstance().registerCallback(callbackManager, new PermissionRequestCallback(this));
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("user_friends"));
	}

	/**
	 * Shows the given friends; with none left the message shows and the invite button hides.
	 */
	void drawFriendsList(ArrayList<String> ids, ArrayList<String> names, ArrayList<String> images, ArrayList<Boolean> selected) {
		// The lists are taken by reference; MessageCallback passes the activity's own lists, so
		// for it only the selected list can change.
		friendIds = ids;
		friendNames = names;
		friendImages = images;
		friendSelected = selected;
		gameManager.hideStatus();
		if (ids.size() > 0) {
			friendGrid.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.INVISIBLE);
			inviteView.setVisibility(View.VISIBLE);
			// A new adapter is set on every draw that has friends, so the grid rebinds all cards.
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
		// Without this forwarding neither the login callbacks nor GameRequestCallback would ever
		// run.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GameSocketManager.registerContext(this);
		// For example, resuming at 10000 ms sets 10300, and touches are ignored until 10800.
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
		// Drops the static reference, so the handler of a destroyed activity is no longer
		// reachable through it.
		messageHandler = null;
	}

	@Override
	public void finish() {
		super.finish();
		// Plays the slide-out animation for the closing screen.
		overridePendingTransition(R.anim.none, R.anim.to_bottom_to_top);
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
			// Returning false while debounced leaves the event to the view's own handling;
			// otherwise the event is always consumed.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				TouchFeedback.touchDown(v);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				TouchFeedback.touchUp(v);
				soundManager.playClickSound();
				// Buttons are compared by identity, since one listener serves both.
				if (v == closeButton) {
					finish();
				} else if (v == inviteView) {
					// The game request goes to the selected friends, as one comma-separated list.
					StringBuilder ids = new StringBuilder();
					// Selected ids are joined in list order, e.g. friends at 0 and 2 selected give
					// "idA,idC".
					for (int i = 0; i < friendIds.size(); i++) {
						if (friendSelected.get(i)) {
							if (ids.length() > 0)
								ids.append(",");
							ids.append(friendIds.get(i));
						}
					}
					// An empty selection only shows an alert; no dialog opens.
					if (ids.length() == 0) {
						gameManager.showAlert(InviteActivity.this, "Please select friends to invite...!", 1, new AlertDismissListener(InviteActivity.this));
					} else {
						try {
							GameRequestDialog requestDialog = new GameRequestDialog(InviteActivity.this);
							// The callback keeps the joined ids from this moment, and later
							// removes these friends from the lists.
							requestDialog.registerCallback(callbackManager, new GameRequestCallback(InviteActivity.this, ids.toString()));
							requestDialog.show(new GameRequestContent.Builder().setMessage("Come and play with me!").setTo(ids.toString()).build());
							// The status is hidden again by GameRequestCallback on success, cancel
							// or error.
							gameManager.showStatus(InviteActivity.this, "Please wait...");
						} catch (Exception e) {
							new StringBuilder("invite == EXP == ").append(e);
							e.printStackTrace();
						}
					}
				}
				// Only a release restarts the 500 ms window, so a press alone never blocks later
				// touches.
				lastTouchTime = SystemClock.elapsedRealtime();
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				TouchFeedback.touchUp(v);
			}
			return true;
		}
	};

	// Scales a size given for a 1280-wide screen, keeping its aspect ratio
	private void setScaledSize(int width, int height) {
		// Integer division truncates; on a 1280-wide screen the input width comes back unchanged.
		scaledWidth = (screenWidth * width) / 1280;
		// Height follows the scaled width to keep the ratio; width must be nonzero.
		scaledHeight = (scaledWidth * height) / width;
	}

	/**
	 * One InviteCardView per friend; the win tag marks a selected friend.
	 */
	final class InviteAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The count comes from friendIds, so friendNames, friendImages and friendSelected must
			// be at least this long.
			return friendIds.size();
		}

		@Override
		public Object getItem(int position) {
			// The grid click listener uses the position directly, so no item object is needed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			InviteCardView card;
			// A recycled view carries its InviteCardView in its tag, so the card is built only for
			// new views.
			if (view == null) {
				card = new InviteCardView(InviteActivity.this);
				view = card.root;
				view.setTag(card);
			} else {
				card = (InviteCardView) view.getTag();
			}
			card.setName(friendNames.get(position));
			// The avatar is loaded again on every bind, since a recycled card may show another
			// friend.
			card.loadAvatar(friendImages.get(position));
			if (friendSelected.get(position))
				card.showWinTag();
			else
				card.hideWinTag();
			return view;
		}
	}

	/**
	 * Message callback for InviteActivity. It redraws the friend list once the friend data has been
	 * stored.
	 */
	static final class MessageCallback implements Handler.Callback{

		final InviteActivity activity;

		MessageCallback(InviteActivity inviteActivity){
			activity = inviteActivity;
		}

		@Override
		public boolean handleMessage(Message msg) {
			try {
				// msg.obj must hold JSON text with an "en" key; anything else throws and is only
				// printed.
				JSONObject reply = new JSONObject(msg.obj.toString());
				String eventName = reply.getString("en");
				// Sent by FriendListCallback only after the friend lists are rebuilt, so the four lists
				// are filled and index-aligned here.
				if(eventName.equals(ProtocolCodes.cmdInevitable)){
					activity.emptyText.setText("You haven't any invitable friend....!");
					new StringBuilder("NAMEMEMEMEME size = ").append(activity.friendNames.size());
					activity.drawFriendsList(activity.friendIds, activity.friendNames, activity.friendImages, activity.friendSelected);

				}
			} catch (Exception e) {
				new StringBuilder("Listen Event == EXP == ").append(e);
				e.printStackTrace();
			}
			// Returning false lets the message fall through to Handler.handleMessage.
			return false;
		}

	}

	/**
	 * Reads the response's "data" array of permission entries and decides whether to load friends or
	 * ask for the user_friends permission.
	 */
	static final class PermissionCheckCallback implements GraphRequest.Callback{

		final InviteActivity activity;

		PermissionCheckCallback(InviteActivity inviteActivity){
			activity = inviteActivity;
		}

		@Override
		public void onCompleted(GraphResponse response) {

			new StringBuilder("Response is = ").append(response);

			boolean friendsEntryFound = false;

			try {
				JSONObject json = new JSONObject(response.getRawResponse());
				new StringBuilder("json data = ").append(json);
				JSONArray permissions = json.getJSONArray("data");
				// Each entry is an object with "permission" and "status" keys.
				for (int j = 0; j < permissions.length(); j++) {

					// Only the first "user_friends" entry decides, because the loop breaks after it.
					if (permissions.getJSONObject(j).getString("permission").equals("user_friends")) {
						friendsEntryFound = true;
						// Any status other than "granted" leads to a new permission request.
						if (permissions.getJSONObject(j).getString("status").equals("granted")){
							activity.loadFriends();
						}else{
							activity.gameManager.hideStatus();
							activity.requestFriendsPermission();
						}
						break;
					}
				}

				// No "user_friends" entry at all is handled like a permission that was not granted.
				if (!friendsEntryFound) {
					activity.gameManager.hideStatus();
					activity.requestFriendsPermission();
				}

			} catch (Exception e) {
				e.printStackTrace();
				// A response that can't be read (a failed request, no data array) is handled like a
				// missing entry, so the screen does not stay behind the status.
				activity.gameManager.hideStatus();
				activity.requestFriendsPermission();
			}
		}

	}

	/**
	 * Result callback for the friends-permission request started from InviteActivity.
	 */
	static final class PermissionRequestCallback implements FacebookCallback{

		final InviteActivity activity;

		PermissionRequestCallback(InviteActivity inviteActivity){
			activity = inviteActivity;
		}

		@Override
		public void onSuccess(Object result) {

			// The raw FacebookCallback passes an Object, so the cast to LoginResult is needed.
			LoginResult loginResult = (LoginResult) result;
			// The token is saved before branching, so it is stored on both paths.
			PrefData.setFbToken(loginResult.getAccessToken().getToken());
			// When some permission was denied, login is requested again for public_profile and user_friends;
			// otherwise friends load right away.
			if (loginResult.getRecentlyDeniedPermissions().size() > 0)
				LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"));
			else
				activity.loadFriends();

		}

		@Override
		public void onError(FacebookException error) {
			// On error only the status is hidden, and the screen stays open.
			activity.gameManager.hideStatus();
		}

		@Override
		public void onCancel() {
			// In this case the invite screen closes as well.
			activity.gameManager.hideStatus();
			activity.finish();

		}

	}

	/**
	 * Fills the friend lists from the response's "data" array, then posts cmdInevitable so
	 * InviteActivity redraws.
	 */
	static final class FriendListCallback implements GraphRequest.Callback {

		final InviteActivity activity;

		FriendListCallback(InviteActivity inviteActivity) {
			activity = inviteActivity;
		}

		@Override
		public void onCompleted(GraphResponse response) {
			try {
				new StringBuilder(" response received : ").append(response);
				// A failed request gives a raw response that does not parse, so the catch runs and
				// only the status is hidden.
				JSONObject json = new JSONObject(response.getRawResponse());
				JSONArray data = json.getJSONArray("data");

				new StringBuilder("DATA ").append(data);
				// All eight lists are replaced, not appended to. Index i refers to the same friend in
				// the ids, names, images and selected lists.
				activity.pendingNames = new ArrayList<String>();
				activity.pendingImages = new ArrayList<String>();
				activity.pendingSelected = new ArrayList<Boolean>();
				activity.pendingIds = new ArrayList<String>();
				activity.friendNames = new ArrayList<String>();
				activity.friendImages = new ArrayList<String>();
				activity.friendSelected = new ArrayList<Boolean>();
				activity.friendIds = new ArrayList<String>();

				// The first 50 friends are listed, the rest wait to replace invited ones
				int n = data.length();
				if (n > 50) {
					n = 50;
				}
				// Each entry needs "name", "id" and picture.data.url. A missing key throws, and the
				// message below is then never sent; the catch only hides the status.
				for (int i = 0; i < n; i++) {
					activity.friendNames.add(data.getJSONObject(i).getString("name"));
					activity.friendIds.add(data.getJSONObject(i).getString("id"));
					activity.friendSelected.add(false);
					activity.friendImages.add(data.getJSONObject(i).getJSONObject("picture").getJSONObject("data").getString("url"));
				}

				// For example, 120 friends give 50 listed and 70 pending.
				if (data.length() > 50) {
					for (int j = 50; j < data.length(); j++) {
						activity.pendingNames.add(data.getJSONObject(j).getString("name"));
						activity.pendingIds.add(data.getJSONObject(j).getString("id"));
						activity.pendingSelected.add(false);
						activity.pendingImages.add(data.getJSONObject(j).getJSONObject("picture").getJSONObject("data").getString("url"));
					}
				}

				// Posted only after the lists are complete, so the handler draws full data.
				Message msg = LoginDataSender.buildMessage(ProtocolCodes.cmdInevitable);
				// The handler queues the message onto the main thread, where MessageCallback draws
				// the grid.
				InviteActivity.messageHandler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
				activity.gameManager.hideStatus();
			}
		}

	}

	/**
	 * Closes the alert without other action.
	 */
	static final class AlertDismissListener implements View.OnClickListener{

		final InviteActivity activity;

		AlertDismissListener(InviteActivity inviteActivity){
			activity = inviteActivity;
		}

		@Override
		public void onClick(View v) {
			activity.gameManager.dismissAlert();
		}

	}

	/**
	 * Handles the outcome of inviting the comma-separated friend ids in ids. On success it reports
	 * the invite and swaps the invited friends for pending ones.
	 */
	static final class GameRequestCallback implements FacebookCallback{

		final InviteActivity activity;
		final String ids;

		GameRequestCallback(InviteActivity inviteActivity,String ids){
			activity = inviteActivity;
			this.ids = ids;
		}

		@Override
		public void onSuccess(Object result) {
			// The raw FacebookCallback passes an Object, so the cast is needed.
			GameRequestDialog.Result res = (GameRequestDialog.Result) result;
			try {
				if (res != null) {
					new StringBuilder("fb resp => ").append(res.getRequestRecipients().toString());
					// A failure while reporting to the server is caught here, so the local list is
					// still updated.
					try {
						JSONArray recipients = new JSONArray();
						// The recipients returned by the dialog are copied into a JSON array for
						// the server.
						for (int i = 0; i < res.getRequestRecipients().size(); i++) {
							recipients.put(res.getRequestRecipients().get(i));
						}
						JSONObject data = new JSONObject();
						data.put("inviteList", recipients);
						// The value comes from gameManager.facebookId.
						data.put("fid", activity.gameManager.facebookId);

						// The payload is encrypted with the command code before it is emitted
						// under the same code.
						String encryptedData = activity.gameManager.encrypt(ProtocolCodes.cmdIfbf, data);
						activity.socketManager.emit(ProtocolCodes.cmdIfbf, encryptedData);

					} catch (Exception e) {
						e.printStackTrace();
					}

					// Removal uses the ids selected at send time, not the recipients the dialog
					// returned.
					String[] invitedIds = ids.split(",");
					new StringBuilder("ID = ").append(Arrays.asList(invitedIds));

					// Images and names are removed at the invited id's index, together with the id,
					// so a shared picture or name never takes another friend's entry.
					for (int i = 0; i < invitedIds.length; i++) {
						// An id that is not in friendIds gives -1 and is skipped.
						int keyPos = activity.friendIds.indexOf(invitedIds[i]);
						if (keyPos >= 0) {
							activity.friendImages.remove(keyPos);
							activity.friendNames.remove(keyPos);
							activity.friendIds.remove(keyPos);
						}
					}

					// Refill the list with as many waiting friends as were invited
					int nNewPlayer = invitedIds.length;

					// Capped at the pending count. For example, 3 invited with 2 pending moves 2.
					if (nNewPlayer > activity.pendingIds.size()) {
						nNewPlayer = activity.pendingIds.size();
					}
					String[] addIds = new String[nNewPlayer];
					String[] addImgStr = new String[nNewPlayer];
					String[] addNameStr = new String[nNewPlayer];
					// Pending entries are taken from the front, in order.
					for (int i = 0; i < addIds.length; i++) {
						// Entries are read by position i before any are removed, so the three
						// pending lists must still be aligned here.
						String newId = activity.pendingIds.get(i);
						String newImg = activity.pendingImages.get(i);
						String newName = activity.pendingNames.get(i);
						activity.friendIds.add(newId);
						activity.friendImages.add(newImg);
						activity.friendNames.add(newName);
						addIds[i] = newId;
						addImgStr[i] = newImg;
						addNameStr[i] = newName;
					}
					// Removed by value, which matches the first entries just added, given unique
					// values.
					for (int i = 0; i < addIds.length; i++) {
						// remove(Object) drops the first equal entry in each pending list.
						activity.pendingIds.remove(addIds[i]);
						activity.pendingImages.remove(addImgStr[i]);
						activity.pendingNames.remove(addNameStr[i]);
					}

					// Every remaining friend, old or new, starts unselected.
					ArrayList<Boolean> addstatus = new ArrayList<Boolean>();
					for (int i = 0; i < activity.friendIds.size(); i++) {
						addstatus.add(false);
					}

					new StringBuilder("BBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBB   ").append(addstatus);

					// drawFriendsList hides the status and shows the empty message once no friend
					// is left.
					activity.drawFriendsList(activity.friendIds, activity.friendNames, activity.friendImages, addstatus);

					// Hides the invite control when nobody is left to invite.
					if (activity.friendIds.size() == 0){
						activity.inviteView.setVisibility(View.INVISIBLE);
					}
					// InvitedAlertListener closes the screen from this alert when the list is
					// empty.
					activity.gameManager.showAlert(activity, "Invited successfully", 1, new InvitedAlertListener(this));
				}

				// Runs even when res is null, so the status never stays shown after a result.
				activity.gameManager.hideStatus();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onCancel() {
			// The status goes first, so the alert is not covered by it.
			activity.gameManager.hideStatus();
			// A cancelled invite keeps the lists unchanged.
			activity.gameManager.showAlert(activity, "Invitation canceled....!", 1, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.gameManager.dismissAlert();
				}
			});
		}

		@Override
		public void onError(FacebookException error) {
			activity.gameManager.hideStatus();
			// On error the lists are unchanged and the user can try again.
			activity.gameManager.showAlert(activity, "Some thing goes to wrong.\nPlease try again later...!", 1, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.gameManager.dismissAlert();
				}
			});

			new StringBuilder("Invitation Error ").append(error);
			error.printStackTrace();
		}

		/**
		 * OK action for the "Invited successfully" alert.
		 */
		static final class InvitedAlertListener implements View.OnClickListener{

			/**
			 * The enclosing callback, used to reach the activity and its lists.
			 */
			final GameRequestCallback outer;

			InvitedAlertListener(GameRequestCallback requestCallback){
				outer = requestCallback;
			}

			@Override
			public void onClick(View v) {
				// The alert is dismissed before any finish, so it does not outlive the screen.
				outer.activity.gameManager.dismissAlert();
				// Once no invitable friends remain, the invite screen closes as well.
				if (outer.activity.friendIds.size() == 0){
					outer.activity.finish();
				}
			}

		}
	}
}
