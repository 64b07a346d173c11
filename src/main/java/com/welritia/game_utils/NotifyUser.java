/*
 * Receives the magic-box-full broadcast. When sound is on, the screen is unlocked and the game is
 * running, it first plays a sound through the shared SoundManager player. It then holds a
 * screen-waking wake lock while it decides whether to post a status-bar notification. The
 * notification is posted only when the app is not in the foreground and the stored notification
 * preference is on, and tapping it opens SplashActivity with the message text. isAppInForeground
 * combines this process's importance with the package of each running task's top activity.
 */
package com.welritia.game_utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.welritia.kachufulmultiplayer.R;
import com.welritia.kachufulmultiplayer.SplashActivity;

import java.util.Calendar;
import java.util.List;

public class NotifyUser extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent data) {
	SoundManager soundManager = SoundManager.getInstance(context);
	// Only a soundFlag of 1 plays the sound. Any other value skips the sound but still reaches the
	// wake lock and notification steps below.
	if(SoundManager.game.soundFlag == 1){
	    if(!soundManager.isScreenLocked() && soundManager.isGameOn()) {
		try {
		    // The player is created on first use and then reused; if it is already playing, it is
		    // paused and rewound before start().
		    if(soundManager.magicFullPlayer==null)
			soundManager.magicFullPlayer = MediaPlayer.create(soundManager.context, R.raw.magic_full);

		    if(soundManager.magicFullPlayer.isPlaying()) {
			soundManager.magicFullPlayer.pause();
			soundManager.magicFullPlayer.seekTo(0);
		    }

		    soundManager.magicFullPlayer.start();
		}catch(Exception e) {
		    // On any failure the old player is released and a new one is created for the next
		    // broadcast. start() is not retried, so no sound plays this time.
		    if (soundManager.magicFullPlayer != null)
			soundManager.magicFullPlayer.release();
		    soundManager.magicFullPlayer = MediaPlayer.create(soundManager.context, R.raw.magic_full);
		    new StringBuilder("sliderTouchSound ").append(e);
		    e.printStackTrace();
		}
	    }
	}
	//Wakelock
	PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	// ACQUIRE_CAUSES_WAKEUP turns the screen on when the broadcast arrives. The lock has no
	// timeout, so it relies on the release at the end of onReceive.
	WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
	wl.acquire();

	Context appContext = context.getApplicationContext();

	// Every post uses the same id, so a new notification replaces the previous one instead of
	// stacking beside it.
	int notifId = 0;
	NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
	String notificationText = "Your magic box is full.Collect it.";

	Notification notification = null;
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	    notification = new Notification(R.mipmap.ic_launcher, notificationText, System.currentTimeMillis());
	} else {
	    notification = new Notification(R.mipmap.ic_launcher, notificationText, System.currentTimeMillis());
	}
	notification.flags |= Notification.FLAG_AUTO_CANCEL;
	// Returns true when the preference has never been stored.
	boolean pushNotificationIsOn = PrefData.isNotificationEnabled();

	Bitmap largeIcon = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.ic_launcher);
	new StringBuilder("isGameOn = ").append(isAppInForeground(appContext)).append("  AND pushNotificationIsOn = ").append(pushNotificationIsOn);
	if(!isAppInForeground(appContext) && pushNotificationIsOn) {
	    Intent notificationIntent = new Intent(appContext, SplashActivity.class);
	    notificationIntent.putExtra("msg", notificationText);
	    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    // With request code 0 and no flags, an existing matching PendingIntent is reused as it is,
	    // together with the extras it already carries.
	    PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, notificationIntent, 0);
	    Notification.Builder builder = new Notification.Builder(appContext);

	    Calendar calendar = Calendar.getInstance();
	    int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);

	    // The hour comes from the device's local time, so 13 or 21 means 1 pm or 9 pm. In both
	    // branches the small icon depends on API level: Lollipop and later use the silhouette
	    // drawable, older versions the launcher icon.
	    if (hourOfDay == 13 || hourOfDay == 21) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    builder.setSmallIcon(R.drawable.icon_shilhoutte).setLargeIcon(largeIcon).setContentTitle("Kachuful Multiplayer").setContentText(notificationText).setContentIntent(pendingIntent);
		} else {
		    builder.setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(largeIcon).setContentTitle("Kachuful Multiplayer").setContentText(notificationText).setContentIntent(pendingIntent);
		}
	    } else {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    builder.setSmallIcon(R.drawable.icon_shilhoutte).setLargeIcon(largeIcon).setContentTitle("Kachuful Multiplayer").setContentText(notificationText).setContentIntent(pendingIntent);
		} else {
		    builder.setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(largeIcon).setContentTitle("Kachuful Multiplayer").setContentText(notificationText).setContentIntent(pendingIntent);
		}
	    }

	    // The builder's Notification replaces the one created above. Sound and vibration defaults
	    // are then added to it before it is posted.
	    notification = builder.getNotification();
	    notification.defaults |= Notification.DEFAULT_SOUND;
	    notification.defaults |= Notification.DEFAULT_VIBRATE;

	    notificationManager.notify(notifId, notification);

	}else
	{
	    new StringBuilder("Notification disabled from use side.......................! because isGameOn = ").append(isAppInForeground(appContext)).append(" and Notification enabled = ").append(pushNotificationIsOn);
	}

	wl.release();
    }

    /**
     * The app counts as foreground while its process is in the foreground and a running task's
     * top activity belongs to this package.
     */
    private static boolean isAppInForeground(Context appContext) {

	appContext = appContext.getApplicationContext();

	ActivityManager am = (ActivityManager)appContext.getSystemService(Context.ACTIVITY_SERVICE);
	// The app's own task stays listed while it runs behind another app, so its process must
	// be in the foreground as well.
	for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
	    // The own process is recognised by its pid. Any importance other than
	    // IMPORTANCE_FOREGROUND ends the check with false, before any task is examined.
	    if (process.pid == android.os.Process.myPid() && process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
		return false;
	    }
	}
	// On newer Android versions this list may hold only the caller's own tasks, which is still
	// enough for the package match below.
	List<RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);


	//true if you're in foreground else false
	for (int i = 0; i < tasks.size(); i++) {
	    // Any listed task whose top activity is in this package counts, not only the front task.
	    // When no task matches, the method returns false.
	    if (tasks.get(i).topActivity.getPackageName().equalsIgnoreCase(appContext.getPackageName())) {
		return true;
	    }
	}

	return false;
    }
}
