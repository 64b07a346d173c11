/*
 * Hides the left pop text by starting the activity's popOffAnimation on it and then marking it
 * INVISIBLE; both views are read from the activity when run.
 */
package com.welritia.kachufulmultiplayer;

import android.view.View;

final class LeftPopHideRunnable implements Runnable {

    final PlayActivity activity;

    LeftPopHideRunnable(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.leftPopText.startAnimation(this.activity.popOffAnimation);
        this.activity.leftPopText.setVisibility(View.INVISIBLE);
    }
}
