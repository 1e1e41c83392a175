/*
 * Shows adapter pages stacked vertically and moves them all by one flip distance, so page p sits
 * at p times the view height minus that distance. A drag changes the distance directly, clamped
 * between the first and last page. Any drag past either end goes to an OverFlipper: its returned
 * offset shifts every page, and its draw paints over them. On release, or on a layout with a peek
 * pending, animateTo runs the distance to a target and ends in flipTo, which snaps to a page and
 * fires the flip listener. updatePages keeps only the current page and its two neighbours as
 * children.
 */
package org.x.views.flipview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * 上下翻页的容器: 页面来自 adapter, 手指上下拖动翻页, 松手停到最近的一页 (拖过五分之一页即翻页);
 * 翻过首页或末页时按 OverFlipMode 回弹或发光
 */
public class FlipView extends ViewGroup {

    private ListAdapter mAdapter;
    private final SparseArray<View> mPages = new SparseArray<>();
    /**
     * Page views are built for the old data, so all of them are dropped first. The view then
     * returns to the last page, clamped into the new range: with mCurrentPage 7 and 5 items it
     * lands on page 4, and with -1 it lands on page 0. An empty adapter leaves no pages.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            for (int i = 0; i < mPages.size(); i++) removeView(mPages.valueAt(i));
            mPages.clear();
            if (mAdapter.getCount() > 0) flipTo(Math.max(0, Math.min(mCurrentPage, mAdapter.getCount() - 1)));
        }
    };
    private OverFlipMode mOverFlipMode;
    private OverFlipper mOverFlipper;
    private OnFlipListener mOnFlipListener;
    private OnOverFlipListener mOnOverFlipListener;

    /**
     * Scroll position in pixels along the page stack; page p is fully shown when this equals p *
     * pageSize().
     */
    private float mFlipDistance;
    /**
     * Finger travel past page 0 (negative) or past the last page (positive), before the
     * over-flipper reshapes it.
     */
    private float mRawOverFlip;
    /**
     * Extra offset applied to every page; it is whatever the over-flipper returned for
     * mRawOverFlip.
     */
    private float mOverFlip;
    /**
     * Stays -1 until the first flipTo; onLayout neither re-snaps nor peeks while it is negative.
     */
    private int mCurrentPage = -1;
    private final int mTouchSlop;
    private boolean mFlipping;
    private float mLastY;
    private float mDownY;
    private ValueAnimator mAnimator;
    /**
     * Repeat count of a pending peek; 0 means none. onLayout consumes it.
     */
    private int mPeakRepeat;

