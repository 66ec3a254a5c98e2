package com.ba.floatballlib.floatball;

import android.graphics.drawable.Drawable;

/**
 * The ball's size in pixels, icon, place on screen and vertical offset in pixels.
 */
public class FloatBallCfg {
	public int mSize;
	public Drawable mIcon;
	public Gravity mGravity;
	public int mOffsetY;
	public boolean mHideHalfLater = true;

	public FloatBallCfg(int size, Drawable icon, Gravity gravity, int offsetY) {
		mSize = size;
		mIcon = icon;
		mGravity = gravity;
		mOffsetY = offsetY;
	}

	public void setHideHalfLater(boolean hideHalfLater) {
		mHideHalfLater = hideHalfLater;
	}

	/**
	 * Each place gives x and y as halves of the free room: 0 is the start, 1 the centre, 2 the end.
	 */
	public enum Gravity {
		LEFT_TOP(0, 0), LEFT_CENTER(0, 1), LEFT_BOTTOM(0, 2),
		RIGHT_TOP(2, 0), RIGHT_CENTER(2, 1), RIGHT_BOTTOM(2, 2);

		public final int mHalvesX;
		public final int mHalvesY;

		Gravity(int halvesX, int halvesY) {
			mHalvesX = halvesX;
			mHalvesY = halvesY;
		}
	}
}
