package com.welritia.game_utils;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * STYLES FOR TEXT DISPLAYED ON PROGRESSVIEW
 */
public final class PercentStyle {
	
	/////////////////////////////////////////////////////
	// VARIABLES
	float textSize;
	Paint.Align align;
	boolean withPercentSign;
	private String suffix = "%";
	/**
	 * color of displayed text
	 */
	private int color = Color.BLACK;
	
	
	/////////////////////////////////////////////////////
	// CONSTRUCTOR
	/**
	 * empty constructor
	 */
	public PercentStyle() {

	}
	/**
	 * default constructor
	 * @param align : align :: {@link Paint.Align}
	 */
	public PercentStyle(Paint.Align align) {
		this.align = align;
		// The text size is in pixels. A PercentStyle built with the empty constructor keeps
		// textSize 0, align null and no percent sign. ProgressView then sizes the text from the
		// view height.
		this.textSize = 150;
		this.withPercentSign = true;
	}
}
