/*
 * One test that checks the drag callback over the tag adapter: dragging stays off until it is
 * turned on, and onMove then moves the item in the adapter's own list.
 */
package org.x.topic.topiclist;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.x.model.TopicTagModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ItemTouchHelperCallbackTest {

    @Test
    public void tagsAreDraggedOnlyWhileEditing() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The list is copied into an ArrayList so the adapter can reorder it in place, and the
        // test checks the same object afterwards.
        List<TopicTagModel.ItemsBean> tags = new ArrayList<>(Arrays.asList(new Gson().fromJson(
                "[{name:'美食'},{name:'购物'},{name:'人文'}]", TopicTagModel.ItemsBean[].class)));
        AvailableTagAdapter adapter = new AvailableTagAdapter(activity, tags);
        RecyclerView recy = new RecyclerView(activity);
        recy.setLayoutManager(new GridLayoutManager(activity, 3));
        recy.setAdapter(adapter);
        // Measuring and laying out at 600 by 600 with three columns binds all three items, so
        // findViewHolderForAdapterPosition returns holders for positions 0 to 2.
        recy.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        recy.layout(0, 0, 600, 600);
        ItemTouchHelperCallback callback = new ItemTouchHelperCallback(adapter);

        // Long-press dragging is off until setPressDragEnabled(true), which is what edit mode
        // turns on.
        assertFalse(callback.isLongPressDragEnabled());
        callback.setPressDragEnabled(true);
        assertTrue(callback.isLongPressDragEnabled());
        // Moving position 0 to 2 in [美食, 购物, 人文] gives [购物, 人文, 美食]. The item is taken out and put
        // back at the target rather than swapped, which would give 人文 first.
        assertTrue(callback.onMove(recy, recy.findViewHolderForAdapterPosition(0), recy.findViewHolderForAdapterPosition(2)));
        assertEquals("购物", tags.get(0).getName());
        assertEquals("美食", tags.get(2).getName());
    }
}
