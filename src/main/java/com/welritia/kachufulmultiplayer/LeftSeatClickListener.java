/*
 * Routes a click on the left seat view to PlayActivity.userFrameClick, passing that activity's
 * leftPlayer as the player that was tapped.
 */
package com.welritia.kachufulmultiplayer;

import android.view.View;

/**
 * Forwards a tap on the left seat to the shared userFrameClick handler.
 */
final class LeftSeatClickListener implements View.OnClickListener {
    final PlayActivity activity;

    LeftSeatClickListener(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.userFrameClick(this.activity.leftPlayer);
    }
}
