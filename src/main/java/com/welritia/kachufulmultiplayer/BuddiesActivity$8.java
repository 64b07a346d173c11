package com.welritia.kachufulmultiplayer;

import android.view.View;

final class BuddiesActivity$8 implements android.view.View.OnClickListener {

	final BuddiesActivity this$0;

	BuddiesActivity$8(BuddiesActivity buddiesactivity) {
		this$0 = buddiesactivity;
	}

	/**
	 * Only dismisses the helper's dialog and takes no other action.
	 */
	public final void onClick(View view) {
		this$0.helper.dismissAlert();
	}
}
