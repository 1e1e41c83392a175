/*
 * Stacks a content view under a folder panel in one FrameLayout and controls whether the panel is
 * shown. showFolderView measures the panel, places it above or below a screen point using its top
 * margin, and tells the listener; hideFolderView hides it and tells the listener. While the panel
 * is shown, a touch-down outside its vertical band and outside every registered rect hides it and
 * is consumed, so the content underneath never gets that touch.
 */
package org.x.dashboard;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.x.views.dashboard.FrameArrowLayout;

/**
 * 首页的文件夹层: 内容之上弹出底部按钮的文件夹, 箭头指向按钮; 点在文件夹和底部按钮之外即收起
 */
public class Layout extends FrameLayout {
    public View mContentView;
    private FrameArrowLayout mFolderView;
    private final List<Rect> mRects = new ArrayList<>();
    private OnLayoutChangedListener mListener;

    public interface OnLayoutChangedListener {
        void onLayoutShowOrHide(boolean isShow);
    }

    public Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentView(View view) {
        mContentView = view;
        // Index 0 keeps the content below any view added later, such as the folder panel.
        addView(view, 0);
    }

    public void setFolderView(int layoutId) {
        // Must run before showFolderView, which uses mFolderView without a null check.
        mFolderView = (FrameArrowLayout) LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        mFolderView.setVisibility(GONE);
        addView(mFolderView);
    }

    public void setOnLayoutChangedListener(OnLayoutChangedListener listener) {
        mListener = listener;
    }

    public void clearRects() {
        mRects.clear();
    }

    // 底部按钮在屏幕上的区域: 文件夹打开时点它们照常交给按钮
    public void addRect(Rect rect) {
        mRects.add(rect);
    }

    public boolean isShowFolderView() {
        return mFolderView != null && mFolderView.getVisibility() == VISIBLE;
    }

    /**
     * x, y: 箭头所指的屏幕坐标; isPopupDown: 文件夹在 y 之下, 否则在 y 之上
     */
    public void showFolderView(org.x.core.Context ctx, int x, int y, boolean isPopupDown) {
        int[] origin = new int[2];
        getLocationOnScreen(origin);
        // Measuring first gives the panel's height before it has been laid out, which the upward
        // placement needs.
        mFolderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
        LayoutParams lp = (LayoutParams) mFolderView.getLayoutParams();
        // Turns screen y into this view's coordinates. When the panel opens upward, its bottom
        // edge sits at y. Example: with the view's top at screen 100, y at 900 and a panel height
        // of 300, opening upward gives topMargin 900 − 100 − 300 = 500.
        lp.topMargin = y - origin[1] - (isPopupDown ? 0 : mFolderView.getMeasuredHeight());
        mFolderView.setLayoutParams(lp);
        mFolderView.render(x - origin[0], isPopupDown);
        mFolderView.setVisibility(VISIBLE);
        if (mListener != null) mListener.onLayoutShowOrHide(true);
    }

    public void hideFolderView() {
        if (!isShowFolderView()) return;
        mFolderView.setVisibility(GONE);
        if (mListener != null) mListener.onLayoutShowOrHide(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && isShowFolderView()) {
            // The panel test checks only its vertical band, in this view's coordinates, while the
            // rects are tested with raw screen coordinates.
            boolean keep = ev.getY() >= mFolderView.getTop() && ev.getY() < mFolderView.getBottom();
            for (Rect rect : mRects) {
                keep |= rect.contains((int) ev.getRawX(), (int) ev.getRawY());
            }
            if (!keep) {
                hideFolderView();
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
