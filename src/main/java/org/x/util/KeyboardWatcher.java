/*
 * Reports soft-keyboard show and hide transitions by measuring the decor view on every global
 * layout. The constructor registers the callback, setListener must be called before the first
 * layout pass, and destroy unregisters it.
 */
package org.x.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘弹出/收起: 窗口可见区域比根视图矮出四分之一以上即视为键盘弹出；首次布局时报告当前状态
 */
public class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface OnKeyboardToggleListener {
        void onKeyboardShown(int keyboardSize);

        void onKeyboardClosed();
    }

    private final View mRootView;
    private OnKeyboardToggleListener mListener;
    /**
     * Boxed so that null means no state has been reported yet. Only a change from the stored value
     * fires a callback.
     */
    private Boolean mShown;

    public KeyboardWatcher(Activity activity) {
        mRootView = activity.getWindow().getDecorView();
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setListener(OnKeyboardToggleListener listener) {
        mListener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        mRootView.getWindowVisibleDisplayFrame(visible);
        // Height covered below the visible frame. For example, 2000 - 1200 = 800 px exceeds 2000 /
        // 4 = 500, so it counts as shown.
        int keyboardSize = mRootView.getHeight() - visible.bottom;
        boolean shown = keyboardSize > mRootView.getHeight() / 4;
        if (mShown != null && shown == mShown) return;
        mShown = shown;
        if (shown) mListener.onKeyboardShown(keyboardSize);
        else mListener.onKeyboardClosed();
    }

    public void destroy() {
        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
