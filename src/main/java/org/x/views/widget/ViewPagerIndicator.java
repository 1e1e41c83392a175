/*
 * A horizontal LinearLayout of TextView tabs, each a fixed share of the screen width. setViewPager
 * wires tab clicks to pages and adds a page listener: scrolling updates the triangle and the
 * scroll offset through scroll, and a page change recolours tabs through highlight. dispatchDraw
 * draws the triangle after the tabs at mIndicatorLeft. Titles must be set before setViewPager,
 * since click listeners go only on tabs that already exist.
 */
package org.x.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.x.views.UI;

/**
 * ViewPager 的标签栏: 一屏显示 tabVisibleCount 个标签, 当前页的标签高亮, 下方的三角随翻页移动, 标签多时随之横向滚动
 */
public class ViewPagerIndicator extends LinearLayout {

    private static final int COLOR_NORMAL = 0x99FFFFFF;
    private static final int COLOR_HIGHLIGHT = 0xFFFFFFFF;

    /**
     * Read when tabs are created and on each scroll; changing it later does not resize existing
     * tabs.
     */
    private int mTabVisibleCount = 4;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Left edge, in content coordinates, of the tab under the triangle; fractional while paging.
     */
    private float mIndicatorLeft;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mPaint.setColor(COLOR_HIGHLIGHT);
    }

    public void setTabVisibleCount(int count) {
        mTabVisibleCount = count;
    }

    public void setTabItemTitles(List<CharSequence> titles) {
        removeAllViews();
        for (CharSequence title : titles) {
            TextView tab = new TextView(getContext());
            tab.setText(title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setTextColor(COLOR_NORMAL);
            // Tab width comes from the screen width, not from this view's width.
            addView(tab, new LayoutParams(tabWidth(), LayoutParams.MATCH_PARENT));
        }
    }

    public void refreshTabItemTitles(List<CharSequence> titles) {
        // Only tabs that exist and have a matching title are renamed; the rest keep their text.
        for (int i = 0; i < getChildCount() && i < titles.size(); i++) {
            ((TextView) getChildAt(i)).setText(titles.get(i));
        }
    }

    public void setViewPager(final ViewPager viewPager, int position) {
        for (int i = 0; i < getChildCount(); i++) {
            final int page = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scroll(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                highlight(position);
            }
        });
        viewPager.setCurrentItem(position);
        // Highlight and scroll are applied directly as well, so the tabs are right even if the
        // pager raises no callback for this position.
        highlight(position);
        scroll(position, 0);
    }

    private int tabWidth() {
        // Screen 1080 with 4 visible tabs gives 270; max(1, …) prevents division by zero.
        return getResources().getDisplayMetrics().widthPixels / Math.max(1, mTabVisibleCount);
    }

    private void highlight(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? COLOR_HIGHLIGHT : COLOR_NORMAL);
        }
    }

    // 三角跟着翻页移动; 标签超出一屏时, 让当前标签保持在倒数第二个可见位置
    private void scroll(int position, float offset) {
        int tabWidth = tabWidth();
        // Tab width 270 at position 2 with offset 0.5 puts the triangle's tab at 675.
        mIndicatorLeft = (position + offset) * tabWidth;
        int max = Math.max(0, (getChildCount() - mTabVisibleCount) * tabWidth);
        // With 8 tabs, 4 visible and width 270, the scroll is capped at 1080. At position 5 the
        // scroll is 810, leaving tab 5 at 540, in the third slot; early positions clamp to 0.
        scrollTo((int) Math.max(0, Math.min(max, (position + offset - (mTabVisibleCount - 2)) * tabWidth)), 0);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // No triangle when there are no tabs.
        if (getChildCount() > 0) drawIndicator(canvas, mIndicatorLeft, tabWidth());
    }

    /**
     * Draws an upward triangle on the bottom edge, its base twice half wide, centred on the tab.
     * The canvas is already offset by the scroll, so left is in content coordinates.
     */
    protected void drawIndicator(Canvas canvas, float left, int tabWidth) {
        float half = UI.dip2px(getContext(), 6), center = left + tabWidth / 2f;
        Path path = new Path();
        path.moveTo(center - half, getHeight());
        path.lineTo(center + half, getHeight());
        path.lineTo(center, getHeight() - half);
        path.close();
        canvas.drawPath(path, mPaint);
    }
}
