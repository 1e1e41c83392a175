/*
 * Draws a white speech bubble: a rounded body below an upward arrow near the top right corner. The
 * outline is rebuilt only in onBoundsChange and reused by draw, and getPadding pushes content
 * below the arrow.
 */
package org.x.topic.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 右上角带箭头的白色气泡背景，箭头指向弹出菜单的按钮；内容从箭头下方开始
 */
public class BubbleDrawableTopRight extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final int mArrowHeight;

    public BubbleDrawableTopRight(int arrowHeight) {
        mArrowHeight = arrowHeight;
        mPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Example: arrowHeight 20 and bounds 0,0,200,100 give arrowX 170 and top 20. The body
        // spans y 20 to 100 with radius 10, and the arrow runs from 150,20 up to 170,0 and down to
        // 190,20. Its base ends at the right edge minus half the arrow height, where the corner
        // rounding begins.
        float arrowX = bounds.right - 1.5f * mArrowHeight;
        float top = bounds.top + mArrowHeight;
        mPath.reset();
        mPath.addRoundRect(new RectF(bounds.left, top, bounds.right, bounds.bottom), mArrowHeight / 2f, mArrowHeight / 2f, Path.Direction.CW);
        mPath.moveTo(arrowX - mArrowHeight, top);
        mPath.lineTo(arrowX, bounds.top);
        mPath.lineTo(arrowX + mArrowHeight, top);
        mPath.close();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean getPadding(Rect padding) {
        padding.set(0, mArrowHeight, 0, 0);
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners and the area beside the arrow stay clear.
        return PixelFormat.TRANSLUCENT;
    }
}
