// Stands in for Telerik calendar's adapter: the look of the cells. Positions are android.view.Gravity values
// (horizontally centred when they name no horizontal side).
package com.telerik.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;

public class CalendarAdapter {
	CalendarStyles style;
	int titleBackgroundColor = Color.WHITE;
	int todayCellBorderColor = Color.GRAY;
	int dateCellBackgroundColor = Color.WHITE;
	int disabledCellBackgroundColor = Color.WHITE;
	int todayCellBackgroundColor = Color.WHITE;
	int selectedCellBackgroundColor = 0xFFBBDEFB;
	int dayNameBackgroundColor = Color.WHITE;
	int dateTextPosition = Gravity.CENTER;
	int dayNameTextPosition = Gravity.CENTER;

	CalendarAdapter(Context context) {
		style = CalendarStyles.light(context);
	}

	public void setStyle(CalendarStyles style) {
		this.style = style;
	}

	public void setTitleBackgroundColor(int color) {
		titleBackgroundColor = color;
	}

	public void setTodayCellBorderColor(int color) {
		todayCellBorderColor = color;
	}

	public void setDateCellBackgroundColor(int enabledColor, int disabledColor) {
		dateCellBackgroundColor = enabledColor;
		disabledCellBackgroundColor = disabledColor;
	}

	public void setTodayCellBackgroundColor(int color) {
		todayCellBackgroundColor = color;
	}

	public void setSelectedCellBackgroundColor(int color) {
		selectedCellBackgroundColor = color;
	}

	public void setDayNameBackgroundColor(int color) {
		dayNameBackgroundColor = color;
	}

	public void setDateTextPosition(int position) {
		dateTextPosition = position;
	}

	public void setDayNameTextPosition(int position) {
		dayNameTextPosition = position;
	}

	public CalendarCell getDateCell() {
		return new CalendarCell(CalendarCellType.Date, 0, null, style.textSize);
	}
}
