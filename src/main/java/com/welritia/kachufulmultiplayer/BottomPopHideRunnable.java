package com.welritia.kachufulmultiplayer;

/**
 * Hides the bottom pop text. The view is invisible, but its started fade-out animation is still
 * drawn.
 */
final class BottomPopHideRunnable implements Runnable {

    final PlayActivity activity;

    BottomPopHideRunnable(PlayActivity ctx) {
        this.activity = ctx;
    }

    @Override
    public final void run() {
        this.activity.bottomPopText.startAnimation(this.activity.popOffAnimation);
        this.activity.bottomPopText.setVisibility(4);
    }
}
