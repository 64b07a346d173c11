package com.welritia.kachufulmultiplayer;

import android.view.View;

/**
 * Forwards a tap on the left seat to the shared userFrameClick handler.
 */
final class PlayActivity$19 implements View.OnClickListener {
    final PlayActivity activity;

    PlayActivity$19(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.userFrameClick(this.activity.leftPlayer);
    }
}
