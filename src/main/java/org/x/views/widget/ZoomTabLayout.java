/*
 * A TabLayout whose tabs' custom text views grow and brighten for the selected page and shrink and
 * dim for the others, with scale and alpha blended while a ViewPager is dragged.
 * setupWithViewPager installs an inner page listener. Its scroll callbacks go to updateView, which
 * works out direction and calls gotoLeft or gotoRight; those set the shared fields mCurrentPager,
 * mNextPager and mOffset, which animText then reads for every tab. A page selected while the pager
 * is idle goes through adjustTabStatus instead. Both paths resize text views from base widths
 * cached in mWidths.
 */
package org.x.views.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import org.x.views.R;

public class ZoomTabLayout extends TabLayout {
    /**
     * -1 means no scroll offset has been seen yet; updateView stores the first offset it receives.
     */
    private float mLastKnownPositionOffset = -1.0f;
    private int mLastKnownPosition = 0;
    private int mCurrentPager = 0;
    private int mNextPager = 0;
    /**
     * Progress from 0 to 1 toward mNextPager, written by gotoLeft/gotoRight and read by animText.
     */
    private float mOffset = 1.0f;

    private float mTextScale = 1.25f;
    private float mTextAlpha = 1.0f;
    private float mNormalTextAlpha = 0.8f;

    private int mCustomTabTextViewId;
    /**
     * Unscaled widths keyed by tab index, so each scale is applied to the base width rather than
     * to an already scaled one.
     */
    private ArrayMap<Integer, Integer> mWidths = new ArrayMap<>();
    private ZoomOnPagerChangeListener mZoomListener;

    public ZoomTabLayout(Context context) {
        this(context, null);
    }

