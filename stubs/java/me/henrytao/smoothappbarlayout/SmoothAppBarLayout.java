// Stands in for SmoothAppBarLayout: an AppBarLayout whose current offset is how far it is moved up; moving it tells
// the offset listeners (there is no scrolling target to follow).
package me.henrytao.smoothappbarlayout;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;

public class SmoothAppBarLayout extends AppBarLayout {
	public SmoothAppBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getCurrentOffset() {
		return (int) -getTranslationY();
	}

	@Override
	public void setTranslationY(float translationY) {
		super.setTranslationY(translationY);
		dispatchOffsetUpdates((int) translationY);
	}
}
