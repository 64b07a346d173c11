/*
 * Keeps one shared interstitial ad: loadAd builds it once and requests an ad on every call, and
 * showAd displays it only for mode 1. Exceptions from either method are printed, not thrown.
 */
package com.welritia.game_utils;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public final class InterstitialAdHelper
{
	public static InterstitialAd interstitialAd;

	public static void loadAd(Context context)
	{
		try
		{
			// Only the first call's context builds the ad object; later calls reuse that object
			// and ignore their own context.
			if(interstitialAd ==null)
			{
				interstitialAd = new InterstitialAd(context);
				interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			}
			
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	public static void showAd(int mode)
	{
		try 
		{
			if(interstitialAd!=null)
			{
				if(mode==1)
				{
					interstitialAd .show();
				}
			}
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

}
