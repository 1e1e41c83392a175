// Stand-in for the support library's ItemTouchHelper: an item picked by startDrag or a long press follows the
// finger (along the directions its drag flags allow); when its centre is over another item, the Callback is
// asked to move it there. Swiping is not offered.
package android.support.v7.widget.helper;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ItemTouchHelper implements RecyclerView.OnItemTouchListener {
	public static final int UP = 1;
	public static final int DOWN = 1 << 1;
	public static final int LEFT = 1 << 2;
	public static final int RIGHT = 1 << 3;
	public static final int ACTION_STATE_IDLE = 0;
	public static final int ACTION_STATE_DRAG = 2;
	private final Callback callback;
	private RecyclerView recyclerView;
	private GestureDetector gestureDetector;
	private RecyclerView.ViewHolder selected;
	private int directions, startLeft, startTop;
	private float downX, downY;

	public ItemTouchHelper(Callback callback) {
		this.callback = callback;
	}

	// null detaches it from its list
	public void attachToRecyclerView(RecyclerView recyclerView) {
		if (this.recyclerView != null) this.recyclerView.removeOnItemTouchListener(this);
		this.recyclerView = recyclerView;
		if (recyclerView == null) return;
		recyclerView.addOnItemTouchListener(this);
		gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				View child = ItemTouchHelper.this.recyclerView.findChildViewUnder(e.getX(), e.getY());
				if (child != null && callback.isLongPressDragEnabled()) startDrag(ItemTouchHelper.this.recyclerView.getChildViewHolder(child));
			}
		});
	}

	public void startDrag(RecyclerView.ViewHolder viewHolder) {
		directions = callback.getMovementFlags(recyclerView, viewHolder) >> 16 & 0xff;
		if (directions == 0 || viewHolder.itemView.getParent() != recyclerView) return;
		selected = viewHolder;
		startLeft = viewHolder.itemView.getLeft();
		startTop = viewHolder.itemView.getTop();
		callback.onSelectedChanged(viewHolder, ACTION_STATE_DRAG);
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		gestureDetector.onTouchEvent(e);
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = e.getX();
			downY = e.getY();
		}
		return selected != null;
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {
		gestureDetector.onTouchEvent(e);
		if (selected == null) return;
		View view = selected.itemView;
		switch (e.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				float dx = (directions & (LEFT | RIGHT)) == 0 ? 0 : e.getX() - downX;
				float dy = (directions & (UP | DOWN)) == 0 ? 0 : e.getY() - downY;
				view.setTranslationX(startLeft + dx - view.getLeft());
				view.setTranslationY(startTop + dy - view.getTop());
				// The list never scrolls here when a dragged item nears its edge, unlike the
				// support library, which scrolls it.
				moveIfNecessary(view);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The item snaps straight back, and clearView runs before onSelectedChanged(null,
				// IDLE); the support library reports the idle state first and calls clearView only
				// after animating the item home.
				RecyclerView.ViewHolder released = selected;
				selected = null;
				callback.clearView(recyclerView, released);
				callback.onSelectedChanged(null, ACTION_STATE_IDLE);
		}
	}

	// Waits for the layout that follows a move before looking for the next target.
	private void moveIfNecessary(View view) {
		if (recyclerView.isLayoutRequested()) return;
		float x = view.getX() + view.getWidth() / 2f, y = view.getY() + view.getHeight() / 2f;
		for (int i = 0; i < recyclerView.getChildCount(); i++) {
			View child = recyclerView.getChildAt(i);
			if (child != view && x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				// The result of onMove is ignored; the support library calls the Callback's
				// onMoved when it returns true.
				callback.onMove(recyclerView, selected, recyclerView.getChildViewHolder(child));
				return;
			}
		}
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}

	public abstract static class Callback {
		public static int makeMovementFlags(int dragFlags, int swipeFlags) {
			return dragFlags << 16 | swipeFlags << 8 | dragFlags | swipeFlags;
		}

		public abstract int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

		public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);

		public boolean isLongPressDragEnabled() {
			return true;
		}

		public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		}

		public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			viewHolder.itemView.setTranslationX(0);
			viewHolder.itemView.setTranslationY(0);
		}
	}
}
