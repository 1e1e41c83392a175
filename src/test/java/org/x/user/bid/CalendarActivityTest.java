/*
 * Checks CalendarActivity's marking of days without availability, and its save and reset buttons,
 * by drawing the calendar into a bitmap and counting cells that hold the strike-out colour. The
 * view is treated as eight equal rows (title, day names, six weeks) by seven columns, and touch()
 * and struck() share that grid, so a touch at a week and column lands in the cell struck() checks.
 * mark() drags across one week and picks an action-sheet entry, saving waits for a toast, and
 * reopen() rebuilds the activity to read the saved days back.
 */
package org.x.user.bid;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.x.TestEnv;
import org.x.mobile.Navigate;
import org.x.mobile.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {
    ActivityController<CalendarActivity> controller;
    CalendarActivity activity;

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        TestEnv.backend.stop();
    }

    // as the portal and the bid screen's menu open it
    void open() {
        Navigate.self.showCalendar();
        // The activity is built from the intent showCalendar started, as a real open would.
        controller = Robolectric.buildActivity(CalendarActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        activity = controller.get();
    }

    // next month shows the days saved
    void reopen() throws Exception {
        controller.destroy();
        open();
        activity.findViewById(R.id.calendar_next_month).performClick();
        // Four struck cells after reopening means the last save stored four days.
        TestEnv.until(() -> struck() == 4);
    }

    View calendar() {
        return activity.findViewById(R.id.calendar_view);
    }

    // cells of next month's weeks (rows after the title and the day names) whose strike-out line is drawn
    int struck() {
        View view = calendar();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int cells = 0;
        // 42 cells: six weeks of seven days.
        for (int i = 0; i < 42; i++) {
            cell:
            for (int x = i % 7 * view.getWidth() / 7; x < (i % 7 + 1) * view.getWidth() / 7; x++) {
                for (int y = (i / 7 + 2) * view.getHeight() / 8; y < (i / 7 + 3) * view.getHeight() / 8; y++) {
                    // An exact ARGB match on the strike-out colour; the labelled break stops at
                    // the first hit so a cell counts once.
                    if (bitmap.getPixel(x, y) == 0xFFE53935) {
                        cells++;
                        break cell;
                    }
                }
            }
        }
        return cells;
    }

    void touch(int action, int week, int column) {
        // The middle of the cell: column + 0.5 across seven columns, week + 2.5 rows down to skip
        // the title and day names.
        float x = (column + 0.5f) * calendar().getWidth() / 7, y = (week + 2.5f) * calendar().getHeight() / 8;
        calendar().dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    // drags over days of one week, then picks the action sheet's item
    void mark(int week, int from, int to, String state) {
        touch(MotionEvent.ACTION_DOWN, week, from);
        touch(MotionEvent.ACTION_MOVE, week, to);
        touch(MotionEvent.ACTION_UP, week, to);
        // The action sheet is the latest dialog; its entry is found by text.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), state);
    }

    /**
     * Depth-first search for a TextView with exactly this text; returns the click's result, or
     * false if none matches.
     */
    static boolean click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view.performClick();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    void clickAndWait(int id) throws Exception {
        // Reset so the wait below only ends on the toast this click produced.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        TestEnv.until(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void marksRangesSavesEachAndReadsThemBack() throws Exception {
        TestEnv.startApp();
        TestEnv.loginApp("provider@travelapp.example", "123456");
        open();
        // Saving an untouched calendar already gets the saved toast.
        clickAndWait(R.id.calendar_save);
        assertEquals("档期已经保存！", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.calendar_next_month).performClick();
        mark(2, 1, 3, "没有档期");
        // Week 2 days 1 to 3 give 3 struck, week 3 days 0 to 1 give 2, then day 1 of week 3 set
        // back to available gives 3 + 2 - 1 = 4.
        mark(3, 0, 1, "没有档期");
        mark(3, 1, 1, "有档期");
        assertEquals(4, struck());
        clickAndWait(R.id.calendar_save);
        assertEquals("档期已经保存！", ShadowToast.getTextOfLatestToast());

        reopen();
        mark(4, 0, 6, "没有档期");
        // Marking all seven days of week 4 gives 4 + 7 = 11.
        assertEquals(11, struck());
        activity.findViewById(R.id.calendar_rest).performClick();
        // Reset brings back the four saved days, dropping the unsaved week.
        assertEquals(4, struck());
        clickAndWait(R.id.calendar_save);
        // Reopening waits for four struck cells, so the save after the reset kept four days.
        reopen();
    }

    @Test
    public void aCalendarNotLoadedIsNeitherResetNorSaved() throws Exception {
        TestEnv.startApp();
        open();
        // Without login the calendar's load is refused with 请先登录.
        TestEnv.until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.calendar_rest).performClick();
        clickAndWait(R.id.calendar_save);
        // Reset is tried first; saving answers 请先登录 as well.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }
}
