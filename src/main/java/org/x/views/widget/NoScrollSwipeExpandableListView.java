/*
 * Measures with an AT_MOST height so large that the list sizes itself to all its rows, so a
 * scrolling parent can hold it at full height.
 */
package org.x.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 自身不滚动、展开全部内容的 ExpandableListView, 放在可滚动的布局里用
 */
public class NoScrollSwipeExpandableListView extends ExpandableListView {

    public NoScrollSwipeExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by 2 keeps the size within the 30 bits MeasureSpec leaves for size; the
        // full MAX_VALUE would spill into the mode bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
