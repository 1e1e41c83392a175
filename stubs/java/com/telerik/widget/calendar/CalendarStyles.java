// Stands in for Telerik calendar's styles: text colours and size.
package com.telerik.widget.calendar;

import android.content.Context;
import android.util.TypedValue;

public class CalendarStyles {
	final int textColor;
	final int dimTextColor;
	final float textSize;

	private CalendarStyles(int textColor, int dimTextColor, float textSize) {
		this.textColor = textColor;
		this.dimTextColor = dimTextColor;
		this.textSize = textSize;
	}

	public static CalendarStyles light(Context context) {
		return new CalendarStyles(0xFF333333, 0xFFBBBBBB, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics()));
	}
}
