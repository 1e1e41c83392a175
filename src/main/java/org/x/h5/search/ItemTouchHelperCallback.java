/*
 * Drag-to-reorder rules for a RecyclerView: ItemTouchHelper asks getMovementFlags which directions
 * a held item may move, then calls onMove for each target it hovers over. A move is passed to the
 * adapter's onItemMove only when both positions share a view type. Swiping is off, and long-press
 * dragging stays off until setPressDragEnabled(true) is called.
 */
package org.x.h5.search;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.jcodecraeer.xrecyclerview.ItemTouchHelperAdapter;

/**
 * 拖动排序: 列表上下拖, 网格四向拖; 只在同类 item 之间移动 (末尾的"添加"项不动)
 */
public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final ItemTouchHelperAdapter mAdapter;
    /**
     * Defaults to false, so a long press starts no drag until it is enabled.
     */
    private boolean mPressDragEnabled;

    public ItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    public void setPressDragEnabled(boolean enabled) {
        mPressDragEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return mPressDragEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager)
            dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // Zero swipe flags mean items can be dragged but not swiped away.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition(), to = target.getAdapterPosition();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // A mismatch refuses the swap, and returning false leaves both items in place;
        // ItemTouchHelper keeps offering other targets while the drag goes on.
        if (adapter.getItemViewType(from) != adapter.getItemViewType(to)) return false;
        mAdapter.onItemMove(from, to);
        return true;
    }
}
