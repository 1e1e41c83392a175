// Stand-in for HeaderViewPager (jeasonlzy): a vertical LinearLayout whose first child is a header and whose pager
// below it gets the whole height less topOffset. A vertical drag scrolls the header away (up to its height less
// topOffset) before the page's list scrolls, and brings it back once that list is at its top.
package com.lzy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class HeaderViewPager extends LinearLayout {
	private final int touchSlop;
	private HeaderScrollHelper.ScrollableContainer container;
	private OnScrollListener listener;
	private int topOffset, maxY;
	private float lastY;
	private boolean dragging;

	public HeaderViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setTopOffset(int topOffset) {
		this.topOffset = topOffset;
		requestLayout();
	}

	public void setCurrentScrollableContainer(HeaderScrollHelper.ScrollableContainer container) {
		this.container = container;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View header = getChildAt(0);
		if (header != null) {
			measureChildWithMargins(header, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
			maxY = Math.max(0, header.getMeasuredHeight() - topOffset);
		}
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + maxY, MeasureSpec.EXACTLY));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		float y = e.getY();
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastY = y;
			dragging = false;
		} else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging && Math.abs(y - lastY) > touchSlop) {
			dragging = y < lastY ? getScrollY() < maxY : getScrollY() > 0 && HeaderScrollHelper.isTop(container);
			lastY = y;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// The header only follows the finger and stops where it is on release. The real
		// HeaderViewPager also flings it on.
		if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
			scrollTo(0, Math.max(0, Math.min(maxY, getScrollY() + (int) (lastY - e.getY()))));
			lastY = e.getY();
		} else if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastY = e.getY();
		}
		return true;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) listener.onScroll(t, maxY);
	}

	public interface OnScrollListener {
		void onScroll(int currentY, int maxY);
	}
}
