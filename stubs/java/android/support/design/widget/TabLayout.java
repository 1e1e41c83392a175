// Stand-in for the design library's TabLayout: a scrollable row of tabs (the strip is its first child) that
// follows a ViewPager and selects its pages; an indicator line marks the selected tab.
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends HorizontalScrollView {
	public static final int MODE_SCROLLABLE = 0;
	private final LinearLayout strip;
	private final List<Tab> tabs = new ArrayList<>();
	private final Paint indicator = new Paint();
	private int indicatorHeight, mode = 1;
	private Tab selected;
	private ViewPager viewPager;

	public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		strip = new LinearLayout(context);
		addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		indicatorHeight = Math.round(2 * getResources().getDisplayMetrics().density);
		TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.colorAccent});
		indicator.setColor(a.getColor(0, 0xff000000));
		a.recycle();
	}

	public void setupWithViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		strip.removeAllViews();
		tabs.clear();
		selected = null;
		if (viewPager == null) return;
		// In this stub each call adds one more listener and leaves any earlier one registered, and
		// the tabs are built once from the adapter and never rebuilt when its data changes, unlike
		// the support library, which removes the old listener and refreshes the tabs on adapter
		// changes.
		viewPager.addOnPageChangeListener(new TabLayoutOnPageChangeListener(this));
		PagerAdapter adapter = viewPager.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Tab tab = new Tab(i);
			TextView label = new TextView(getContext());
			label.setText(adapter.getPageTitle(i));
			label.setGravity(Gravity.CENTER);
			tab.view.addView(label);
			strip.addView(tab.view, tabParams());
			tabs.add(tab);
		}
		if (!tabs.isEmpty()) select(tabs.get(viewPager.getCurrentItem()));
	}

	public int getTabCount() {
		return tabs.size();
	}

	public Tab getTabAt(int index) {
		return index < 0 || index >= tabs.size() ? null : tabs.get(index);
	}

	public void setTabMode(int mode) {
		this.mode = mode;
		for (Tab tab : tabs) tab.view.setLayoutParams(tabParams());
	}

	public void setSelectedTabIndicatorHeight(int height) {
		indicatorHeight = height;
		invalidate();
	}

	private LinearLayout.LayoutParams tabParams() {
		return mode == MODE_SCROLLABLE ? new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
				: new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
	}

	private void select(Tab tab) {
		if (selected != null) selected.view.setSelected(false);
		selected = tab;
		tab.view.setSelected(true);
		smoothScrollTo(tab.view.getLeft() + (tab.view.getWidth() - getWidth()) / 2, 0);
		invalidate();
		if (viewPager != null) viewPager.setCurrentItem(tab.position);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (selected != null && indicatorHeight > 0)
			canvas.drawRect(selected.view.getLeft(), getHeight() - indicatorHeight, selected.view.getRight(), getHeight(), indicator);
	}

	public final class Tab {
		final FrameLayout view = new FrameLayout(getContext());
		final int position;
		private View customView;

		Tab(int position) {
			this.position = position;
			view.setOnClickListener(v -> select(this));
		}

		public View getCustomView() {
			return customView;
		}

		public Tab setCustomView(View view) {
			customView = view;
			this.view.removeAllViews();
			this.view.addView(view);
			return this;
		}
	}

	public static class TabLayoutOnPageChangeListener implements ViewPager.OnPageChangeListener {
		private final TabLayout tabLayout;

		public TabLayoutOnPageChangeListener(TabLayout tabLayout) {
			this.tabLayout = tabLayout;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		/**
		 * Empty in this stub, so the indicator jumps to the new tab when a page is selected
		 * instead of following the swipe, as the support library's listener makes it do.
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			Tab tab = tabLayout.getTabAt(position);
			if (tab != null && tab != tabLayout.selected) tabLayout.select(tab);
		}
	}
}
