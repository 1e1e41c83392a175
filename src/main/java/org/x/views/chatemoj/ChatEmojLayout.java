/*
 * Emoji panel that inflates layout_chat_more into itself and pads the emoji list to a multiple of
 * SIMPLE_PAGE_COUNT. It feeds that list to a ViewPager through ChatEmojPageAdapter, with a dot row
 * marking the current page. onMeasure works out the size, defaulting to 200dp, and pushes the
 * height onto the root frame and the pager. onSizeChanged rebuilds all content through init. A
 * listener set before or after init reaches the current page adapter.
 */
package org.x.views.chatemoj;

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

import io.github.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.x.views.R;
import org.x.views.UI;

/**
 * 显示表情的layout
 */

public class ChatEmojLayout extends LinearLayout {

    private Context mContext;

    private LinearLayout mPageNumberLayout;

    private ViewPager mVp;

    private ArrayList<Emojicon> mEmojicons;

    private OnEmojiconsListener mOnEmojiconsListener;

    /**
     * Written in onMeasure and read when the page adapter is built; init runs from onSizeChanged,
     * so the measured values are in place by then.
     */
    private int mMeasuredWidth;// 父容器的宽高

    private int mMeasuredHeight;

    public ChatEmojLayout(Context context) {
        this(context, null);
    }

