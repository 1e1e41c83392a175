// Stand-in for XRecyclerView (jcodecraeer) with the app's additions: a RecyclerView that shows its adapter's items
// under a refresh header and the header views, above a load-more footer. Pulling the top down past the header's
// height, or refresh(), asks the LoadingListener to refresh; a drag that ends with the footer in sight asks for more.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class XRecyclerView extends RecyclerView {
	private static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE, TYPE_FOOTER = TYPE_REFRESH_HEADER + 1, TYPE_HEADER = TYPE_FOOTER + 1;
	private final List<View> headerViews = new ArrayList<>();
	private final List<Integer> headerTypes = new ArrayList<>();
	private final ImageView arrow;
	private final ProgressBar refreshProgress, footerProgress;
	private final TextView refreshText, footerText;
	private final LinearLayout refreshHeader, footer;
	private final int refreshHeight;
	private final WrapAdapter wrap = new WrapAdapter();
	private final AdapterDataObserver forward = new AdapterDataObserver() {
		@Override
		public void onChanged() {
			wrap.notifyDataSetChanged();
		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
			for (int i = 0; i < itemCount; i++) wrap.notifyItemChanged(wrap.offset() + positionStart + i, payload);
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			wrap.notifyItemRangeInserted(wrap.offset() + positionStart, itemCount);
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			wrap.notifyItemRangeRemoved(wrap.offset() + positionStart, itemCount);
		}

		@Override
		public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
			wrap.notifyItemMoved(wrap.offset() + fromPosition, wrap.offset() + toPosition);
		}
	};
	private Adapter adapter;
	private LoadingListener listener;
	private boolean pullRefreshEnabled = true, loadingMoreEnabled = true, refreshing, loadingMore, noMore;
	private String loadingText = "正在加载...", noMoreText = "没有更多了";
	private int headerCount;
	private float pullStart = -1;

	public XRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		arrow = new ImageView(context);
		refreshProgress = new ProgressBar(context);
		refreshText = new TextView(context);
		refreshHeader = row(arrow, refreshProgress, refreshText);
		refreshHeader.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		footerProgress = new ProgressBar(context);
		footerText = new TextView(context);
		footer = row(footerProgress, footerText);
		footer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, refreshHeight));
		showHeader(0);
		showFooter();
	}

	private LinearLayout row(View... views) {
		LinearLayout row = new LinearLayout(getContext());
		row.setGravity(Gravity.CENTER);
		for (View view : views) row.addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) this.adapter.unregisterAdapterDataObserver(forward);
		this.adapter = adapter;
		if (adapter != null) adapter.registerAdapterDataObserver(forward);
		super.setAdapter(wrap);
	}

	@Override
	public void setLayoutManager(LayoutManager layout) {
		super.setLayoutManager(layout);
		if (!(layout instanceof GridLayoutManager)) return;
		final GridLayoutManager grid = (GridLayoutManager) layout;
		grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return wrap.inner(position) ? 1 : grid.getSpanCount();
			}
		});
	}

	public void setLoadingListener(LoadingListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		pullRefreshEnabled = enabled;
		wrap.notifyDataSetChanged();
	}

	public void setLoadingMoreEnabled(boolean enabled) {
		loadingMoreEnabled = enabled;
		wrap.notifyDataSetChanged();
	}

	public void addHeaderView(View view) {
		headerViews.add(view);
		headerTypes.add(TYPE_HEADER + headerCount++);
		wrap.notifyDataSetChanged();
	}

	public void removeHeaerView(View view) {
		int index = headerViews.indexOf(view);
		if (index < 0) return;
		headerViews.remove(index);
		headerTypes.remove(index);
		wrap.notifyDataSetChanged();
	}

	public List<View> getHeaderViews() {
		return headerViews;
	}

	public void setArrowImageView(int resId) {
		arrow.setImageResource(resId);
	}

	// The progress styles name the original's indicator animations; this stand-in has one spinner for all.
	public void setRefreshProgressStyle(int style) {
	}

	public void setLoadingMoreProgressStyle(int style) {
	}

	public void setRefreshViewBackgroundColor(int color) {
		refreshHeader.setBackgroundColor(color);
	}

	public void setFootViewBackgroundColor(int color) {
		footer.setBackgroundColor(color);
	}

	public void setFootViewText(String loading, String noMore) {
		loadingText = loading;
		noMoreText = noMore;
		showFooter();
	}

	public void refresh() {
		if (!pullRefreshEnabled || listener == null) return;
		refreshing = true;
		showHeader(refreshHeight);
		scrollToPosition(0);
		listener.onRefresh();
	}

	public void refreshComplete() {
		refreshing = false;
		showHeader(0);
		setNoMore(false);
	}

	// The app appends a page's items without notifying, so the list reads its adapter again when a load ends.
	public void loadMoreComplete() {
		loadingMore = false;
		showFooter();
		wrap.notifyDataSetChanged();
	}

	public void setNoMore(boolean noMore) {
		this.noMore = noMore;
		loadMoreComplete();
	}

	private void showHeader(int height) {
		boolean ready = height >= refreshHeight;
		arrow.setVisibility(refreshing ? GONE : VISIBLE);
		arrow.setRotation(ready ? 180 : 0);
		refreshProgress.setVisibility(refreshing ? VISIBLE : GONE);
		refreshText.setText(refreshing ? "正在刷新..." : ready ? "释放立即刷新" : "下拉刷新");
		// The height is set at once, with no animation, where the library's refresh header slides
		// between heights.
		refreshHeader.getLayoutParams().height = height;
		refreshHeader.requestLayout();
	}

	private void showFooter() {
		footer.setVisibility(loadingMore || noMore ? VISIBLE : GONE);
		footerProgress.setVisibility(noMore ? GONE : VISIBLE);
		footerText.setText(noMore ? noMoreText : loadingText);
	}

	// A pull starts when a touch goes down with the list at its top; the header follows at half the finger's distance.
	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		if (pullRefreshEnabled && listener != null && !refreshing) {
			int action = e.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				pullStart = getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop() ? e.getY() : -1;
			} else if (pullStart >= 0) {
				int height = (int) Math.max(0, e.getY() - pullStart) / 2;
				if (action == MotionEvent.ACTION_MOVE) {
					showHeader(height);
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					pullStart = -1;
					if (action == MotionEvent.ACTION_UP && height >= refreshHeight) refresh();
					else showHeader(0);
				}
			}
		}
		return super.dispatchTouchEvent(e);
	}

	// More is asked for only when the list is longer than the screen, as its first item is then out of full sight.
	@Override
	public void onScrollStateChanged(int state) {
		// Only a LinearLayoutManager or its subclass GridLayoutManager can lead to a load here;
		// the library also handles StaggeredGridLayoutManager, which never asks for more in this
		// stub.
		if (state != SCROLL_STATE_IDLE || listener == null || !loadingMoreEnabled || loadingMore || noMore || refreshing
				|| !(getLayoutManager() instanceof LinearLayoutManager)) return;
		LinearLayoutManager layout = (LinearLayoutManager) getLayoutManager();
		if (layout.findLastVisibleItemPosition() == wrap.getItemCount() - 1 && layout.findFirstCompletelyVisibleItemPosition() != 0) {
			loadingMore = true;
			showFooter();
			listener.onLoadMore();
		}
	}

	public interface LoadingListener {
		void onRefresh();

		void onLoadMore();
	}

	// The adapter's items after the refresh header and the header views, then the footer; each of those views sits
	// in a holder of its own (a new frame each time), so headers can come and go while the list is shown.
	private class WrapAdapter extends Adapter<ViewHolder> {
		int offset() {
			return (pullRefreshEnabled ? 1 : 0) + headerViews.size();
		}

		boolean inner(int position) {
			return adapter != null && position >= offset() && position - offset() < adapter.getItemCount();
		}

		@Override
		public int getItemCount() {
			return offset() + (adapter == null ? 0 : adapter.getItemCount()) + (loadingMoreEnabled ? 1 : 0);
		}

		@Override
		public int getItemViewType(int position) {
			if (inner(position)) return adapter.getItemViewType(position - offset());
			if (position >= offset()) return TYPE_FOOTER;
			return pullRefreshEnabled && position == 0 ? TYPE_REFRESH_HEADER : headerTypes.get(position - (pullRefreshEnabled ? 1 : 0));
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = viewType == TYPE_REFRESH_HEADER ? refreshHeader : viewType == TYPE_FOOTER ? footer
					: headerTypes.contains(viewType) ? headerViews.get(headerTypes.indexOf(viewType)) : null;
			if (view == null) return adapter.onCreateViewHolder(parent, viewType);
			if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
			FrameLayout frame = new FrameLayout(getContext());
			frame.setLayoutParams(new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			frame.addView(view);
			return new ViewHolder(frame) {
			};
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			onBindViewHolder(holder, position, new ArrayList<>());
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
			if (inner(position)) adapter.onBindViewHolder(holder, position - offset(), payloads);
		}
	}
}
