// Stand-in for ChatKit's RoundedImageView: an ImageView clipped to rounded corners, each radius a dimension
// resource (0 for a square corner).
package com.stfalcon.chatkit.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {
	private final float[] radii = new float[8];
	private final Path path = new Path();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCorners(int leftTop, int rightTop, int rightBottom, int leftBottom) {
		int[] corners = {leftTop, rightTop, rightBottom, leftBottom};
		for (int i = 0; i < corners.length; i++) radii[2 * i] = radii[2 * i + 1] = corners[i] == 0 ? 0 : getResources().getDimension(corners[i]);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		path.reset();
		path.addRoundRect(0, 0, getWidth(), getHeight(), radii, Path.Direction.CW);
		canvas.clipPath(path);
		super.onDraw(canvas);
	}
}
