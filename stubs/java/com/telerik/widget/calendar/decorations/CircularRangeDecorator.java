// Stands in for Telerik calendar's circular range decorator: a circle (shape colour) on the first and last selected
// days, joined by a band (colour) through the days between.
package com.telerik.widget.calendar.decorations;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.telerik.widget.calendar.RadCalendarView;

public class CircularRangeDecorator {
	private final RadCalendarView owner;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int color = 0xFFBBDEFB;
	private int shapeColor = 0xFF64B5F6;

	public CircularRangeDecorator(RadCalendarView owner) {
		this.owner = owner;
	}

	public void setColor(int color) {
		this.color = color;
		owner.invalidate();
	}

	public void setShapeColor(int shapeColor) {
		this.shapeColor = shapeColor;
		owner.invalidate();
	}

	public void decorate(Canvas canvas, Rect cell, boolean first, boolean last) {
		float radius = Math.min(cell.width(), cell.height()) * 0.45f;
		paint.setColor(color);
		canvas.drawRect(first ? cell.exactCenterX() : cell.left, cell.exactCenterY() - radius, last ? cell.exactCenterX() : cell.right, cell.exactCenterY() + radius, paint);
		if (first || last) {
			paint.setColor(shapeColor);
			canvas.drawCircle(cell.exactCenterX(), cell.exactCenterY(), radius, paint);
		}
	}
}
