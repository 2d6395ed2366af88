/*
 * Answers whether an active network exists and is connected, as reported by the system
 * ConnectivityManager.
 */
package com.calteto.qqutami;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The class that tells whether the device has a network connection to stream over.
 */
public class InternetConnectionDetector
{
	public static boolean isInternetConnectionAvailable(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		// A null result means there is no default network, which gives false.
		return activeNetwork != null && activeNetwork.isConnected();
	}
}
