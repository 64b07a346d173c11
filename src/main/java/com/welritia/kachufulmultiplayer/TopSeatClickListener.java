/*
 * Passes the PlayActivity's topPlayer to userFrameClick on each click; topPlayer is read when the
 * click happens, not when the listener is built.
 */
package com.welritia.kachufulmultiplayer;

import android.view.View;

/**
 * Forwards a tap on the top seat to the shared userFrameClick handler.
 */
final class TopSeatClickListener implements View.OnClickListener {
    final PlayActivity activity;

    TopSeatClickListener(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.userFrameClick(this.activity.topPlayer);
    }
}
