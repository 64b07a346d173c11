/*
 * Resets the four seat images of PlayActivity, clearing any running animation before hiding each
 * one. It then either calls animateChipsToBoot or, when uiVisible is false, writes potValue
 * straight into bootCount. It reads and changes the activity's fields and views directly, so it
 * has to run on the UI thread.
 */
package com.welritia.kachufulmultiplayer;

import android.view.View;

import com.welritia.game_utils.NumberFormatter;

final class BootCollectEndRunnable implements Runnable {
    final PlayActivity activity;

    BootCollectEndRunnable(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Animations are cleared before hiding, because a view with an animation attached is still
        // drawn when set invisible.
        if (this.activity.bottomSeatImage.getAnimation() != null) {
            this.activity.bottomSeatImage.clearAnimation();
        }
        if (this.activity.leftSeatImage.getAnimation() != null) {
            this.activity.leftSeatImage.clearAnimation();
        }
        if (this.activity.topSeatImage.getAnimation() != null) {
            this.activity.topSeatImage.clearAnimation();
        }
        if (this.activity.rightSeatImage.getAnimation() != null) {
            this.activity.rightSeatImage.clearAnimation();
        }
        this.activity.bottomSeatImage.setVisibility(View.INVISIBLE);
        this.activity.leftSeatImage.setVisibility(View.INVISIBLE);
        this.activity.topSeatImage.setVisibility(View.INVISIBLE);
        this.activity.rightSeatImage.setVisibility(View.INVISIBLE);
        // The chips fly to the boot count only while the UI is visible. Otherwise the boot count is
        // only refreshed, showing potValue in Indian currency format.
        if (this.activity.uiVisible) {
            this.activity.animateChipsToBoot();
        } else {
            // The first concatenation turns the long potValue into the String argument that
            // formatIndianCurrency is given here, and the second turns its result into the text.
            this.activity.bootCount.setText("" + NumberFormatter.formatIndianCurrency("" + this.activity.potValue));
        }
    }
}
