// Stands in for Telerik calendar's selection modes: one day, or a range of days.
package com.telerik.widget.calendar;

public enum CalendarSelectionMode {
	Single, Range
}
