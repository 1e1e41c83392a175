// Stand-in for the support library's ViewPager: the adapter's pages side by side, one page wide each, the
// current one and its neighbours instantiated; it moves by setCurrentItem (no touch swiping).
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewGroup {
	public static final int SCROLL_STATE_IDLE = 0;
	private final List<OnPageChangeListener> listeners = new ArrayList<>();
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataSetChanged();
		}
	};
	private SparseArray<Object> items = new SparseArray<>();
	private PagerAdapter adapter;
	private PageTransformer transformer;
	private int current;

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(PagerAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.observable.unregisterObserver(observer);
			this.adapter.startUpdate(this);
			for (int i = 0; i < items.size(); i++) this.adapter.destroyItem(this, items.keyAt(i), items.valueAt(i));
			this.adapter.finishUpdate(this);
			items.clear();
		}
		this.adapter = adapter;
		current = 0;
		scrollTo(0, 0);
		if (adapter != null) {
			adapter.observable.registerObserver(observer);
			populate();
		}
	}

	public PagerAdapter getAdapter() {
		return adapter;
	}

	public int getCurrentItem() {
		return current;
	}

	public void setCurrentItem(int item) {
		setCurrentItem(item, true);
	}

	/**
	 * smoothScroll is ignored and the page jumps at once, unlike the support library, which
	 * animates the move when it is true.
	 */
	public void setCurrentItem(int item, boolean smoothScroll) {
		if (adapter == null || adapter.getCount() <= 0) return;
		item = Math.max(0, Math.min(item, adapter.getCount() - 1));
		if (item == current) return;
		current = item;
		populate();
		for (OnPageChangeListener listener : new ArrayList<>(listeners)) listener.onPageSelected(item);
		pageScrolled(true);
	}

	public void addOnPageChangeListener(OnPageChangeListener listener) {
		listeners.add(listener);
	}

	public void removeOnPageChangeListener(OnPageChangeListener listener) {
		listeners.remove(listener);
	}

	public void clearOnPageChangeListeners() {
		listeners.clear();
	}

	/**
	 * reverseDrawingOrder is ignored here; the support library uses it to set the order in which
	 * the pages are drawn.
	 */
	public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
		this.transformer = transformer;
	}

	private void populate() {
		int count = adapter.getCount();
		adapter.startUpdate(this);
		for (int i = items.size() - 1; i >= 0; i--) {
			if (Math.abs(items.keyAt(i) - current) > 1) {
				adapter.destroyItem(this, items.keyAt(i), items.valueAt(i));
				items.removeAt(i);
			}
		}
		for (int p = Math.max(0, current - 1); p <= Math.min(count - 1, current + 1); p++) {
			if (items.indexOfKey(p) < 0) items.put(p, adapter.instantiateItem(this, p));
		}
		adapter.finishUpdate(this);
	}

	private void dataSetChanged() {
		int count = adapter.getCount();
		SparseArray<Object> kept = new SparseArray<>();
		adapter.startUpdate(this);
		for (int i = 0; i < items.size(); i++) {
			Object object = items.valueAt(i);
			int position = adapter.getItemPosition(object);
			if (position == PagerAdapter.POSITION_UNCHANGED) position = items.keyAt(i);
			if (position == PagerAdapter.POSITION_NONE || position >= count) adapter.destroyItem(this, items.keyAt(i), object);
			else kept.put(position, object);
		}
		adapter.finishUpdate(this);
		items = kept;
		current = Math.max(0, Math.min(current, count - 1));
		populate();
		requestLayout();
	}

	private int clientWidth() {
		return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
	}

	private void pageScrolled(boolean notify) {
		int width = clientWidth();
		scrollTo(current * width, 0);
		// onPageScrolled reports only the settled page, with zero offset and once per jump, not
		// the run of in-between offsets the support library sends.
		if (notify) for (OnPageChangeListener listener : new ArrayList<>(listeners)) listener.onPageScrolled(current, 0, 0);
		if (transformer == null || width == 0) return;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			transformer.transformPage(child, (float) (child.getLeft() - getScrollX()) / width);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int width = MeasureSpec.makeMeasureSpec(clientWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) getChildAt(i).measure(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			for (int j = 0; j < items.size(); j++) {
				if (adapter.isViewFromObject(child, items.valueAt(j))) {
					int left = getPaddingLeft() + items.keyAt(j) * clientWidth();
					child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
				}
			}
		}
		pageScrolled(changed);
	}

	/**
	 * This stub never calls onPageScrollStateChanged, whereas the support library reports the
	 * dragging, settling and idle states.
	 */
	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	public static class SimpleOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	public interface PageTransformer {
		void transformPage(View page, float position);
	}
}
