package com.welritia.kachufulmultiplayer;

import android.view.View;

/**
 * Forwards a tap on the left seat to the shared onSeatClick handler.
 */
final class PlayActivity$19 implements View.OnClickListener {
    final PlayActivity activity;

    PlayActivity$19(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PlayActivity.onSeatClick(this.activity, this.activity.leftPlayer);
    }
}
