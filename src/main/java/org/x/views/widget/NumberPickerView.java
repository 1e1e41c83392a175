/*
 * Maps values min..max onto mDisplayedValues, with min at index 0. It draws the current value in
 * the middle row and its neighbours above and below, shifted by mOffset while dragging.
 * onTouchEvent turns a vertical drag into steps of one row height and keeps the remainder, at most
 * half a row, in mOffset. On release it clears the offset and reports the old and new values if
 * they differ. Every setter clamps the value into [min, max].
 */
package org.x.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.x.views.UI;

/**
 * 滚轮选择器: 显示三行, 中间一行是当前值; 上下拖动一行的高度即改变一个值, 值总在 [min, max] 之内, 松手时通知变化
 */
public class NumberPickerView extends View {

    /**
     * The view height is split into this many rows.
     */
    private static final int SHOWN_COUNT = 3;

    private String[] mDisplayedValues;
    private int mMinValue;
    private int mMaxValue;
    private int mValue;
    /**
     * Value at ACTION_DOWN, compared at release so the listener gets one call per gesture.
     */
    private int mDownValue;
    private float mLastY;
    /**
     * Pixel shift of the drawn rows while dragging; positive moves the text down.
     */
    private float mOffset;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnValueChangeListener mOnValueChangeListener;

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDisplayedValues(String[] displayedValues) {
        mDisplayedValues = displayedValues;
        invalidate();
    }

    public String[] getDisplayedValues() {
        return mDisplayedValues;
    }

    public void setMinValue(int minValue) {
        // Re-clamps the current value: a value of 3 with a new min of 5 becomes 5.
        mMinValue = minValue;
        setValue(mValue);
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
        setValue(mValue);
    }

    public void setValue(int value) {
        mValue = Math.max(mMinValue, Math.min(value, mMaxValue));
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        mOnValueChangeListener = listener;
    }

    private float itemHeight() {
        return getHeight() / (float) SHOWN_COUNT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for three rows' worth of height by default; resolveSize lets the parent give less.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(UI.dip2px(getContext(), 40) * SHOWN_COUNT, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDisplayedValues == null) return;
        float itemHeight = itemHeight();
        // Runs from -2 to 2: one row past each visible edge, so the row sliding in during a drag
        // is drawn too.
        for (int i = -SHOWN_COUNT / 2 - 1; i <= SHOWN_COUNT / 2 + 1; i++) {
            int index = mValue - mMinValue + i;
            // Rows with no entry, or beyond max, are skipped.
            if (index < 0 || index >= mDisplayedValues.length || mValue + i > mMaxValue) continue;
            float center = getHeight() / 2f + i * itemHeight + mOffset;
            // The row whose centre is within half a row of the middle counts as selected and gets
            // the larger text and first color.
            boolean selected = Math.abs(center - getHeight() / 2f) < itemHeight / 2;
            mPaint.setColor(selected ? 0xFF333333 : 0xFF999999);
            mPaint.setTextSize(UI.dip2px(getContext(), selected ? 18 : 14));
            // Offsetting the baseline by half of ascent plus descent centres the glyphs vertically
            // on center.
            canvas.drawText(mDisplayedValues[index], getWidth() / 2f, center - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                mDownValue = mValue;
                return true;
            case MotionEvent.ACTION_MOVE:
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                float itemHeight = itemHeight();
                // Dragging down shows lower values. With rows of 100, offset 260 and value 10, the
                // loop gives 9 with 160, then 8 with 60, then 7 with -40.
                while (mOffset > itemHeight / 2 && mValue > mMinValue) {
                    mValue--;
                    mOffset -= itemHeight;
                }
                while (mOffset < -itemHeight / 2 && mValue < mMaxValue) {
                    mValue++;
                    mOffset += itemHeight;
                }
                // At min or max the loops stop stepping, so this clamp keeps the text from being
                // pulled more than half a row past the end.
                mOffset = Math.max(-itemHeight / 2, Math.min(mOffset, itemHeight / 2));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The leftover offset is dropped without animation; the value stays at its last
                // step.
                mOffset = 0;
                invalidate();
                if (mValue != mDownValue && mOnValueChangeListener != null) {
                    mOnValueChangeListener.onValueChange(this, mDownValue, mValue);
                }
                return true;
        }
        return false;
    }

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }
}
