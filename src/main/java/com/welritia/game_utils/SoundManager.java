/*
 * Plays the game's short sound effects through one MediaPlayer per effect, held in a single shared
 * SoundManager that is built on the first getInstance call. Each play method checks the
 * GameManager sound flag, the lock screen and whether this app's task is on top. It then starts
 * its player from the beginning, replacing a player that is null or has failed. stopAllMusic and
 * stopLastTenSound stop, release and re-create players, so the same fields stay usable for later
 * play calls. A SoundPool holding the throw card sample is loaded alongside the players.
 */
package com.welritia.game_utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.welritia.kachufulmultiplayer.R;

public final class SoundManager
{
    // single shared instance of this class
    public static SoundManager instance = null;
    
    private String musicTag = "Game Music";

    /**
     * Static and overwritten on every getInstance call, even when the instance already exists;
     * every play method reads soundFlag through it.
     */
    public static GameManager game;
    /**
     * The Context passed to the first getInstance call; later calls with another Context do not
     * replace it, and it is used to create players and to look up system services.
     */
    public Context context;

    private MediaPlayer clickPlayer;
    private MediaPlayer drawPlayer;
    public MediaPlayer hathComingPlayer;
    private MediaPlayer hukumOpenPlayer;
    public MediaPlayer lastTenSecondPlayer;

    public MediaPlayer losePlayer;
    private MediaPlayer magicCollectPlayer;
    MediaPlayer magicFullPlayer;
    public MediaPlayer chatPlayer;
    public MediaPlayer scoreScreenPlayer;

    public MediaPlayer timeoutPlayer;
    MediaPlayer timerCountPlayer;
    private MediaPlayer throwCardPlayer;
    public MediaPlayer userTurnsComePlayer;
    public MediaPlayer winPlayer;
    /**
     * Holds up to 10 streams on the music stream; SoundPool.load works asynchronously, so playing
     * throwCardSoundId before loading finishes may produce no sound.
     */
    public SoundPool soundPool;
    public int throwCardSoundId ;




