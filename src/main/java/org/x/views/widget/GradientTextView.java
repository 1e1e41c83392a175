/*
 * Text view that paints a black outline behind its text and fills the glyphs with an orange
 * vertical gradient. Each onDraw draws the outline, lets the superclass draw the text, then
 * installs the gradient on the text paint, so the gradient takes effect from the following frame,
 * and requests another redraw.
 */
package org.x.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import org.x.views.UI;

public class GradientTextView extends AppCompatTextView {

    private Paint mStrokePaint ;


    public GradientTextView(Context context) {
        super(context);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Created lazily and reused across frames.
        if (mStrokePaint == null) {
            mStrokePaint = new Paint();
        }

        int maxStrokeWidth = UI.dip2px(getContext(), 2.0f);

        // Copies size, typeface and flags from the text paint so the outline glyphs line up with
        // the drawn text.
        mStrokePaint.setTextSize(getPaint().getTextSize());
        mStrokePaint.setTypeface(getPaint().getTypeface());
        mStrokePaint.setFlags(getPaint().getFlags());
        mStrokePaint.setAlpha(getPaint().getAlpha());
        mStrokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mStrokePaint.setColor(Color.BLACK);
        mStrokePaint.setStrokeWidth(maxStrokeWidth);
        String text = getText().toString();
        float textW = mStrokePaint.measureText(text);
        // black outline drawn behind the text, offset by half the stroke width
        canvas.drawText(text, getWidth() - textW + 0.5f * maxStrokeWidth, getBaseline() + 0.5f*maxStrokeWidth, mStrokePaint);

        super.onDraw(canvas);

        int height = getHeight();
        // Gradient runs from the top to the bottom of the view; x is the same at both ends, so
        // colors change only vertically.
        Shader shader = new LinearGradient(height, 0f, height, height, 0xffffc17f, 0xffffa340, Shader.TileMode.CLAMP);
        getPaint().setShader(shader);
        getPaint().setAlpha(1);

        postInvalidate();
    }

}
