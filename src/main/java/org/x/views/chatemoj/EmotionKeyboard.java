/*
 * Switches a chat input between the soft keyboard and an emoji panel. It is built fluently: with()
 * takes the input method manager, and bindToContent, setEmotionLayout and bindToEditText must all
 * be called before any touch or click, because the handlers read those fields. Every switch runs
 * lock, toggle, then delayed unlock: the content view's height is pinned to its current pixels,
 * the panel or keyboard changes, and after 200 ms the saved height and weight are restored.
 * Optional listeners can veto a button click or observe panel visibility.
 */
package org.x.views.chatemoj;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 表情面板与软键盘的切换: 面板和键盘不同时出现, 切换时锁住内容区的高度, 避免内容跳动
 */
public class EmotionKeyboard {

    private InputMethodManager mInputManager;
    private View mEmotionLayout;
    private EditText mEditText;
    private View mContentView;
    /**
     * The caller's own touch listener, chained after the internal one; its result becomes the
     * return value.
     */
    private View.OnTouchListener mEditTextOnTouchListener;
    private OnEmotionButtonOnClickListener mOnEmotionButtonOnClickListener;
    private OnEmotionLayoutVisibleListener mOnEmotionLayoutVisibleListener;

    public static EmotionKeyboard with(Activity activity) {
        EmotionKeyboard keyboard = new EmotionKeyboard();
        keyboard.mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        return keyboard;
    }

    public EmotionKeyboard bindToContent(View contentView) {
        mContentView = contentView;
        return this;
    }

    public EmotionKeyboard setEmotionLayout(View emotionLayout) {
        mEmotionLayout = emotionLayout;
        return this;
    }

    public EmotionKeyboard bindToEditText(EditText editText) {
        mEditText = editText;
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a finger lift while the panel shows swaps to the keyboard; other touches
                // pass straight through.
                if (event.getAction() == MotionEvent.ACTION_UP && mEmotionLayout.isShown()) {
                    lockContentHeight();
                    hideEmotionLayout(true);
                    unlockContentHeightDelayed();
                }
                // Returning false when nothing else consumes the event lets the EditText still
                // place the cursor and take focus.
                return mEditTextOnTouchListener != null && mEditTextOnTouchListener.onTouch(v, event);
            }
        });
        return this;
    }

    public EmotionKeyboard bindToEmotionButton(View... buttons) {
        for (View button : buttons) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener returning true consumes the click, and no lock or toggle happens.
                    if (mOnEmotionButtonOnClickListener != null && mOnEmotionButtonOnClickListener.onEmotionButtonOnClickListener(v)) {
                        return;
                    }
                    lockContentHeight();
                    if (mEmotionLayout.isShown()) {
                        hideEmotionLayout(true);
                    } else {
                        showEmotionLayout();
                    }
                    unlockContentHeightDelayed();
                }
            });
        }
        return this;
    }

    public void setEditTextOnTouchListener(View.OnTouchListener listener) {
        mEditTextOnTouchListener = listener;
    }

    public void setOnEmotionButtonOnClickListener(OnEmotionButtonOnClickListener listener) {
        mOnEmotionButtonOnClickListener = listener;
    }

    public void setOnEmotionLayoutVisibleListener(OnEmotionLayoutVisibleListener listener) {
        mOnEmotionLayoutVisibleListener = listener;
    }

    /**
     * 面板显示时收起面板
     * @return 是否拦截了返回键
     */
    public boolean interceptBackPress() {
        if (mEmotionLayout.isShown()) {
            // Back closes the panel without raising the keyboard.
            hideEmotionLayout(false);
            return true;
        }
        return false;
    }

    public void hideSoftInput() {
        mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    private void showEmotionLayout() {
        // Hiding the keyboard first keeps the two from being up together.
        hideSoftInput();
        mEmotionLayout.setVisibility(View.VISIBLE);
        if (mOnEmotionLayoutVisibleListener != null) mOnEmotionLayoutVisibleListener.onEmotionLayoutShowListener();
    }

    private void hideEmotionLayout(boolean showSoftInput) {
        mEmotionLayout.setVisibility(View.GONE);
        if (mOnEmotionLayoutVisibleListener != null) mOnEmotionLayoutVisibleListener.onEmotionLayoutHideListener();
        if (showSoftInput) {
            // The field needs focus for showSoftInput to take effect.
            mEditText.requestFocus();
            mInputManager.showSoftInput(mEditText, 0);
        }
    }

    /**
     * Original layout height and weight, saved by lockContentHeight for the delayed restore.
     */
    private int mContentHeight;
    private float mContentWeight;

    private void lockContentHeight() {
        ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
        mContentHeight = lp.height;
        // Pins the current measured pixels so the content does not grow or shrink while the
        // keyboard and panel swap.
        lp.height = mContentView.getHeight();
        if (lp instanceof LinearLayout.LayoutParams) {
            // Weight is zeroed too, because a LinearLayout still hands extra space to weighted
            // children.
            mContentWeight = ((LinearLayout.LayoutParams) lp).weight;
            ((LinearLayout.LayoutParams) lp).weight = 0;
        }
        mContentView.setLayoutParams(lp);
    }

    private void unlockContentHeightDelayed() {
        // The 200 ms delay gives the keyboard time to finish resizing the window before the
        // content is released.
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
                lp.height = mContentHeight;
                if (lp instanceof LinearLayout.LayoutParams) ((LinearLayout.LayoutParams) lp).weight = mContentWeight;
                mContentView.setLayoutParams(lp);
            }
        }, 200);
    }

    public interface OnEmotionButtonOnClickListener {
        /**
         * @return true: 已自行处理, 不再切换面板
         */
        boolean onEmotionButtonOnClickListener(View view);
    }

    public interface OnEmotionLayoutVisibleListener {
        void onEmotionLayoutShowListener();

        void onEmotionLayoutHideListener();
    }
}
