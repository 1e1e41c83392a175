/*
 * Frame container that draws an arrow bitmap over its children, centred on a horizontal offset
 * given to render. When the popup opens downward it draws the up arrow above the top edge, growing
 * the clip 84px upward. Otherwise it draws gradient shade bands and grey hairlines along the top
 * and bottom edges and the down arrow near the bottom. The arrow bitmaps are loaded once by every
 * constructor.
 */
package org.x.views.dashboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.x.views.R;
import org.x.views.UI;

public class FrameArrowLayout extends FrameLayout {
	protected Bitmap arrowDown;
	protected Bitmap arrowUp;
	/**
	 * Arrow centre x in pixels, set by render.
	 */
	protected int offsetX;
	protected boolean isPopupDown;
	public FrameArrowLayout(Context context) {
		super(context);
		initArrow();
	}

	public FrameArrowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
        initArrow();
	}

	public FrameArrowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        initArrow();
	}

	/**
	 * Casts to BitmapDrawable, so both resources must be bitmap drawables or the cast fails.
	 */
	@SuppressWarnings("deprecation")
	protected void initArrow() {
		Resources res = getResources();
		Drawable arrowDownDrawable = res.getDrawable(R.drawable.half_down_new);
		arrowDown = ((BitmapDrawable) arrowDownDrawable).getBitmap();

		Drawable arrowUpDrawable   = res.getDrawable(R.drawable.folder_arrow_up);
		arrowUp   = ((BitmapDrawable) arrowUpDrawable).getBitmap();
	}

	/**
	 * Stores the state; invalidate leads to dispatchDraw, which paints the arrow.
	 */
	public void render(int x, boolean isPopupDown) {
		offsetX = x;
        this.isPopupDown = isPopupDown;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first so the shading and arrow sit on top of them.
		super.dispatchDraw(canvas);

		// Raw pixels, not scaled by density.
		int shadowHeight = 84;

		Rect clipBounds = canvas.getClipBounds();
		Point arrowPosition = new Point();
		Paint paint = new Paint();
        Bitmap bitmap;

        if (isPopupDown) {
            // A union with the point (0, -84) stretches the rect up to y = -84, making room for
            // the arrow drawn above the view.
            clipBounds.union(0, -shadowHeight);
            arrowPosition.set(offsetX, -shadowHeight);
            bitmap = arrowUp;
        } else {
            float pad = 0.5f;

            // Top band runs from 0.5 to 0.5 + 6dp, darker at the edge.
            float shadeDepth = pad + UI.dip2px(getContext(), 6f);
            paint.setShader(new LinearGradient(shadeDepth, pad, shadeDepth, shadeDepth, Color.parseColor("#0F1214"), Color.parseColor("#1F2529"), Shader.TileMode.CLAMP));
            canvas.drawRect(0f, pad, getWidth(), shadeDepth, paint);

            // Bottom band is 4dp deep, ending 0.5px above the bottom.
            shadeDepth = pad + UI.dip2px(getContext(), 4f);
            paint.setShader(new LinearGradient(getHeight() - pad, getHeight() - pad, getHeight() - pad, getHeight() - shadeDepth, Color.parseColor("#101417"), Color.parseColor("#22282D"), Shader.TileMode.CLAMP));
            canvas.drawRect(0f, getHeight() - shadeDepth, getWidth(), getHeight() - pad, paint);

            Paint linePaint = new Paint();
            linePaint.setColor(0xFF979797);
            linePaint.setStrokeWidth(pad);
            canvas.drawLine(0f, pad, getWidth(), pad, linePaint);
            canvas.drawLine(0f, getHeight() - pad, getWidth(), getHeight() - pad, linePaint);

            // A negative inset grows the clip by 84px both above and below.
            clipBounds.inset(0, -shadowHeight);
            // The arrow's top sits 13dp above the bottom edge.
            arrowPosition.set(offsetX, (getHeight() - UI.dip2px(getContext(), 13f)));
            bitmap = arrowDown;
        }

		canvas.save();
		// The clip is replaced with the widened bounds only below API 28; from P on, this step is
		// skipped and the current clip stays.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) canvas.clipRect(clipBounds, Region.Op.REPLACE);
		// Centres the bitmap on offsetX and places it 0.5px below arrowPosition.y.
		canvas.drawBitmap(bitmap,
				arrowPosition.x - (float)bitmap.getWidth()  * 0.5f,
				arrowPosition.y + 0.5f, null);
		// Undoes the clip change made for the arrow.
		canvas.restore();
	}
}
