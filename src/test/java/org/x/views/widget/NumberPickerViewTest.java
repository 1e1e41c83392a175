/*
 * Drags a three-value picker wheel, 300 px high, and checks that its value stays between its
 * minimum and maximum and that only real changes reach the listener.
 */
package org.x.views.widget;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NumberPickerViewTest {
    final NumberPickerView picker = new NumberPickerView(Robolectric.setupActivity(Activity.class), null);
    final List<String> changes = new ArrayList<>();

    // drags the wheel by dy (px, rows are 100 px high) and lets go
    void drag(float dy) {
        long t = SystemClock.uptimeMillis();
        // Presses at y 150, the middle of the wheel, moves halfway and then all the way, and lets
        // go at the final point with no pause.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 150, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 150 + dy / 2, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 150 + dy, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 150 + dy, 0));
    }

    @Test
    public void keepsItsValueWithinItsRange() {
        picker.setDisplayedValues(new String[]{"经济", "标准", "豪华"});
        picker.setMinValue(0);
        picker.setMaxValue(2);
        // 5 is above the maximum; the first change reported starts from 2, so the value is held at
        // 2.
        picker.setValue(5);
        // Attached after setValue, so only changes made by dragging are recorded.
        picker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView view, int oldVal, int newVal) {
                changes.add(oldVal + ">" + newVal + " " + view.getDisplayedValues()[newVal]);
            }
        });
        picker.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
        picker.layout(0, 0, 100, 300);

        // Only two of these four drags change the value, each by one step (2 to 1, then 1 to 0);
        // none takes it outside 0 to 2, even the 500 px one.
        drag(-200);
        drag(110);
        drag(500);
        drag(-20);
        assertEquals(List.of("2>1 标准", "1>0 经济"), changes);

        // With minimum and maximum both 0 there is no other value to move to, so the next drag
        // adds no change.
        picker.setMaxValue(0);
        drag(-200);
        assertEquals(2, changes.size());
    }
}