    public ChatEmojLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatEmojLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ChatEmojLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size change discards and reinflates the children, which resets the pager to page
        // 0.
        init();
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mMeasuredWidth = measureWidth(widthMeasureSpec);
        mMeasuredHeight = measureHeight(heightMeasureSpec);
        // Child heights are adjusted before this view reports its own measured size.
        updateViewHeight();
        setMeasuredDimension(mMeasuredWidth, mMeasuredHeight);
    }

    private void updateViewHeight() {
        // Returns null before init has inflated the layout, so the lookup is guarded.
        FrameLayout parent = (FrameLayout) findViewById(R.id.chat_more_root);
        if (parent != null) {
            ViewGroup.LayoutParams params = parent.getLayoutParams();
            params.height = mMeasuredHeight;
            parent.setLayoutParams(params);
        }

        if (mVp != null) {
            // 调整viewpager高度
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mVp.getLayoutParams();
            params.height = mMeasuredHeight;
            mVp.setLayoutParams(params);
        }
    }

    /**
     * With EXACTLY the spec size is used; otherwise the width is 200dp, capped by the spec size
     * under AT_MOST. For example, AT_MOST 150px at density 1 gives 150.
     */
    private int measureWidth(int widthMeasureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        if (specMode == MeasureSpec.EXACTLY) {// 精确或match_parent时
            result = specSize;
        } else {
            result = UI.dip2px(mContext, 200);
            if (specMode == MeasureSpec.AT_MOST) {// wrap_content时可设定的最大值
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Uses the same rule as measureWidth, applied to the height.
     */
    private int measureHeight(int heightMeasureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = UI.dip2px(mContext, 200);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Clearing the children first stops repeated size changes from stacking up copies of the
        // inflated layout.
        removeAllViews();
        inflater.inflate(R.layout.layout_chat_more, this);

        mVp = (ViewPager) findViewById(R.id.chat_more_vp);
        mPageNumberLayout = (LinearLayout) findViewById(R.id.chat_more_page_number);

        mVp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int position) {
                // The page count is the padded list size divided by SIMPLE_PAGE_COUNT, rounded up.
                setPageNumber(position, (int) Math.ceil(mEmojicons.size() * 1.0f / ChatEmojPageAdapter.SIMPLE_PAGE_COUNT));
            }
        });

        // 如果已经测量高度了，更新一次
        if (mMeasuredHeight > 0) {
            updateViewHeight();
        }

        List<Emojicon> emojicons = Arrays.asList(Emojicon.getEmojicons(1));
        // The list is copied into an ArrayList because Arrays.asList is fixed-size and the padding
        // below appends to it.
        mEmojicons = new ArrayList<>(emojicons);

        if (mEmojicons.size() % ChatEmojPageAdapter.SIMPLE_PAGE_COUNT != 0) {// 刚好填满，就不填充空的icon了

            // addCount equals SIMPLE_PAGE_COUNT minus the remainder. For 60 emojis, 60 % 27 = 6,
            // so 21 placeholders are added, giving 81 entries, exactly 3 pages.
            int addCount = ChatEmojPageAdapter.SIMPLE_PAGE_COUNT - (mEmojicons.size() - mEmojicons.size() / ChatEmojPageAdapter.SIMPLE_PAGE_COUNT * ChatEmojPageAdapter.SIMPLE_PAGE_COUNT);
            for (int i = 0; i < addCount; i++) {
                mEmojicons.add(Emojicon.fromChars(""));
            }
        }

        fillEmoj();
    }

    private void fillEmoj() {
        // The adapter captures the measured size at this moment, so later measure passes do not
        // reach it until the next init.
        ChatEmojPageAdapter adapter = new ChatEmojPageAdapter(mMeasuredWidth, mMeasuredHeight, mEmojicons);
        mVp.setAdapter(adapter);
        if (mOnEmojiconsListener != null) {
            adapter.setOnEmojiconsListener(mOnEmojiconsListener);
        }

        // Emptying the dot row makes setPageNumber create every dot afresh for the new pager.
        mPageNumberLayout.removeAllViews();
        setPageNumber(0, (int) Math.ceil(mEmojicons.size() * 1.0f / ChatEmojPageAdapter.SIMPLE_PAGE_COUNT));
    }

    /**
     * Reuses the existing dot views, hides any beyond pageCount and creates the missing ones. For
     * example, with 3 dots and pageCount 2, dot 2 is set to GONE; with 1 dot and pageCount 3, two
     * new dots are added.
     */
    public void setPageNumber(int position, int pageCount) {
        int hasCount = mPageNumberLayout.getChildCount();// 当前拥有的个数
        for (int i = 0, forMax = Math.max(hasCount, pageCount); i < forMax; i++) {
            ImageView ivCur;
            if (pageCount <= hasCount) {
                if (i >= pageCount) {
                    mPageNumberLayout.getChildAt(i).setVisibility(View.GONE);
                    continue;
                } else {
                    ivCur = (ImageView) mPageNumberLayout.getChildAt(i);
                }
            } else {
                if (i >= hasCount) {
                    ivCur = new ImageView(mContext);
                    ivCur.setBackgroundResource(R.drawable.chat_more_pager_indicator);
                    LinearLayout.LayoutParams params = new LayoutParams(UI.dpToPx(mContext, 10), UI.dpToPx(mContext, 10));
                    ivCur.setLayoutParams(params);
                    // The margins change the same params object already attached to the dot, so
                    // they still apply.
                    params.leftMargin = UI.dpToPx(mContext, 3);
                    params.rightMargin = UI.dpToPx(mContext, 3);
                    mPageNumberLayout.addView(ivCur);
                } else {
                    ivCur = (ImageView) mPageNumberLayout.getChildAt(i);
                }
            }

            ivCur.setId(i);
            // Only the dot at position is selected; every other visible dot is cleared.
            ivCur.setSelected(i == position);
            ivCur.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The listener is stored for the adapter that fillEmoj creates next, and it is also handed to
     * the current adapter if one exists.
     */
    public void setOnEmojiconsListener(OnEmojiconsListener onEmojiconsListener) {
        mOnEmojiconsListener = onEmojiconsListener;
        if (mVp != null) {
            if (mVp.getAdapter() != null && mVp.getAdapter() instanceof ChatEmojPageAdapter) {
                ((ChatEmojPageAdapter) mVp.getAdapter()).setOnEmojiconsListener(mOnEmojiconsListener);
            }
        }
    }
}
