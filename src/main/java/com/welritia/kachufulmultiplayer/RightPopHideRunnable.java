/*
 * Runnable that slides the right-side pop text out and hides it, using the activity's shared
 * popOffAnimation and rightPopText.
 */
package com.welritia.kachufulmultiplayer;

import android.view.View;

final class RightPopHideRunnable implements Runnable {
    final PlayActivity activity;

    RightPopHideRunnable(PlayActivity activity) {
        this.activity = activity;
    }

    /**
     * The exit animation still draws because the view has an animation attached; it stays hidden
     * once the animation ends.
     */
    @Override
    public final void run() {
        this.activity.rightPopText.startAnimation(this.activity.popOffAnimation);
        this.activity.rightPopText.setVisibility(View.INVISIBLE);
    }
}
