/*
 * Lets the tag list reorder by long-press drag only while setPressDragEnabled(true) is in effect,
 * and the flag starts false. Drags may go in all four directions, swiping is off, and every move
 * is handed to the adapter's onItemMove.
 */
package org.x.topic.topiclist;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.jcodecraeer.xrecyclerview.ItemTouchHelperAdapter;

/**
 * 栏目长按拖动排序，编辑状态下才可拖动
 */
public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
	private ItemTouchHelperAdapter mAdapter;
	private boolean mPressDragEnabled;

	public ItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
		mAdapter = adapter;
	}

	public void setPressDragEnabled(boolean pressDragEnabled) {
		mPressDragEnabled = pressDragEnabled;
	}

	@Override
	public boolean isLongPressDragEnabled() {
		return mPressDragEnabled;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
		mAdapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
		// Returning true tells ItemTouchHelper the move happened, so the adapter must move its
		// data and notify for the view to follow.
		return true;
	}
}
