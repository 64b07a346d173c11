package com.welritia.game_utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * SCREEN METRICS
 */
public final class ScreenMetrics {
	
	/////////////////////////////////////////////////////
	// VARIABLES
	public static int screenWidth;
	public static int screenHeight;
	private static ScreenMetrics instance;
	
	/////////////////////////////////////////////////////
	// SINGLETON DESIGN PATTERN SETUP
	/**
	 * INIT SCREENMETRICS
	 * @param context : context of current class
	 */
	public static void init(Context context) {
		// Only the first call reads the display. Later calls never refresh the sizes, and the
		// sizes stay 0 until init runs.
		if (instance == null) {
			instance = new ScreenMetrics(context);
		}
	}
	/**
	 * reads the display size
	 * @param context : context used to reach the window manager
	 */
	private ScreenMetrics(Context context) {
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
		
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
	}
	
	
	/////////////////////////////////////////////////////
	// TOOLS
	/**
	 * SCALE WIDTH OF VIEW (designed for a 1280 wide screen)
	 * @param width : original width of view
	 * @return new width to be scaled
	 */
	public static int scaleWidth(int width) {
		// Multiplies before the integer division, for example width 100 on a 1920-wide screen
		// gives 192000 / 1280 = 150. The int product can overflow for large inputs.
		return (width * screenWidth)/1280;
	}
	
	/** 
	 * SCALE HEIGHT OF VIEW (designed for a 720 high screen)
	 * @param height : original height of view
	 * @return new height to be scaled
	 */
	public static int scaleHeight(int height) {
		// For example, height 100 on a 1080-high screen gives 108000 / 720 = 150.
		return (height * screenHeight)/720;
	}
	
	/**
	 * find maximum dimension
	 * @return maximum dimension between height and width
	 */
	public static int maxDimension() {
		return (screenWidth>screenHeight)?screenWidth:screenHeight;
	}
}
