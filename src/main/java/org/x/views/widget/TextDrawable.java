/*
 * A ShapeDrawable that fills its bounds with a plain rectangle and draws text centred on top.
 * Builder collects the text color, bold and upper-case choices. buildRect passes them, with the
 * text and fill color, to the private constructor, which copies them once, so later builder calls
 * do not change drawables already built.
 */
package org.x.views.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

/**
 * 纯色矩形上居中写一段文字 (如名字的首字母), 用作头像
 */
public class TextDrawable extends ShapeDrawable {

    private final String mText;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(Builder builder, String text, int color) {
        super(new RectShape());
        // The no-argument toUpperCase uses the default locale.
        mText = builder.mToUpperCase ? text.toUpperCase() : text;
        getPaint().setColor(color);
        mTextPaint.setColor(builder.mTextColor);
        mTextPaint.setTypeface(builder.mBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        // Text size is recomputed on each draw as half the shorter side of the bounds: 96 by 64
        // gives 32.
        mTextPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
        // Shifting the baseline by half of ascent plus descent centres the glyphs vertically on
        // centerY.
        canvas.drawText(mText, r.centerX(), r.centerY() - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
    }

    public static class Builder {
        /**
         * Text color used unless textColor is called.
         */
        private int mTextColor = 0xFFFFFFFF;
        private boolean mBold;
        private boolean mToUpperCase;

        /**
         * Returns the builder unchanged; beginConfig and endConfig only frame a chain of calls.
         */
        public Builder beginConfig() {
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public Builder bold() {
            mBold = true;
            return this;
        }

        public Builder textColor(int color) {
            mTextColor = color;
            return this;
        }

        public Builder toUpperCase() {
            mToUpperCase = true;
            return this;
        }

        public TextDrawable buildRect(String text, int color) {
            return new TextDrawable(this, text, color);
        }
    }
}
