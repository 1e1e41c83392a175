/*
 * Leaves the pages where they are, since calculate returns 0, and instead drives two platform
 * EdgeEffect glows. Pulls past the first page feed the top glow and pulls past the last page feed
 * the bottom one. draw paints the bottom glow on a canvas turned 180 degrees and returns whether
 * FlipView should keep redrawing. overFlipEnded releases both glows so they fade out.
 */
package org.x.views.flipview;

import android.graphics.Canvas;
import android.widget.EdgeEffect;

/**
 * 翻过首页/末页时, 在上/下边缘显示渐隐的光晕, 页面不动
 */
public class GlowOverFlipper implements OverFlipper {

    private final FlipView mFlipView;
    private final EdgeEffect mTopEdge;
    private final EdgeEffect mBottomEdge;
    private float mTotalOverFlip;

    public GlowOverFlipper(FlipView flipView) {
        mFlipView = flipView;
        mTopEdge = new EdgeEffect(flipView.getContext());
        mBottomEdge = new EdgeEffect(flipView.getContext());
    }

    @Override
    public float calculate(float totalOverFlip, float deltaX, float pageSize) {
        mTotalOverFlip = totalOverFlip;
        if (totalOverFlip < 0) {
            // Only motion further into the over-flip counts, as a fraction of the page: with delta
            // -50 and page 1000 the pull is 0.05, while motion back out gives 0.
            mTopEdge.onPull(Math.max(0, -deltaX) / pageSize);
        } else if (totalOverFlip > 0) {
            mBottomEdge.onPull(Math.max(0, deltaX) / pageSize);
        }
        return 0;
    }

    @Override
    public boolean draw(Canvas canvas) {
        int w = mFlipView.getWidth(), h = mFlipView.getHeight();
        boolean more = false;
        if (!mTopEdge.isFinished()) {
            mTopEdge.setSize(w, h);
            more = mTopEdge.draw(canvas);
        }
        if (!mBottomEdge.isFinished()) {
            int count = canvas.save();
            // EdgeEffect draws along the top of its area, so turning the canvas about its centre
            // puts this glow on the bottom edge, facing up.
            canvas.rotate(180, w / 2f, h / 2f);
            mBottomEdge.setSize(w, h);
            more |= mBottomEdge.draw(canvas);
            canvas.restoreToCount(count);
        }
        return more;
    }

    @Override
    public float getTotalOverFlip() {
        return mTotalOverFlip;
    }

    @Override
    public void overFlipEnded() {
        mTopEdge.onRelease();
        mBottomEdge.onRelease();
        mTotalOverFlip = 0;
    }
}
