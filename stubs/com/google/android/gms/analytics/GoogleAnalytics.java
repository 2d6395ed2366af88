package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics, which is not rebuilt here: it sends nothing.
 */
public class GoogleAnalytics
{
	public static GoogleAnalytics getInstance(Context context)
	{
		// Returns a new object each call, unlike Google's shared singleton.
		return new GoogleAnalytics();
	}

	public void setLocalDispatchPeriod(int seconds)
	{
	}

	public Tracker newTracker(String trackingId)
	{
		return new Tracker();
	}
}
