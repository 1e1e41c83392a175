/*
 * Pages through a fixed list of prebuilt ClockView pages, adding each view to the pager on
 * instantiate and removing it on destroy instead of recreating it; a null list yields zero pages.
 */
package org.x.topic.topiclist;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.x.views.widget.ClockView;

/**
 * 目的地时钟，一个国家一页
 */
public class ClockAdapter extends PagerAdapter {
	private List<ClockView> mClockViews;

	public ClockAdapter(List<ClockView> clockViews) {
		mClockViews = clockViews;
	}

	@Override
	public int getCount() {
		return mClockViews != null ? mClockViews.size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ClockView clockView = mClockViews.get(position);
		// A view can have only one parent, so destroyItem must remove it before the same ClockView
		// can be added again.
		container.addView(clockView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return clockView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the view itself, so an identity comparison is enough.
		return view == object;
	}
}
