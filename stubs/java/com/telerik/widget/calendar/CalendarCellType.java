// Stands in for Telerik calendar's cell kinds.
package com.telerik.widget.calendar;

public enum CalendarCellType {
	DayName, Date
}
