/*
 * Consumes every touch on the view it is attached to, so that view never reacts; the dashboard
 * activity passed in is stored but never read.
 */
package com.welritia.kachufulmultiplayer;

import android.view.MotionEvent;
import android.view.View;

final class DashboardTouchBlocker implements View.OnTouchListener {
	
	final DashboardActivity dashboard;
	
	
	DashboardTouchBlocker(DashboardActivity activity) {
		this.dashboard = activity;
	}
	
	
	/**
	 * Returning true consumes every touch, so the view's own click handling never runs.
	 */
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return true;
	}
			
}
