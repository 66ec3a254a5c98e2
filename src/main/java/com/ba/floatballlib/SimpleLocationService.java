/*
 * Saves the ball's last x and y in private SharedPreferences and reads them back; start must run
 * first, because the other methods use the preferences it opens.
 */
package com.ba.floatballlib;

import android.content.Context;
import android.content.SharedPreferences;

public class SimpleLocationService implements LocationService {

	private static final String BA_FLOAT_BALL_NAME = "ba_float_ball";
	private static final String BA_FLOAT_BALL_X = "ba_float_ball_x";
	private static final String BA_FLOAT_BALL_Y = "ba_float_ball_y";

	private SharedPreferences sharedPreferences;

	@Override
	public void start(Context context) {
		sharedPreferences = context.getSharedPreferences(BA_FLOAT_BALL_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public int[] onRestoreLocation() {
		// -1 marks a coordinate that was never saved.
		int x = sharedPreferences.getInt(BA_FLOAT_BALL_X, -1);
		int y = sharedPreferences.getInt(BA_FLOAT_BALL_Y, -1);
		return new int[]{x, y};
	}

	@Override
	public void onLocationChanged(int x, int y) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(BA_FLOAT_BALL_X, x);
		editor.putInt(BA_FLOAT_BALL_Y, y);
		// apply writes in the background, so frequent moves do not block the caller.
		editor.apply();
	}
}
