/*
 * Exercises the vertical page-flip view with a three-page adapter at 480 × 800: drags are
 * dispatched straight to the view as touch events, the main looper then runs for a second so each
 * flip settles, and the page on screen is found as the child with no vertical translation.
 * Listener calls are collected into lists so the tests can check which pages were reported and on
 * which side the view over-flipped.
 */
package org.x.views.flipview;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FlipViewTest {
    final Activity activity = Robolectric.setupActivity(Activity.class);
    final FlipView flipView = new FlipView(activity);
    /**
     * Pages reported by the flip listener; both tests expect a 0 ahead of the pages they drag to,
     * so page 0 is reported before any drag.
     */
    final List<Integer> flipped = new ArrayList<>();
    /**
     * Filled in step with overFlippingPrevious, one entry each per over-flip call, so the same
     * index in both lists belongs to the same call.
     */
    final List<Float> overFlips = new ArrayList<>();
    final List<Boolean> overFlippingPrevious = new ArrayList<>();

    @Before
    public void setUp() {
        flipView.setOverFlipMode(OverFlipMode.RUBBER_BAND);
        flipView.setOnFlipListener(new FlipView.OnFlipListener() {
            @Override
            public void onFlippedToPage(FlipView v, int position, long id) {
                flipped.add(position);
            }
        });
        flipView.setOnOverFlipListener(new FlipView.OnOverFlipListener() {
            @Override
            public void onOverFlip(FlipView v, OverFlipMode mode, boolean previous, float distance, float perPage) {
                overFlips.add(distance);
                overFlippingPrevious.add(previous);
            }
        });
        flipView.setAdapter(new BaseAdapter() {
            public int getCount() { return 3; }
            public Object getItem(int position) { return position; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView page = new TextView(activity);
                page.setText("page " + position);
                return page;
            }
        });
        // Measuring and laying out at a fixed size gives the view and its pages a height for the
        // drags to act on.
        flipView.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        flipView.layout(0, 0, 480, 800);
    }

    // drags the finger through these y and lets go; the flip settles
    void drag(float... ys) {
        // All events share one down time and are 10 ms apart, ending with the up at the last y; ys
        // must hold at least one value, since ys[0] is read.
        long t = SystemClock.uptimeMillis();
        flipView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            flipView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 240, ys[i], 0));
        }
        flipView.dispatchTouchEvent(MotionEvent.obtain(t, t + ys.length * 10, MotionEvent.ACTION_UP, 240, ys[ys.length - 1], 0));
        // One second of main-looper time lets the settle animation finish before the page is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // the page on screen: the one not moved away
    String shownPage() {
        for (int i = 0; i < flipView.getChildCount(); i++) {
            TextView page = (TextView) flipView.getChildAt(i);
            // Returns the first child with zero translation, or null if every page is moved.
            if (page.getTranslationY() == 0) return page.getText().toString();
        }
        return null;
    }

    @Test
    public void flipsPageByPageThroughTheAdapterAndTellsTheListener() {
        assertEquals("page 0", shownPage());
        // Moving the finger up by 200 flips forward to page 1, a 50 px drag settles back on page
        // 1, and moving down by 200 flips back to page 0; none of these reports an over-flip.
        drag(700, 600, 500);
        assertEquals("page 1", shownPage());
        drag(700, 650);
        assertEquals("page 1", shownPage());
        drag(100, 300);
        assertEquals("page 0", shownPage());
        assertEquals(Arrays.asList(0, 1, 0), flipped);
        assertTrue(overFlips.isEmpty());
    }

    @Test
    public void overFlipsAtTheEndsAndSpringsBack() {
        // Dragging down on page 0 pulls past the start: the last over-flip is on the previous side
        // with a negative distance, and the page springs back to 0.
        drag(100, 200, 400);
        assertTrue(overFlippingPrevious.get(overFlips.size() - 1));
        assertTrue(overFlips.get(overFlips.size() - 1) < 0);
        assertEquals("page 0", shownPage());

        // Three upward drags reach page 2; the third goes past the end, is reported on the next
        // side with a positive distance and adds no flip, so flipped ends as 0, 1, 2.
        drag(700, 500, 300);
        drag(700, 500, 300);
        drag(700, 500, 300);
        assertEquals("page 2", shownPage());
        assertFalse(overFlippingPrevious.get(overFlips.size() - 1));
        assertTrue(overFlips.get(overFlips.size() - 1) > 0);
        assertEquals(Arrays.asList(0, 1, 2), flipped);
    }
}
