/*
 * Shows a paged grid of menu items with a row of page dots under it. Each size change throws away
 * the children, inflates the layout again, finds the pager and the dot row, and rebuilds the pager
 * adapter from the stored menu list. onMeasure works out width and height (200dp unless the spec
 * is exact, capped under AT_MOST) and copies the height onto the inflated root and the pager.
 * setMenus may run before the first size change, when it only stores the list for init to apply
 * later.
 */
package org.x.views.chatmore;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import org.x.views.R;
import org.x.views.UI;

public class ChatMoreLayout extends LinearLayout {

    private Context mContext;

    private ViewPager mVp;

    private LinearLayout mPageNumberLayout;

    private OnChatMoreMenuListener mMenuClickedListener;

    /**
     * Kept so init can apply it again after each re-inflation, and read by the page-change
     * listener to count pages.
     */
    private List<ChatMoreItemModel> mMenus;

    /**
     * Zero until the first onMeasure; passed to each new page adapter to size grid cells.
     */
    private int mMeasuredWidth;

    private int mMeasuredHeight;

    public ChatMoreLayout(Context context) {
        this(context, null);
    }

    public ChatMoreLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatMoreLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ChatMoreLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    /**
     * init runs on every size change, so the pager, its adapter and the dots are rebuilt each time
     * the view is resized.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mMeasuredWidth = measureWidth(widthMeasureSpec);
        mMeasuredHeight = measureHeight(heightMeasureSpec);
        // Pushes the height onto the children before this view's own dimension is set; before the
        // first init the lookups find nothing and the step does nothing.
        updateViewHeight();
        setMeasuredDimension(mMeasuredWidth, mMeasuredHeight);
    }

    /**
     * Gives the root frame and the pager the measured height so the pager fills the view; a view
     * that has not been inflated yet is skipped.
     */
    private void updateViewHeight() {
        FrameLayout parent = (FrameLayout) findViewById(R.id.chat_more_root);
        if (parent != null) {
            ViewGroup.LayoutParams lp = parent.getLayoutParams();
            lp.height = mMeasuredHeight;
            parent.setLayoutParams(lp);
        }
        if (mVp != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVp.getLayoutParams();
            lp.height = mMeasuredHeight;
            mVp.setLayoutParams(lp);
        }
    }

    private int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // Example: for a non-exact spec at density 2, the 200dp default is 400px; AT_MOST 150
        // gives 150, UNSPECIFIED gives 400.
        if (specMode == MeasureSpec.EXACTLY) { // fill_parent or 100dp
            result = specSize;
        } else {
            // wrap_content
            result = UI.dip2px(mContext, 200);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Same rules as the width: exact size, else 200dp, capped by an AT_MOST size.
     */
    private int measureHeight(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) { // fill_parent or 100dp
            result = specSize;
        } else {
            // wrap_content
            result = UI.dip2px(mContext, 200);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Required because init repeats on every size change; without it each resize would add
        // another inflated copy.
        removeAllViews();
        inflater.inflate(R.layout.layout_chat_more, this);

        mVp = (ViewPager) findViewById(R.id.chat_more_vp);
        mPageNumberLayout = (LinearLayout) findViewById(R.id.chat_more_page_number);

        // Page count is worked out again on each swipe, e.g. 10 menus / 8 per page = 1.25, ceiling
        // 2 dots.
        mVp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setPageNumber(position, (int) Math.ceil(mMenus.size() * 1f / ChatMorePageAdapter.SIMPLE_PAGE_COUNT));
            }
        });

        // Only after a real measure; before that the height would be zero.
        if (mMeasuredHeight > 0) {
            updateViewHeight();
        }
        if (mMenus != null) {
            setMenus(mMenus);
        }
    }

    /**
     * Builds a new adapter with the current measured size and the stored click listener, then
     * clears the dot row so setPageNumber creates the dots again.
     */
    public void setMenus(List<ChatMoreItemModel> menus) {
        mMenus = menus;
        if (mVp != null) {
            ChatMorePageAdapter adapter = new ChatMorePageAdapter(mMeasuredWidth, mMeasuredHeight, menus);
            if (mMenuClickedListener != null) {
                adapter.setOnMenuClickedListener(mMenuClickedListener);
            }
            mVp.setAdapter(adapter);

            mPageNumberLayout.removeAllViews();

            // An empty list gives a page count of 0, so no dots appear even though the page
            // adapter still shows one blank page.
            setPageNumber(0, (int) Math.ceil(menus.size() * 1f / ChatMorePageAdapter.SIMPLE_PAGE_COUNT));
        }
    }

    /**
     * Walks max(existing, needed) dots: it reuses existing ones, appends new 10dp dots with 3dp
     * side margins, and hides the extras. Example: 3 dots and pageCount 2 means index 2 is set
     * GONE. Only the dot at position is marked selected.
     */
    public void setPageNumber(int position, int pageCount) {
        ImageView ivCur;
        int hasCount = mPageNumberLayout.getChildCount(), forMax = Math.max(hasCount, pageCount);
        for (int i = 0; i < forMax; i++) {
            if (pageCount <= hasCount) {
                if (i >= pageCount) {
                    mPageNumberLayout.getChildAt(i).setVisibility(View.GONE);
                    continue;
                } else {
                    ivCur = (ImageView) mPageNumberLayout.getChildAt(i);
                }
            } else {
                if (i < hasCount) {
                    ivCur = (ImageView) mPageNumberLayout.getChildAt(i);
                } else {
                    ivCur = new ImageView(mContext);
                    ivCur.setBackgroundResource(R.drawable.chat_more_pager_indicator);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UI.dpToPx(mContext, 10.0f), UI.dpToPx(mContext, 10.0f));
                    ivCur.setLayoutParams(params);
                    // The margins are set after setLayoutParams but on the same params object, so
                    // they still take effect when the view is added.
                    params.leftMargin = UI.dpToPx(mContext, 3.0f);
                    params.rightMargin = UI.dpToPx(mContext, 3.0f);
                    mPageNumberLayout.addView(ivCur);
                }
            }
            ivCur.setId(i);
            ivCur.setSelected(i == position);
            ivCur.setVisibility(VISIBLE);
        }
    }

    /**
     * Passes the listener to the current adapter if there is one; otherwise setMenus picks it up
     * from the field.
     */
    public void setOnMenuClickedListener(OnChatMoreMenuListener listener) {
        mMenuClickedListener = listener;
        if (mVp != null && mVp.getAdapter() != null) {
            ((ChatMorePageAdapter) mVp.getAdapter()).setOnMenuClickedListener(mMenuClickedListener);
        }
    }
}
