/*
 * A horizontally scrolling tab bar: a SlidingTabStrip of TextView tabs sits inside the scroll view
 * and paints a rounded indicator behind the selected tab. addTab appends a tab, records its index
 * and selects it when nothing is selected yet, so the first tab added becomes the selection.
 * selectTab is the single path for changes: it recolours all tabs, scrolls the selection toward
 * the centre and then notifies listeners. mSelectedTab is shared between selectTab and the strip's
 * onDraw.
 */
package org.x.user.bid.widget.copytab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.x.conf.Const;

/**
 * 圆角指示器的 TabLayout
 */
public class RoundTabLayout extends HorizontalScrollView {

    private final SlidingTabStrip mTabStrip;
    private final List<Tab> mTabs = new ArrayList<>();
    private final List<OnTabSelectedListener> mListeners = new ArrayList<>();
    private Tab mSelectedTab;
    /**
     * Defaults to 0, which gives a square indicator until a radius is set.
     */
    private float mIndicatorRadius;

    public RoundTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabStrip = new SlidingTabStrip(context);
        // A wrap-content width lets the strip grow wider than the scroll view so that it can
        // scroll.
        addView(mTabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setSelectedTabIndicatorRadisu(float radius) {
        mIndicatorRadius = radius;
        mTabStrip.invalidate();
    }

    public void postInvalidateOnAnimationTabStrip() {
        mTabStrip.postInvalidateOnAnimation();
    }

    public Tab newTab() {
        return new Tab();
    }

    public void addTab(Tab tab) {
        tab.mPosition = mTabs.size();
        mTabs.add(tab);
        mTabStrip.addView(tab.mView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        if (mSelectedTab == null) {
            selectTab(tab);
        }
    }

    public Tab getTabAt(int index) {
        return index < 0 || index >= mTabs.size() ? null : mTabs.get(index);
    }

    public int getTabCount() {
        return mTabs.size();
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        mListeners.add(listener);
    }

    void selectTab(Tab tab) {
        Tab previous = mSelectedTab;
        mSelectedTab = tab;
        for (Tab t : mTabs) {
            // Selected text is white over the indicator, and every other tab is dark grey.
            t.mView.setTextColor(t == tab ? Color.WHITE : Color.DKGRAY);
        }
        mTabStrip.invalidate();
        // Example: a view 300 wide and a tab at left 400 that is 100 wide give 400 - (300 - 100) /
        // 2 = 300, passed with bounds 0 and max(0, 800 - 300) = 500 for a strip 800 wide. Before
        // layout every width is 0.
        smoothScrollTo(MathUtils.constrain(tab.mView.getLeft() - (getWidth() - tab.mView.getWidth()) / 2, 0, Math.max(0, mTabStrip.getWidth() - getWidth())), 0);
        // Iterates over a copy so a listener may add listeners during a callback; state and
        // colours are already updated when listeners run. Picking the current tab again sends only
        // onTabReselected; otherwise onTabUnselected goes to the previous tab, if any, and then
        // onTabSelected to the new one.
        for (OnTabSelectedListener listener : new ArrayList<>(mListeners)) {
            if (previous == tab) {
                listener.onTabReselected(tab);
            } else {
                if (previous != null) {
                    listener.onTabUnselected(previous);
                }
                listener.onTabSelected(tab);
            }
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public class Tab {
        private final TextView mView;
        private int mPosition;

        Tab() {
            mView = new TextView(getContext());
            mView.setGravity(Gravity.CENTER);
            // 12 dp on each side, rounded to pixels: density 2 gives 24 px.
            int padding = Math.round(12 * getResources().getDisplayMetrics().density);
            mView.setPadding(padding, 0, padding, 0);
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select();
                }
            });
        }

        public Tab setText(CharSequence text) {
            mView.setText(text);
            return this;
        }

        public CharSequence getText() {
            return mView.getText();
        }

        public int getPosition() {
            return mPosition;
        }

        public void select() {
            selectTab(this);
        }
    }

    private class SlidingTabStrip extends LinearLayout {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF mRect = new RectF();

        SlidingTabStrip(Context context) {
            super(context);
            // Without this a LinearLayout skips onDraw, and no indicator appears.
            setWillNotDraw(false);
            mPaint.setColor(Const.DarkGreen);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mSelectedTab != null) {
                View tab = mSelectedTab.mView;
                mRect.set(tab.getLeft(), tab.getTop(), tab.getRight(), tab.getBottom());
                // The radius is passed with bounds 0 and half the tab height, so a 40 px tall tab
                // caps it at 20.
                float radius = MathUtils.constrain(mIndicatorRadius, 0f, mRect.height() / 2);
                canvas.drawRoundRect(mRect, radius, radius, mPaint);
            }
        }
    }
}