    public FlipView(Context context) {
        this(context, null);
    }

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
        setOverFlipMode(OverFlipMode.GLOW);
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        // Resetting to -1 makes the clamp in onChanged pick page 0, and makes flipTo report page 0
        // as a change.
        mCurrentPage = -1;
        mObserver.onChanged();
    }

    public void setOverFlipMode(OverFlipMode overFlipMode) {
        mOverFlipMode = overFlipMode;
        // A fresh over-flipper is built for each mode, so any over-flip state held by the old one
        // is dropped.
        mOverFlipper = OverFlipperFactory.create(this, overFlipMode);
    }

    public void setOnFlipListener(OnFlipListener listener) {
        mOnFlipListener = listener;
    }

    public void setOnOverFlipListener(OnOverFlipListener listener) {
        mOnOverFlipListener = listener;
    }

    /**
     * 向下一页掀起四分之一再落回, 提示还有下一页
     * @param once false: 一直重复, 直到被触摸 (下一次布局时开始)
     */
    public void peakNext(boolean once) {
        // With REVERSE mode, a count of 1 lifts the page once and lowers it once. INFINITE keeps
        // bouncing until an ACTION_DOWN cancels mAnimator.
        mPeakRepeat = once ? 1 : ValueAnimator.INFINITE;
        requestLayout();
    }

    private float pageSize() {
        // Page size is the view height, which is 0 before the first layout.
        return getHeight();
    }

    /**
     * Sets the exact distance for the page and lays the pages out. The listener fires only when
     * the page differs from the current one, so re-snapping to the same page after a short drag or
     * a layout is silent.
     */
    private void flipTo(int page) {
        mFlipDistance = page * pageSize();
        updatePages();
        if (page != mCurrentPage) {
            mCurrentPage = page;
            if (mOnFlipListener != null) mOnFlipListener.onFlippedToPage(this, page, mAdapter.getItemId(page));
        }
    }

    /**
     * Each call stores its animator in mAnimator so that the next ACTION_DOWN can cancel it. Since
     * onAnimationEnd also runs after cancel, an interrupted animation still snaps to the nearest
     * page.
     */
    private void animateTo(float from, float to, int repeat) {
        mAnimator = ValueAnimator.ofFloat(from, to);
        mAnimator.setRepeatCount(repeat);
        mAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mAnimator.setDuration(300);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFlipDistance = (Float) animation.getAnimatedValue();
                updatePages();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Rounds to the nearest page: a distance of 2.6 page heights snaps to page 3.
                flipTo(Math.round(mFlipDistance / pageSize()));
            }
        });
        mAnimator.start();
    }

    // 让当前页及其前后页在场, 并按翻页距离摆放
    private void updatePages() {
        if (mAdapter == null || mAdapter.getCount() == 0) return;
        // Flooring the size at 1 keeps the division finite while the height is still 0.
        int size = Math.max(1, (int) pageSize());
        int page = Math.round(mFlipDistance / size);
        // Walks backwards so that removeAt does not shift entries still to be visited. At page 5,
        // only keys 4, 5 and 6 survive.
        for (int i = mPages.size() - 1; i >= 0; i--) {
            if (Math.abs(mPages.keyAt(i) - page) > 1) {
                removeView(mPages.valueAt(i));
                mPages.removeAt(i);
            }
        }
        // Missing pages are made without a convertView and added without a new layout pass. They
        // are measured and laid out to full size at once, because no onLayout will run for them.
        for (int p = Math.max(0, page - 1); p <= Math.min(mAdapter.getCount() - 1, page + 1); p++) {
            if (mPages.get(p) == null) {
                View view = mAdapter.getView(p, null, this);
                mPages.put(p, view);
                addViewInLayout(view, -1, generateDefaultLayoutParams(), true);
                view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
                view.layout(0, 0, getWidth(), getHeight());
            }
        }
        for (int i = 0; i < mPages.size(); i++) {
            // With height 1000, distance 1300 and no over-flip, page 1 sits at -300 and page 2 at
            // 700.
            mPages.valueAt(i).setTranslationY(mPages.keyAt(i) * pageSize() - mFlipDistance - mOverFlip);
        }
        invalidate();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever size the parent offers and measures every page to exactly that size.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).measure(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).layout(0, 0, r - l, b - t);
        // After a size change the distance is recomputed from the new height, so the current page
        // stays aligned.
        if (changed && mCurrentPage >= 0) flipTo(mCurrentPage);
        // A peek needs a next page and a real height. It runs a quarter page toward the next page
        // and is then cleared, so it plays only once.
        if (mPeakRepeat != 0 && mCurrentPage >= 0 && mCurrentPage < mAdapter.getCount() - 1 && getHeight() > 0) {
            float from = mCurrentPage * pageSize();
            animateTo(from, from + pageSize() / 4, mPeakRepeat);
            mPeakRepeat = 0;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes the gesture from children only once vertical travel from the down point passes the
        // touch slop, so taps and small moves still reach the pages.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any snap or peek that is running.
                if (mAnimator != null) mAnimator.cancel();
                mDownY = mLastY = ev.getY();
                mFlipping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mFlipping = true;
                    // mLastY is reset at the moment of capture, so the slop travel does not show
                    // up as a jump.
                    mLastY = ev.getY();
                }
                break;
        }
        return mFlipping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no pages, touches are not consumed.
        if (mAdapter == null || mAdapter.getCount() == 0) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reaches here when no child took the down, so the same down bookkeeping is done.
                onInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE: {
                // A finger moving up gives a positive delta, which advances toward later pages.
                float delta = mLastY - ev.getY();
                mLastY = ev.getY();
                float max = (mAdapter.getCount() - 1) * pageSize();
                // Adding the stored over-flip back means a drag in the other direction unwinds the
                // over-flip before the pages move. With 3 pages of 1000, distance 2000 and delta
                // 150, raw is 2150, so the distance stays 2000 and the over-flip becomes 150.
                float raw = mFlipDistance + mRawOverFlip + delta;
                mFlipDistance = Math.max(0, Math.min(raw, max));
                mRawOverFlip = raw - mFlipDistance;
                mOverFlip = mRawOverFlip == 0 ? 0 : mOverFlipper.calculate(mRawOverFlip, delta, pageSize());
                if (mRawOverFlip != 0 && mOnOverFlipListener != null) {
                    // overFlippingPrevious is true when the pull is past page 0.
                    mOnOverFlipListener.onOverFlip(this, mOverFlipMode, mRawOverFlip < 0, mOverFlipper.getTotalOverFlip(), pageSize());
                }
                updatePages();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // After clearing the over-flip, the target is at most one page from mCurrentPage.
                // With height 1000, on page 2 at distance 2250, the move is 250, which is more
                // than 200, so the target is page 3. A drag of 1.5 pages also targets only page 3.
                mOverFlipper.overFlipEnded();
                mRawOverFlip = mOverFlip = 0;
                int page = mCurrentPage;
                float moved = mFlipDistance - page * pageSize();
                if (moved > pageSize() / 5) page++;
                else if (moved < -pageSize() / 5) page--;
                page = Math.max(0, Math.min(page, mAdapter.getCount() - 1));
                animateTo(mFlipDistance, page * pageSize(), 0);
                break;
            }
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The over-flipper draws above the pages. While it reports more to draw, another frame is
        // requested so its effect keeps animating.
        if (mOverFlipper.draw(canvas)) postInvalidateOnAnimation();
    }

    public interface OnFlipListener {
        void onFlippedToPage(FlipView v, int position, long id);
    }

    public interface OnOverFlipListener {
        void onOverFlip(FlipView v, OverFlipMode mode, boolean overFlippingPrevious, float overFlipDistance, float flipDistancePerPage);
    }
}