    /**
     * MediaPlayer.create returns null when a resource cannot be prepared, and an exception here
     * skips every assignment after it, so any player field can be null afterwards; the play
     * methods handle this by creating the player on demand.
     */
    private SoundManager(Context ctx)
    {
        try
        {
            context = ctx;

            clickPlayer = new MediaPlayer();
            clickPlayer = MediaPlayer.create(context, R.raw.button_click);

            chatPlayer = new MediaPlayer();
            chatPlayer = MediaPlayer.create(context, R.raw.chat);

            drawPlayer =  new MediaPlayer();
            drawPlayer = MediaPlayer.create(context, R.raw.draw);

            hathComingPlayer = new MediaPlayer();
            hathComingPlayer = MediaPlayer.create(context, R.raw.hath_coming);

            hukumOpenPlayer = new MediaPlayer();
            hukumOpenPlayer = MediaPlayer.create(context, R.raw.hukum_open);

            lastTenSecondPlayer = new MediaPlayer();
            lastTenSecondPlayer = MediaPlayer.create(context, R.raw.last_ten_second);


            // bind lose sound to mediaplayer
            losePlayer = new MediaPlayer();
            losePlayer = MediaPlayer.create(context, R.raw.lose_sound);

            //creating ojbject of mediaplayer with magic collection mp3

            magicCollectPlayer = new MediaPlayer();
            magicCollectPlayer = MediaPlayer.create(context, R.raw.magic_collect);

            magicFullPlayer = new MediaPlayer();
            magicFullPlayer = MediaPlayer.create(context, R.raw.magic_full);

            scoreScreenPlayer = new MediaPlayer();
            scoreScreenPlayer = MediaPlayer.create(context, R.raw.score_screen);

            // creating object of mediaplayer

            throwCardPlayer = new MediaPlayer();
            throwCardPlayer = MediaPlayer.create(context, R.raw.throw_card);

            timeoutPlayer = new MediaPlayer();
            timeoutPlayer = MediaPlayer.create(context, R.raw.timeout);

            timerCountPlayer = new MediaPlayer();
            timerCountPlayer = MediaPlayer.create(context, R.raw.timer_count);

            userTurnsComePlayer = new MediaPlayer();
            userTurnsComePlayer = MediaPlayer.create(context, R.raw.user_turns_come);

            winPlayer = new MediaPlayer();
            winPlayer = MediaPlayer.create(context, R.raw.win);

            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 1);
            throwCardSoundId = soundPool.load(context, R.raw.throw_card, 1);

        }
        catch (Exception e)
        {
            new StringBuilder("Constructor == EXP == ").append(e);
            e.printStackTrace();
        }
    }
    
    /**
     * Example: a first call with activity A builds the instance around A; a later call with
     * activity B refreshes game from B but returns the same instance, which still uses A's
     * Context.
     */
    public static SoundManager getInstance(Context ctx)
    {
        game = GameManager.getInstance(ctx);
        if (instance == null)
            instance = new SoundManager(ctx);

        return instance;
    }
    
    /**
     * Sound plays only when soundFlag is exactly 1, the screen is not locked and the top task
     * belongs to this package. A player that is already playing is paused and rewound to 0, so
     * start replays the effect from the beginning. If anything throws, the player is released and
     * re-created, so this call stays silent but the next one gets a fresh player.
     */
    public final void playClickSound()
    {
        new StringBuilder("Click sound called...........! Where common.sound = ").append(game.soundFlag).append(" isScreenLocked = ").append(isScreenLocked()).append(" gameIsOn = ").append(isGameOn());

        // isGameOn runs outside the try, so an exception from it, such as one caused by an empty
        // task list, reaches the caller.
        if (game.soundFlag != 1 || isScreenLocked() || !isGameOn())
            return;
        
        try
        {
            if (clickPlayer == null)
                clickPlayer = MediaPlayer.create(context, R.raw.button_click);

            if (clickPlayer.isPlaying())
            {
                clickPlayer.pause();
                clickPlayer.seekTo(0);
            }
            clickPlayer.start();
        }
        catch (Exception e)
        {
            if (clickPlayer != null)
                clickPlayer.release();
            clickPlayer = MediaPlayer.create(context, R.raw.button_click);

            new StringBuilder("sliderTouchSound ").append(e);
            e.printStackTrace();
        }
    }

    /**
     * Same guard, rewind and recovery steps as playClickSound, applied to the magic collect
     * player.
     */
    public final void playMagicCollectSound()
    {
        if (game.soundFlag != 1 || isScreenLocked() || !isGameOn())
            return;

        try
        {
            if (magicCollectPlayer == null)
                magicCollectPlayer = MediaPlayer.create(context, R.raw.magic_collect);

            if (magicCollectPlayer.isPlaying())
            {
                magicCollectPlayer.pause();
                magicCollectPlayer.seekTo(0);
            }

            magicCollectPlayer.start();
        }
        catch (Exception e)
        {
            if (magicCollectPlayer != null)
                magicCollectPlayer.release();
            magicCollectPlayer = MediaPlayer.create(context, R.raw.magic_collect);

            new StringBuilder("sliderTouchSound ").append(e);
            e.printStackTrace();
        }
    }

    /**
     * Same steps as playClickSound for the throw card player; the separately loaded SoundPool
     * sample is not used here.
     */
    public final void playThrowCardSound()
    {
        if (game.soundFlag != 1 || isScreenLocked() || !isGameOn())
            return;

        try
        {
            if (throwCardPlayer == null)
                throwCardPlayer = MediaPlayer.create(context, R.raw.throw_card);

            if (throwCardPlayer.isPlaying())
            {
                throwCardPlayer.pause();
                throwCardPlayer.seekTo(0);
            }

            throwCardPlayer.start();
        }
        catch (Exception e)
        {
            if (throwCardPlayer != null)
                throwCardPlayer.release();
            throwCardPlayer = MediaPlayer.create(context, R.raw.throw_card);

            new StringBuilder("sliderTouchSound ").append(e);
            e.printStackTrace();
        }
    }

    /**
     * Same steps as playClickSound for the score screen player.
     */
    public final void playScoreScreenSound()
    {
        if (game.soundFlag != 1 || isScreenLocked() || !isGameOn())
            return;

        try
        {
            if (scoreScreenPlayer == null)
                scoreScreenPlayer = MediaPlayer.create(context, R.raw.score_screen);

            if (scoreScreenPlayer.isPlaying())
            {
                scoreScreenPlayer.pause();
                scoreScreenPlayer.seekTo(0);
            }

            scoreScreenPlayer.start();
        }
        catch (Exception e)
        {
            if (scoreScreenPlayer != null)
                scoreScreenPlayer.release();
            scoreScreenPlayer = MediaPlayer.create(context, R.raw.score_screen);

            new StringBuilder("playScoreScreenSound ").append(e);
            e.printStackTrace();
        }
    }

    /**
     * Same steps for the win player; stopAllMusic can replace this player while it is playing.
     */
    public final void playWinScreenSound()
    {
        if (game.soundFlag != 1 || isScreenLocked() || !isGameOn())
            return;

        try
        {
            if (winPlayer == null)
                winPlayer = MediaPlayer.create(context, R.raw.win);

            if (winPlayer.isPlaying())
            {
                winPlayer.pause();
                winPlayer.seekTo(0);
            }

            winPlayer.start();
        }
        catch (Exception e)
        {
            if (winPlayer != null)
                winPlayer.release();
            winPlayer = MediaPlayer.create(context, R.raw.win);

            new StringBuilder("playWinScreenSound ").append(e);
            e.printStackTrace();
        }
    }

    /**
     * Same steps for the lose player.
     */
    public final void playLoseSound()
    {
        if (game.soundFlag != 1 || isScreenLocked() || !isGameOn())
            return;

        try
        {
            if (losePlayer == null)
                losePlayer = MediaPlayer.create(context, R.raw.lose_sound);

            if (losePlayer.isPlaying())
            {
                losePlayer.pause();
                losePlayer.seekTo(0);
            }

            losePlayer.start();
        }
        catch (Exception e)
        {
            if (losePlayer != null)
                losePlayer.release();
            losePlayer = MediaPlayer.create(context, R.raw.lose_sound);

            new StringBuilder("playLoseSound ").append(e);
            e.printStackTrace();
        }
    }

    /**
     * Same steps for the timer count player, which stopAllMusic does not stop.
     */
    public final void playTimerCountSound()
    {
        if (game.soundFlag != 1 || isScreenLocked() || !isGameOn())
            return;

        try
        {
            if (timerCountPlayer == null)
                timerCountPlayer = MediaPlayer.create(context, R.raw.timer_count);

            if (timerCountPlayer.isPlaying())
            {
                timerCountPlayer.pause();
                timerCountPlayer.seekTo(0);
            }

            timerCountPlayer.start();
        }
        catch (Exception e)
        {
            if (timerCountPlayer != null)
                timerCountPlayer.release();
            timerCountPlayer = MediaPlayer.create(context, R.raw.timer_count);

            new StringBuilder("playTimerCountSound ").append(e);
            e.printStackTrace();
        }
    }

    /**
     * Only players that are currently playing are touched. A stopped MediaPlayer cannot start
     * again without being prepared, and a released one cannot be used at all, so each is
     * re-created right away to keep the field ready for its play method. Click, chat, draw, score
     * screen and several other players are not stopped here.
     */
    public final void stopAllMusic()
    {
        try
        {
            // The checks run in a fixed order and share one try, so an exception from any player,
            // including a null field, skips every step after it, stopLastTenSound included.
            if (winPlayer.isPlaying())
            {
                winPlayer.stop();
                winPlayer.release();
                winPlayer = MediaPlayer.create(context, R.raw.win);
            }

            if (losePlayer.isPlaying())
            {
                losePlayer.stop();
                losePlayer.release();
                losePlayer = MediaPlayer.create(context, R.raw.lose_sound);
            }

            if (throwCardPlayer.isPlaying())
            {
                throwCardPlayer.stop();
                throwCardPlayer.release();
                throwCardPlayer = MediaPlayer.create(context, R.raw.throw_card);
            }

            if (magicCollectPlayer.isPlaying()) {
                magicCollectPlayer.stop();
                magicCollectPlayer.release();
                magicCollectPlayer = MediaPlayer.create(context, R.raw.magic_collect);
            }

            if (timeoutPlayer.isPlaying()) {
                timeoutPlayer.stop();
                timeoutPlayer.release();
                timeoutPlayer = MediaPlayer.create(context, R.raw.timeout);
            }

            stopLastTenSound();

        }
        catch (Exception e)
        {
            new StringBuilder("stopAllMusic ").append(e);
            e.printStackTrace();
        }
    }
    
    /**
     * Same stop, release and re-create sequence for the last ten seconds player, with its own try,
     * so a failure here does not undo the earlier steps of stopAllMusic.
     */
    public final void stopLastTenSound()
    {
        try
        {
            if (lastTenSecondPlayer.isPlaying())
            {
                lastTenSecondPlayer.stop();
                lastTenSecondPlayer.release();
                lastTenSecondPlayer = MediaPlayer.create(context, R.raw.last_ten_second);
            }
        }
        catch (Exception e)
        {
            new StringBuilder("stopLastTen ").append(e);
            e.printStackTrace();
        }
    }
    
    /**
     * True while the keyguard is in restricted input mode, which the play methods treat as a
     * reason to stay silent.
     */
    public final boolean isScreenLocked()
    {
        return ((KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
    }
    
    /**
     * Takes the first entry of getRunningTasks as the current top task and compares its package
     * with this app's package, ignoring case. An empty list makes get(0) throw
     * IndexOutOfBoundsException, which this method does not catch.
     */
    public final boolean isGameOn()
    {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName topActivity = activityManager.getRunningTasks(Integer.MAX_VALUE).get(0).topActivity;
        boolean isForeground;
        if (topActivity.getPackageName().equalsIgnoreCase(context.getPackageName()))
        {
            isForeground = true;
        }
        else
        {
            isForeground = false;
        }
        return isForeground;
    }
}
