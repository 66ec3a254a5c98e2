/*
 * Each test runs on a fresh activity and module, with FloatBallHistory's static instance cleared.
 * Page events are collected as "name json" strings, and each callback is reduced to "ok msg".
 * Helper methods grant the overlay permission and show a ball, list the overlay windows and menu
 * items as short strings, and read the next started activity. The expected numbers come from the
 * screen qualifier: 360 by 640 dp at xxhdpi, three pixels per dp, so 1080 by 1920 pixels.
 */
package com.ba.floatball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import io.dcloud.feature.uniapp.UniSDKInstance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

/**
 * The module's calls and the ball's taps, made as the host makes them, on a 1080 x 1920 phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ManagerTest {
	/**
	 * The string is left open so each test can append more keys or just the closing brace.
	 */
	private static final String MENUS = "{\"ballMenus\":[{\"icon\":\"floatball_icon\",\"tag\":\"home\"},{\"icon\":\"floatball_icon\",\"tag\":\"mine\"}]";
	private final List<String> events = new ArrayList<>();
	private Activity page;
	private Manager module;
	private String msg;

	@Before
	public void setUp() {
		// Cleared so that static state from an earlier test cannot carry over.
		FloatBallHistory.instance = null;
		page = Robolectric.buildActivity(Activity.class).setup().get();
		module = new Manager();
		module.mUniSDKInstance = new UniSDKInstance(page, (name, params) -> events.add(name + " " + JSON.toJSONString(params)));
	}

	/**
	 * Returns the message from the latest callback. A method that never calls back leaves the
	 * previous message in place.
	 */
	private String call(String name, String options) throws Exception {
		HostExample.call(module, name, options == null ? null : JSON.parseObject(options),
				data -> msg = ((JSONObject) data).getString("ok") + " " + ((JSONObject) data).getString("msg"));
		return msg;
	}

	private void showBall(String options) throws Exception {
		// The permission is granted first, because show without it only opens the settings screen.
		ShadowSettings.setCanDrawOverlays(true);
		assertEquals("true success", call("init", options));
		assertEquals("true success", call("show", null));
	}

	/**
	 * Each floating window as "x,y size", and the items of a menu as "left,top" each.
	 */
	private List<String> windows() {
		List<String> windows = new ArrayList<>();
		for (View view : HostExample.windows()) {
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
			windows.add(params.x + "," + params.y + " " + params.width);
			// The instanceof check keeps the ball, an ImageView, from being cast and walked for
			// items.
			for (int i = 0; view instanceof FrameLayout && i < ((ViewGroup) view).getChildCount(); i++) {
				FrameLayout.LayoutParams item = (FrameLayout.LayoutParams) ((ViewGroup) view).getChildAt(i).getLayoutParams();
				windows.add(item.leftMargin + "," + item.topMargin + " " + item.width);
			}
		}
		return windows;
	}

	private String started() {
		Intent intent = shadowOf(page).getNextStartedActivity();
		// Throws when no activity was started, so calling it also asserts that one was.
		return intent.getComponent().getClassName() + " " + intent.getStringExtra("baFloatBall");
	}

	@Test
	public void initBuildsTheBallFromTheOptionsAndReplacesThePreviousOne() throws Exception {
		showBall(null);
		// With no options the ball is 129 pixels. Its x of 951 is 1080 − 129, and its y of 895 is
		// half of 1920 − 129.
		assertEquals(Collections.singletonList("951,895 129"), windows());

		// LEFT_BOTTOM, a ball of 0.15 x 1080, raised 100 pixels: offsetY_Px wins over offsetY.
		assertEquals("true success", call("init", "{\"gravity\":5,\"ballSize\":0.15,\"offsetY\":0.5,\"offsetY_Px\":-100}"));
		// The second init takes the previous ball off screen before show is called again.
		assertEquals(Collections.emptyList(), windows());
		call("show", null);
		// x is 0 at the left; y is (1920 − 162) × 2 / 2 − 100 = 1658.
		assertEquals(Collections.singletonList("0,1658 162"), windows());
	}

	@Test
	public void initWithAnUnknownIconAnswersAnErrorAndInitsNothing() throws Exception {
		assertTrue(call("init", "{\"ballIcon\":\"no_such_icon\"}").startsWith("false init error : "));
		// After a failed init, both show and hide refuse to act.
		assertEquals("false is not init", call("show", null));
		assertEquals("false is not init", call("hide", null));
	}

	@Test
	public void showWithoutThePermissionOpensItsScreenAndShowsNothing() throws Exception {
		call("init", null);
		call("show", null);
		// No permission was granted in this test, so show opens the overlay settings screen for
		// this package.
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
		assertEquals("package:com.ba.floatball", intent.getDataString());
		assertEquals(Collections.emptyList(), windows());
	}

	@Test
	public void hideTakesTheBallAndItsMenuOffScreen() throws Exception {
		showBall(MENUS + "}");
		HostExample.touch(HostExample.window(false), 0, 0);
		// Four entries: the ball, the menu, and the menu's two items.
		assertEquals(4, windows().size());
		assertEquals("true success", call("hide", null));
		assertEquals(Collections.emptyList(), windows());
	}

	@Test
	public void aTapOnABallWithoutMenuStartsTheAppAndTellsJs() throws Exception {
		showBall(MENUS + ",\"showMenu\":false}");
		HostExample.touch(HostExample.window(false), 0, 0);
		// The started activity carries the click as JSON in its baFloatBall extra.
		assertEquals("io.dcloud.PandoraEntry {\"action\":\"click\",\"tag\":\"FloatBall\"}", started());
		assertEquals(Collections.singletonList("baFloatBallEvent {\"action\":\"click\",\"tag\":\"FloatBall\"}"), events);
	}

	@Test
	public void aTapOnAMenuItemStartsTheAppWithItsTagAndClosesTheMenu() throws Exception {
		showBall(MENUS + "}");
		HostExample.touch(HostExample.window(false), 0, 0);
		// Centred on the ball at the right: the items on the menu's left half, at radius 216.
		assertEquals(Arrays.asList("951,895 129", "745,689 540", "63,63 108", "63,368 108"), windows());
		// Child 1 is the second item, the one tagged mine.
		HostExample.touch(((ViewGroup) HostExample.window(true)).getChildAt(1), 0, 0);
		assertEquals("io.dcloud.PandoraEntry {\"action\":\"click\",\"tag\":\"mine\"}", started());
		assertEquals(Collections.singletonList("baFloatBallEvent {\"action\":\"click\",\"tag\":\"mine\"}"), events);
		// Only the ball is left, because the menu closed after the item's action.
		assertEquals(1, windows().size());
	}

	@Test
	public void backOrATapOutsideTheItemsClosesTheMenu() throws Exception {
		showBall(MENUS + ",\"gravity\":1}");
		HostExample.touch(HostExample.window(false), 0, 0);
		// A ball at the left opens its items on the menu's right half.
		assertEquals(Arrays.asList("0,0 129", "-206,-206 540", "368,63 108", "368,368 108"), windows());
		// The menu sits at 64 − 270 = −206, the ball's centre minus half of 540. The items' left
		// of 368 is 216 × (1 + 0.707).
		HostExample.back(HostExample.window(true));
		assertEquals(1, windows().size());

		HostExample.touch(HostExample.window(false), 0, 0);
		// Tapping the menu window itself, not an item, closes it without running any action.
		HostExample.touch(HostExample.window(true), 0, 0);
		assertEquals(1, windows().size());
		assertNull(shadowOf(page).getNextStartedActivity());
		assertEquals(Collections.emptyList(), events);
	}

	@Test
	public void aDraggedBallMovesAndTheNextOneStartsWhereItWasLeft() throws Exception {
		showBall(null);
		// 951 − 300 and 895 + 200 give 651, 1095. A drag is not a click, so no event fires.
		HostExample.touch(HostExample.window(false), -300, 200);
		assertEquals(Collections.singletonList("651,1095 129"), windows());
		assertEquals(Collections.emptyList(), events);

		// A fresh init and show put the ball back at the dragged place.
		showBall(null);
		assertEquals(Collections.singletonList("651,1095 129"), windows());
		// A move within the touch slop is still a tap.
		HostExample.touch(HostExample.window(false), 5, 5);
		// The small move counts as a tap, which records the single event.
		assertEquals(1, events.size());
	}

	@Test
	public void resubFiresTheGivenEventAndWithoutOptionsAnswersAnError() throws Exception {
		assertEquals("true success", call("resub", "{\"action\":\"a\",\"tag\":\"b\"}"));
		assertEquals(Collections.singletonList("baFloatBallEvent {\"action\":\"a\",\"tag\":\"b\"}"), events);
		// Without options, resub answers with an error.
		assertTrue(call("resub", null).startsWith("false resub error : "));
	}

	@Test
	public void afterActivityDestroyClicksReachJsOnlyOnceResubscribed() throws Exception {
		showBall("{\"showMenu\":false}");
		module.onActivityDestroy();
		// After destroy, a tap still starts the activity, but no event reaches the page.
		HostExample.touch(HostExample.window(false), 0, 0);
		assertEquals("io.dcloud.PandoraEntry {\"action\":\"click\",\"tag\":\"FloatBall\"}", started());
		assertEquals(Collections.emptyList(), events);

		call("resub", "{\"action\":\"a\",\"tag\":\"b\"}");
		HostExample.touch(HostExample.window(false), 0, 0);
		// Resubscribing delivers its own event first and then the next click.
		assertEquals(Arrays.asList("baFloatBallEvent {\"action\":\"a\",\"tag\":\"b\"}",
				"baFloatBallEvent {\"action\":\"click\",\"tag\":\"FloatBall\"}"), events);
	}
}
