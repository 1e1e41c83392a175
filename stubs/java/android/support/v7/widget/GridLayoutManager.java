// Stand-in for the support library's GridLayoutManager: a vertical LinearLayoutManager whose rows hold spanCount
// cells, each item taking the cells its SpanSizeLookup gives.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
	private final int spanCount;
	private SpanSizeLookup spanSizeLookup;

	public GridLayoutManager(Context context, int spanCount) {
		super(context);
		this.spanCount = spanCount;
	}

	@Override
	public int getSpanCount() {
		return spanCount;
	}

	public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
		this.spanSizeLookup = spanSizeLookup;
	}

	@Override
	int spanSize(int position) {
		return spanSizeLookup == null ? 1 : spanSizeLookup.getSpanSize(position);
	}

	public abstract static class SpanSizeLookup {
		public abstract int getSpanSize(int position);
	}
}
