// Stand-in for the design library's AppBarLayout: a vertical LinearLayout whose offset listeners hear the
// offsets a scrolling subclass dispatches (there is no CoordinatorLayout to move it).
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AppBarLayout extends LinearLayout {
	private final List<OnOffsetChangedListener> listeners = new ArrayList<>();

	public AppBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
		listeners.add(listener);
	}

	protected void dispatchOffsetUpdates(int offset) {
		for (OnOffsetChangedListener listener : new ArrayList<>(listeners)) listener.onOffsetChanged(this, offset);
	}

	public interface OnOffsetChangedListener {
		void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
	}
}
