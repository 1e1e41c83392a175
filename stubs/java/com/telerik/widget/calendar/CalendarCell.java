// Stands in for Telerik calendar's cell (a day name or a date), as the customization rule sees it.
package com.telerik.widget.calendar;

import android.graphics.Bitmap;
import android.view.Gravity;

public class CalendarCell {
	private final CalendarCellType type;
	private final long date;
	final String text;
	private final float textSize;
	Bitmap bitmap;
	int bitmapPosition = Gravity.CENTER;

	CalendarCell(CalendarCellType type, long date, String text, float textSize) {
		this.type = type;
		this.date = date;
		this.text = text;
		this.textSize = textSize;
	}

	public CalendarCellType getCellType() {
		return type;
	}

	public long getDate() {
		return date;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setBitmapPosition(int position) {
		bitmapPosition = position;
	}
}
