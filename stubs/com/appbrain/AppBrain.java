package com.appbrain;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppBrain ad service, which is not rebuilt here: it shows no ad and only logs
 * each interstitial that the app asks for.
 */
public class AppBrain
{
	private static final Ads ADS = new Ads();

	/**
	 * Does nothing here, unlike the AppBrain SDK, which initializes itself.
	 */
	public static void init(Context context)
	{
	}

	public static Ads getAds()
	{
		return ADS;
	}

	/**
	 * The ads that the app asks the service to show.
	 */
	public static class Ads
	{
		public void showInterstitial(Activity activity)
		{
			Log.i("AppBrain", "interstitial asked for by " + activity.getLocalClassName());
		}
	}
}
