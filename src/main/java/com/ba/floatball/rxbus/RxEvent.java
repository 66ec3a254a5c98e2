/*
 * Carries a numeric kind, an optional message and optional extra values through RxBus; the
 * constructors without extras leave obj as an empty array.
 */
package com.ba.floatball.rxbus;

public class RxEvent {
	public static final int FLAG_CLICK = 1;
	public String msg;
	public int what;
	public Object[] obj = new Object[0];

	public RxEvent(int what) {
		this.what = what;
	}

	public RxEvent(int what, String msg) {
		this.msg = msg;
		this.what = what;
	}

	public RxEvent(int what, String msg, Object... obj) {
		this.msg = msg;
		this.obj = obj;
		this.what = what;
	}
}
