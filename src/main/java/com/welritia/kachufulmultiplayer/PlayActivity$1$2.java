package com.welritia.kachufulmultiplayer;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.welritia.game_utils.ScreenMetrics;

final class PlayActivity$1$2 implements Runnable
{
    final PlayActivityMessageCallback this$1;
    final String val$state;
    final int val$seat;
    
    PlayActivity$1$2(final PlayActivityMessageCallback outer, final String state, final int seat) {
        this.this$1 = outer;
        this.val$state = state;
        this.val$seat = seat;
    }
    
    @Override
    public final void run() {
        // Only state "1" does anything; any other state leaves the seat images as they are.
        if (this.val$state.equals("1")) {
            if (this.this$1.activity.uiVisible) {
                final PlayActivity activity = this.this$1.activity;
                final int seat = this.val$seat;
                // Stop any running animation and pending handler callbacks so an earlier highlight
                // cannot finish or fire over this one.
                if (activity.bottomSeatImage.getAnimation() != null) {
                    activity.bottomSeatImage.clearAnimation();
                }
                if (activity.leftSeatImage.getAnimation() != null) {
                    activity.leftSeatImage.clearAnimation();
                }
                if (activity.topSeatImage.getAnimation() != null) {
                    activity.topSeatImage.clearAnimation();
                }
                if (activity.rightSeatImage.getAnimation() != null) {
                    activity.rightSeatImage.clearAnimation();
                }
                activity.bottomSeatImage.setVisibility(View.INVISIBLE);
                activity.leftSeatImage.setVisibility(View.INVISIBLE);
                activity.topSeatImage.setVisibility(View.INVISIBLE);
                activity.rightSeatImage.setVisibility(View.INVISIBLE);
                if (activity.pendingHandler != null) {
                    activity.pendingHandler.removeCallbacksAndMessages(null);
                }
                if (activity.pendingHandler == null) {
                    activity.pendingHandler = new Handler();
                }
                // A seat matching none of left, top or right uses the player's own image.
                ImageView seatImage = activity.bottomSeatImage;
                if (seat == activity.leftSeat) {
                    seatImage = activity.leftSeatImage;
                }
                else if (seat == activity.topSeat) {
                    seatImage = activity.topSeatImage;
                }
                else if (seat == activity.rightSeat) {
                    seatImage = activity.rightSeatImage;
                }
                activity.computeCardSize(200, 48);
                // Move the seat's image to the screen centre while scaling it up
                final int centerX = ScreenMetrics.screenWidth / 2 - activity.cardWidth / 2;
                final int centerY = ScreenMetrics.screenHeight / 2 - activity.cardHeight / 2;
                // Offset from the image's current position to the centre, e.g. screen width 1080,
                // image width 200 gives centerX 440; a view at x=100 moves 340.
                final int deltaX = centerX - activity.absoluteLeft(seatImage);
                final int deltaY = centerY - activity.absoluteTop(seatImage);
                final AnimationSet set = new AnimationSet(true);
                final TranslateAnimation translate = new TranslateAnimation(0.0f, deltaX, 0.0f, deltaY);
                translate.setDuration(700L);
                // Pivot at the image's own centre so it grows in place while the translation moves
                // it.
                final ScaleAnimation scale = new ScaleAnimation(1.0f, 2.7f, 1.0f, 2.7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scale.setDuration(700L);
                set.addAnimation(scale);
                set.addAnimation(translate);
                // Keeps the image enlarged at the centre once the 700 ms animation ends.
                set.setFillAfter(true);
                // Order matters: each call raises its view above the previous one, so the seat
                // image ends on top of the timeout holder and the throw progress.
                activity.timeoutHolder.bringToFront();
                activity.throwProgress.bringToFront();
                seatImage.setVisibility(View.VISIBLE);
                seatImage.bringToFront();
                if (activity.uiVisible) {
                    seatImage.startAnimation(set);
                    set.setAnimationListener(new SeatTimeoutAnimationListener(activity, seat, seatImage));
                }
                else {
                    seatImage.setVisibility(View.INVISIBLE);
                }
            }
            else {
                this.this$1.activity.bottomSeatImage.setVisibility(View.INVISIBLE);
                this.this$1.activity.leftSeatImage.setVisibility(View.INVISIBLE);
                this.this$1.activity.topSeatImage.setVisibility(View.INVISIBLE);
                this.this$1.activity.rightSeatImage.setVisibility(View.INVISIBLE);
            }
        }
    }
}
