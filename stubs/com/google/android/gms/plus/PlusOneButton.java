package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Google's +1 button, which is not rebuilt here: an empty view that shares nothing.
 */
public class PlusOneButton extends View
{
	public PlusOneButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Ignores both arguments, which Google's button uses for +1.
	 */
	public void initialize(String url, int requestCode)
	{
	}
}
