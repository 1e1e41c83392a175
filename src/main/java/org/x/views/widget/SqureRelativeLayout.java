/*
 * Forces the height to width times the ratio by swapping in an EXACTLY height spec before
 * RelativeLayout measures, whatever height the parent offered.
 */
package org.x.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 高度 = 宽度 x aspectRatio 的 RelativeLayout, 默认正方形
 */
public class SqureRelativeLayout extends RelativeLayout {

    private float mAspectRatio = 1f;

    public SqureRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;
        // The ratio is read only in onMeasure, so a new layout is needed.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size is taken whatever the width mode: width 300 with ratio 0.75 gives height 225.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (width * mAspectRatio), MeasureSpec.EXACTLY));
    }
}
