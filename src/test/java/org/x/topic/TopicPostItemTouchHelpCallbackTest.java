package org.x.topic;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TopicPostItemTouchHelpCallbackTest {

    @Test
    public void picturesMoveAmongThemselvesButNotOntoTheAddButton() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ArrayList<String> paths = new ArrayList<>(Arrays.asList("a.jpg", "b.jpg", "c.jpg"));
        TopicPostImgAdapter adapter = new TopicPostImgAdapter(activity, paths);
        RecyclerView recy = new RecyclerView(activity);
        // Four columns hold the three pictures and the add cell in one row, so position 3 is the
        // add button.
        recy.setLayoutManager(new GridLayoutManager(activity, 4));
        recy.setAdapter(adapter);
        // A RecyclerView outside a window only gets view holders after a manual measure and
        // layout.
        layout(recy);
        TopicPostItemTouchHelpCallback callback = new TopicPostItemTouchHelpCallback(adapter, paths);
        RecyclerView.ViewHolder first = recy.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder add = recy.findViewHolderForAdapterPosition(3);

        // Dragging is started by the screen, never by a long press.
        assertFalse(callback.isLongPressDragEnabled());
        // The add cell has no movement flags, so it cannot be picked up.
        assertEquals(0, callback.getMovementFlags(recy, add));
        assertTrue(callback.getMovementFlags(recy, first) != 0);
        assertFalse(callback.onMove(recy, first, add));
        // Moving position 0 to 2 shifts the rest forward: a, b, c becomes b, c, a.
        assertTrue(callback.onMove(recy, first, recy.findViewHolderForAdapterPosition(2)));
        assertEquals(Arrays.asList("b.jpg", "c.jpg", "a.jpg"), paths);

        // setHidIcon(true) hides the delete icons during a drag; clearView ends the drag and shows
        // them again.
        adapter.setHidIcon(true);
        layout(recy);
        TopicPostImgAdapter.ImgHolder moved = (TopicPostImgAdapter.ImgHolder) recy.findViewHolderForAdapterPosition(2);
        assertEquals(View.GONE, moved.mClear.getVisibility());
        callback.clearView(recy, moved);
        layout(recy);
        assertEquals(View.VISIBLE, moved.mClear.getVisibility());
        assertEquals(View.GONE, moved.mPrimary.getVisibility());
        // Position 0 shows mPrimary, while the moved picture at 2 does not.
        assertEquals(View.VISIBLE, ((TopicPostImgAdapter.ImgHolder) recy.findViewHolderForAdapterPosition(0)).mPrimary.getVisibility());
    }

    static void layout(View view) {
        // An exact 800 × 800 spec gives each of the four columns 200 px.
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 800);
    }
}
