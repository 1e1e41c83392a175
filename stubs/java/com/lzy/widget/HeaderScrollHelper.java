// Stand-in for HeaderViewPager's HeaderScrollHelper (jeasonlzy): tells whether the current page's scrollable view
// is at its top.
package com.lzy.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HeaderScrollHelper {
	static boolean isTop(ScrollableContainer container) {
		View view = container == null ? null : container.getScrollableView();
		if (view instanceof RecyclerView) {
			RecyclerView list = (RecyclerView) view;
			return list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop();
		}
		return view == null || !view.canScrollVertically(-1);
	}

	public interface ScrollableContainer {
		View getScrollableView();
	}
}
