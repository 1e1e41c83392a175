// Stands in for TopRightMenu's menu item, in the app's variant whose icon is an icon of the app's font (HIFont).
package com.zaaach.toprightmenu;

import org.x.conf.HIFont;

public class MenuItem {
	private final HIFont.Icon icon;
	final String text;

	public MenuItem(HIFont.Icon icon, String text) {
		this.icon = icon;
		this.text = text;
	}

	public HIFont.Icon getIcon() {
		return icon;
	}
}
