package com.google.android.gms.ads;

/**
 * Stand-in for Google's ad request, which is not rebuilt here: it carries nothing.
 */
public class AdRequest
{
	/**
	 * Builds an empty request.
	 */
	public static class Builder
	{
		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
