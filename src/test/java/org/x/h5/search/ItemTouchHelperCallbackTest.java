/*
 * Checks the drag callback against a small adapter whose last row is an extra item of a second
 * view type. A move between two name rows reorders the backing list and is reported as done, while
 * a move onto the extra row is refused and leaves the list unchanged. The test also checks that
 * drag directions follow the layout manager: vertical only for a linear list, all four for a grid.
 * Long-press drag starts off and can be switched on.
 */
package org.x.h5.search;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;

import com.jcodecraeer.xrecyclerview.ItemTouchHelperAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ItemTouchHelperCallbackTest {
    // a list of names with a trailing "add" item, like the travel countries of CountrySettingActivity
    static class Names extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {
        /**
         * Three names fill positions 0 to 2; the extra row sits at position 3, one past the list.
         */
        final List<String> names = new ArrayList<>(Arrays.asList("日本", "泰国", "法国"));

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {};
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        public int getItemCount() {
            // One more than the names, for the trailing row.
            return names.size() + 1;
        }

        public int getItemViewType(int position) {
            // Only the row at index names.size(), 3 here, gets type 1; every name row gets type 0.
            return position == names.size() ? 1 : 0;
        }

        public void onItemMove(int from, int to) {
            // Removing, then inserting at the target, shifts the rows between: moving 0 to 2 turns
            // 日本,泰国,法国 into 泰国,法国,日本.
            names.add(to, names.remove(from));
            notifyItemMoved(from, to);
        }

        public void onItemDismiss(int position) {
        }
    }

    @Test
    public void movesItemsAmongTheirKindOnly() {
        Names names = new Names();
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(names);
        // Measuring and laying out gives the list real child views, so
        // findViewHolderForAdapterPosition can return holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 600);
        ItemTouchHelperCallback callback = new ItemTouchHelperCallback(names);

        assertTrue(callback.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(2)));
        assertEquals(Arrays.asList("泰国", "法国", "日本"), names.names);
        // Position 1 is a name and 3 is the trailing row of type 1, so the move is refused and the
        // list stays as it was.
        assertFalse(callback.onMove(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(3)));
        assertEquals(Arrays.asList("泰国", "法国", "日本"), names.names);

        // These are drag flags only; swipe flags are 0, so no swipe direction is expected.
        int vertical = ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        assertEquals(vertical, callback.getMovementFlags(list, list.findViewHolderForAdapterPosition(0)));
        // With a three-column grid, rows can also move sideways, so LEFT and RIGHT are added to
        // the vertical flags.
        list.setLayoutManager(new GridLayoutManager(list.getContext(), 3));
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(vertical | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0), callback.getMovementFlags(list, list.findViewHolderForAdapterPosition(0)));

        // Long-press drag starts off, so a caller has to enable it explicitly.
        assertFalse(callback.isLongPressDragEnabled());
        callback.setPressDragEnabled(true);
        assertTrue(callback.isLongPressDragEnabled());
    }
}
