// Stand-in for AHBottomNavigationItem (aurelhubert): a tab's title and icon (a drawable or a drawable resource).
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class AHBottomNavigationItem {
	final String title;
	private final int drawableRes;
	private Drawable drawable;

	public AHBottomNavigationItem(String title, int drawableRes) {
		this.title = title;
		this.drawableRes = drawableRes;
	}

	public AHBottomNavigationItem(String title, Drawable drawable) {
		this(title, 0);
		this.drawable = drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	Drawable getDrawable(Context context) {
		return drawable != null || drawableRes == 0 ? drawable : context.getDrawable(drawableRes);
	}
}
