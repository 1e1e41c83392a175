/*
 * Lays child 0 over the whole view and child 1, at its own width, just past the right edge.
 * Opening means scrolling the whole group right by the menu width, so scrollX between 0 and the
 * menu width is the only open state. Drags work only after setAllowDrag(true): a horizontal move
 * past the slop scrolls directly, and release animates to open or closed.
 * OnSwipeItemTouchListener, on a RecyclerView, closes the other open items on each new press.
 */
package org.x.views.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 可侧滑的列表项: 第一个子 View 是内容, 第二个是藏在右边的菜单; 向左滑 (或 open()) 露出菜单, 滑过一半松手即打开
 */
public class RecySwipeItemLayout extends ViewGroup {

    /**
     * False by default, so drags are ignored until enabled.
     */
    private boolean mAllowDrag;
    private final int mTouchSlop;
    private float mDownX, mDownY, mLastX;
    private boolean mDragging;

    public RecySwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAllowDrag(boolean allowDrag) {
        mAllowDrag = allowDrag;
    }

    public void open() {
        scrollSmooth(menuWidth());
    }

    private void close() {
        scrollSmooth(0);
    }

    private boolean isOpen() {
        // Any nonzero scroll counts as open, including partly open.
        return getScrollX() > 0;
    }

    private int menuWidth() {
        // Width from the last measure; 0 before measuring or with no menu child.
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    private void scrollSmooth(int x) {
        // Animates from the current scroll over 200 ms; the animator is not kept anywhere.
        ValueAnimator animator = ValueAnimator.ofInt(getScrollX(), x).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getChildAt(0);
        // Size comes from the content child. The menu is then measured at its natural width and
        // exactly the final height, so it matches the row.
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), resolveSize(content.getMeasuredHeight(), heightMeasureSpec));
        if (getChildCount() > 1) {
            measureChild(getChildAt(1), MeasureSpec.UNSPECIFIED, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        getChildAt(0).layout(0, 0, r - l, b - t);
        // The menu lies just right of the visible area; only scrolling brings it into view.
        if (getChildCount() > 1) getChildAt(1).layout(r - l, 0, r - l + menuWidth(), b - t);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mAllowDrag) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX), dy = Math.abs(ev.getY() - mDownY);
                // Takes the gesture only when horizontal motion dominates and passes the slop. The
                // parent is then stopped from intercepting, so it cannot turn the rest of the
                // gesture into a vertical scroll.
                if (dx > mTouchSlop && dx > dy) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When disabled, default View handling applies.
        if (!mAllowDrag) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // With menu 200 and scroll 50, a finger moving left by 80 gives 130; the result is
                // clamped to 0..200.
                scrollTo((int) Math.max(0, Math.min(menuWidth(), getScrollX() + mLastX - ev.getX())), 0);
                mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past half the menu opens: with a 200 menu, scroll 101 opens and 100 closes.
                if (getScrollX() > menuWidth() / 2) open();
                else close();
                break;
        }
        return true;
    }

    /**
     * 按下列表时收起其它已打开的项, 并吞掉这次点击
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {

        public OnSwipeItemTouchListener(Context context) {
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            if (e.getActionMasked() != MotionEvent.ACTION_DOWN) return false;
            // The pressed row is left alone; only direct children of the RecyclerView that are
            // RecySwipeItemLayout are checked.
            View touched = rv.findChildViewUnder(e.getX(), e.getY());
            boolean closed = false;
            for (int i = 0; i < rv.getChildCount(); i++) {
                View child = rv.getChildAt(i);
                if (child != touched && child instanceof RecySwipeItemLayout && ((RecySwipeItemLayout) child).isOpen()) {
                    ((RecySwipeItemLayout) child).close();
                    closed = true;
                }
            }
            // Returning true makes the RecyclerView route the rest of this gesture to onTouchEvent
            // below, which does nothing, so a press that closed an item is swallowed.
            return closed;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
