/*
 * Checks UserListPictureItemTouchHelpCallback on a minimal grid: the inner Grid adapter and the
 * callback share one pictures list whose last element is the add item. The RecyclerView is given a
 * three-column grid and laid out at 300 by 300 so view holders exist for every position. The test
 * moves pictures through onMove and checks the list order, that a move onto the add item is
 * refused and changes nothing, that the add item gets no movement flags and that long-press drag
 * is off.
 */
package org.x.user;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jcodecraeer.xrecyclerview.ItemTouchHelperAdapter;
import com.mongodb.BasicDBList;
import com.mongodb.util.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserListPictureItemTouchHelpCallbackTest {
    // the pictures of a list item as UserListActivity leaves them: the "add" item last
    final BasicDBList pictures = (BasicDBList) JSON.parse("[{picture:'a'},{picture:'b'},{isAdd:true}]");

    /**
     * A bare adapter: its views are empty, its count is the pictures list, and onItemMove does the
     * actual reordering.
     */
    class Grid extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {};
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        public int getItemCount() {
            return pictures.size();
        }

        public void onItemMove(int from, int to) {
            // Remove, then insert at the target: moving 0 to 1 on [a, b, add] gives [b, a, add].
            pictures.add(to, pictures.remove(from));
            notifyItemMoved(from, to);
        }

        public void onItemDismiss(int position) {
        }
    }

    @Test
    public void picturesMoveButTheAddItemStaysLast() {
        Grid grid = new Grid();
        RecyclerView view = new RecyclerView(RuntimeEnvironment.getApplication());
        view.setLayoutManager(new GridLayoutManager(view.getContext(), 3));
        view.setAdapter(grid);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // Measuring and laying out are needed for findViewHolderForAdapterPosition to return
        // holders instead of null.
        view.layout(0, 0, 300, 300);
        UserListPictureItemTouchHelpCallback callback = new UserListPictureItemTouchHelpCallback(grid, pictures);

        assertTrue(callback.onMove(view, view.findViewHolderForAdapterPosition(0), view.findViewHolderForAdapterPosition(1)));
        assertEquals(JSON.parse("[{picture:'b'},{picture:'a'},{isAdd:true}]"), pictures);
        // Position 2 is the add item, so the move is refused and the list stays as the line above
        // left it.
        assertFalse(callback.onMove(view, view.findViewHolderForAdapterPosition(0), view.findViewHolderForAdapterPosition(2)));
        assertEquals(JSON.parse("[{picture:'b'},{picture:'a'},{isAdd:true}]"), pictures);

        assertNotEquals(0, callback.getMovementFlags(view, view.findViewHolderForAdapterPosition(1)));
        assertEquals(0, callback.getMovementFlags(view, view.findViewHolderForAdapterPosition(2)));
        assertFalse(callback.isLongPressDragEnabled());
    }
}
