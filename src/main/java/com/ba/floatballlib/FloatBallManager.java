/*
 * Puts a draggable ball in its own overlay window and, when menu items exist, opens a second
 * overlay window with those items on a half circle around the ball. The constructor sizes and
 * places the ball from its config, then applies any saved location. buildMenu must run after every
 * addMenuItem and before the first tap, because openMenu lays out only the views that buildMenu
 * made. A touch listener either moves the ball or turns the touch into a click, which opens the
 * menu or calls the listener. show and hide add and remove the windows, and two flags track them
 * so each window is added or removed only once.
 */
package com.ba.floatballlib;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ba.floatballlib.floatball.FloatBallCfg;
import com.ba.floatballlib.menu.FloatMenuCfg;
import com.ba.floatballlib.menu.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The floating ball, a window of its own, and the menu of icons that a tap on it opens.
 */
public class FloatBallManager {
	private final Context mContext;
	private final WindowManager mWindowManager;
	private final FloatBallCfg mBallCfg;
	private final FloatMenuCfg mMenuCfg;
	private final List<MenuItem> mMenuItems = new ArrayList<>();
	/**
	 * Restores the ball's last dragged place in the constructor and is written to when a drag
	 * ends.
	 */
	private final LocationService mLocationService = new SimpleLocationService();
	private final ImageView mBall;
	private final WindowManager.LayoutParams mBallParams;
	/**
	 * Stays null until buildMenu runs, and openMenu lays out its children.
	 */
	private FrameLayout mMenu;
	/**
	 * These flags mirror whether each view is currently added to the window manager, because
	 * adding a view twice, or removing one that was never added, fails.
	 */
	private boolean mBallShown;
	private boolean mMenuShown;
	private OnFloatBallClickListener mOnFloatBallClickListener;
	private IFloatBallPermission mPermission;

	public FloatBallManager(Context context, FloatBallCfg ballCfg) {
		// With no menu config, buildMenu and openMenu would dereference null as soon as any item
		// is added, so this form only suits a ball without items.
		this(context, ballCfg, null);
	}

	public FloatBallManager(Context context, FloatBallCfg ballCfg, FloatMenuCfg menuCfg) {
		mContext = context;
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mBallCfg = ballCfg;
		mMenuCfg = menuCfg;

		mBall = new ImageView(context);
		mBall.setImageDrawable(ballCfg.mIcon);
		mBall.setOnTouchListener(new BallTouchListener());
		mBallParams = FloatBallUtil.getLayoutParams(context);
		mBallParams.width = mBallParams.height = ballCfg.mSize;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Multiplying before halving keeps both ends exact. On a 1080-pixel width with a 129-pixel
		// ball, halves 2 gives 951, halves 1 gives 951 / 2 = 475, and halves 0 gives 0.
		mBallParams.x = (metrics.widthPixels - ballCfg.mSize) * ballCfg.mGravity.mHalvesX / 2;
		mBallParams.y = (metrics.heightPixels - ballCfg.mSize) * ballCfg.mGravity.mHalvesY / 2 + ballCfg.mOffsetY;

		// The ball starts where the last one was left, x and y each when saved.
		mLocationService.start(context);
		int[] location = mLocationService.onRestoreLocation();
		// A value of -1 marks a coordinate that was never saved, so that coordinate keeps its
		// gravity-based value.
		if (location[0] != -1) {
			mBallParams.x = location[0];
		}
		if (location[1] != -1) {
			mBallParams.y = location[1];
		}
	}

	public void addMenuItem(MenuItem item) {
		mMenuItems.add(item);
	}

	public int getMenuItemSize() {
		return mMenuItems.size();
	}

