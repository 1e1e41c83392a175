// Stands in for Telerik's RadCalendarView: one month at a time (title, day names, six weeks), moved by
// animateToNext/Previous within the min and max dates. A tap selects a day; in range mode a drag selects the days
// between, and lifting the finger reports the range. The customization rule sees each cell when the month is built,
// on updateFragments() and when the selection changes.
package com.telerik.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.telerik.android.common.Procedure;
import com.telerik.widget.calendar.decorations.CircularRangeDecorator;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class RadCalendarView extends View {
	private final CalendarAdapter adapter;
	private final CalendarGestureManager gestureManager = new CalendarGestureManager();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<CalendarCell> cells = new ArrayList<>();
	private final List<Long> selectedDates = new ArrayList<>();
	private Calendar month = Calendar.getInstance();
	private long minDate = Long.MIN_VALUE;
	private long maxDate = Long.MAX_VALUE;
	private boolean showTitle = true;
	private boolean showGridLines = true;
	private CalendarSelectionMode selectionMode = CalendarSelectionMode.Single;
	private CircularRangeDecorator decorator;
	private Procedure<CalendarCell> customizationRule;
	private OnRangeChangedListener rangeListener;
	private long anchor;

	public interface OnRangeChangedListener {
		void onRangeChanged();
	}

	public RadCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		adapter = new CalendarAdapter(context);
		month.setTimeInMillis(day(month.getTimeInMillis()));
		month.set(Calendar.DAY_OF_MONTH, 1);
		updateFragments();
	}

	private static long day(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	public CalendarAdapter getAdapter() {
		return adapter;
	}

	public CalendarGestureManager getGestureManager() {
		return gestureManager;
	}

	public void setMinDate(long date) {
		minDate = day(date);
	}

	public void setMaxDate(long date) {
		maxDate = day(date);
	}

	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
		requestLayout();
	}

	public void setShowGridLines(boolean showGridLines) {
		this.showGridLines = showGridLines;
		invalidate();
	}

	/**
	 * The call is ignored in this stub. In Telerik's RadCalendarView it switches the calendar
	 * between horizontal and vertical swiping, but this view cannot be swiped at all.
	 */
	public void setHorizontalScroll(boolean horizontalScroll) {
	}

	/**
	 * The mode is ignored in this stub. In the Telerik calendar it chooses how swiped months
	 * scroll.
	 */
	public void setScrollMode(ScrollMode scrollMode) {
	}

	public void setSelectionMode(CalendarSelectionMode selectionMode) {
		this.selectionMode = selectionMode;
	}

	public void setCellDecorator(CircularRangeDecorator decorator) {
		this.decorator = decorator;
		invalidate();
	}

	public void setCustomizationRule(Procedure<CalendarCell> rule) {
		customizationRule = rule;
		updateFragments();
	}

	public void setOnRangeChangedListener(OnRangeChangedListener listener) {
		rangeListener = listener;
	}

	public void setSelectedDates(List<Long> dates) {
		selectedDates.clear();
		if (dates != null)
			for (long date : dates)
				selectedDates.add(day(date));
		Collections.sort(selectedDates);
		updateFragments();
	}

	public List<Long> getSelectedDates() {
		return new ArrayList<>(selectedDates);
	}

	/**
	 * Unlike Telerik's animated move to the next fragment, this stub swaps the month at once, with
	 * no animation. It moves only by a month, since it has no week or year mode.
	 */
	public void animateToNext() {
		Calendar next = (Calendar) month.clone();
		next.add(Calendar.MONTH, 1);
		if (next.getTimeInMillis() <= maxDate) {
			month = next;
			updateFragments();
		}
	}

	public void animateToPrevious() {
		if (month.getTimeInMillis() > minDate) {
			month.add(Calendar.MONTH, -1);
			updateFragments();
		}
	}

	public void updateFragments() {
		cells.clear();
		int firstDay = month.getFirstDayOfWeek();
		String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
		for (int i = 0; i < 7; i++)
			cells.add(new CalendarCell(CalendarCellType.DayName, 0, names[(firstDay - 1 + i) % 7 + 1], adapter.style.textSize));
		Calendar c = (Calendar) month.clone();
		c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7));
		for (int i = 0; i < 42; i++, c.add(Calendar.DAY_OF_MONTH, 1))
			cells.add(new CalendarCell(CalendarCellType.Date, c.getTimeInMillis(), String.valueOf(c.get(Calendar.DAY_OF_MONTH)), adapter.style.textSize));
		if (customizationRule != null)
			for (CalendarCell cell : cells)
				customizationRule.apply(cell);
		invalidate();
	}

	private int rows() {
		return showTitle ? 8 : 7;
	}

	private Rect rowRect(int row, int column, int columns) {
		return new Rect(column * getWidth() / columns, row * getHeight() / rows(), (column + 1) * getWidth() / columns, (row + 1) * getHeight() / rows());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(width / 7 * rows(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int first = showTitle ? 1 : 0;
		if (showTitle) {
			Rect title = rowRect(0, 0, 1);
			fill(canvas, title, adapter.titleBackgroundColor);
			drawText(canvas, new SimpleDateFormat("yyyy MMMM", Locale.getDefault()).format(month.getTime()), title, Gravity.CENTER, adapter.style.textColor);
		}
		long today = day(System.currentTimeMillis());
		Calendar next = (Calendar) month.clone();
		next.add(Calendar.MONTH, 1);
		for (int i = 0; i < cells.size(); i++) {
			CalendarCell cell = cells.get(i);
			Rect rect = rowRect(first + i / 7, i % 7, 7);
			boolean date = cell.getCellType() == CalendarCellType.Date;
			boolean enabled = date && cell.getDate() >= minDate && cell.getDate() <= maxDate;
			int index = selectedDates.indexOf(cell.getDate());
			boolean selected = date && index >= 0;
			fill(canvas, rect, !date ? adapter.dayNameBackgroundColor : selected ? adapter.selectedCellBackgroundColor
					: cell.getDate() == today ? adapter.todayCellBackgroundColor : enabled ? adapter.dateCellBackgroundColor : adapter.disabledCellBackgroundColor);
			if (selected && decorator != null)
				decorator.decorate(canvas, rect, index == 0, index == selectedDates.size() - 1);
			if (showGridLines || date && cell.getDate() == today)
				stroke(canvas, rect, date && cell.getDate() == today ? adapter.todayCellBorderColor : Color.LTGRAY);
			boolean inMonth = cell.getDate() >= month.getTimeInMillis() && cell.getDate() < next.getTimeInMillis();
			drawText(canvas, cell.text, rect, date ? adapter.dateTextPosition : adapter.dayNameTextPosition,
					enabled && inMonth ? adapter.style.textColor : adapter.style.dimTextColor);
			if (cell.bitmap != null) {
				Rect out = new Rect();
				Gravity.apply(gravity(cell.bitmapPosition), cell.bitmap.getWidth(), cell.bitmap.getHeight(), rect, out);
				canvas.drawBitmap(cell.bitmap, out.left, out.top, null);
			}
		}
	}

	private static int gravity(int position) {
		return (position & Gravity.HORIZONTAL_GRAVITY_MASK) == 0 ? position | Gravity.CENTER_HORIZONTAL : position;
	}

	private void fill(Canvas canvas, Rect rect, int color) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawRect(rect, paint);
	}

	private void stroke(Canvas canvas, Rect rect, int color) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		canvas.drawRect(rect, paint);
	}

	private void drawText(Canvas canvas, String text, Rect rect, int position, int color) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setTextSize(adapter.style.textSize);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		Rect out = new Rect();
		Gravity.apply(gravity(position), bounds.width(), bounds.height(), rect, out);
		canvas.drawText(text, out.left - bounds.left, out.top - bounds.top, paint);
	}

	private Long dateAt(float x, float y) {
		int row = (int) (y * rows() / getHeight()) - (showTitle ? 2 : 1);
		int column = (int) (x * 7 / getWidth());
		if (row < 0 || row > 5 || column < 0 || column > 6)
			return null;
		long date = cells.get(7 + row * 7 + column).getDate();
		return date < minDate || date > maxDate ? null : date;
	}

	private void select(long from, long to) {
		selectedDates.clear();
		Calendar c = Calendar.getInstance();
		for (c.setTimeInMillis(Math.min(from, to)); c.getTimeInMillis() <= Math.max(from, to); c.add(Calendar.DAY_OF_MONTH, 1))
			selectedDates.add(c.getTimeInMillis());
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Long date = getWidth() == 0 || getHeight() == 0 ? null : dateAt(event.getX(), event.getY());
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (date == null)
					return false;
				anchor = date;
				select(date, date);
				break;
			case MotionEvent.ACTION_MOVE:
				if (date != null && selectionMode == CalendarSelectionMode.Range && gestureManager.usingDragToMakeRangeSelection)
					select(anchor, date);
				break;
			case MotionEvent.ACTION_UP:
				if (selectionMode == CalendarSelectionMode.Range && rangeListener != null)
					rangeListener.onRangeChanged();
				break;
		}
		return true;
	}
}
