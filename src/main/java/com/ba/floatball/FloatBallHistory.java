/*
 * Keeps one process-wide FloatBallManager in a lazily created singleton, so later show and hide
 * calls reach the ball built by the latest init. set replaces any earlier entry, and show and hide
 * do nothing until one has been set.
 */
package com.ba.floatball;

import com.ba.floatballlib.FloatBallManager;

import java.util.ArrayList;
import java.util.List;

public class FloatBallHistory {

	static FloatBallHistory instance;
	List<FloatBallManager> floatBallManagers = new ArrayList<>();

	public static FloatBallHistory getInstance() {
		if (instance == null) {
			instance = new FloatBallHistory();
		}
		return instance;
	}

	public void set(FloatBallManager floatBallManager) {
		this.floatBallManagers.clear();
		this.floatBallManagers.add(floatBallManager);
	}

	public boolean isInit() {
		return this.floatBallManagers.size() > 0;
	}

	public void show() {
		if (this.floatBallManagers.size() > 0) {
			this.floatBallManagers.get(0).show();
		}
	}

	public void hide() {
		if (this.floatBallManagers.size() > 0) {
			this.floatBallManagers.get(0).hide();
		}
	}
}
