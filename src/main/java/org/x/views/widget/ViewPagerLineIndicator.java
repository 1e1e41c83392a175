/*
 * Marks the current page with a bar on the view's bottom edge, UI.dip2px(getContext(), 2) pixels
 * tall, across the middle half of the tab, drawn with the inherited mPaint.
 */
package org.x.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import org.x.views.UI;

/**
 * 用标签下方的一条短线指示当前页的 ViewPagerIndicator
 */
public class ViewPagerLineIndicator extends ViewPagerIndicator {

    public ViewPagerLineIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawIndicator(Canvas canvas, float left, int tabWidth) {
        // With left 100 and tabWidth 200, the bar spans x 150 to 250.
        canvas.drawRect(left + tabWidth / 4f, getHeight() - UI.dip2px(getContext(), 2), left + tabWidth * 3 / 4f, getHeight(), mPaint);
    }
}
