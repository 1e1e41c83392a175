// Stands in for Telerik calendar's gesture settings. The stand-in calendar shows months only, so the gestures that
// change the display mode have nothing to change; dragging over days can select a range.
package com.telerik.widget.calendar;

public class CalendarGestureManager {
	boolean usingDragToMakeRangeSelection;

	public void setSwipeUpToChangeDisplayMode(boolean value) {
	}

	public void setPinchCloseToChangeDisplayMode(boolean value) {
	}

	public void setPinchOpenToChangeDisplayMode(boolean value) {
	}

	public void setDoubleTapToChangeDisplayMode(boolean value) {
	}

	public void setUsingDragToMakeRangeSelection(boolean value) {
		usingDragToMakeRangeSelection = value;
	}
}
