// Stand-in for XRecyclerView's ItemTouchHelperAdapter (the app's addition): an adapter whose items a drag moves.
package com.jcodecraeer.xrecyclerview;

public interface ItemTouchHelperAdapter {
	void onItemMove(int fromPosition, int toPosition);

	void onItemDismiss(int position);
}
