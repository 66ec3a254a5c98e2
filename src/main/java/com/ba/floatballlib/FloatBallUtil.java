/*
 * Builds WindowManager layout parameters for the floating windows: a wrap-content window anchored
 * at the top-left for the ball or menu, and a zero-size one for the status bar. Both choose the
 * window type the same way, an application window for an Activity context and otherwise an overlay
 * type picked by SDK level.
 */
package com.ba.floatballlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

public class FloatBallUtil {
	public static boolean inSingleActivity = false;

	public static WindowManager.LayoutParams getLayoutParams(Context context) {
		return getLayoutParams(context, false);
	}

	public static WindowManager.LayoutParams getLayoutParams(Context context, boolean listenBackEvent) {
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		// The window takes no focus and does not block touches outside its bounds, so the app
		// beneath keeps receiving input while outside touches are still reported.
		layoutParams.flags =
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
		;

		// 需要接收返回键时允许获得焦点
		if (listenBackEvent) {
			// Clearing NOT_FOCUSABLE lets the window take focus, and with it key events such as
			// Back.
			layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		}

		// An Activity context gives an in-app window; any other context, including null, needs a
		// system overlay type.
		if (context != null && context instanceof Activity) {
			layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		} else {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {//7.0以下
				// From KitKat up to, but not including, 7.1, the one manufacturer named in the
				// check gets TYPE_PHONE and every other manufacturer gets TYPE_TOAST.
				if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
					layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
				} else {
					layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
				}
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {//7.1.1
				layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;//适配7.1.1
			} else {
				layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			}
		}

		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		return layoutParams;
	}

	public static WindowManager.LayoutParams getStatusBarLayoutParams(Context context) {
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		// The status bar variant is zero by zero and, unlike getLayoutParams, uses TYPE_TOAST for
		// every manufacturer in the KitKat-to-7.1 range.
		layoutParams.width = 0;
		layoutParams.height = 0;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

		if (context != null && context instanceof Activity) {
			layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		} else {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
				layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {//7.1.1
				layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;//适配7.1.1
			} else {
				layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			}
		}
		return layoutParams;
	}

}
