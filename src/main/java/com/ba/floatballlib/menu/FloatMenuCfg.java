package com.ba.floatballlib.menu;

/**
 * The menu's size and its items' size, in pixels.
 */
public class FloatMenuCfg {
	public int mSize;
	public int mItemSize;

	public FloatMenuCfg(int size, int itemSize) {
		mSize = size;
		mItemSize = itemSize;
	}
}
