/*
 * Dialog click listener that dismisses the dialog on any button, whatever value which has.
 */
package com.welritia.kachufulmultiplayer;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	
	final ChipsStoreActivity store;
	
	DismissClickListener(ChipsStoreActivity store)
	{
		this.store = store;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
