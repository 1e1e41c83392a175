/*
 * Drives the dashboard Layout under Robolectric at a fixed 480 by 800 size, measured and laid out
 * by hand. The test registers a bottom button rectangle, opens the folder child at a point, and
 * feeds ACTION_DOWN events to onInterceptTouchEvent. Every open or close the layout reports is
 * appended by its listener to a list that is checked at the end.
 */
package org.x.dashboard;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.x.mobile.R;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayoutTest {

    /**
     * Builds one ACTION_DOWN at the given point, using the same down and event time and no meta
     * state.
     */
    static MotionEvent down(float x, float y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0);
    }

    // the folder opens above the point the bottom button gives; a tap on a bottom button keeps it, one elsewhere closes it
    @Test
    public void folderOpensAboveButtonAndClosesOnTapOutside() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Layout layout = new Layout(activity, null);
        activity.setContentView(layout, new ViewGroup.LayoutParams(480, 800));
        layout.setContentView(new View(activity));
        layout.setFolderView(R.layout.dashboard_folder);
        final List<Boolean> changes = new ArrayList<>();
        layout.setOnLayoutChangedListener(new Layout.OnLayoutChangedListener() {
            @Override
            public void onLayoutShowOrHide(boolean isShow) {
                changes.add(isShow);
            }
        });
        // This first pass gives the layout real bounds before addRect and showFolderView use them.
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        layout.addRect(new Rect(0, 740, 96, 800));

        // The folder is anchored at y 720, which is 20 pixels above the rectangle's top at 740. A
        // second measure and layout pass is needed before the child's bounds can be read.
        layout.showFolderView(null, 48, 720, false);
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        View folder = layout.getChildAt(1);
        assertTrue(layout.isShowFolderView());
        assertEquals(720, folder.getBottom());

        // Both points are inside a kept area: y 770 falls within 740 to 800, and the other point
        // is just inside the folder. So neither tap is intercepted.
        assertFalse(layout.onInterceptTouchEvent(down(40, 770)));
        assertFalse(layout.onInterceptTouchEvent(down(40, folder.getTop() + 1)));
        assertTrue(layout.isShowFolderView());

        // A tap outside both areas is intercepted and closes the folder.
        assertTrue(layout.onInterceptTouchEvent(down(300, 100)));
        assertFalse(layout.isShowFolderView());
        // Closing an already closed folder adds no third entry to the list.
        layout.hideFolderView();
        assertEquals("[true, false]", changes.toString());
    }
}
