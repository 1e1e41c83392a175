/*
 * Draws a coloured block with centred text, sized from the text width and mLength. Setters return
 * this for chaining; those that change size call requestLayout, while colour changes only
 * invalidate.
 */
package org.x.topic.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 列表项上的色块标签（如“加急”“已抢”）：背景色上居中显示文字，高度为length(dp)，宽度为文字宽度加length
 */
public class TagTextView extends View {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mText = "";
    private int mBackgroundColor;
    /**
     * Serves as both the added width and the full height in pixels; it is 0 until setLength is
     * called, which leaves the view 0 pixels tall.
     */
    private int mLength;

    public TagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public TagTextView setText(String text) {
        mText = text == null ? "" : text;
        requestLayout();
        invalidate();
        return this;
    }

    public TagTextView setTextSize(int sp) {
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        requestLayout();
        return this;
    }

    public TagTextView setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
        return this;
    }

    public TagTextView setLength(int dp) {
        mLength = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        requestLayout();
        return this;
    }

    public TagTextView setViewBackgroundColor(int color) {
        mBackgroundColor = color;
        invalidate();
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: text 30 px wide and a length of 16 dp at density 2 (32 px) ask for 62 by 32;
        // resolveSize then fits this to the parent's spec.
        setMeasuredDimension(resolveSize((int) mTextPaint.measureText(mText) + mLength, widthMeasureSpec), resolveSize(mLength, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mBackgroundColor);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Because ascent is negative, this baseline centres the glyphs vertically: height 32,
        // ascent -22 and descent 6 put it at 24.
        canvas.drawText(mText, getWidth() / 2f, (getHeight() - fm.ascent - fm.descent) / 2f, mTextPaint);
    }
}
