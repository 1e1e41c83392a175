/*
 * Groups an ItemTouchHelper, its drag callback and a recycler item-touch listener as public fields
 * that callers share.
 */
package org.x.user;

import android.support.v7.widget.helper.ItemTouchHelper;

import org.x.topic.OnRecyclerItemClickListener;

public class DragHelperModel {
    public ItemTouchHelper touchHelper;
    public UserListPictureItemTouchHelpCallback itemTouchHelperCallback;
    public OnRecyclerItemClickListener onItemTouchListener;
}
