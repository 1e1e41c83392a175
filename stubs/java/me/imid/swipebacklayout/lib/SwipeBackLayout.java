// Stands in for SwipeBackLayout, in the app's variant with setSwipeMode: the activity's content follows a finger dragged
// to the right (from the left edge in swipe mode 1, from anywhere otherwise); released past a third of the width, the
// activity finishes.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
	public static final int EDGE_LEFT = 1;
	private final Activity activity;
	private final int touchSlop;
	private final int edgeSize;
	private boolean enabled = true;
	private int edges = EDGE_LEFT;
	private int mode = EDGE_LEFT;
	private boolean tracking, dragging;
	private float downX, downY;
	private View content;

	public SwipeBackLayout(Activity activity) {
		super(activity);
		this.activity = activity;
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		edgeSize = (int) (20 * getResources().getDisplayMetrics().density);
	}

	public void setEdgeTrackingEnabled(int edgeFlags) {
		edges = edgeFlags;
	}

	public void setEnableGesture(boolean enable) {
		enabled = enable;
	}

	public void setSwipeMode(int mode) {
		this.mode = mode;
	}

	public void attachToActivity() {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		content = decor.getChildAt(0);
		decor.removeView(content);
		addView(content);
		decor.addView(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				tracking = enabled && (edges & EDGE_LEFT) != 0 && (mode != 1 || downX < edgeSize);
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX;
				dragging = tracking && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!tracking) return false;
		float dx = Math.max(0, ev.getX() - downX);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				content.setTranslationX(dx);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only the drag distance decides, with no settling animation, and a short drag
				// snaps straight back; the library also finishes on a rightward fling and slides
				// the content out.
				if (dx > getWidth() / 3f) {
					activity.finish();
					activity.overridePendingTransition(0, 0);
				} else {
					content.setTranslationX(0);
				}
				break;
		}
		return true;
	}
}
