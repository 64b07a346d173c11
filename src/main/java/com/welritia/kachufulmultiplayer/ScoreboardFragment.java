/*
 * Builds one scoreboard page for a single round. The page has a header with the round number and a
 * suit image, four avatar cards, and four stat rows with one column per player. newInstance stores
 * the JSON player array and round number as arguments. onCreate sets up screen metrics, fonts and
 * the game and sound singletons. onCreateView then inflates the layout, creates, sizes and styles
 * the views in a fixed order, and parses the array to fill column i from entry i. Each stage
 * catches and prints its own exceptions, so a failure leaves the page showing whatever defaults
 * were already set.
 */
package com.welritia.kachufulmultiplayer;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritia.game_utils.PrefData;
import com.welritia.game_utils.InviteCardView;
import com.welritia.game_utils.GameManager;
import com.welritia.game_utils.FontHelper;
import com.welritia.game_utils.SoundManager;
import com.welritia.game_utils.ScreenMetrics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ScoreboardFragment extends Fragment {
	/**
	 * Set by newInstance, or taken from the hosting activity in onCreate; every view built in
	 * initViews and applyLayoutParams is created with it, so onCreate must run first.
	 */
	Context context;
	String logTag = "ScoreboardFragment";

	SoundManager soundManager;
	GameManager gameManager;

	int screenWidth;

	/**
	 * Becomes true only when the saved user's entry has win true while revealed is true; nothing
	 * shown here resets it.
	 */
	boolean userWon;

	View rootView;
	FrameLayout contentFrame, frmuser1, frmuser2, frmuser3,
			frmuser4, avatarFrame1, avatarFrame2, avatarFrame3, avatarFrame4,
			headerFrame;
	/**
	 * Slot i of rowFrames, rowLayouts and nameTexts is found by the names frmrow, llrow and tvrow
	 * with i+1 appended.
	 */
	FrameLayout[] rowFrames = new FrameLayout[4];

	TextView modeText, roundText, hukumText;
	ImageView hukumImage, headerDivider;
	TextView nameTexts[] = new TextView[4];
	LinearLayout contentLayout, rowDivider, headertext, headerimage;
	LinearLayout [] rowLayouts= new LinearLayout[4];
	/**
	 * Indexed by position in the message array, not by seat: cell i of every stat row shows entry
	 * i. The cells are created in applyLayoutParams, not in the layout.
	 */
	TextView bidCountTexts[] = new TextView[4],
			handWinTexts[] = new TextView[4], pointTexts[] = new TextView[4],
			totalPointTexts[] = new TextView[4];
	/**
	 * Five horizontal and four vertical line images, created in initViews and sized in
	 * applyLayoutParams.
	 */
	ImageView rowDividers[] = new ImageView[5];
	ImageView columnDividers[] = new ImageView[4];
	LinearLayout columnDivider;

	/**
	 * The seat defaults -1 to -4 stay as they are when the saved user id is absent from the
	 * message. scaledWidth and scaledHeight are outputs of setScaledSize, overwritten on each
	 * call, so read them straight after it.
	 */
	int userSeat = -1, nextSeat1 = -2, nextSeat2 = -3, nextSeat3 = -4,
			baseWidth = 100, scaledWidth, scaledHeight;

	/**
	 * Gates the win tags; starts false.
	 */
	boolean revealed = false;

	InviteCardView playerView1, playerView2, playerView3, playerView4;

	long timestamp = 0;

	/**
	 * The JSON travels as a string argument and is parsed only in onCreateView. On an exception
	 * the fragment is returned as far as it was built, or null if the constructor itself threw.
	 */
	public static final ScoreboardFragment newInstance(String message,
			int roundNo, Context c) {
		ScoreboardFragment f = null;
		try {

			// Kept by this fragment only, so no page holds a screen after it is destroyed.
			f = new ScoreboardFragment();
			f.context = c;
			Bundle b = new Bundle(1);
			b.putString("EXTRA_MESSAGE", message);

			b.putInt("ROUND_NO", roundNo);
			f.setArguments(b);
		} catch (Exception e) {
			new StringBuilder("ScoreboardFragment newInstance == EXP == ").append(e);
			e.printStackTrace();
		}
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		try {
			// A page the system recreates has no context from newInstance; it takes its screen's.
			if (context == null) {
				context = getActivity();
			}

			// ScreenMetrics must be initialised before screenWidth is read here and before every
			// scaleWidth call in applyLayoutParams.
			ScreenMetrics.init(context);
			// screenWidth is the real width that setScaledSize sets against its 1280 reference.
			screenWidth = ScreenMetrics.maxDimension();

			FontHelper.initTypeface(context);
			gameManager = GameManager.getInstance(context);

			soundManager = SoundManager.getInstance(context);

		} catch (Exception e) {
			new StringBuilder("ScoreboardFragment newInstance == EXP == ").append(e);
			e.printStackTrace();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {

			// attachToRoot is false because the fragment host attaches the returned view itself.
			rootView = inflater.inflate(R.layout.scoreboard_pager_cell,
					container, false);

			// initViews creates the cards and divider images, applyLayoutParams sizes them and
			// creates the stat cells, and applyTypefaces styles those cells, so this order is
			// required.
			initViews();
			applyLayoutParams();
			applyTypefaces();

			// A missing argument or malformed JSON throws here; the outer catch then returns the
			// view with every stat cell still at 0.
			JSONArray message = new JSONArray(getArguments().getString(
					"EXTRA_MESSAGE"));

			int roundNo = getArguments().getInt("ROUND_NO");
			new StringBuilder("MEssage       ").append(message);
			StringBuilder builder = new StringBuilder();
			// Example: roundNo 3 renders a white "Round :" followed by a yellow 3.
			builder.append("<font color=#FFFFFF>Round : </font> <font color=#f3f31e>"
					+ roundNo + "</font>");

			roundText.setText(Html.fromHtml(builder.toString()));

			// Rounds 1 to 4 map to spade, diamond, club and heart; any other round leaves
			// hukumImage without a background.
			if (roundNo == 1)
				hukumImage.setBackgroundResource(R.drawable.h_spade);
			else if (roundNo == 2)
				hukumImage.setBackgroundResource(R.drawable.h_diamond);
			else if (roundNo == 3)
				hukumImage.setBackgroundResource(R.drawable.h_club);
			else if (roundNo == 4)
				hukumImage.setBackgroundResource(R.drawable.h_heart);

			// Takes seat "si" from the first entry whose id matches the saved user, then the three
			// seats after it. Example: si 2 gives 3, 0 and 1.
			for (int i = 0; i < message.length(); i++) {
				JSONObject ii = message.getJSONObject(i);

				if (ii.getJSONObject("ui").getString("_id")
						.equals(PrefData.getSavedUserId())) {
					userSeat = ii.getInt("si");
					nextSeat1 = nextSeat(userSeat);
					nextSeat2 = nextSeat(nextSeat1);
					nextSeat3 = nextSeat(nextSeat2);
					new StringBuilder("ii == ").append(ii);
					break;
				}
			}

			// Entries past the fourth find no card, so userView stays null and they are skipped.
			for (int i = 0; i < message.length(); i++) {
				JSONObject ii = message.getJSONObject(i);

				// Every key is read before any view is touched, so a missing key or wrong type
				// throws a JSONException that leaves only this entry's column at its defaults.
				try {

					JSONObject userInfo = ii.getJSONObject("ui");
					String id = userInfo.getString("_id");

					String ppUrl = userInfo.getString("pp");
					String userName = userInfo.getString("un");

					int handWin = ii.getInt("handWin");
					int bidCount = ii.getInt("bidCount");
					int si = ii.getInt("si");
					boolean win = ii.getBoolean("win");

					int points = ii.getInt("points");
					int totalPoints = ii.getInt("totalPoints");

					// Relative avatar paths get gameManager.pictureBaseUrl prefixed; absolute http or https
					// URLs are used as given.
					if (!ppUrl.startsWith("http://") && !ppUrl.startsWith("https://"))
						ppUrl = gameManager.pictureBaseUrl + ppUrl;
					InviteCardView userView = null;
					if (i == 0)
						userView = playerView1;
					else if (i == 1)
						userView = playerView2;
					else if (i == 2)
						userView = playerView3;
					else if (i == 3)
						userView = playerView4;

					if (userView != null) {
						userView.setName(userName);
						userView.loadAvatar(ppUrl);
						bidCountTexts[i].setText(String.valueOf(bidCount));
						handWinTexts[i].setText(String.valueOf(handWin));
						pointTexts[i].setText(String.valueOf(points));
						totalPointTexts[i].setText(String.valueOf(totalPoints));

						// The win tag and userWon need both the entry's win flag and revealed;
						// while revealed is false, no tag is shown.
						if (win && revealed) {
							if (id.equals(PrefData.getSavedUserId()))
								userWon = true;
							userView.showWinTag();
						}

					}
				} catch (Exception e) {
					new StringBuilder("setUSerData == EXP  == ").append(e);
					e.printStackTrace();
				}

			}

		} catch (Exception e) {
			new StringBuilder("onCreate == EXP == ").append(e);
			e.printStackTrace();
		}
		return rootView;
	}

	/**
	 * Looks up the layout's views, creates four InviteCardView cards, and adds the divider images
	 * to their holders. Any failure is printed, and later steps see null fields.
	 */
	private void initViews() {
		try {

			contentFrame = rootView
					.findViewById(R.id.frmscorecontent);
			contentLayout = rootView
					.findViewById(R.id.llscorecontentmain);
			headerFrame = rootView
					.findViewById(R.id.frmscoreheader);
			modeText = (TextView) rootView.findViewById(R.id.tvscoremode);
			headerDivider = (ImageView) rootView.findViewById(R.id.ivscoreheaderdv);
			headertext = rootView
					.findViewById(R.id.llscoreheadertext);
			hukumText = (TextView) rootView.findViewById(R.id.tvscorehukum);
			roundText = (TextView) rootView.findViewById(R.id.tvscoreround);
			hukumImage = (ImageView) rootView.findViewById(R.id.ivscorehukum);
			headerimage = rootView
					.findViewById(R.id.llscoreheaderimage);
			frmuser1 = (FrameLayout) rootView.findViewById(R.id.frmuser1);
			frmuser2 = (FrameLayout) rootView.findViewById(R.id.frmuser2);
			frmuser3 = (FrameLayout) rootView.findViewById(R.id.frmuser3);
			frmuser4 = (FrameLayout) rootView.findViewById(R.id.frmuser4);
			rowDivider = rootView
					.findViewById(R.id.llrowdividerholder);
			columnDivider = rootView
					.findViewById(R.id.llcoldividerholder);

			playerView1 = new InviteCardView(context);
			playerView2 = new InviteCardView(context);
			playerView3 = new InviteCardView(context);
			playerView4 = new InviteCardView(context);

			// Only the root frames are kept here; applyLayoutParams adds them into frmuser1 to
			// frmuser4.
			avatarFrame1 = playerView1.root;
			avatarFrame2 = playerView2.root;
			avatarFrame3 = playerView3.root;
			avatarFrame4 = playerView4.root;

			for (int i = 0; i < rowFrames.length; i++) {
				// Ids are resolved by name at run time through getIdentifier, so the layout must
				// define frmrow1 to frmrow4, llrow1 to llrow4 and tvrow1 to tvrow4.
				rowFrames[i] = (FrameLayout) rootView.findViewById(getResources()
						.getIdentifier("frmrow" + (i + 1), "id",
								context.getPackageName()));
				rowLayouts[i]= (LinearLayout) rootView.findViewById(getResources()
						.getIdentifier("llrow" + (i + 1), "id",
								context.getPackageName()));
				nameTexts[i] = (TextView) rootView.findViewById(getResources()
						.getIdentifier("tvrow" + (i + 1), "id",
								context.getPackageName()));

			}
			for (int i = 0; i < rowDividers.length; i++) {
				rowDividers[i] = new ImageView(context);
				rowDividers[i].setImageResource(R.drawable.line_hor_score);
				rowDivider.addView(rowDividers[i]);
			}

			for (int i = 0; i < columnDividers.length; i++) {
				columnDividers[i] = new ImageView(context);
				columnDividers[i].setImageResource(R.drawable.line_ver_score2);
				columnDivider.addView(columnDividers[i]);
			}

		} catch (Exception e) {
			new StringBuilder("ScoreboardFragment newInstance == EXP == ").append(e);
			e.printStackTrace();
		}
	}

	/**
	 * Sizes every view in pixels through ScreenMetrics.scaleWidth or setScaledSize, and creates
	 * the sixteen stat cells. It must follow initViews because it adds views to holders and frames
	 * found there.
	 */
	private void applyLayoutParams() {
		try {

			LinearLayout.LayoutParams llParams;
			FrameLayout.LayoutParams frmParam;

			frmParam = new FrameLayout.LayoutParams(
					ScreenMetrics.scaleWidth(2),
					ScreenMetrics.scaleWidth(198), Gravity.TOP
							| Gravity.LEFT);
			frmParam.leftMargin = ScreenMetrics.scaleWidth(186);
			headerDivider.setLayoutParams(frmParam);

			for (int i = 0; i < rowDividers.length; i++) {
				llParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						ScreenMetrics.scaleWidth(20));
				// The first horizontal line gets a top margin of 189, the last one 50, and the
				// three middle ones 40 each.
				if (i == 0)
					llParams.topMargin = ScreenMetrics.scaleWidth(189);
				else if (i == rowDividers.length - 1)
					llParams.topMargin = ScreenMetrics.scaleWidth(50);
				else
					llParams.topMargin = ScreenMetrics.scaleWidth(40);
				rowDividers[i].setLayoutParams(llParams);
			}
			for (int i = 0; i < columnDividers.length; i++) {

				// This gives the same result on each pass. Only scaledWidth is used; the height
				// comes from scaleWidth(445).
				setScaledSize(15, 482);
				llParams = new LinearLayout.LayoutParams(scaledWidth,
						ScreenMetrics.scaleWidth(445));
				// The first vertical line sits 372 from the left; the next three have left margins
				// of 149, 151 and 149.
				if (i == 0)
					llParams.leftMargin = ScreenMetrics.scaleWidth(372);
				else if (i == 2)
					llParams.leftMargin = ScreenMetrics.scaleWidth(151);
				else
					llParams.leftMargin = ScreenMetrics.scaleWidth(149);

				columnDividers[i].setLayoutParams(llParams);
			}
			// Moves both holders to the top of their parent's drawing order so the lines draw
			// above sibling views.
			rowDivider.bringToFront();
			columnDivider.bringToFront();

			llParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			headerFrame.setLayoutParams(llParams);

			frmParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL
							| Gravity.LEFT);
			frmParam.leftMargin = ScreenMetrics.scaleWidth(5);
			modeText.setLayoutParams(frmParam);
			modeText.setRotation(-39f);

			frmParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL
							| Gravity.LEFT);
			frmParam.leftMargin = ScreenMetrics.scaleWidth(205);
			headertext.setLayoutParams(frmParam);
			headertext.setRotation(-40f);

			// Example: screenWidth 1920 gives a width of 1920*35/1280 = 52 and a height of
			// 52*40/35 = 59 after truncation.
			setScaledSize(35, 40);
			frmParam = new FrameLayout.LayoutParams(scaledWidth, scaledHeight,
					Gravity.CENTER_VERTICAL | Gravity.LEFT);
			frmParam.leftMargin = ScreenMetrics.scaleWidth(105);
			frmParam.topMargin = ScreenMetrics.scaleWidth(3);
			hukumImage.setLayoutParams(frmParam);

			setScaledSize(660, 200);
			frmParam = new FrameLayout.LayoutParams(scaledWidth,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP
							| Gravity.RIGHT);
			headerimage.setLayoutParams(frmParam);

			setScaledSize(165, 190);
			// One params object is shared by all four player frames, giving each the same
			// 165-based size.
			llParams = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
			frmuser1.setLayoutParams(llParams);
			frmuser2.setLayoutParams(llParams);
			frmuser3.setLayoutParams(llParams);
			frmuser4.setLayoutParams(llParams);

			frmuser1.addView(avatarFrame1);
			frmuser2.addView(avatarFrame2);
			frmuser3.addView(avatarFrame3);
			frmuser4.addView(avatarFrame4);

			frmParam = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL
							| Gravity.TOP);
			avatarFrame1.setLayoutParams(frmParam);
			avatarFrame2.setLayoutParams(frmParam);
			avatarFrame3.setLayoutParams(frmParam);
			avatarFrame4.setLayoutParams(frmParam);

			// Row 0 collects bid counts, row 1 hands won, row 2 points and row 3 totals. Each row
			// gets one cell per player in entry order, and every cell starts at "0".
			for (int i = 0; i < totalPointTexts.length; i++) {
				bidCountTexts[i] = new TextView(context);
				bidCountTexts[i].setTextColor(Color.WHITE);
				bidCountTexts[i].setGravity(Gravity.CENTER);
				bidCountTexts[i].setText("0");
				rowLayouts[0].addView(bidCountTexts[i]);
				
				handWinTexts[i] = new TextView(context);
				handWinTexts[i].setTextColor(Color.WHITE);
				handWinTexts[i].setGravity(Gravity.CENTER);
				handWinTexts[i].setText("0");
				rowLayouts[1].addView(handWinTexts[i]);
				
				pointTexts[i] = new TextView(context);
				pointTexts[i].setTextColor(Color.WHITE);
				pointTexts[i].setGravity(Gravity.CENTER);
				pointTexts[i].setText("0");
				rowLayouts[2].addView(pointTexts[i]);
				
				totalPointTexts[i] = new TextView(context);
				totalPointTexts[i].setTextColor(Color.WHITE);
				totalPointTexts[i].setGravity(Gravity.CENTER);
				totalPointTexts[i].setText("0");
				rowLayouts[3].addView(totalPointTexts[i]);

				int margin = ScreenMetrics.scaleWidth( 5);
				// Built fresh on each pass but shared by the four cells of one player column:
				// width scaled from 160, left margin scaled from 5.
				llParams = new LinearLayout.LayoutParams(ScreenMetrics.scaleWidth(160),
						LayoutParams.WRAP_CONTENT);
				llParams.leftMargin = margin;
				bidCountTexts[i].setLayoutParams(llParams);
				handWinTexts[i].setLayoutParams(llParams);
				pointTexts[i].setLayoutParams(llParams);
				totalPointTexts[i].setLayoutParams(llParams);
			}
			for (int i = 0; i < rowFrames.length; i++) {
				int height = 0,topmargin=0;
				// The fourth row is 70 tall against 50 for the others; every row gets a top margin
				// of 8.
				if (i == 3) {
					height = ScreenMetrics.scaleWidth(70);
					topmargin=ScreenMetrics.scaleWidth(8);
				} else {
					height = ScreenMetrics.scaleWidth(50);
					topmargin=ScreenMetrics.scaleWidth(8);
				}
				llParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
				llParams.topMargin=topmargin;
				rowFrames[i].setLayoutParams(llParams);
			
				frmParam = new FrameLayout.LayoutParams(ScreenMetrics.scaleWidth(370),
						LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT);
				nameTexts[i].setLayoutParams(frmParam);
				
				frmParam = new FrameLayout.LayoutParams(ScreenMetrics.scaleWidth(660),
						LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				rowLayouts[i].setLayoutParams(frmParam);

			}
		} catch (Exception e) {
			new StringBuilder("ScoreboardFragment newInstance == EXP == ").append(e);
			e.printStackTrace();
		}
	}

	/**
	 * Runs outside any try, so if an earlier step left a view null, the exception reaches
	 * onCreateView's catch and the data is not filled in.
	 */
	private void applyTypefaces() {
		modeText.setTypeface(FontHelper.typeface);
		FontHelper.setTextViewSize(modeText, 18);
		roundText.setTypeface(FontHelper.typeface);
		FontHelper.setTextViewSize(roundText, 16);
		hukumText.setTypeface(FontHelper.typeface);
		FontHelper.setTextViewSize(hukumText, 16);
		for (int i = 0; i < nameTexts.length; i++) {
			int size = 18;
			// The fourth row's name uses 19, matching its total cells; the other names use 18.
			if (i == 3)
				size = 19;
			nameTexts[i].setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(nameTexts[i], size);
		}
		// Bounded by nameTexts.length, which is 4, the same as every stat array.
		for (int i = 0; i < nameTexts.length; i++) {

			bidCountTexts[i].setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(bidCountTexts[i], 16);

			handWinTexts[i].setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(handWinTexts[i], 16);

			pointTexts[i].setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(pointTexts[i], 16);

			totalPointTexts[i].setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(totalPointTexts[i], 19);

		}

	}

	// Scales a size given for a 1280-wide reference screen, keeping its aspect ratio.
	private void setScaledSize(int width, int height) {
		// Integer math truncates, for example 1920*35/1280 = 52.
		scaledWidth = ((screenWidth * width) / 1280);
		// The height scales from the truncated width, so rounding compounds; a width of 0 divides
		// by zero.
		scaledHeight = ((scaledWidth * height) / width);
	}

	// Seat after the given one, wrapping around the four seats.
	private static int nextSeat(int seat) {
		// Example: 3 becomes 4 and wraps to 0; any input of 3 or more also returns 0.
		seat++;
		if (seat > 3)
			seat = 0;
		return seat;
	}

}
