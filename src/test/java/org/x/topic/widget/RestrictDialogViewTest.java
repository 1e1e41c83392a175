/*
 * Checks the dialog that lists what a form still lacks: items are numbered from 1 by default and
 * shown as given when numbering is turned off. text lays the list out again before each read, so
 * the holders reflect the latest items.
 */
package org.x.topic.widget;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.x.mobile.R;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RestrictDialogViewTest {

    @Test
    public void listsTheMissingItemsNumberedUnlessAskedNot() {
        RestrictDialogView dialog = RestrictDialogView.create(Robolectric.setupActivity(Activity.class))
                .setItems(Arrays.asList("标题一定要填写", "至少选择一张图片"));
        RecyclerView recy = dialog.getRootView().findViewById(R.id.topic_post_restrict_dialog_recy);
        // Numbering is 1-based, so the second item gets the prefix "2. ".
        assertEquals("2. 至少选择一张图片", text(recy, 1));
        // The new list replaces the old one rather than adding to it, so only one row is left.
        dialog.setItems(Arrays.asList("酒店名称"), false);
        assertEquals("酒店名称", text(recy, 0));
        assertEquals(1, recy.getChildCount());
    }

    static String text(RecyclerView recy, int position) {
        // Measuring and laying out on each call binds the rows for the current items. Without it,
        // a read after setItems could return a stale holder or none.
        recy.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        recy.layout(0, 0, 600, 600);
        return ((TextView) recy.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }
}
