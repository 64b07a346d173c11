/*
 * Click handler that reads the activity's rightPlayer at click time and passes it to
 * userFrameClick.
 */
package com.welritia.kachufulmultiplayer;

import android.view.View;

/**
 * Forwards a tap on the right seat to the shared userFrameClick handler.
 */
final class RightSeatClickListener implements View.OnClickListener {
    final PlayActivity activity;

    RightSeatClickListener(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.userFrameClick(this.activity.rightPlayer);
    }
}
