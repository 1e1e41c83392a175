// Stands in for Telerik calendar's scroll modes; the stand-in calendar changes months only on animateToNext/Previous.
package com.telerik.widget.calendar;

public enum ScrollMode {
	None
}