	/**
	 * Builds the menu's view, one icon per item; its items are placed when it opens.
	 */
	public void buildMenu() {
		mMenu = new FrameLayout(mContext) {
			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				// Only the release of back closes the menu, and that release is consumed; the
				// press goes on to the default dispatch.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					closeMenu();
					return true;
				}
				return super.dispatchKeyEvent(event);
			}
		};
		// A tap on the menu outside its items closes it.
		mMenu.setOnClickListener(v -> closeMenu());
		// An item added after this loop gets no view and never appears in the menu.
		for (MenuItem item : mMenuItems) {
			ImageView icon = new ImageView(mContext);
			icon.setImageDrawable(item.mDrawable);
			icon.setOnClickListener(v -> {
				item.action();
				// The item's action runs first, and the menu closes after it.
				closeMenu();
			});
			mMenu.addView(icon, mMenuCfg.mItemSize, mMenuCfg.mItemSize);
		}
	}

	public void setOnFloatBallClickListener(OnFloatBallClickListener listener) {
		mOnFloatBallClickListener = listener;
	}

	public void setPermission(IFloatBallPermission permission) {
		mPermission = permission;
	}

	public void show() {
		// mPermission must be set before show is called. The ball is added only once permission is
		// granted, and the return value of the request is ignored.
		if (!mPermission.hasFloatBallPermission(mContext)) {
			mPermission.onRequestFloatBallPermission();
			return;
		}
		if (!mBallShown) {
			mWindowManager.addView(mBall, mBallParams);
			mBallShown = true;
		}
	}

	public void hide() {
		// The menu is closed first so that its window does not stay on screen without the ball.
		closeMenu();
		if (mBallShown) {
			mWindowManager.removeView(mBall);
			mBallShown = false;
		}
	}

	private void onBallClick() {
		// When there are items, a tap only opens the menu and the listener is not called.
		if (!mMenuItems.isEmpty()) {
			openMenu();
		} else if (mOnFloatBallClickListener != null) {
			mOnFloatBallClickListener.onFloatBallClick();
		}
	}

	/**
	 * Opens the menu centred on the ball, its items spread evenly on the half circle that faces
	 * into the screen.
	 */
	private void openMenu() {
		if (mMenuShown) {
			return;
		}
		int size = mMenuCfg.mSize;
		int radius = (size - mMenuCfg.mItemSize) / 2;
		int ballCenterX = mBallParams.x + mBallCfg.mSize / 2;
		// side is 1 when the ball's centre lies left of the screen's middle, so the items fan out
		// to the right; otherwise it is -1 and they fan out to the left.
		int side = ballCenterX < mContext.getResources().getDisplayMetrics().widthPixels / 2 ? 1 : -1;
		int count = mMenu.getChildCount();
		for (int i = 0; i < count; i++) {
			// Angles run from -90° to 90° in equal steps, shifted by half a step. Cosine is
			// therefore never negative, and side alone picks the half. With two items the angles
			// are -45° and 45°.
			double angle = Math.PI * (i + 0.5) / count - Math.PI / 2;
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mMenu.getChildAt(i).getLayoutParams();
			// The margins set each item's corner so that its centre sits radius away from the
			// menu's centre. With size 540 and item 108, the radius is 216. For a ball on the
			// right, left is 216 × (1 − 0.707) = 63, and the tops are 63 and 368.
			params.leftMargin = (int) (radius * (1 + side * Math.cos(angle)));
			params.topMargin = (int) (radius * (1 + Math.sin(angle)));
		}
		WindowManager.LayoutParams menuParams = FloatBallUtil.getLayoutParams(mContext, true);
		menuParams.width = menuParams.height = size;
		// This centres the menu on the ball. A 129-pixel ball at 951, 895 has its centre at 1015,
		// 959, so the menu lands at 745, 689.
		menuParams.x = ballCenterX - size / 2;
		menuParams.y = mBallParams.y + mBallCfg.mSize / 2 - size / 2;
		mWindowManager.addView(mMenu, menuParams);
		mMenuShown = true;
	}

	private void closeMenu() {
		if (mMenuShown) {
			mWindowManager.removeView(mMenu);
			mMenuShown = false;
		}
	}

	/**
	 * A finger that moves past the touch slop drags the ball, and its place is saved on release;
	 * else the touch is a click.
	 */
	private class BallTouchListener implements View.OnTouchListener {
		private final int mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
		private int mDownX, mDownY, mStartX, mStartY;
		private boolean mDragging;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The deltas are measured from the last down; on ACTION_DOWN itself they are stale and
			// go unused.
			int dx = (int) event.getRawX() - mDownX;
			int dy = (int) event.getRawY() - mDownY;
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					mDownX = (int) event.getRawX();
					mDownY = (int) event.getRawY();
					mStartX = mBallParams.x;
					mStartY = mBallParams.y;
					mDragging = false;
					break;
				case MotionEvent.ACTION_MOVE:
					// Once the finger passes the slop, the drag latches, so a finger that returns
					// near its start still moves the ball.
					if (mDragging || Math.hypot(dx, dy) > mTouchSlop) {
						mDragging = true;
						// The ball follows the finger's offset from the down point, not its
						// absolute position.
						mBallParams.x = mStartX + dx;
						mBallParams.y = mStartY + dy;
						mWindowManager.updateViewLayout(mBall, mBallParams);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (mDragging) {
						// Only a place reached by dragging is saved; a tap leaves the stored
						// location as it was.
						mLocationService.onLocationChanged(mBallParams.x, mBallParams.y);
					} else {
						onBallClick();
					}
					break;
			}
			// Consuming every event keeps the rest of the gesture coming to this listener.
			return true;
		}
	}

	public interface OnFloatBallClickListener {
		void onFloatBallClick();
	}

	public interface IFloatBallPermission {
		/**
		 * Called by show() when the permission is missing.
		 */
		boolean onRequestFloatBallPermission();

		/**
		 * show checks this on every call, before it adds anything.
		 */
		boolean hasFloatBallPermission(Context context);

		void requestFloatBallPermission(Activity activity);
	}
}
