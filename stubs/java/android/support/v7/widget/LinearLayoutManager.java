// Stand-in for the support library's LinearLayoutManager: the items one after another along its orientation
// (from the end when reversed), in rows of getSpanCount() cells; scrolling moves them along that axis.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;
	private final boolean reverseLayout;
	private int orientation, content, offset;

	public LinearLayoutManager(Context context) {
		this(context, VERTICAL, false);
	}

	public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		this.orientation = orientation;
		this.reverseLayout = reverseLayout;
	}

	/**
	 * In this stub any int is accepted, and every value other than VERTICAL lays out horizontally;
	 * the support library throws IllegalArgumentException for an unknown orientation.
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
		if (recyclerView != null) recyclerView.requestLayout();
	}

	public int findFirstCompletelyVisibleItemPosition() {
		return findVisible(true, false);
	}

	public int findLastVisibleItemPosition() {
		return findVisible(false, true);
	}

	int getSpanCount() {
		return 1;
	}

	int spanSize(int position) {
		return 1;
	}

	@Override
	boolean vertical() {
		return orientation == VERTICAL;
	}

	private int viewport() {
		RecyclerView rv = recyclerView;
		return vertical() ? rv.getHeight() - rv.getPaddingTop() - rv.getPaddingBottom() : rv.getWidth() - rv.getPaddingLeft() - rv.getPaddingRight();
	}

	// Measures every item in its cell and notes where its row starts; returns the content's width and height.
	@Override
	int[] measure(int widthSpec, int heightSpec) {
		RecyclerView rv = recyclerView;
		boolean vertical = vertical();
		int crossSpec = vertical ? widthSpec : heightSpec;
		int cross = Math.max(0, MeasureSpec.getSize(crossSpec) - (vertical ? rv.getPaddingLeft() + rv.getPaddingRight() : rv.getPaddingTop() + rv.getPaddingBottom()));
		int spans = getSpanCount(), span = 0, start = 0, row = 0, crossContent = 0;
		for (int i = 0; i < rv.holders.size(); i++) {
			RecyclerView.ViewHolder holder = rv.holders.get(i);
			View child = holder.itemView;
			int size = spanSize(i);
			if (span + size > spans) {
				start += row;
				span = row = 0;
			}
			Rect insets = rv.insets(holder);
			int cell = cross * span / spans;
			ViewGroup.LayoutParams params = child.getLayoutParams();
			int crossChild = ViewGroup.getChildMeasureSpec(MeasureSpec.makeMeasureSpec(cross * (span + size) / spans - cell, MeasureSpec.getMode(crossSpec)),
					vertical ? insets.left + insets.right : insets.top + insets.bottom, vertical ? params.width : params.height);
			int along = vertical ? params.height : params.width;
			int mainChild = along >= 0 ? MeasureSpec.makeMeasureSpec(along, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(vertical ? crossChild : mainChild, vertical ? mainChild : crossChild);
			int width = child.getMeasuredWidth() + insets.left + insets.right, height = child.getMeasuredHeight() + insets.top + insets.bottom;
			holder.start = start;
			holder.cross = cell;
			row = Math.max(row, vertical ? height : width);
			crossContent = Math.max(crossContent, cell + (vertical ? width : height));
			span += size;
		}
		content = start + row;
		return vertical ? new int[] {crossContent, content} : new int[] {content, crossContent};
	}

	@Override
	void layout() {
		RecyclerView rv = recyclerView;
		boolean vertical = vertical();
		int viewport = viewport();
		// In this stub a pending position always brings that item's row to the start edge, clamped
		// at the content's end, even when the item is already on screen; the support library
		// leaves a visible item where it is and otherwise scrolls only as far as needed to show
		// it.
		if (pendingPosition >= 0 && pendingPosition < rv.holders.size()) offset = rv.holders.get(pendingPosition).start;
		pendingPosition = RecyclerView.NO_POSITION;
		offset = Math.max(0, Math.min(offset, content - viewport));
		for (RecyclerView.ViewHolder holder : rv.holders) {
			View child = holder.itemView;
			Rect insets = holder.insets;
			int size = vertical ? child.getMeasuredHeight() + insets.top + insets.bottom : child.getMeasuredWidth() + insets.left + insets.right;
			int along = reverseLayout ? viewport - holder.start - size + offset : holder.start - offset;
			int left = rv.getPaddingLeft() + insets.left + (vertical ? holder.cross : along);
			int top = rv.getPaddingTop() + insets.top + (vertical ? along : holder.cross);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	// delta > 0 shows what lies further down (or right); returns how far the items moved the other way.
	@Override
	int scrollBy(int delta) {
		int before = offset;
		offset = Math.max(0, Math.min(offset + (reverseLayout ? -delta : delta), content - viewport()));
		int moved = reverseLayout ? before - offset : offset - before;
		for (RecyclerView.ViewHolder holder : recyclerView.holders) {
			if (holder == null) continue;
			if (vertical()) holder.itemView.offsetTopAndBottom(-moved);
			else holder.itemView.offsetLeftAndRight(-moved);
		}
		return moved;
	}

	@Override
	int findVisible(boolean completely, boolean last) {
		RecyclerView rv = recyclerView;
		boolean vertical = vertical();
		int start = vertical ? rv.getPaddingTop() : rv.getPaddingLeft(), end = start + viewport();
		int count = rv.holders.size();
		for (int k = 0; k < count; k++) {
			int i = last ? count - 1 - k : k;
			RecyclerView.ViewHolder holder = rv.holders.get(i);
			if (holder == null) continue;
			int a = vertical ? holder.itemView.getTop() : holder.itemView.getLeft(), b = vertical ? holder.itemView.getBottom() : holder.itemView.getRight();
			if (a >= start && b <= end || !completely && b > start && a < end) return i;
		}
		return RecyclerView.NO_POSITION;
	}
}
