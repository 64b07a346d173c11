package com.welritia.kachufulmultiplayer;

import android.view.View;

/**
 * Forwards a tap on the top seat to the shared userFrameClick handler.
 */
final class PlayActivity$20 implements View.OnClickListener {
    final PlayActivity activity;

    PlayActivity$20(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.userFrameClick(this.activity.topPlayer);
    }
}
