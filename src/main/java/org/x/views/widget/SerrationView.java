/*
 * Layout that, after drawing its children, draws a row of white triangular teeth along each of its
 * four edges, each tooth outlined on its inner sides by a 1 dp grey line. The size comes from
 * onSizeChanged, and each draw recomputes how many teeth fit and where the first one starts, so
 * the row is centered on the edge.
 */
package org.x.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import org.x.views.UI;

public class SerrationView extends LinearLayout {
    /**
     * Each tooth spans 2 * mRadius pixels along the edge and reaches mRadius pixels inward; that
     * is 10 px here, not scaled by density.
     */
    private final int mRadius = 10;
    private Paint mTrianglePaint;
    private Paint mLinePaint;
    private int mVerticalCount;
    private int mHorizontalCount;
    private int mWidth;

    private int mHeight;

    private int mVerticalInitSize;
    private int mHorizontalInitSize;

    public SerrationView(Context context) {
        super(context);
        init();
    }

    public SerrationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SerrationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public SerrationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mTrianglePaint = new Paint();
        mTrianglePaint.setAntiAlias(true);
        mTrianglePaint.setStyle(Paint.Style.FILL);
        mTrianglePaint.setColor(Color.WHITE);

        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Paint.Style.FILL);
        mLinePaint.setStrokeWidth(UI.dip2px(getContext(), 1f));
        mLinePaint.setColor(0xffb9b9b9);
        // Clears the layout's default no-draw flag so it takes part in drawing.
        setWillNotDraw(false);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stored for the tooth calculations; both stay 0 until the first size change.
        mWidth = w;
        mHeight = h;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the teeth paint over them at the edges.
        super.dispatchDraw(canvas);
        drawVerticalTriangle(canvas);
        drawHorizontalTriangle(canvas);
    }


    /**
     * Left-edge teeth go from (0, y) in to (mRadius, y + mRadius) and back to (0, y + 2 *
     * mRadius); right-edge teeth mirror this from x = mWidth, pointing left.
     */
    private void drawVerticalTriangle(Canvas canvas) {
        calculateVerticalCount();

        Path mPath = new Path();
        float mStartX = 0;
        float mStartY;
        for (int i = 0; i < mVerticalCount; i++) {
            mPath.reset();
            mStartY = mVerticalInitSize + i * 2 * mRadius;
            mPath.moveTo(mStartX, mStartY);
            canvas.drawLine(mStartX, mStartY, mStartX + mRadius, mStartY + mRadius, mLinePaint);
            mStartY += mRadius;
            mPath.lineTo(mStartX + mRadius, mStartY);
            canvas.drawLine(mStartX + mRadius, mStartY, mStartX, mStartY + mRadius, mLinePaint);
            mStartY += mRadius;
            mPath.lineTo(mStartX, mStartY);
            mPath.close();
            canvas.drawPath(mPath, mTrianglePaint);
        }
        mStartX = mWidth;
        for (int i = 0; i < mVerticalCount; i++) {
            mPath.reset();
            mStartY = mVerticalInitSize + i * 2 * mRadius;
            mPath.moveTo(mStartX, mStartY);
            canvas.drawLine(mStartX, mStartY, mStartX - mRadius, mStartY + mRadius, mLinePaint);
            mStartY += mRadius;
            mPath.lineTo(mStartX - mRadius, mStartY);
            canvas.drawLine(mStartX - mRadius, mStartY, mStartX, mStartY + mRadius, mLinePaint);
            mStartY += mRadius;
            mPath.lineTo(mStartX, mStartY);
            mPath.close();
            canvas.drawPath(mPath, mTrianglePaint);
        }


    }

    /**
     * Top-edge teeth point down to y = mRadius and bottom-edge teeth point up from y = mHeight,
     * laid out along x in the same way as the vertical ones.
     */
    private void drawHorizontalTriangle(Canvas canvas) {
        calculateHorizontalCount();

        Path mPath = new Path();
        float mStartX;
        float mStartY = 0;
        for (int i = 0; i < mHorizontalCount; i++) {
            mPath.reset();
            mStartX = mHorizontalInitSize + i * 2 * mRadius;
            mPath.moveTo(mStartX, mStartY);
            canvas.drawLine(mStartX, mStartY, mStartX + mRadius, mStartY + mRadius, mLinePaint);
            mStartX += mRadius;
            mPath.lineTo(mStartX, mStartY + mRadius);
            canvas.drawLine(mStartX, mStartY + mRadius, mStartX + mRadius, mStartY, mLinePaint);
            mStartX += mRadius;
            mPath.lineTo(mStartX, mStartY);
            mPath.close();
            canvas.drawPath(mPath, mTrianglePaint);
        }
        mStartY = mHeight;
        for (int i = 0; i < mHorizontalCount; i++) {
            mPath.reset();
            mStartX = mHorizontalInitSize + i * 2 * mRadius;
            mPath.moveTo(mStartX, mStartY);
            canvas.drawLine(mStartX, mStartY, mStartX + mRadius, mStartY - mRadius, mLinePaint);
            mStartX += mRadius;
            mPath.lineTo(mStartX, mStartY - mRadius);
            canvas.drawLine(mStartX, mStartY - mRadius, mStartX + mRadius, mStartY, mLinePaint);
            mStartX += mRadius;
            mPath.lineTo(mStartX, mStartY);
            mPath.close();
            canvas.drawPath(mPath, mTrianglePaint);
        }


    }

    private void calculateVerticalCount() {
        // Uses one more tooth than needed to cover the height and centers the row, so the extra
        // overhangs both ends. For height 95, ceil(95 / 20) + 1 = 6 teeth spanning 120, with a
        // start of (95 - 120) / 2 = -12, so the teeth cover -12 to 108.
        mVerticalCount = (int) Math.ceil(mHeight / (2f * mRadius)) + 1;
        mVerticalInitSize = (mHeight - 2 * mRadius * mVerticalCount) / 2;
    }

    private void calculateHorizontalCount() {
        // Same layout along the width; at width 0 this yields one tooth starting at -10.
        mHorizontalCount = (int) Math.ceil(mWidth / (2f * mRadius)) + 1;
        mHorizontalInitSize = (mWidth - 2 * mRadius * mHorizontalCount) / 2;
    }

}
