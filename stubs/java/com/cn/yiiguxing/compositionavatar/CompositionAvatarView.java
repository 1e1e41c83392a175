// Stands in for CompositionAvatarView: draws its drawables together as one square avatar, tiled in a grid.
package com.cn.yiiguxing.compositionavatar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CompositionAvatarView extends View {
	private final List<Drawable> drawables = new ArrayList<>();

	public CompositionAvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addDrawable(Drawable drawable) {
		drawables.add(drawable);
		invalidate();
	}

	public int getNumberOfDrawables() {
		return drawables.size();
	}

	public void clearDrawable() {
		drawables.clear();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = drawables.size();
		if (count == 0)
			return;
		int columns = (int) Math.ceil(Math.sqrt(count));
		int rows = (count + columns - 1) / columns;
		int size = Math.min(getWidth(), getHeight()) / columns;
		for (int i = 0; i < count; i++) {
			int left = (getWidth() - columns * size) / 2 + i % columns * size;
			int top = (getHeight() - rows * size) / 2 + i / columns * size;
			drawables.get(i).setBounds(left, top, left + size, top + size);
			drawables.get(i).draw(canvas);
		}
	}
}
