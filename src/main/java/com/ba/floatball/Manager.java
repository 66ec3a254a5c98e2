/*
 * Exposes init, show, hide and resub to uni-app JavaScript and builds a floating ball from the
 * options passed to init. init sizes the ball and menu from the screen width, registers the new
 * manager in FloatBallHistory, and wires each click to launch the host entry activity and post a
 * click RxEvent. An RxBus subscription opened by init or resub turns those events into the global
 * baFloatBallEvent callback. Every JS method answers through onResult with ok and msg.
 */
package com.ba.floatball;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ba.floatball.permission.FloatPermissionManager;
import com.ba.floatball.rxbus.RxBus;
import com.ba.floatball.rxbus.RxEvent;
import com.ba.floatballlib.FloatBallManager;
import com.ba.floatballlib.floatball.FloatBallCfg;
import com.ba.floatballlib.menu.FloatMenuCfg;
import com.ba.floatballlib.menu.MenuItem;
import com.ba.floatballlib.utils.BackGroudSeletor;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Manager extends UniModule {

	private static final String TAG = "Manager";

	Context mContext;
	private FloatBallManager mFloatballManager;

	@UniJSMethod(uiThread = true)
	public void init(JSONObject options, UniJSCallback uniJSCallback) {
		Context context = mUniSDKInstance.getContext();
		mContext = context;
		onSubscribeRxBus();

		// Every size option is a fraction of this pixel width, truncated to an int; with a width
		// of 1080 the defaults give a 129-pixel ball, a 540-pixel menu and 108-pixel items.
		int width = ScreenUtils.getWidth(context);

		boolean showMenu = true;
		String ballIcon = "floatball_icon";
		int ballSize = (int) (width * 0.12);
		int menuSize = (int) (width * 0.5);
		int menuItemSize = (int) (width * 0.1);
		List<BallMenu> ballMenus = new ArrayList<>();
		int gravityType = 0;
		int offsetY = 0;

		try {
			if (options != null) {
				showMenu = options.containsKey("showMenu") ? options.getBoolean("showMenu") : true;
				ballIcon = options.containsKey("ballIcon") ? options.getString("ballIcon") : "floatball_icon";
				ballSize = options.containsKey("ballSize") ? (int) (width * options.getFloatValue("ballSize")) : ballSize;
				menuSize = options.containsKey("menuSize") ? (int) (width * options.getFloatValue("menuSize")) : menuSize;
				menuItemSize = options.containsKey("menuItemSize") ? (int) (width * options.getFloatValue("menuItemSize")) : menuItemSize;
				if (options.containsKey("ballMenus")) {
					JSONArray ms = options.getJSONArray("ballMenus");
					// A ballMenus array that cannot be mapped onto BallMenu is only logged, which
					// leaves the empty default list, so the ball is built with no menu items.
					try {
						ballMenus = JSONArray.parseArray(ms.toJSONString(), BallMenu.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				gravityType = options.containsKey("gravity") ? options.getIntValue("gravity") : 0;
				offsetY = options.containsKey("offsetY") ? (int) (width * options.getFloatValue("offsetY")) : 0;
				// offsetY_Px, when present, overrides the fractional offsetY: offsetY 0.1 together
				// with offsetY_Px 200 gives 200.
				offsetY = options.containsKey("offsetY_Px") ? options.getIntValue("offsetY_Px") : offsetY;
			}

			Drawable ballDrawable = BackGroudSeletor.getdrawble(ballIcon, context);

			// Codes 0 and 3, and any value outside 1 to 6, all leave the ball at RIGHT_CENTER.
			FloatBallCfg.Gravity gravity = FloatBallCfg.Gravity.RIGHT_CENTER;
			switch (gravityType) {
				case 0:
					break;
				case 1:
					gravity = FloatBallCfg.Gravity.LEFT_TOP;
					break;
				case 2:
					gravity = FloatBallCfg.Gravity.RIGHT_TOP;
					break;
				case 3:
					gravity = FloatBallCfg.Gravity.RIGHT_CENTER;
					break;
				case 4:
					gravity = FloatBallCfg.Gravity.RIGHT_BOTTOM;
					break;
				case 5:
					gravity = FloatBallCfg.Gravity.LEFT_BOTTOM;
					break;
				case 6:
					gravity = FloatBallCfg.Gravity.LEFT_CENTER;
					break;
				default:
					break;
			}

			FloatBallCfg ballCfg = new FloatBallCfg(ballSize, ballDrawable, gravity, offsetY);
			ballCfg.setHideHalfLater(false);

			if (showMenu) {
				FloatMenuCfg menuCfg = new FloatMenuCfg(menuSize, menuItemSize);

				// 新建悬浮球实例
				mFloatballManager = new FloatBallManager(context.getApplicationContext(), ballCfg, menuCfg);

				// Each menu item both starts the host entry activity with its tag and posts a
				// click event, which the RxBus subscription turns into a JS global event.
				for (BallMenu ballMenu : ballMenus) {
					mFloatballManager.addMenuItem(new MenuItem(BackGroudSeletor.getdrawble(ballMenu.getIcon(), context)) {
						@Override
						public void action() {
							notifyClickStartApp(ballMenu.getTag());
							RxBus.getDefault().post(new RxEvent(RxEvent.FLAG_CLICK, "", ballMenu.getTag()));
						}
					});
				}
				mFloatballManager.buildMenu();
			} else {
				mFloatballManager = new FloatBallManager(context.getApplicationContext(), ballCfg);
			}

			// The ball gets its own click handler only when it has no menu items, as with showMenu
			// false or an empty ballMenus; its tag is the fixed string FloatBall.
			if (mFloatballManager.getMenuItemSize() == 0) {
				mFloatballManager.setOnFloatBallClickListener(new FloatBallManager.OnFloatBallClickListener() {
					@Override
					public void onFloatBallClick() {
						notifyClickStartApp("FloatBall");
						RxBus.getDefault().post(new RxEvent(RxEvent.FLAG_CLICK, "", "FloatBall"));
					}
				});
			}

			setFloatPermission();

			// The previously registered ball is hidden before it is replaced, so a second init
			// does not leave the old ball on screen while the history points only at the new one.
			FloatBallHistory.getInstance().hide();
			FloatBallHistory.getInstance().set(mFloatballManager);

			onResult(uniJSCallback, true, "success");
		} catch (Exception e) {
			e.printStackTrace();
			onResult(uniJSCallback, false, "init error : " + e.getMessage());
		}
	}

	/**
	 * Gives the ball a permission callback: checks and requests go to a FloatPermissionManager
	 * created here, and onRequestFloatBallPermission requests against the module's current context
	 * cast to an Activity, then reports true.
	 */
	private void setFloatPermission() {
		FloatPermissionManager floatPermissionManager = new FloatPermissionManager();
		mFloatballManager.setPermission(new FloatBallManager.IFloatBallPermission() {
			@Override
			public boolean onRequestFloatBallPermission() {
				requestFloatBallPermission((Activity) mUniSDKInstance.getContext());
				return true;
			}

			@Override
			public boolean hasFloatBallPermission(Context context) {
				return floatPermissionManager.checkPermission(context);
			}

			@Override
			public void requestFloatBallPermission(Activity activity) {
				floatPermissionManager.applyPermission(activity);
			}
		});
	}

	@UniJSMethod(uiThread = true)
	public void show(UniJSCallback uniJSCallback) {
		try {
			if (FloatBallHistory.getInstance().isInit()) {
				FloatBallHistory.getInstance().show();
			} else {
				onResult(uniJSCallback, false, "is not init");
				return;
			}
			onResult(uniJSCallback, true, "success");
		} catch (Exception e) {
			e.printStackTrace();
			onResult(uniJSCallback, false, "show error : " + e.getMessage());
		}
	}

	@UniJSMethod(uiThread = true)
	public void hide(UniJSCallback uniJSCallback) {
		try {
			if (FloatBallHistory.getInstance().isInit()) {
				FloatBallHistory.getInstance().hide();
			} else {
				onResult(uniJSCallback, false, "is not init");
				return;
			}
			onResult(uniJSCallback, true, "success");
		} catch (Exception e) {
			e.printStackTrace();
			onResult(uniJSCallback, false, "hide error : " + e.getMessage());
		}
	}

	@UniJSMethod(uiThread = true)
	public void resub(JSONObject options, UniJSCallback uniJSCallback) {
		try {
			onSubscribeRxBus();
			notifyClick(options.getString("action"), options.getString("tag"));
			onResult(uniJSCallback, true, "success");
		} catch (Exception e) {
			e.printStackTrace();
			onResult(uniJSCallback, false, "resub error : " + e.getMessage());
		}
	}

	public void notifyClick(String tag) {
		notifyClick("click", tag);
	}

	public void notifyClick(String action, String tag) {
		try {
			Map<String, Object> params = new HashMap<>();
			params.put("action", action);
			params.put("tag", tag);
			mUniSDKInstance.fireGlobalEventCallback("baFloatBallEvent", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void notifyClickStartApp(String tag) {
		notifyClickStartApp("click", tag);
	}

	/**
	 * Falls back to the context saved by init when the instance has none. It then starts the
	 * host's entry activity explicitly by class name, passing the action and tag as a JSON string
	 * in the baFloatBall extra.
	 */
	public void notifyClickStartApp(String action, String tag) {
		Context context = mUniSDKInstance.getContext();
		if (context == null) {
			context = mContext;
		}
		JSONObject param = new JSONObject();
		param.put("action", action);
		param.put("tag", tag);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName(context.getPackageName(), "io.dcloud.PandoraEntry");
		intent.putExtra("baFloatBall", param.toJSONString());
		context.startActivity(intent);
	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		try {
			rxSubscription.dispose();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null until the first subscribe, and reused while it is undisposed, so one module does not
	 * hold two subscriptions that would double every event.
	 */
	Disposable rxSubscription;

	private void onSubscribeRxBus() {
		if ((this.rxSubscription == null) || (this.rxSubscription.isDisposed())) {
			this.rxSubscription = RxBus.getDefault().toObservable(RxEvent.class).subscribe(new Consumer<RxEvent>() {
				public void accept(RxEvent event) throws Exception {
					onRxBusCall(event);
				}
			});
		}
	}

	protected void onRxBusCall(RxEvent event) {
		// Click events carry the tag as obj[0]; an event with any other layout throws, and the
		// exception is caught and logged.
		if (event.what == RxEvent.FLAG_CLICK) {
			try {
				notifyClick((String) event.obj[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	private void onResult(UniJSCallback uniJSCallback, boolean ok, String msg) {
		onResult(uniJSCallback, ok, msg, null);
	}


	/**
	 * A null callback is ignored. The result is ok and msg, plus data when given, sent with
	 * invokeAndKeepAlive so that the same callback can be answered again.
	 */
	private void onResult(UniJSCallback uniJSCallback, boolean ok, String msg, JSONObject data) {
		if (uniJSCallback == null) {
			return;
		}
		JSONObject result = new JSONObject();
		result.put("ok", ok);
		result.put("msg", msg);
		if (data != null) {
			result.put("data", data);
		}
		uniJSCallback.invokeAndKeepAlive(result);
	}
}
