/*
 * Passes touch handling to ViewPager unchanged, but an IllegalArgumentException from either call
 * is caught and the event is reported as not handled.
 */
package org.x.views.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放可缩放图片的 ViewPager: 多指缩放时子 View 改动触摸事件会使 pointerIndex 越界, 这里吞掉该异常
 */
public class PointerViewPager extends ViewPager {

    public PointerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false from interception leaves the gesture with the child.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
