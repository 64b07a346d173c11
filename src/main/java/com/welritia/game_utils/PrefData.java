/*
 * An Application subclass that opens one private SharedPreferences file at process start and
 * exposes static getters and setters over it. Every static accessor therefore depends on onCreate
 * having run first. onCreate also initialises the image helper, clears its caches, cancels all of
 * the app's notifications, and registers lifecycle callbacks. The isFirstLaunch and isSecondLaunch
 * flags are consumed on the next activity resume, which sends cmdFinishAll to the dashboard or
 * play-screen handler.
 */
package com.welritia.game_utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import com.welritia.kachufulmultiplayer.DashboardActivity;
import com.welritia.kachufulmultiplayer.PlayActivity;

public class PrefData extends android.support.multidex.MultiDexApplication {

	private static SharedPreferences prefs;
	/**
	 * Every setter reuses this one editor and calls commit(), which writes synchronously on the
	 * calling thread.
	 */
	private static SharedPreferences.Editor editor;
	private static String prefFileName = "kAcHuFuL_pReFf_dATa";

	public static boolean isFirstLaunch = false;
	public static boolean isSecondLaunch = false;
	
	/**
	 * Renaming the file or any of these keys makes previously saved values unreachable, and the
	 * getters then return their defaults.
	 */
	private static String userNameKey = "UserName";
	private static String deviceIdKey = "DeviceId";
	private static String userIdKey = "UserId";
	private static String loginTypeKey = "LoginType";
	private static String referCodeKey = "ReferCode";
	private static String fbTokenKey = "FbToken";
	private static String fbIdKey = "FbId";
	private static String emailIdKey = "EmailId";

	private static String regIdKey = "RegId";
	private static String notificationKey = "Notification";
	private static String fcmTokenKey = "FCMToken";


	private String tag = "PrefData";

	@Override
	public void onCreate() {
		// A failure at any step skips everything after it, including registration of the lifecycle
		// callbacks, while the app keeps starting.
		try {
			super.onCreate();

			prefs = getSharedPreferences(prefFileName, MODE_PRIVATE);
			editor = prefs.edit();
			ImageHelper.getInstance(this);

			// Cache clearing has its own catch, so a failure there still lets notification
			// cancelling and callback registration run.
			try{
				ImageHelper.imageLoader.clearDiskCache();
				ImageHelper.imageLoader.clearMemoryCache();

				ImageHelper.imageLoader.clearDiskCache();
				ImageHelper.imageLoader.clearMemoryCache();

			}catch (Exception e) {
				new StringBuilder("clearCache == EXP == ").append(e);
				e.printStackTrace();
			}
			
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Removes any notification still showing from an earlier run, such as the magic box
			// one that NotifyUser posts.
			mNotificationManager.cancelAll();

			registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {


				@Override
				public void onActivityStopped(Activity activity) {

				}

				@Override
				public void onActivityStarted(Activity activity) {

				}

				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

				}

				@Override
				public void onActivityResumed(Activity activity) {
					// Both flags fire once: the next resumed activity clears the flag and sends
					// cmdFinishAll. If both are set, only the first is handled on this
					// resume.
					if (isFirstLaunch) {
						isFirstLaunch = false;

						// The dashboard is told to finish only when the play-screen handler also
						// exists.
						if (DashboardActivity.messageHandler != null && PlayActivity.uiHandler != null) {
							Message msg = LoginDataSender.buildMessage(ProtocolCodes.cmdFinishAll);
							DashboardActivity.messageHandler.sendMessage(msg);
						}
					} else if (isSecondLaunch) {
						isSecondLaunch = false;
						if (PlayActivity.uiHandler != null) {
							Message msg = LoginDataSender.buildMessage(ProtocolCodes.cmdFinishAll);
							PlayActivity.uiHandler.sendMessage(msg);
						}
					}
				}

				@Override
				public void onActivityPaused(Activity activity) {

				}

				@Override
				public void onActivityDestroyed(Activity activity) {
					
				}

				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
					
				}
			});	


			

		}catch (Exception e) {
			new StringBuilder("onCreate  ==  EXP  == ").append(e);
			e.printStackTrace();
		}
	}


	public static void setUserName(String userName){
		editor.putString(userNameKey, userName).commit();
	}

	public static String getUserName(){
		// Each string getter returns an empty string when its key has never been saved.
		return prefs.getString(userNameKey, "");
	}

	public static void setDeviceId(String deviceId){
		editor.putString(deviceIdKey,deviceId).commit();
	}

	public static String getSavedDeviceId(){
		return prefs.getString(deviceIdKey, "");
	}

	public static void setFcmToken(String token){
		editor.putString(fcmTokenKey, token).commit();
	}

	public static String getFcmToken(){
		return prefs.getString(fcmTokenKey, "");
	}

	public static void setLoginType(String loginType){
		editor.putString(loginTypeKey, loginType).commit();
	}

	public static String getLoginType(){
		return prefs.getString(loginTypeKey, "");
	}

	public static void setUserId(String userId){
		editor.putString(userIdKey, userId).commit();
	}

	public static String getSavedUserId(){
		return prefs.getString(userIdKey, "");
	}

	public static String getReferCode(){
		return prefs.getString(referCodeKey, "");
	}

	public static void setFbToken(String token){
		editor.putString(fbTokenKey,token).commit();
	}

	public static String getFbToken(){
		return prefs.getString(fbTokenKey, "");
	}

	public static void setFbId(String id){
		editor.putString(fbIdKey,id).commit();
	}

	public static String getFbId(){
		return prefs.getString(fbIdKey, "");
	}

	public static void setEmailId(String emailId){
		editor.putString(emailIdKey, emailId).commit();
	}

	public static String getEmailId(){
		return prefs.getString(emailIdKey, "");
	}

	public static boolean isNotificationEnabled(){
		// Notifications count as enabled until a false value is stored under this key.
		return prefs.getBoolean(notificationKey, true);
	}


}
