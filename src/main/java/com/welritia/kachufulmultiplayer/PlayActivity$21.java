package com.welritia.kachufulmultiplayer;

import android.view.View;

/**
 * Forwards a tap on the right seat to the shared userFrameClick handler.
 */
final class PlayActivity$21 implements View.OnClickListener {
    final PlayActivity activity;

    PlayActivity$21(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.userFrameClick(this.activity.rightPlayer);
    }
}
