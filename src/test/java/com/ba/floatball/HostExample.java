/*
 * Drives the module the way its host would, from a script of one step per line. A step is grant,
 * destroy, tap, drag, back, or a JS method name with optional JSON options. After each step it
 * runs pending main-thread work, then prints every activity started and each overlay window's
 * kind, place and size. The output therefore shows the state after each step. Page events and
 * method callbacks print as they happen.
 */
package com.ba.floatball;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The start: does the uni-app host's part for the module, over a started Activity as the page, and
 * runs the steps of the calls file named by -Dcalls, one a line (see README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HostExample {

	@Test
	public void run() throws Exception {
		// setup runs the activity through create, start and resume, so it can serve as the page
		// and start activities.
		ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
		Manager module = new Manager();
		module.mUniSDKInstance = new UniSDKInstance(page.get(),
				(name, params) -> System.out.println("event " + name + " " + JSON.toJSONString(params)));
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			// Splitting at the first space only lets the JSON options contain spaces.
			String[] step = line.trim().split(" ", 2);
			String arg = step.length > 1 ? step[1] : null;
			System.out.println("> " + line);
			if (step[0].equals("grant")) {
				// Robolectric reports the overlay permission as granted from this step on.
				ShadowSettings.setCanDrawOverlays(true);
			} else if (step[0].equals("destroy")) {
				page.destroy();
				// The page is destroyed before the module hears of it, in the same order as a
				// host's teardown.
				module.onActivityDestroy();
			} else if (step[0].equals("tap")) {
				// "tap ball" taps the ball. Any other argument works on the menu: digits pick the
				// menu item at that index, and anything else taps the menu window itself. A tap
				// needs an argument and an open window, or it throws.
				View view = window(!arg.equals("ball"));
				touch(arg.matches("\\d+") ? ((ViewGroup) view).getChildAt(Integer.parseInt(arg)) : view, 0, 0);
			} else if (step[0].equals("drag")) {
				String[] d = arg.split(" ");
				// Drags the ball by the two given offsets, as in "drag -300 200".
				touch(window(false), Integer.parseInt(d[0]), Integer.parseInt(d[1]));
			} else if (step[0].equals("back")) {
				back(window(true));
			} else if (!step[0].isEmpty()) {
				call(module, step[0], arg == null ? null : JSON.parseObject(arg),
						data -> System.out.println(step[0] + " -> " + data));
			}
			// Runs posted main-thread work so its effects show up before printing.
			shadowOf(Looper.getMainLooper()).idle();
			// Drains every started intent, so each one is printed only once.
			for (Intent intent; (intent = shadowOf(page.get()).getNextStartedActivity()) != null; ) {
				System.out.println("started " + intent + " " + intent.getData() + " " + intent.getExtras());
			}
			for (View view : windows()) {
				WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
				System.out.println("window " + (view instanceof ImageView ? "ball" : "menu of " + ((ViewGroup) view).getChildCount())
						+ " at " + params.x + ", " + params.y + " size " + params.width + " x " + params.height);
			}
		}
	}

	/**
	 * Calls the module's JS method of that name, found as the host finds it.
	 */
	static void call(Manager module, String name, Object options, UniJSCallback callback) throws Exception {
		// Invokes every public method with this name and the annotation; an unknown name does
		// nothing. A method with two parameters gets the options and then the callback; any other
		// count gets the callback alone.
		for (Method method : Manager.class.getMethods()) {
			if (method.getName().equals(name) && method.isAnnotationPresent(UniJSMethod.class)) {
				if (method.getParameterCount() == 2) {
					method.invoke(module, options, callback);
				} else {
					method.invoke(module, callback);
				}
			}
		}
	}

	/**
	 * The floating windows on screen, the ball before its menu.
	 */
	static List<View> windows() {
		List<View> windows = new ArrayList<>();
		WindowManager windowManager = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
		for (View view : ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews()) {
			// Keeping only the overlay type leaves out the activity's own window.
			if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
				windows.add(view);
			}
		}
		return windows;
	}

	static View window(boolean menu) {
		for (View view : windows()) {
			// The ball is the only ImageView, so menu true returns the first other overlay. It
			// returns null when no such window is shown.
			if (view instanceof ImageView != menu) {
				return view;
			}
		}
		return null;
	}

	static void back(View view) {
		// Both key actions are sent, because the menu reacts only to the release.
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * A finger down on the view, moved by dx, dy when they are not 0, and up.
	 */
	static void touch(View view, int dx, int dy) {
		long time = SystemClock.uptimeMillis();
		// An obtained event has the same raw and local coordinates, so the ball's listener sees
		// the finger start at 1, 1.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Zero offsets skip the move, which makes a pure tap that the listener treats as a click.
		if (dx != 0 || dy != 0) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 1 + dx, 1 + dy, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 1 + dx, 1 + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
