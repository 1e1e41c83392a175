// Stand-in for ConvenientBanner (bigkoo): a ViewPager of the pages its holders make from the data, under a row of
// page indicators (loPageTurningPoint, which the app reaches by reflection); a sideways swipe turns to the next or
// previous page, round the ends, and a tap on a page reports its position.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.List;

public class ConvenientBanner extends RelativeLayout {
	private final ViewPager pager;
	private final LinearLayout loPageTurningPoint;
	private final int touchSlop;
	private int[] indicators;
	private OnItemClickListener onItemClickListener;
	private float downX;

	public ConvenientBanner(Context context) {
		this(context, null);
	}

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pager = new ViewPager(context, null);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		loPageTurningPoint = new LinearLayout(context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_BOTTOM);
		addView(loPageTurningPoint, params);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicators();
			}
		});
	}

	public ConvenientBanner setPages(final CBViewHolderCreator creator, final List<?> data) {
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return data.size();
			}

			@Override
			@SuppressWarnings("unchecked")
			public Object instantiateItem(ViewGroup container, final int position) {
				Holder holder = creator.createHolder();
				View view = holder.createView(getContext());
				holder.UpdateUI(getContext(), position, data.get(position));
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onItemClickListener != null) onItemClickListener.onItemClick(position);
					}
				});
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}
		});
		showIndicators();
		return this;
	}

	public void notifyDataSetChanged() {
		pager.getAdapter().notifyDataSetChanged();
		showIndicators();
	}

	public ConvenientBanner setPageTransformer(ViewPager.PageTransformer transformer) {
		pager.setPageTransformer(true, transformer);
		return this;
	}

	public ConvenientBanner setPageIndicator(int[] indicators) {
		this.indicators = indicators;
		showIndicators();
		return this;
	}

	public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
		LayoutParams params = (LayoutParams) loPageTurningPoint.getLayoutParams();
		params.addRule(CENTER_HORIZONTAL, align == PageIndicatorAlign.CENTER_HORIZONTAL ? TRUE : 0);
		params.addRule(ALIGN_PARENT_RIGHT, align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? TRUE : 0);
		loPageTurningPoint.setLayoutParams(params);
		return this;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	// indicators[0] marks the other pages, indicators[1] the current one
	private void showIndicators() {
		loPageTurningPoint.removeAllViews();
		for (int i = 0; indicators != null && pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++) {
			ImageView point = new ImageView(getContext());
			point.setPadding(5, 0, 5, 0);
			point.setImageResource(indicators[i == pager.getCurrentItem() ? 1 : 0]);
			loPageTurningPoint.addView(point);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) downX = e.getX();
		boolean swiping = e.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(e.getX() - downX) > touchSlop;
		if (swiping) getParent().requestDisallowInterceptTouchEvent(true);
		return swiping;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) downX = e.getX();
		int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
		// The page turns only when the finger lifts, by one page whatever the distance, e.g. with
		// 3 pages on page 0 a rightward swipe gives (0 + 2) % 3 = 2, the last page.
		if (e.getActionMasked() == MotionEvent.ACTION_UP && count > 0 && Math.abs(e.getX() - downX) > touchSlop)
			pager.setCurrentItem((pager.getCurrentItem() + (e.getX() < downX ? 1 : count - 1)) % count);
		return true;
	}

	public enum PageIndicatorAlign {
		ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
	}
}
