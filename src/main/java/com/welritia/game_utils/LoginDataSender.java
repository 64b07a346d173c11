package com.welritia.game_utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.welritia.kachufulmultiplayer.GameSplashActivity;
import com.welritia.kachufulmultiplayer.SplashActivity;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and sends the login ("SP") event. gameManager and socketManager are set only by
 * startLogin, so the build methods rely on it having run first.
 */
public final class LoginDataSender
{
	private static GameSocketManager socketManager;
	private static GameManager gameManager;
	private static String logTag = "DumpEvent";

	/**
	 * Wraps an event name as {"data":{},"en":name} in a Message for a UI handler. If building
	 * fails, obj is null.
	 */
	public static Message buildMessage(String strEventName)
	{
		JSONObject msgObj = null;
		
		try
		{
			msgObj = new JSONObject();
			msgObj.put("data", new JSONObject());
			msgObj.put("en", strEventName);
		}
		catch (Exception e)
		{
			new StringBuilder("getCodeMessage == EXP == ").append(e);
			e.printStackTrace();
		}
		
		// build & return msg
		Message msg = new Message();
		msg.obj = msgObj;
		
		return msg;
	}
	
	public static JSONObject buildGuestData()
	{
		JSONObject dataObj = new JSONObject();

		try
		{
			// put info to be sent to server
			dataObj.put(GameKeys.ultKey, GameKeys.guestKey);
			// addLoginFields runs after this and writes rfcKey again, so the refer code put here
			// is replaced by gameManager.referrerCode.
			dataObj.put(GameKeys.rfcKey, PrefData.getReferCode());

			// put saved userId, if we have this
			if(PrefData.getSavedUserId().length() > 0)
				dataObj.put(GameKeys.uidKey, PrefData.getSavedUserId());

			// call helper to add login fields common to all login types
			addLoginFields(dataObj);
		}
		catch (JSONException e)
		{
			new StringBuilder("getGuestData == EXP == ").append(e);
		}
		return dataObj;
	}
	
	public static JSONObject buildFbData()
	{
		JSONObject dataObj = new JSONObject();
		
		try
		{
			// put info to be sent to server
			dataObj.put(GameKeys.unKey, PrefData.getUserName());				
			dataObj.put(GameKeys.ultKey, GameKeys.facebookKey);
			dataObj.put(GameKeys.fidKey, PrefData.getFbId());				
			dataObj.put(GameKeys.rfcKey, PrefData.getReferCode());
			dataObj.put(GameKeys.ueKey, PrefData.getEmailId());
			dataObj.put(GameKeys.oftKey, PrefData.getFbToken());					

			// put saved userId, if we have this
			if(PrefData.getSavedUserId().length() > 0)				
				dataObj.put(GameKeys.uidKey, PrefData.getSavedUserId());				

			// call helper to add login fields common to all login types
			addLoginFields(dataObj);
		}
		catch (JSONException e)
		{
			new StringBuilder("sendFbData == EXP == ").append(e);
		}
		return dataObj;
	}
	
	
	// send data common to all login types (fb/guest)
	private static void addLoginFields(JSONObject dataObj)
	{
		// If gameManager is null the first put throws and none of the common fields are added. The
		// exception is caught here, so the caller still gets a partial object.
		try
		{
			dataObj.put(GameKeys.giftCodeKey, gameManager.giftCode);
			dataObj.put(GameKeys.rfcKey, gameManager.referrerCode);
			dataObj.put(GameKeys.detKey, "android");				
			dataObj.put(GameKeys.deviceIdKey, PrefData.getFcmToken());				
			dataObj.put(GameKeys.serialNumberKey, PrefData.getSavedDeviceId());				
			dataObj.put(GameKeys.avKey, GameManager.appVersion);				
			dataObj.put(GameKeys.anovKey, GameManager.osVersion);				
			dataObj.put(GameKeys.nwtKey, GameManager.networkType);				
			dataObj.put(GameKeys.lcKey, Locale.getDefault().getLanguage());				
		}
		catch (Exception e)
		{
			new StringBuilder("sendLoginData == EXP == ").append(e);
			e.printStackTrace();
		}
	}
	
	// public interface to start login
	public static boolean startLogin(GameManager gameManagerInstance, GameSocketManager socketManagerInstance)
	{
		// Stays false on every path except a built FB or GUEST payload.
		boolean isLoginValid = false;
		
		gameManager = gameManagerInstance;
		socketManager = socketManagerInstance;
		
		// first check login type - either Facebook, Guest
		String userLoginType = PrefData.getLoginType();
		JSONObject loginData = new JSONObject();
		
		// if Facebook login selected before, but something is missing
		if ((userLoginType.equals("FB")) && ((PrefData.getFbToken().equals("")) || (PrefData.getUserName().equals("")) || (PrefData.getFbId().equals("")) || (PrefData.getFbToken().equals("")) || (PrefData.getSavedDeviceId().equals(""))))
		{
			// something not available - needs re-login - show login button
			PrefData.setLoginType("");
			
			if(GameSplashActivity.uiHandler != null)
			{
				GameSplashActivity.uiHandler.sendMessage(LoginDataSender.buildMessage("ShowLoginButton"));				
			}
			else
			{
				// restart the app from the splash screen
				Intent i = new Intent(GameManager.appContext, SplashActivity.class);
				// FLAG_CANCEL_CURRENT replaces any earlier pending intent with this request code,
				// so only one relaunch is queued.
				PendingIntent pi = PendingIntent.getActivity(GameManager.appContext, 102030, i, PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager mgr = (AlarmManager)GameManager.appContext.getSystemService(Context.ALARM_SERVICE);
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 10, pi);
				// The exit comes only after the alarm is set. The relaunch 10 ms later is fired by
				// AlarmManager, not by this process.
				System.exit(0);
			}
		}
		else
		{
			// all required fields have value - login as user selected
			// check which login type was selected to logIn with
			if ((userLoginType.equals("FB")) && (!PrefData.getFbToken().equals("")))
			{
				loginData = buildFbData();
				isLoginValid = true;
			}
			else if (userLoginType.equals("GUEST"))
			{
				loginData = buildGuestData();
				isLoginValid = true;
			}
			else
			{
				// in case login type is abnormal, make it empty
				PrefData.setLoginType("");
			}
			
			if (isLoginValid == true)
			{
				// emit login event with login data
				String theMessage = gameManager.encrypt("SP", loginData);
				socketManager.emit("SP", theMessage);
				gameManager.showStatus(GameSocketManager.appContext, "Please wait...");
				// Cleared after emitting so the table name and id are sent with one login only.
				gameManager.giftCode = "";
				gameManager.referrerCode = "";
			}
		}
		return isLoginValid;
	}
}
