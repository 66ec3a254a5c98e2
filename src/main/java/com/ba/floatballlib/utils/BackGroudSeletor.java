package com.ba.floatballlib.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class BackGroudSeletor {
	/**
	 * The app's drawable of that name; an unknown name throws Resources.NotFoundException.
	 */
	public static Drawable getdrawble(String name, Context context) {
		return context.getDrawable(context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
	}
}
