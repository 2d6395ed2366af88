package com.google.android.gms.analytics;

/**
 * Stand-in for Google Analytics' tracker, which is not rebuilt here: it tracks nothing.
 */
public class Tracker
{
	/**
	 * Ignored here, unlike Google's Tracker, which applies these settings.
	 */
	public void enableExceptionReporting(boolean enabled)
	{
	}

	public void enableAdvertisingIdCollection(boolean enabled)
	{
	}

	public void enableAutoActivityTracking(boolean enabled)
	{
	}
}
