/*
 * Parses the install referrer extra into a map and copies utm_content into the shared GameManager
 * as its referrer code. It then prints the extras and each parsed pair to standard output. Parsing
 * sits in its own try, so if it fails partway, the pairs read before the failure are still used
 * for the referrer code.
 */
package com.welritia.game_utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Reads the install referrer extra as key=value pairs joined by & and stores utm_content in
 * GameManager.referrerCode.
 */
public class ReferrerReceiver extends BroadcastReceiver
{
	Context context;
	GameManager gameManager;
	String utmContent;

	@Override
	public void onReceive(Context ctx, Intent intent)
	{
		System.out.print("GET REFFERRER RECEIVER");
		context = ctx;
		// The instance is taken from the application context, so the code is stored on the
		// app-wide GameManager and not on this short-lived receiver.
		gameManager = GameManager.getInstance(context.getApplicationContext());

		//Extract Referrer Variables
		HashMap<String, String> referrerData = new HashMap<String, String>();
		try {
			if (intent.hasExtra("referrer")) {
				String referrer = intent.getStringExtra("referrer");
				String[] data = referrer.split("&");
				for (int i = 0; i < data.length; i++) {
					// For example, "utm_source=a&utm_content=X%201" gives {utm_source=a,
					// utm_content=X 1}. A value that contains '=' keeps only the text up to the
					// next '='. A part with no '=' throws on keyVal[1], and the catch stops
					// parsing, so the pairs after it are lost.
					String[] keyVal = data[i].split("=");
					referrerData.put(URLDecoder.decode(keyVal[0]), URLDecoder.decode(keyVal[1]));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		utmContent = referrerData.get("utm_content");

		// referrerCode stays unchanged when utm_content is missing or empty.
		if (utmContent != null && !TextUtils.isEmpty(utmContent)) {
			gameManager.referrerCode=utmContent;
		}

		new StringBuilder("REFERRER CODE = ").append(gameManager.referrerCode);

		try {
			System.out.print("referrer : tempValue " + utmContent.toString());
			System.out.print("referrer : code " + gameManager.referrerCode);
			System.out.print("referrer : Intent Extras " + intent.getExtras().toString());
			try{

				System.out.print("referrer : values " + referrerData.toString());
			}catch(Exception e){
				e.printStackTrace();
			}

			Iterator iterator = referrerData.keySet().iterator();
			while(iterator.hasNext())
			{
				String key = (String) iterator.next();
				String val = referrerData.get(key);
				System.out.print("referrer HashMap "+key+" = "+val);
			}

			new StringBuilder("Logger referrer : tempValue ").append(utmContent.toString());
			new StringBuilder("Logger referrer : code ").append(gameManager.referrerCode);
			new StringBuilder("Logger referrer : Intent Extras ").append(intent.getExtras().toString());
			try{

				new StringBuilder("Logger referrer : values ").append(referrerData.toString());
			}catch(Exception e){
				e.printStackTrace();
			}

			Iterator iterator1 = referrerData.keySet().iterator();
			while(iterator1.hasNext())
			{
				String key = (String) iterator1.next();
				String val = referrerData.get(key);
				new StringBuilder("Logger HashMap ").append(key).append(" = ").append(val);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
