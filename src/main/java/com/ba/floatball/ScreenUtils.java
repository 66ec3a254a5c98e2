package com.ba.floatball;

import android.content.Context;

public class ScreenUtils {
	/**
	 * The screen width in pixels.
	 */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