    public ZoomTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.ZoomTabLayout, defStyleAttr, 0);
        // Without the attribute the id stays -1, and adjustTabStatus and animText then change
        // nothing.
        mCustomTabTextViewId =
            typedArray.getResourceId(R.styleable.ZoomTabLayout_customTabTextViewId, -1);

        typedArray.recycle();
    }

    @Override public void setupWithViewPager(@Nullable ViewPager viewPager) {
        super.setupWithViewPager(viewPager);
        // Cached widths belong to the previous tabs, so they are dropped.
        mWidths.clear();
        if (viewPager != null) {
            // Removes the listener added by an earlier call before adding a new one.
            viewPager.removeOnPageChangeListener(mZoomListener);
            mZoomListener = new ZoomOnPagerChangeListener(this);
            viewPager.addOnPageChangeListener(mZoomListener);
        }
        // Child 0 is treated as the container of the tab views, and each tab's padding is cleared.
        ViewGroup tabLayoutChildView = (ViewGroup) getChildAt(0);
        if (tabLayoutChildView != null) {
            for (int i = 0; i < tabLayoutChildView.getChildCount(); i++) {
                View view = tabLayoutChildView.getChildAt(i);
                view.setPadding(0, 0, 0, 0);
            }
        }
    }

    public void adjustTabStatus(int position) {
        for (int i = 0; i < getTabCount(); i++) {
            View view = getTabAt(i).getCustomView();
            // Stops at the first tab without a custom view, so later tabs are left as they are.
            if (view == null || mCustomTabTextViewId == -1) break;
            TextView textView = view.findViewById(mCustomTabTextViewId);
            if (position == i) {
                textView.setScaleX(mTextScale);
                textView.setScaleY(mTextScale);
                textView.setAlpha(mTextAlpha);
                adjustTabViewWidth(i, textView, mTextScale);
            } else {
                textView.setScaleX(1.0f);
                textView.setScaleY(1.0f);
                textView.setAlpha(mNormalTextAlpha);
                adjustTabViewWidth(i, textView, 1.0f);
            }
        }
    }

    private void adjustTabViewWidth(int position, TextView view, float scale) {
        Integer width = mWidths.get(position);
        // A width of 0 is not cached, so the next call measures again; until then setWidth is
        // skipped. With a base of 100 and a scale of 1.25, the width becomes 125.
        if (width == null || width == 0) {
            width = view.getMeasuredWidth();
            mWidths.put(position, width);
        }
        if (width != 0) {
            int reqWidth = (int) (width * scale);
            view.setWidth(reqWidth);
        }
    }

    // Works out the scroll direction from the offset change and animates the tabs in between.
    private void updateView(int position, float positionOffset) {
        // Rounding picks the page that is mostly on screen; position 2 with offset 0.6 gives 3.
        // Positions outside the tabs are ignored.
        int roundedPosition = Math.round(position + positionOffset);
        if (roundedPosition < 0 || roundedPosition >= getTabCount()) {
            return;
        }
        if (mLastKnownPositionOffset == -1) {
            mLastKnownPositionOffset = positionOffset;
        }
        // An unchanged offset gives no direction, so nothing is animated.
        if (positionOffset == mLastKnownPositionOffset) {
            return;
        }
        float mPositionOffset = positionOffset;
        // A previous offset resting on a page edge is snapped to the edge nearer the new offset,
        // so the comparisons below read the direction correctly.
        if (mLastKnownPositionOffset == 0 || mLastKnownPositionOffset == 1) {
            if (mPositionOffset > 0.5f) {
                mLastKnownPositionOffset = 1.0f;
            } else {
                mLastKnownPositionOffset = 0;
            }
        }
        if (position > mLastKnownPosition) {
            mLastKnownPosition = position - 1;
            if (mLastKnownPositionOffset > mPositionOffset) {
                // Example: the last call had position 1 and offset 0.9, and this one has 2 and
                // 0.05. That gives gotoRight(2, 3, 0.05), which continues toward page 3. With
                // offset 0 instead, it gives gotoRight(1, 2, 1), so page 2 ends fully enlarged.
                if (mPositionOffset == 0) {
                    mPositionOffset = 1.0f;
                } else {
                    mLastKnownPosition = position;
                }
                mCurrentPager = mLastKnownPosition;
                int nextPager = mLastKnownPosition + 1;
                gotoRight(mCurrentPager, nextPager, mPositionOffset);
            } else {
                mCurrentPager = mLastKnownPosition + 1;
                int nextPager = mLastKnownPosition;
                gotoLeft(mCurrentPager, nextPager, mPositionOffset);
            }
        } else {
            mLastKnownPosition = position;
            // A falling offset at the same or a lower position means moving left. Position 1 with
            // offset 0.3 gives current 2, next 1 and mOffset 0.7.
            if (mLastKnownPositionOffset > mPositionOffset) {
                mCurrentPager = mLastKnownPosition + 1;
                int nextPager = mLastKnownPosition;
                gotoLeft(mCurrentPager, nextPager, mPositionOffset);
            } else {
                if (mPositionOffset == 0) {
                    mPositionOffset = 1.0f;
                }
                mCurrentPager = mLastKnownPosition;
                int nextPager = mLastKnownPosition + 1;
                gotoRight(mCurrentPager, nextPager, mPositionOffset);
            }
        }

        // Stores the raw values, not the snapped offset, for the next comparison.
        mLastKnownPosition = position;
        mLastKnownPositionOffset = positionOffset;
    }

    private void gotoLeft(int current, int next, float offset) {
        mCurrentPager = current;
        mNextPager = next;
        // Inverted, so mOffset still measures progress toward the next tab when moving left.
        mOffset = 1.0f - offset;
        for (int position = 0; position < getTabCount(); position++) {
            animText(position);
        }
    }

    private void gotoRight(int current, int next, float offset) {
        mCurrentPager = current;
        mNextPager = next;
        mOffset = offset;
        for (int position = 0; position < getTabCount(); position++) {
            animText(position);
        }
    }

    private void animText(int position) {
        View view = getTabAt(position).getCustomView();
        if (view == null || mCustomTabTextViewId == -1) return;
        TextView textView = view.findViewById(mCustomTabTextViewId);
        float scale;
        float alpha;
        if (position == mNextPager) {
            // With a scale of 1.25 and mOffset 0.4, the next tab gets scale 1.1 and alpha 0.88,
            // and the current tab gets 1.15 and 0.92.
            scale = 1.0f + (mTextScale - 1.0f) * mOffset;
            alpha = mNormalTextAlpha + (mTextAlpha - mNormalTextAlpha) * mOffset;
        } else if (position == mCurrentPager) {
            scale = 1.0f + (mTextScale - 1.0f) * (1.0f - mOffset);
            alpha =
                mNormalTextAlpha + (mTextAlpha - mNormalTextAlpha) * (1.0f - mOffset);
        } else {
            // All other tabs are reset, so a tab left partly scaled by a fast swipe returns to
            // normal.
            scale = 1.0f;
            alpha = mNormalTextAlpha;
        }
        textView.setAlpha(alpha);
        textView.setScaleX(scale);
        textView.setScaleY(scale);
        adjustTabViewWidth(position, textView, scale);
    }

    /**
     * Keeps TabLayout's default tab tracking through the super calls and adds the zoom effect.
     */
    public class ZoomOnPagerChangeListener extends TabLayoutOnPageChangeListener {
        private int mScrollState;
        private final WeakReference<TabLayout> mTabLayoutRef1;

        public ZoomOnPagerChangeListener(TabLayout tabLayout) {
            super(tabLayout);
            mTabLayoutRef1 = new WeakReference<>(tabLayout);
        }

        @Override public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            mScrollState = state;
        }

        @Override public void onPageSelected(int position) {
            super.onPageSelected(position);
            // While dragging or settling, onPageScrolled already animates the tabs, so the final
            // state is applied here only when the pager is idle.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                adjustTabStatus(position);
            }
        }

        @Override public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            TabLayout tabLayout = mTabLayoutRef1.get();
            // The weak reference only gates the update; updateView acts on the enclosing
            // ZoomTabLayout.
            if (tabLayout != null) {
                updateView(position, positionOffset);
            }
        }
    }
}
