/*
 * Empties the table when the animation it listens to ends, by hiding the four centre card views of
 * the PlayActivity it was built with. Start and repeat events are ignored.
 */
package com.welritia.kachufulmultiplayer;

import android.view.View;
import android.view.animation.Animation;

final class CenterCardsHideListener implements Animation.AnimationListener {
    /**
     * Only this activity's centre card fields are touched, and only at animation end.
     */
    final PlayActivity activity;

    CenterCardsHideListener(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    /**
     * Hides all four centre card slots together, whatever seats held a card, so the table is left
     * empty after this animation.
     */
    @Override
    public final void onAnimationEnd(Animation animation) {
        this.activity.bottomCenterCard.setVisibility(View.INVISIBLE);
        this.activity.leftCenterCard.setVisibility(View.INVISIBLE);
        this.activity.topCenterCard.setVisibility(View.INVISIBLE);
        this.activity.rightCenterCard.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
