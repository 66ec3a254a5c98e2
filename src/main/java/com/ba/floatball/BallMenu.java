package com.ba.floatball;

/**
 * One item of the ballMenus option: the name of its drawable and the tag sent on its click.
 */
public class BallMenu {
	private String icon;
	private String tag;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
