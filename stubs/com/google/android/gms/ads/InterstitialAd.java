package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google's interstitial ad, which is not rebuilt here: no ad ever loads, so its
 * listener is never called and nothing is shown.
 */
public class InterstitialAd
{
	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
	}

	public void loadAd(AdRequest request)
	{
	}

	public void setAdListener(AdListener listener)
	{
	}

	/**
	 * Does nothing, unlike Google's show(), which displays a loaded ad.
	 */
	public void show()
	{
	}
}
