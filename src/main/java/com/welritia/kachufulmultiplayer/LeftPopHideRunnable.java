package com.welritia.kachufulmultiplayer;

/**
 * Hides the left pop text. The view is invisible, but its started fade-out animation is still
 * drawn.
 */
final class LeftPopHideRunnable implements Runnable {

    final PlayActivity activity;

    LeftPopHideRunnable(PlayActivity ctx) {
        this.activity = ctx;
    }

    @Override
    public final void run() {
        this.activity.leftPopText.startAnimation(this.activity.popOffAnimation);
        this.activity.leftPopText.setVisibility(4);
    }
}
