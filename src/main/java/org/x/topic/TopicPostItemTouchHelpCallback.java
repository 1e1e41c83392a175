/*
 * Drives drag reordering of post images. Positions below mImgPaths.size() are images, and anything
 * at or beyond it is the trailing add button, which can neither move nor serve as a drop target.
 * Moves go to the adapter's onItemMove, and clearView calls setHidIcon(false) on it when a drag
 * ends.
 */
package org.x.topic;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.List;

/**
 * 发帖图片拖动排序：由长按手动开始拖动，最后的添加按钮不参与排序
 */
public class TopicPostItemTouchHelpCallback extends ItemTouchHelper.Callback {

    private TopicPostImgAdapter mAdapter;
    private List<String> mImgPaths;

    public TopicPostItemTouchHelpCallback(TopicPostImgAdapter adapter, List<String> imgPaths) {
        mAdapter = adapter;
        mImgPaths = imgPaths;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Dragging starts only through ItemTouchHelper.startDrag, not automatically on a long
        // press.
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Example: with 3 paths, positions 0 to 2 drag in any direction and position 3 gets flags
        // 0; swipe flags are always 0. The size is read on each call, so it follows the current
        // list.
        if (viewHolder.getAdapterPosition() >= mImgPaths.size()) {
            return 0;
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int to = target.getAdapterPosition();
        if (to >= mImgPaths.size()) {
            return false;
        }
        mAdapter.onItemMove(viewHolder.getAdapterPosition(), to);
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        mAdapter.setHidIcon(false);
    }
}
