/*
 * Finishes a card's flight: once the flying card's animation ends, it stops the moving view and
 * shows the card's face in the centre slot of the seat that threw it. If the card came from the
 * bottom seat, it is also dropped from the local hand. The seat is compared against the activity's
 * bottomSeat, leftSeat, topSeat and rightSeat at the moment the animation ends. So the listener
 * must be given the seat of the player who threw the card.
 */
package com.welritia.kachufulmultiplayer;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Finishes a card's flight to the centre. The constructor takes view, seat, card key and
 * background in that order.
 */
final class CardFlightEndListener implements Animation.AnimationListener {
    final PlayActivity activity;
    final String cardKey;
    /**
     * Drawable resource that becomes the background of the chosen centre slot, so that slot shows
     * this card's face.
     */
    final int backgroundResId;
    final int seat;
    final ImageView view;

    /**
     * Only stores its arguments. Nothing is read from the activity until the animation ends, so
     * uiVisible and the seat fields are taken at that time.
     */
    CardFlightEndListener(PlayActivity activity, ImageView view, int seat, String cardKey, int backgroundResId) {
        this.activity = activity;
        this.view = view;
        this.seat = seat;
        this.cardKey = cardKey;
        this.backgroundResId = backgroundResId;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Views are updated only while the UI is visible. The two bringToFront calls below run
        // either way.
        if (this.activity.uiVisible) {
            // Detaches the finished animation from the flying view before its visibility is
            // changed.
            this.view.clearAnimation();
            // Other seats' flying card is hidden. The local hand is redrawn whether or not the
            // card was still listed.
            if (this.seat != this.activity.bottomSeat) {
                this.view.setVisibility(View.INVISIBLE);
            } else if (this.activity.userCards.contains(this.cardKey)) {
                this.activity.userCards.remove(this.cardKey);
                this.activity.refreshUserCards();
            } else {
                this.activity.refreshUserCards();
            }
            // A seat that matches none of the four seat fields leaves every centre slot as it was.
            if (this.seat == this.activity.bottomSeat) {
                this.activity.bottomCenterCard.bringToFront();
                this.activity.bottomCenterCard.setVisibility(View.VISIBLE);
                this.activity.bottomCenterCard.setBackgroundResource(this.backgroundResId);
            } else if (this.seat == this.activity.leftSeat) {
                this.activity.leftCenterCard.bringToFront();
                this.activity.leftCenterCard.setVisibility(View.VISIBLE);
                this.activity.leftCenterCard.setBackgroundResource(this.backgroundResId);
            } else if (this.seat == this.activity.topSeat) {
                this.activity.topCenterCard.bringToFront();
                this.activity.topCenterCard.setVisibility(View.VISIBLE);
                this.activity.topCenterCard.setBackgroundResource(this.backgroundResId);
            } else if (this.seat == this.activity.rightSeat) {
                this.activity.rightCenterCard.bringToFront();
                this.activity.rightCenterCard.setVisibility(View.VISIBLE);
                this.activity.rightCenterCard.setBackgroundResource(this.backgroundResId);
            }
        }
        // Keeps the timeout holder and throw progress above the centre card just brought forward.
        this.activity.timeoutHolder.bringToFront();
        this.activity.throwProgress.bringToFront();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
