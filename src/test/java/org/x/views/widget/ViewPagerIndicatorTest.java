/*
 * Links a line indicator to a five-page ViewPager that shows four tabs at a time and checks that
 * it highlights the current page, scrolls to keep that tab in view and turns the pager when a tab
 * is tapped.
 */
package org.x.views.widget;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ViewPagerIndicatorTest {
    final Activity activity = Robolectric.setupActivity(Activity.class);

    /**
     * The highlighted tab is the one child with white text; the check fails if two are white and
     * gives -1 if none is.
     */
    int highlighted(ViewPagerIndicator indicator) {
        int result = -1;
        for (int i = 0; i < indicator.getChildCount(); i++) {
            if (((TextView) indicator.getChildAt(i)).getCurrentTextColor() == 0xFFFFFFFF) {
                assertEquals(-1, result);
                result = i;
            }
        }
        return result;
    }

    @Test
    public void followsThePageAndTurnsItOnATap() {
        ViewPager pager = new ViewPager(activity, null);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 5; }
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }
            public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }
            public boolean isViewFromObject(View view, Object object) { return view == object; }
        });
        ViewPagerIndicator indicator = new ViewPagerLineIndicator(activity, null);
        indicator.setTabVisibleCount(4);
        indicator.setTabItemTitles(Arrays.<CharSequence>asList("美食", "购物", "人文", "自然", "亲子"));
        // Linking with start page 1 also moves the pager to page 1; tab 1 lies within the first
        // four, so the strip stays unscrolled.
        indicator.setViewPager(pager, 1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, highlighted(indicator));
        assertEquals(0, indicator.getScrollX());

        // Page 4 is the fifth tab, past the four that fit, so the strip scrolls right to show it.
        pager.setCurrentItem(4);
        assertEquals(4, highlighted(indicator));
        assertTrue(indicator.getScrollX() > 0);

        // Tapping tab 2 turns the pager, and the highlight follows the page change.
        indicator.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, highlighted(indicator));
    }
}
