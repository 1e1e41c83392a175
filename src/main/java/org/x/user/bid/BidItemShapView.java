/*
 * Draws a filled circle centred on each side edge of the view, so only its inner half shows, and a
 * row of evenly spaced dashes across the vertical middle. Sizes and colours come from XML
 * attributes. onMeasure works out the centre line and builds the paints. onDraw lays out the
 * dashes so the spare width is split equally between both ends.
 */
package org.x.user.bid;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import org.x.views.R;

public class BidItemShapView extends View {

    private static final String TAG = BidItemShapView.class.getSimpleName();

    private Paint mCirclePaint;
    private Paint mDashedPaint;

    /**
     * Every size and colour field stays 0 without XML attributes. That draws a zero-radius circle
     * and skips the dashes.
     */
    private int mRadius = 0;//圆的半径
    private int mRadiusColor = 0;//圆点的颜色

    private int mDashedWidth = 0;//横向虚线的长度
    private int mDashedHeight = 0;//横向虚线的高度
    private int mDashedGap = 0;//横向虚线的间隔
    private int mDashedColor = 0;//横向虚线的颜色

    private int mCenterY;

    public BidItemShapView(Context context) {
        this(context, null);
    }

    public BidItemShapView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BidItemShapView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr(context, attrs);
    }

    public BidItemShapView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttr(context, attrs);
    }

    /**
     * Attributes are read only when the view is inflated from XML. The one-argument constructor
     * leaves every field at its default.
     */
    private void initAttr(Context context, AttributeSet attrs) {
        if(attrs!=null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BidItemShapView);
            mRadius = typedArray.getDimensionPixelOffset(R.styleable.BidItemShapView_radius,0);
            mRadiusColor = typedArray.getColor(R.styleable.BidItemShapView_radius_color, 0);
            mDashedWidth = typedArray.getDimensionPixelOffset(R.styleable.BidItemShapView_dashed_width, 0);
            mDashedHeight = typedArray.getDimensionPixelOffset(R.styleable.BidItemShapView_dashed_height, 0);
            mDashedGap = typedArray.getDimensionPixelOffset(R.styleable.BidItemShapView_dashed_gap, 0);
            mDashedColor = typedArray.getColor(R.styleable.BidItemShapView_dashed_color, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The paints are created here, so onDraw depends on a measure pass having run. The centre
        // line follows the latest measured height.
        mCenterY = getMeasuredHeight()/2;

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setColor(mRadiusColor);

        mDashedPaint = new Paint();
        mDashedPaint.setAntiAlias(true);
        mDashedPaint.setStyle(Paint.Style.STROKE);
        // The stroke width is the dashed height, so each dash is a line that thick.
        mDashedPaint.setStrokeWidth(mDashedHeight);
        mDashedPaint.setColor(mDashedColor);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The circles are centred on x 0 and on x equal to the width, so each one is clipped to
        // its inner half.
        canvas.drawCircle(0,mCenterY,mRadius,mCirclePaint);
        canvas.drawCircle(getWidth(),mCenterY,mRadius,mCirclePaint);

        if (mDashedWidth > 0) {
            // Example: width 300, radius 10, dash 8 and gap 4 give (300-20)/12 = 23 dashes. The
            // leftover 300-184-88 = 28 is halved to 14, so the dashes run from x 14 to x 286 with
            // equal margins. If no full dash fits, nothing is drawn.
            int drawCount = (getWidth() - mRadius * 2) / (mDashedWidth + mDashedGap);
            int spackWith = getWidth() - mDashedWidth * drawCount - (drawCount - 1) * mDashedGap;
            spackWith = spackWith / 2;
            for (int i = 0; i < drawCount; i++) {
                int startX = spackWith + (mDashedWidth + mDashedGap) * i;
                int stopX = startX + mDashedWidth;
                canvas.drawLine(startX, mCenterY, stopX, mCenterY, mDashedPaint);
            }
        }

    }
}
