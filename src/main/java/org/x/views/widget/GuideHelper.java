/*
 * Covers the activity's window with a translucent full-screen FrameLayout and shows one page of
 * tips on it at a time. Pages are registered with addPage before show, which attaches the overlay
 * to the decor view and calls nextPage; mCurrent starts at -1 so that call shows page 0. nextPage
 * replaces the overlay's children with the current page's tips and detaches the overlay once past
 * the last page. Pages advance by a tap where the page allows it, by the 3-second timer when auto
 * play is on, or by direct calls.
 */
package org.x.views.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手引导: 在界面上盖一层半透明遮罩, 一页页地显示提示 (自定义 View 按 gravity 放在屏幕上, 或图片按 gravity 放在目标 View 旁)
 */
public class GuideHelper {

    private final Activity mActivity;
    private final FrameLayout mLayout;
    private final List<TipData[]> mPages = new ArrayList<>();
    /**
     * Parallel to mPages: entry i says whether tapping the overlay advances page i.
     */
    private final List<Boolean> mClickNext = new ArrayList<>();
    private int mCurrent = -1;
    private boolean mAutoPlay;

    public GuideHelper(Activity activity) {
        mActivity = activity;
        mLayout = new FrameLayout(activity);
        mLayout.setBackgroundColor(0xB0000000);
        mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the flag of the page now shown, so taps on a page added with clickNext
                // false do nothing.
                if (mClickNext.get(mCurrent)) nextPage();
            }
        });
    }

    public View inflate(int layoutId) {
        // Inflated with the overlay as parent but not attached, so the root gets
        // FrameLayout.LayoutParams from its XML, which nextPage then reuses.
        return LayoutInflater.from(mActivity).inflate(layoutId, mLayout, false);
    }

    /**
     * @param clickNext 点击遮罩即翻到下一页
     */
    public void addPage(boolean clickNext, TipData... tips) {
        mPages.add(tips);
        mClickNext.add(clickNext);
    }

    /**
     * @param autoPlay 每页停留 3 秒后自动翻页
     */
    public void show(boolean autoPlay) {
        mAutoPlay = autoPlay;
        ((ViewGroup) mActivity.getWindow().getDecorView()).addView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        nextPage();
    }

    public void nextPage() {
        if (++mCurrent >= mPages.size()) {
            dismiss();
            return;
        }
        mLayout.removeAllViews();
        for (TipData tip : mPages.get(mCurrent)) {
            View view = tip.view;
            if (view == null) {
                // A tip without a view is shown as an image of its drawable resource.
                view = new ImageView(mActivity);
                ((ImageView) view).setImageResource(tip.drawableRes);
            }
            // Keeps params that came from inflate and gives anything else wrap-content params; the
            // gravity is set either way, and placeBeside overrides it for tips with a target.
            FrameLayout.LayoutParams lp = view.getLayoutParams() instanceof FrameLayout.LayoutParams
                    ? (FrameLayout.LayoutParams) view.getLayoutParams() : new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = tip.gravity;
            if (tip.target != null) {
                placeBeside(view, lp, tip.target, tip.gravity);
            }
            mLayout.addView(view, lp);
        }
        if (mAutoPlay) {
            // The delayed step checks the page it was scheduled for, so a page turned early by a
            // tap is not skipped again by its old timer.
            final int page = mCurrent;
            mLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mCurrent == page) nextPage();
                }
            }, 3000);
        }
    }

    // 按 gravity 放在 target 的上/下/左/右, 另一方向居中
    private void placeBeside(View view, FrameLayout.LayoutParams lp, View target, int gravity) {
        int[] location = new int[2];
        target.getLocationInWindow(location);
        // Measured unbounded so the tip's own size is known before it is attached.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = view.getMeasuredWidth(), h = view.getMeasuredHeight();
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK, horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        // Window coordinates become margins from the overlay's top-left. Example: target at y 500,
        // 80 high, tip 40 high: TOP gives 460, BOTTOM 580, anything else centres it at 520.
        lp.topMargin = vertical == Gravity.TOP ? location[1] - h
                : vertical == Gravity.BOTTOM ? location[1] + target.getHeight() : location[1] + (target.getHeight() - h) / 2;
        lp.leftMargin = horizontal == Gravity.LEFT ? location[0] - w
                : horizontal == Gravity.RIGHT ? location[0] + target.getWidth() : location[0] + (target.getWidth() - w) / 2;
    }

    public void dismiss() {
        ((ViewGroup) mActivity.getWindow().getDecorView()).removeView(mLayout);
    }

    public static class TipData {
        View view;
        int drawableRes;
        final int gravity;
        View target;

        public TipData(View view, int gravity) {
            this.view = view;
            this.gravity = gravity;
        }

        public TipData(int drawableRes, int gravity, View target) {
            this.drawableRes = drawableRes;
            this.gravity = gravity;
            this.target = target;
        }
    }
}
