package com.ba.floatball.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The permission to draw over other apps, which the ball's window needs from API 23 on.
 */
public class FloatPermissionManager {

	public boolean checkPermission(Context context) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
	}

	public void applyPermission(Activity activity) {
		// Opens the system's overlay-permission screen for this app.
		activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:" + activity.getPackageName())));
	}
}
