/*
 * Re-creates one child per adapter item on every data change, measures each at its natural width,
 * and places them side by side from the left padding. During a horizontal drag the whole group
 * scrolls with scrollTo. The content width found in onMeasure caps that scroll in onTouchEvent.
 */
package org.x.views.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表: adapter 的项从左到右排成一行, 超出宽度时可左右拖动
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Discards all children and builds new ones without a convertView. addViewInLayout skips a
     * layout request per child; the single requestLayout covers them all. The scroll goes back to
     * the start.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            removeAllViewsInLayout();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                addViewInLayout(mAdapter.getView(i, null, HorizontalListView.this), -1, generateDefaultLayoutParams(), true);
            }
            scrollTo(0, 0);
            requestLayout();
        }
    };
    private final int mTouchSlop;
    private float mLastX;
    private boolean mDragging;
    /**
     * Sum of the children's measured widths from the last onMeasure, not counting padding.
     */
    private int mContentWidth;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        adapter.registerDataSetObserver(mObserver);
        mObserver.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        mContentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An UNSPECIFIED width lets each child take its own width. The height follows the
            // parent's spec, less vertical padding, and the child's layout height.
            child.measure(MeasureSpec.UNSPECIFIED, getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), child.getLayoutParams().height));
            mContentWidth += child.getMeasuredWidth();
            height = Math.max(height, child.getMeasuredHeight());
        }
        // resolveSize keeps the parent's limit: content 900 plus padding 20 under an AT_MOST of
        // 600 gives 600, leaving 320 to scroll.
        setMeasuredDimension(resolveSize(mContentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child is top-aligned at the top padding.
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The gesture is taken only after horizontal travel past the slop from the down point;
        // vertical moves are left to children.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastX = ev.getX();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mLastX) > mTouchSlop) {
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Largest scroll is the content width plus padding, minus the view width, and never
            // below 0: 920 in a 600-wide view gives 320.
            int max = Math.max(0, mContentWidth + getPaddingLeft() + getPaddingRight() - getWidth());
            // A finger moving left raises scrollX and shows later items.
            scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (mLastX - ev.getX()))), 0);
            mLastX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastX = ev.getX();
        }
        return true;
    }
}
