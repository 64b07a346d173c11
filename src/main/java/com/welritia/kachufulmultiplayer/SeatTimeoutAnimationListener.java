/*
 * Listener bound to one seat number and one image. Everything else comes from the PlayActivity
 * passed in: its bottomSeat, sound manager, timeout views and pendingHandler.
 */
package com.welritia.kachufulmultiplayer;

import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.welritia.game_utils.SoundManager;

import java.util.TimerTask;

/**
 * Listens to a seat's timeout animation: plays the timeout sound when it starts on the local seat,
 * and hides the seat image shortly after it ends.
 */
final class SeatTimeoutAnimationListener implements Animation.AnimationListener {
    final PlayActivity activity;
    /**
     * Compared with activity.bottomSeat to decide whether the timeout sound plays.
     */
    final int seat;
    /**
     * Image hidden 500 ms after the animation ends.
     */
    final ImageView view;

    SeatTimeoutAnimationListener(PlayActivity activity, int seat, ImageView view) {
        this.activity = activity;
        this.seat = seat;
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // The sound plays only for the local player's seat, and only when sound is enabled in
        // settings, the device is not silent and the manager allows playback.
        if (this.seat == this.activity.bottomSeat) {
            // The player is kept in the shared SoundManager, so it persists across listeners and
            // seats.
            SoundManager sound = this.activity.sound;
            if (SoundManager.game.soundFlag == 1 && !sound.isScreenLocked() && sound.isGameOn()) {
                try {
                    // The player is created on first use and reused on later timeouts.
                    if (sound.timeoutPlayer == null) {
                        sound.timeoutPlayer = MediaPlayer.create(sound.context, R.raw.timeout);
                    }
                    // restart from the beginning if it is still playing
                    if (sound.timeoutPlayer.isPlaying()) {
                        // Pausing and seeking to 0 rewinds a sound that is still playing, so start
                        // below plays it again from the beginning.
                        sound.timeoutPlayer.pause();
                        sound.timeoutPlayer.seekTo(0);
                    }
                    sound.timeoutPlayer.start();
                } catch (Exception exp) {
                    // A failed start replaces the player with a new one, so the next timeout does
                    // not reuse the broken instance.
                    if (sound.timeoutPlayer != null)
                        sound.timeoutPlayer.release();
                    // MediaPlayer.create returns null when creation fails; the null check above
                    // then tries again on the next timeout.
                    sound.timeoutPlayer = MediaPlayer.create(sound.context, R.raw.timeout);
                    new StringBuilder("sliderTouchSound ").append(exp);
                    exp.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Keeps the timeout holder and throw progress above the seat images after the animation.
        this.activity.timeoutHolder.bringToFront();
        this.activity.throwProgress.bringToFront();
        // TimerTask is a Runnable, so the Handler runs it 500 ms later on the Handler's own
        // thread, with no Timer involved.
        this.activity.pendingHandler.postDelayed(new TimerTask() {
            @Override
            public final void run() {
                SeatTimeoutAnimationListener.this.view.setVisibility(View.INVISIBLE);
                // Clearing the animation matters: a view with an animation attached is still drawn
                // while invisible.
                if (SeatTimeoutAnimationListener.this.view.getAnimation() != null) {
                    SeatTimeoutAnimationListener.this.view.clearAnimation();
                }
            }
        }, 500);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
