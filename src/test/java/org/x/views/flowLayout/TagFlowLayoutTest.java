/*
 * Tests the tag flow layout with plain text views whose minimum widths are given in pixels, laid
 * out in a 300 px wide box whose height is left open so the layout sizes its own rows. One test
 * checks wrapping and the measured height, the others how the max_select attribute limits
 * selection as tags are clicked. The click listener records every click, including one whose tag
 * is not selected.
 */
package org.x.views.flowLayout;

import android.app.Activity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.x.views.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TagFlowLayoutTest {
    final Activity activity = Robolectric.setupActivity(Activity.class);
    final List<Integer> clicked = new ArrayList<>();

    // tags of the given widths (px), in a layout of the given max_select
    TagFlowLayout layout(String maxSelect, Integer... widths) {
        // max_select is passed as a string attribute, as it would be read from layout XML.
        TagFlowLayout layout = new TagFlowLayout(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.max_select, maxSelect).build());
        layout.setAdapter(new TagAdapter<Integer>(Arrays.asList(widths)) {
            @Override
            public View getView(FlowLayout parent, int position, Integer width) {
                TextView tag = new TextView(activity);
                tag.setMinimumWidth(width);
                return tag;
            }
        });
        layout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                clicked.add(position);
                return true;
            }
        });
        // Height is UNSPECIFIED so the measured height grows with the number of rows.
        layout.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, 300, layout.getMeasuredHeight());
        return layout;
    }

    @Test
    public void wrapsTagsIntoRowsWhenTheWidthRunsOut() {
        // 100 and 100 fit on the first row; 150 would bring it to 350, over 300, so it starts row
        // two, and 250 after 150 would need 400, so it starts row three.
        TagFlowLayout layout = layout("-1", 100, 100, 150, 250);
        View first = layout.getChildAt(0), second = layout.getChildAt(1), third = layout.getChildAt(2), fourth = layout.getChildAt(3);
        assertEquals(first.getTop(), second.getTop());
        assertTrue(second.getLeft() >= first.getRight());
        assertEquals(first.getLeft(), third.getLeft());
        assertTrue(third.getTop() >= first.getBottom());
        assertTrue(fourth.getTop() >= third.getBottom());
        // The measured height is 5 dp more than the bottom of the last tag, within 1 px.
        assertEquals(fourth.getBottom() + 5 * activity.getResources().getDisplayMetrics().density, layout.getMeasuredHeight(), 1);
    }

    @Test
    public void selectsNoMoreTagsThanMaxSelect() {
        TagFlowLayout layout = layout("2", 10, 10, 10);
        // With max_select 2 the third click still reaches the listener but leaves its tag
        // unselected; unselecting tag 0 then frees a place for tag 2.
        for (int i = 0; i < 3; i++) layout.getChildAt(i).performClick();
        assertTrue(layout.getChildAt(0).isSelected());
        assertTrue(layout.getChildAt(1).isSelected());
        assertFalse(layout.getChildAt(2).isSelected());
        assertEquals(Arrays.asList(0, 1, 2), clicked);

        layout.getChildAt(0).performClick();
        layout.getChildAt(2).performClick();
        assertFalse(layout.getChildAt(0).isSelected());
        assertTrue(layout.getChildAt(2).isSelected());
    }

    @Test
    public void singleSelectionMovesToTheTagClicked() {
        // With max_select 1 a second click moves the selection instead of being refused, unlike
        // the limit of 2 above.
        TagFlowLayout layout = layout("1", 10, 10);
        layout.getChildAt(0).performClick();
        layout.getChildAt(1).performClick();
        assertFalse(layout.getChildAt(0).isSelected());
        assertTrue(layout.getChildAt(1).isSelected());
    }
}
