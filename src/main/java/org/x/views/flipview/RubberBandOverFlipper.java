/*
 * Turns the raw over-flip into a damped page offset that grows ever more slowly, and draws nothing
 * of its own.
 */
package org.x.views.flipview;

import android.graphics.Canvas;

/**
 * 翻过首页/末页时页面像橡皮筋一样跟随, 越拉越紧, 最多半页
 */
public class RubberBandOverFlipper implements OverFlipper {

    private float mTotalOverFlip;

    @Override
    public float calculate(float totalOverFlip, float deltaX, float pageSize) {
        // The offset tends toward half a page: with page 1000, raw 1000 gives 250 and raw 3000
        // gives 375.
        mTotalOverFlip = totalOverFlip * pageSize / (2 * (pageSize + Math.abs(totalOverFlip)));
        return mTotalOverFlip;
    }

    @Override
    public boolean draw(Canvas canvas) {
        return false;
    }

    @Override
    public float getTotalOverFlip() {
        return mTotalOverFlip;
    }

    @Override
    public void overFlipEnded() {
        mTotalOverFlip = 0;
    }
}
