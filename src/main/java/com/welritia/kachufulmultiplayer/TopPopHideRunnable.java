/*
 * Runnable that slides the top pop text out and hides it, using the activity's shared
 * popOffAnimation and topPopText.
 */
package com.welritia.kachufulmultiplayer;

import android.view.View;

final class TopPopHideRunnable implements Runnable {
    final PlayActivity activity;

    TopPopHideRunnable(PlayActivity activity) {
        this.activity = activity;
    }

    /**
     * The exit animation still draws because the view has an animation attached; it stays hidden
     * once the animation ends.
     */
    @Override
    public final void run() {
        this.activity.topPopText.startAnimation(this.activity.popOffAnimation);
        this.activity.topPopText.setVisibility(View.INVISIBLE);
    }
}
