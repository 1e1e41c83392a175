/*
 * Controls drag reordering of a picture grid whose data is a BasicDBList of BasicDBObject entries.
 * An entry whose isAdd is true can neither be dragged nor be dropped onto. Long-press dragging and
 * swiping are off, and every other move goes to the adapter's onItemMove.
 */
package org.x.user;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.jcodecraeer.xrecyclerview.ItemTouchHelperAdapter;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

/**
 * 图片网格拖动排序: 末尾的添加项 (isAdd) 不能拖, 也不能被换位; 拖动由长按监听 startDrag 发起
 */
public class UserListPictureItemTouchHelpCallback extends ItemTouchHelper.Callback {
    private final ItemTouchHelperAdapter mAdapter;
    private final BasicDBList mData;

    public UserListPictureItemTouchHelpCallback(ItemTouchHelperAdapter adapter, BasicDBList data) {
        mAdapter = adapter;
        mData = data;
    }

    private boolean isAdd(int position) {
        // Each entry must be a BasicDBObject or the cast fails; a missing isAdd counts as false.
        return ((BasicDBObject) mData.get(position)).getBoolean("isAdd", false);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (isAdd(viewHolder.getAdapterPosition())) return 0;
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Rejecting the add entry as a target keeps it in place while pictures move around it.
        if (isAdd(target.getAdapterPosition())) return false;
        mAdapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }
}
