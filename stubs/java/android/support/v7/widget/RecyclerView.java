// Stand-in for the support library's RecyclerView: it keeps a bound view for every item its adapter gives (no
// recycling), has its layout manager place them and scrolls by moving them; adapter changes are applied at the
// next layout, item touch listeners see the touches first.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
	public static final int NO_POSITION = -1;
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	final List<ViewHolder> holders = new ArrayList<>();
	private final List<ItemDecoration> decorations = new ArrayList<>();
	private final List<OnScrollListener> scrollListeners = new ArrayList<>();
	private final List<OnItemTouchListener> touchListeners = new ArrayList<>();
	private final List<OnChildAttachStateChangeListener> attachListeners = new ArrayList<>();
	private final State state = new State();
	private final AdapterDataObserver observer = new AdapterDataObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
			for (int i = positionStart; !dataChanged && i < positionStart + itemCount && i < holders.size(); i++) {
				ViewHolder holder = holders.get(i);
				if (holder != null) holder.update(payload);
			}
			requestLayout();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			for (int i = 0; !dataChanged && i < itemCount; i++) holders.add(positionStart, null);
			renumber();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			for (int i = 0; !dataChanged && i < itemCount; i++) {
				ViewHolder holder = holders.remove(positionStart);
				if (holder != null) {
					holder.position = NO_POSITION;
					removeView(holder.itemView);
				}
			}
			renumber();
		}

		@Override
		public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
			if (!dataChanged) holders.add(toPosition, holders.remove(fromPosition));
			renumber();
		}
	};
	private Adapter adapter;
	private LayoutManager layout;
	private OnItemTouchListener activeTouchListener;
	private boolean dataChanged;
	private int scrollState;
	private float lastX, lastY;

	public RecyclerView(Context context) {
		super(context);
	}

	/**
	 * The attributes reach only the ViewGroup constructor, so in this stub a layout manager named
	 * in XML is not created, unlike the support library; set one in code.
	 */
	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) this.adapter.unregisterAdapterDataObserver(observer);
		removeAllViews();
		holders.clear();
		this.adapter = adapter;
		if (adapter != null) adapter.registerAdapterDataObserver(observer);
		dataChanged = true;
		requestLayout();
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public void setLayoutManager(LayoutManager layout) {
		this.layout = layout;
		// A null manager throws NullPointerException here, though the support library accepts
		// null; a manager already attached to another RecyclerView is also taken over silently,
		// where the library throws IllegalArgumentException.
		layout.recyclerView = this;
		requestLayout();
	}

	public LayoutManager getLayoutManager() {
		return layout;
	}

	public void addItemDecoration(ItemDecoration decoration) {
		decorations.add(decoration);
		setWillNotDraw(false);
		requestLayout();
	}

	public void addOnScrollListener(OnScrollListener listener) {
		scrollListeners.add(listener);
	}

	public void addOnItemTouchListener(OnItemTouchListener listener) {
		touchListeners.add(listener);
	}

	public void removeOnItemTouchListener(OnItemTouchListener listener) {
		touchListeners.remove(listener);
		if (activeTouchListener == listener) activeTouchListener = null;
	}

	public void addOnChildAttachStateChangeListener(OnChildAttachStateChangeListener listener) {
		attachListeners.add(listener);
	}

	public void scrollToPosition(int position) {
		if (layout == null) return;
		layout.pendingPosition = position;
		requestLayout();
	}

	public ViewHolder findViewHolderForAdapterPosition(int position) {
		// After notifyDataSetChanged this still returns the old holder until the next layout,
		// whereas the support library returns null until that layout runs.
		return position >= 0 && position < holders.size() ? holders.get(position) : null;
	}

	public View findChildViewUnder(float x, float y) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			float left = child.getLeft() + child.getTranslationX(), top = child.getTop() + child.getTranslationY();
			if (x >= left && x <= left + child.getWidth() && y >= top && y <= top + child.getHeight()) return child;
		}
		return null;
	}

	public ViewHolder getChildViewHolder(View child) {
		// Gives null for any view that belongs to no holder; the support library throws
		// IllegalArgumentException when the view's parent is a different ViewGroup.
		for (ViewHolder holder : holders) if (holder != null && holder.itemView == child) return holder;
		return null;
	}

	public void onScrollStateChanged(int state) {
	}

	private void renumber() {
		for (int i = 0; i < holders.size(); i++) if (holders.get(i) != null) holders.get(i).position = i;
		requestLayout();
	}

	// Brings the holders up to the adapter: creates the missing ones, binds the changed ones, keeps the children in order.
	private void fill() {
		if (dataChanged) {
			dataChanged = false;
			int count = adapter.getItemCount();
			while (holders.size() > count) {
				ViewHolder gone = holders.remove(holders.size() - 1);
				if (gone != null) removeViewInLayout(gone.itemView);
			}
			while (holders.size() < count) holders.add(null);
			for (ViewHolder holder : holders) if (holder != null) holder.update(null);
		}
		for (int i = 0; i < holders.size(); i++) {
			ViewHolder holder = holders.get(i);
			if (holder == null || holder.pending != null) {
				int type = adapter.getItemViewType(i);
				if (holder == null || holder.itemViewType != type) {
					if (holder != null) removeViewInLayout(holder.itemView);
					holder = adapter.onCreateViewHolder(this, type);
					holder.itemViewType = type;
					holder.pending = new ArrayList<>();
					holders.set(i, holder);
				}
				holder.position = i;
				adapter.onBindViewHolder(holder, i, holder.pending);
				holder.pending = null;
			}
			View view = holder.itemView;
			if (getChildAt(i) == view) continue;
			if (view.getParent() == this) {
				detachViewFromParent(view);
				attachViewToParent(view, i, view.getLayoutParams());
			} else {
				ViewGroup.LayoutParams params = view.getLayoutParams();
				addViewInLayout(view, i, params != null ? params : generateDefaultLayoutParams(), true);
			}
		}
	}

	Rect insets(ViewHolder holder) {
		Rect insets = holder.insets, offsets = new Rect();
		MarginLayoutParams params = (MarginLayoutParams) holder.itemView.getLayoutParams();
		insets.set(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
		for (ItemDecoration decoration : decorations) {
			offsets.setEmpty();
			decoration.getItemOffsets(offsets, holder.itemView, this, state);
			insets.left += offsets.left;
			insets.top += offsets.top;
			insets.right += offsets.right;
			insets.bottom += offsets.bottom;
		}
		return insets;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int width = getPaddingLeft() + getPaddingRight(), height = getPaddingTop() + getPaddingBottom();
		if (adapter != null && layout != null) {
			fill();
			int[] content = layout.measure(widthSpec, heightSpec);
			width += content[0];
			height += content[1];
		}
		setMeasuredDimension(resolveSize(width, widthSpec), resolveSize(height, heightSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (adapter == null || layout == null) return;
		int first = layout.findVisible(false, false), last = layout.findVisible(false, true);
		layout.layout();
		if (first != layout.findVisible(false, false) || last != layout.findVisible(false, true)) dispatchOnScrolled(0, 0);
	}

	@Override
	public void onDraw(Canvas c) {
		for (ItemDecoration decoration : decorations) decoration.onDraw(c, this, state);
	}

	@Override
	public void scrollBy(int x, int y) {
		if (layout == null) return;
		boolean vertical = layout.vertical();
		int moved = layout.scrollBy(vertical ? y : x);
		if (moved != 0) dispatchOnScrolled(vertical ? 0 : moved, vertical ? moved : 0);
	}

	private void dispatchOnScrolled(int dx, int dy) {
		for (OnScrollListener listener : new ArrayList<>(scrollListeners)) listener.onScrolled(this, dx, dy);
	}

	private void setScrollState(int state) {
		if (state == scrollState) return;
		scrollState = state;
		onScrollStateChanged(state);
		for (OnScrollListener listener : new ArrayList<>(scrollListeners)) listener.onScrollStateChanged(this, state);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int action = e.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) activeTouchListener = null;
		for (OnItemTouchListener listener : touchListeners) {
			if (listener.onInterceptTouchEvent(this, e) && action != MotionEvent.ACTION_CANCEL) {
				activeTouchListener = listener;
				return true;
			}
		}
		return drag(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int action = e.getActionMasked();
		for (int i = 0; activeTouchListener == null && action != MotionEvent.ACTION_DOWN && i < touchListeners.size(); i++) {
			if (touchListeners.get(i).onInterceptTouchEvent(this, e)) activeTouchListener = touchListeners.get(i);
		}
		if (activeTouchListener == null) {
			drag(e);
			return true;
		}
		activeTouchListener.onTouchEvent(this, e);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) activeTouchListener = null;
		return true;
	}

	// Scrolls with a finger once it has moved past the touch slop along the layout's axis.
	private boolean drag(MotionEvent e) {
		float x = e.getX(), y = e.getY();
		switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = x;
				lastY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				if (layout == null) break;
				if (scrollState != SCROLL_STATE_DRAGGING
						&& Math.abs(layout.vertical() ? y - lastY : x - lastX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
					getParent().requestDisallowInterceptTouchEvent(true);
					setScrollState(SCROLL_STATE_DRAGGING);
				}
				// On the move that starts the drag, this stub scrolls by the whole distance since
				// the last down event, slop included, while the support library first subtracts
				// the slop: with a slop of 24 and a first move of 30 pixels, this scrolls 30 and
				// the library scrolls 6.
				if (scrollState == SCROLL_STATE_DRAGGING) {
					scrollBy((int) (lastX - x), (int) (lastY - y));
					lastX = x;
					lastY = y;
				}
				break;
			// Lifting the finger stops the scroll at once: this stub has no fling and no settling
			// state, unlike the support library, which keeps scrolling with the release velocity.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setScrollState(SCROLL_STATE_IDLE);
		}
		return scrollState == SCROLL_STATE_DRAGGING;
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		for (OnItemTouchListener listener : touchListeners) listener.onRequestDisallowInterceptTouchEvent(disallowIntercept);
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}

	@Override
	public void onViewAdded(View child) {
		for (OnChildAttachStateChangeListener listener : new ArrayList<>(attachListeners)) listener.onChildViewAttachedToWindow(child);
	}

	@Override
	public void onViewRemoved(View child) {
		for (OnChildAttachStateChangeListener listener : new ArrayList<>(attachListeners)) listener.onChildViewDetachedFromWindow(child);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	public abstract static class Adapter<VH extends ViewHolder> {
		private final List<AdapterDataObserver> observers = new ArrayList<>();

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
			onBindViewHolder(holder, position);
		}

		public abstract int getItemCount();

		public int getItemViewType(int position) {
			return 0;
		}

		public void registerAdapterDataObserver(AdapterDataObserver observer) {
			observers.add(observer);
		}

		public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
			observers.remove(observer);
		}

		public final void notifyDataSetChanged() {
			for (AdapterDataObserver observer : new ArrayList<>(observers)) observer.onChanged();
		}

		public final void notifyItemChanged(int position) {
			notifyItemChanged(position, null);
		}

		public final void notifyItemChanged(int position, Object payload) {
			for (AdapterDataObserver observer : new ArrayList<>(observers)) observer.onItemRangeChanged(position, 1, payload);
		}

		public final void notifyItemRangeChanged(int positionStart, int itemCount) {
			for (AdapterDataObserver observer : new ArrayList<>(observers)) observer.onItemRangeChanged(positionStart, itemCount, null);
		}

		public final void notifyItemInserted(int position) {
			notifyItemRangeInserted(position, 1);
		}

		public final void notifyItemRangeInserted(int positionStart, int itemCount) {
			for (AdapterDataObserver observer : new ArrayList<>(observers)) observer.onItemRangeInserted(positionStart, itemCount);
		}

		public final void notifyItemRemoved(int position) {
			notifyItemRangeRemoved(position, 1);
		}

		public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
			for (AdapterDataObserver observer : new ArrayList<>(observers)) observer.onItemRangeRemoved(positionStart, itemCount);
		}

		public final void notifyItemMoved(int fromPosition, int toPosition) {
			for (AdapterDataObserver observer : new ArrayList<>(observers)) observer.onItemRangeMoved(fromPosition, toPosition, 1);
		}
	}

	public abstract static class AdapterDataObserver {
		public void onChanged() {
		}

		public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
		}

		public void onItemRangeInserted(int positionStart, int itemCount) {
		}

		public void onItemRangeRemoved(int positionStart, int itemCount) {
		}

		public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
		}
	}

	public abstract static class ViewHolder {
		public final View itemView;
		final Rect insets = new Rect();
		int position = NO_POSITION, itemViewType, start, cross;
		List<Object> pending;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}

		public final int getAdapterPosition() {
			return position;
		}

		/**
		 * Equal to getAdapterPosition in this stub, since the notify calls renumber holders at
		 * once; in the support library the layout position keeps its old value until the next
		 * layout.
		 */
		public final int getLayoutPosition() {
			return position;
		}

		// A null payload asks for a full bind, which no payload can narrow again.
		void update(Object payload) {
			if (payload == null) pending = new ArrayList<>();
			else if (pending == null) (pending = new ArrayList<>()).add(payload);
			else if (!pending.isEmpty()) pending.add(payload);
		}
	}

	public abstract static class LayoutManager {
		RecyclerView recyclerView;
		int pendingPosition = NO_POSITION;

		abstract boolean vertical();

		abstract int[] measure(int widthSpec, int heightSpec);

		abstract void layout();

		abstract int scrollBy(int delta);

		abstract int findVisible(boolean completely, boolean last);
	}

	public abstract static class ItemDecoration {
		public void onDraw(Canvas c, RecyclerView parent, State state) {
		}

		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
		}
	}

	/**
	 * Carries nothing in this stub, whereas the support library's State reports the item count and
	 * other layout data to decorations.
	 */
	public static class State {
	}

	public abstract static class OnScrollListener {
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		}

		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		}
	}

	public interface OnItemTouchListener {
		boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

		void onTouchEvent(RecyclerView rv, MotionEvent e);

		void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
	}

	public interface OnChildAttachStateChangeListener {
		void onChildViewAttachedToWindow(View view);

		void onChildViewDetachedFromWindow(View view);
	}
}
