/*
 * Shows a popup that pages through one scoreboard fragment per played round, built from the
 * roundHistory array in the Intent's data JSON. onCreate builds the fragment list, sizes the views
 * against a 1280-wide design and gives the list to FragmentListAdapter for the ViewPager. Prev and
 * next buttons step the pager, and a page change listener hides whichever button would lead past
 * either end. A shared timestamp throttles button touches.
 */
package com.welritia.kachufulmultiplayer;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritia.game_utils.FontHelper;
import com.welritia.game_utils.GameManager;
import com.welritia.game_utils.SoundManager;
import com.welritia.game_utils.GameSocketManager;
import com.welritia.game_utils.ScreenMetrics;
import com.welritia.game_utils.TouchFeedback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This Screen is used to show Scoreboard of the game
 *
 */
public class ScoreboardPagerActivity extends FragmentActivity {

	FrameLayout popupBackground;
	TextView titleView;
	ImageView closeButton;
	FrameLayout pagerHolder;
	ViewPager viewPager;
	FragmentListAdapter pagerAdapter;
	FrameLayout bottomBar;
	Button prevButton;
	Button nextButton;

	GameManager gameManager;
	SoundManager soundManager;
	int screenWidth;
	int scaledWidth, scaledHeight;
	long lastTouchTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.scoreboard_pager_screen);

			overridePendingTransition(R.anim.from_top_to_bottom, R.anim.none);

			Intent intent = getIntent();
			// Declared final because the page change listener below reads its size; the adapter
			// serves this same list.
			final List<Fragment> fragments = new ArrayList<Fragment>();

			// Each roundHistory entry yields one page from its winArr, passed on as a JSON string,
			// and its round number; without a data extra the list stays empty.
			if (intent.hasExtra("data")) {
				JSONObject jsonObject = new JSONObject(
						intent.getStringExtra("data"));

				new StringBuilder("DDDDDDDDDDDDDDDDDDDDDDDDDD ").append(jsonObject);

				JSONArray jsonArray = jsonObject.getJSONObject("data")
						.getJSONArray("roundHistory");

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject roundHistory = jsonArray.getJSONObject(i);

					fragments.add(ScoreboardFragment.newInstance(roundHistory
							.getJSONArray("winArr").toString(), roundHistory
							.getInt("round"), ScoreboardPagerActivity.this));
				}
			}

			ScreenMetrics.init(this);
			screenWidth = ScreenMetrics.maxDimension();

			FontHelper.initTypeface(this);
			gameManager = GameManager.getInstance(this);
			soundManager = SoundManager.getInstance(this);

			popupBackground = findViewById(R.id.frmscorepagerbkgpopup); // id of xml element

			titleView = (TextView) findViewById(R.id.tvscorepagertitle);
			closeButton = (ImageView) findViewById(R.id.ivscorepagerbtnclose);

			pagerHolder = (FrameLayout) findViewById(R.id.frmscorepagerholder);
			viewPager = (ViewPager) findViewById(R.id.scorepager);
			bottomBar = (FrameLayout) findViewById(R.id.frmscorebottom);
			prevButton = (Button) findViewById(R.id.btnscorepr);
			nextButton = (Button) findViewById(R.id.btnscorent);

			int margin = ScreenMetrics.scaleWidth(50);
			int marginRight = ScreenMetrics.scaleWidth(60);
			FrameLayout.LayoutParams mainParam = new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
					Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			mainParam.setMargins(margin, 0, marginRight, 0);
			popupBackground.setLayoutParams(mainParam);

			FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			titleParams.topMargin = ScreenMetrics.scaleHeight(55);
			titleParams.leftMargin = ScreenMetrics.scaleWidth(7);
			titleView.setLayoutParams(titleParams);

			setScaledSize(75, 75);
			FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
					scaledWidth, scaledHeight, Gravity.TOP | Gravity.RIGHT);
			closeParams.topMargin = ScreenMetrics.scaleHeight(73);
			closeParams.rightMargin = ScreenMetrics.scaleWidth(15) * -1;
			closeButton.setLayoutParams(closeParams);

			// Only the width comes from setScaledSize; with screenWidth 1920 it is 1920 * 1040 /
			// 1280 = 1560, and the height is scaleHeight(540).
			setScaledSize(1040, 550);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					scaledWidth, ScreenMetrics.scaleHeight(540),
					Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			layoutParams.leftMargin = ScreenMetrics.scaleWidth(15);
			layoutParams.topMargin = ScreenMetrics.scaleHeight(120);
			pagerHolder.setLayoutParams(layoutParams);

			FrameLayout.LayoutParams bottomParam = new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			// The bottom bar is placed by a fixed scaled top margin rather than by bottom gravity.
			bottomParam.topMargin = ScreenMetrics.scaleHeight(465);
			bottomBar.setLayoutParams(bottomParam);

			setScaledSize(70, 70);
			FrameLayout.LayoutParams prevParam = new FrameLayout.LayoutParams(
					scaledWidth, scaledHeight, Gravity.CENTER_VERTICAL | Gravity.LEFT);
			prevButton.setLayoutParams(prevParam);

			setScaledSize(70, 70);
			FrameLayout.LayoutParams nextParam = new FrameLayout.LayoutParams(
					scaledWidth, scaledHeight, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			nextButton.setLayoutParams(nextParam);

			titleView.setTypeface(FontHelper.typeface);
			FontHelper.setTextViewSize(titleView, 22);

			prevButton.setTypeface(FontHelper.typeface);
			FontHelper.setButtonSize(prevButton, 16);

			nextButton.setTypeface(FontHelper.typeface);
			FontHelper.setButtonSize(nextButton, 16);

			pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
			viewPager.setAdapter(pagerAdapter);

			nextButton.setOnTouchListener(touchListener);

			prevButton.setOnTouchListener(touchListener);

			closeButton.setOnTouchListener(touchListener);

			// Sets the buttons for page 0: there is never a previous page, and there is no next
			// page when only one round exists.
			if (fragments.size() == 1) {
				nextButton.setVisibility(View.GONE);
			}

			prevButton.setVisibility(View.GONE);

			viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// For three pages, position 2 gives 2 + 1 == 3 and hides next, while position
					// 0 hides prev.
					if (position == 0) {
						prevButton.setVisibility(View.GONE);
					} else {
						prevButton.setVisibility(View.VISIBLE);
					}

					if ((position + 1) == fragments.size()) {
						nextButton.setVisibility(View.GONE);
					} else {
						nextButton.setVisibility(View.VISIBLE);
					}
				}
			});

		} catch (Exception e) {
			new StringBuilder("onCreate == EXP == ").append(e);
			e.printStackTrace();
		}
	}

	private OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Ignore touches that come too soon after the last handled one
			if ((SystemClock.elapsedRealtime() - lastTouchTime) < 700) {
				return false;
			}

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				TouchFeedback.touchDown(view);

			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				TouchFeedback.touchUp(view);

				soundManager.playClickSound();

				if (view == closeButton) {
					finish();
				} else if (view == prevButton) {
					// Steps the pager one page back or forward from its current item.
					viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
				} else if (view == nextButton) {
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				}

				// Only a completed tap restarts the 700 ms cooldown; lastTouchTime starts at 0, so
				// the first tap is not blocked.
				lastTouchTime = SystemClock.elapsedRealtime();

			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				TouchFeedback.touchUp(view);
			}
			return true;
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen with the socket manager on every resume.
		GameSocketManager.registerContext(this);
	}

	// Scales a size given for a 1280-wide screen, keeping its aspect ratio
	private void setScaledSize(int width, int height) {
		// Example: screenWidth 1920 and 70 x 70 give 1920 * 70 / 1280 = 105, then 105 * 70 / 70 =
		// 105.
		scaledWidth = (screenWidth * width) / 1280;
		scaledHeight = (scaledWidth * height) / width;
	}

	/**
	 * Serves the fragment list built in onCreate. getItem() returns the page at a position and getCount()
	 * returns the page count.
	 */
	private final class FragmentListAdapter extends FragmentPagerAdapter {
		/**
		 * The same list object onCreate built, so the pager's page count and the page change
		 * listener's end check always agree.
		 */
		private List<Fragment> fragments;

		public FragmentListAdapter(FragmentManager fragmentManager,
				List<Fragment> fragments) {
			super(fragmentManager);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}

	@Override
	public void finish() {
		super.finish();
		// Replaces the default exit animation with this screen's own, matching the entry animation
		// set in onCreate.
		overridePendingTransition(R.anim.none, R.anim.to_bottom_to_top);

	}

}
