/*
 * Keeps the activity's first content child sized to the window area the soft keyboard leaves
 * visible, driven by the global-layout callback that init registers.
 */
package org.x.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

// Under an immersive status bar the window is not resized for the soft keyboard: the page is fitted above it here.
public class KeyBoardListener {
    private View content;
    /**
     * Previous visible bottom. It starts at 0, so the first callback always applies a height.
     */
    private int visibleBottom;

    public void init(Activity activity) {
        content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fitAboveKeyboard();
            }
        });
    }

    private void fitAboveKeyboard() {
        Rect frame = new Rect();
        content.getWindowVisibleDisplayFrame(frame);
        if (frame.bottom == visibleBottom) return;
        visibleBottom = frame.bottom;
        int height = content.getRootView().getHeight();
        // Example: root 1920 and visible bottom 1100 give 820 > 480, so the height becomes 1100. A
        // bottom of 1920 restores MATCH_PARENT.
        content.getLayoutParams().height = height - frame.bottom > height / 4 ? frame.bottom : ViewGroup.LayoutParams.MATCH_PARENT;
        content.requestLayout();
    }
}
