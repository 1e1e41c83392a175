/*
 * ViewPager that draws a background bitmap behind its pages, cropping a window of it that slides
 * with the scroll position. The setters only store state and invalidate, and onDraw recomputes the
 * crop every frame.
 */
package org.x.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 背景图随翻页以视差移动的 ViewPager: 每翻一页, 背景移动 (1 - overlap) 个屏宽; scaleType 1 按宽缩放背景, 0 按高
 */
public class ParallaxViewPager extends ViewPager {

    private static final int FIT_WIDTH = 1;

    private Bitmap mBitmap;
    private int mScaleType;
    private float mOverlap = 0.5f;
    private final Rect mSrc = new Rect();
    private final Rect mDst = new Rect();

    public ParallaxViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; clearing this flag lets the background be drawn.
        setWillNotDraw(false);
    }

    public void setScaleType(int scaleType) {
        mScaleType = scaleType;
        invalidateParallaxParameters();
    }

    public ParallaxViewPager setOverlapPercentage(float percentage) {
        mOverlap = percentage;
        invalidateParallaxParameters();
        return this;
    }

    public void setBackground(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidateParallaxParameters();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void addThreePageChangeListener(OnPageChangeListener listener) {
        addOnPageChangeListener(listener);
    }

    public void invalidateParallaxParameters() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) return;
        float scale = mScaleType == FIT_WIDTH ? (float) getWidth() / mBitmap.getWidth() : (float) getHeight() / mBitmap.getHeight();
        float width = getWidth() / scale;
        // Example: with view width 1080 and a 2000x1000 bitmap fitted to height 1920, scale is
        // 1.92 and the source width is 562.5. On page 2, scrollX 2160 gives offset 2 * 562.5 * 0.5
        // = 562.5.
        float offset = getScrollX() / (float) getWidth() * width * (1 - mOverlap);
        // Clamped so the crop never runs past the bitmap's right edge.
        int left = (int) Math.min(offset, Math.max(0, mBitmap.getWidth() - width));
        mSrc.set(left, 0, left + (int) width, (int) (getHeight() / scale));
        // The destination follows scrollX, which keeps the background under the visible area while
        // the pages scroll.
        mDst.set(getScrollX(), 0, getScrollX() + getWidth(), getHeight());
        canvas.drawBitmap(mBitmap, mSrc, mDst, null);
    }
}
