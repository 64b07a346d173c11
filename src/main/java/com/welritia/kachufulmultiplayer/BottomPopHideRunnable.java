/*
 * Hides the bottom pop text by starting the activity's popOffAnimation on it and then marking it
 * INVISIBLE; both views are read from the activity when run.
 */
package com.welritia.kachufulmultiplayer;

import android.view.View;

final class BottomPopHideRunnable implements Runnable {

    final PlayActivity activity;

    BottomPopHideRunnable(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.bottomPopText.startAnimation(this.activity.popOffAnimation);
        this.activity.bottomPopText.setVisibility(View.INVISIBLE);
    }
}
