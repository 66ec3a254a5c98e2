package com.ba.floatballlib.menu;

import android.graphics.drawable.Drawable;

/**
 * One icon of the menu; action runs when it is tapped.
 */
public abstract class MenuItem {
	public Drawable mDrawable;

	public MenuItem(Drawable drawable) {
		mDrawable = drawable;
	}

	public abstract void action();
}
