package com.ba.floatballlib;

import android.content.Context;

/**
 * Persists the ball position. onRestoreLocation returns a two-element array: x, then y.
 */
public interface LocationService {
	/**
	 * 初始化
	 */
	void start(Context context);

	/**
	 * 恢复位置时调用
	 * @return [x ,y]
	 */
	int[] onRestoreLocation();

	/**
	 * 位置变化时调用
	 */
	void onLocationChanged(int x, int y);
}
