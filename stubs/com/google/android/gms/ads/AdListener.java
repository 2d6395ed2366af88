package com.google.android.gms.ads;

/**
 * Stand-in for Google's ad listener, which is not rebuilt here: the app overrides onAdLoaded.
 */
public abstract class AdListener
{
	public void onAdLoaded()
	{
	}
}
