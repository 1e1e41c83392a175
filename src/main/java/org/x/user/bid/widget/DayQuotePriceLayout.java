/*
 * Builds one day row of a quote price editor: month, day and name labels, a price field, and a
 * clear/copy action strip. On rows other than position 0, the strip slides in when the price field
 * gains focus and slides out when it loses focus. Taps on the name area, clear and copy become an
 * action code. Each code is reported with the row position to a single listener, which decides
 * what the action does.
 */
package org.x.user.bid.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.x.mobile.R;
import org.x.views.UI;

public class DayQuotePriceLayout implements View.OnClickListener {

    /**
     * Action codes passed to the listener; they run 1, 2, 3 in declaration order.
     */
    public static final int ACTION_SHOW_DIALOG = 1;
    public static final int ACTION_CLEAR = ACTION_SHOW_DIALOG + 1;
    public static final int ACTION_COPY = ACTION_CLEAR + 1;

    public View mRootView;
    public TextView mMonthLabel;
    public TextView mDayLabel;
    public TextView mNameLabel;
    public LinearLayout mNameLayout;
    public EditText mPriceEdit;

    public View mTopLine;
    public View mBottomLine;

    public LinearLayout mActionLayout;
    public TextView mClear;
    public TextView mCopy;

    public boolean mSyncEdit = true;
    /**
     * Index of this row among its siblings; 0 is the first row, which never gets the focus
     * listener.
     */
    public int mPosition;
    private OnRequireActionClickListener onActionlistener;

    public static DayQuotePriceLayout create(Context context, int position) {
        return new DayQuotePriceLayout(context, position);
    }

    private TranslateAnimation mShowActionAnim = null;
    private TranslateAnimation mHideActionAnim = null;

    public DayQuotePriceLayout(Context context, int position) {
        this.mPosition = position;
        mRootView = LayoutInflater.from(context).inflate(R.layout.bid_quote_price_day_layout, null);
        mTopLine = UI.findView(mRootView, R.id.quote_price_day_top_line);
        mBottomLine = UI.findView(mRootView, R.id.quote_price_day_bottom_line);
        mMonthLabel = UI.findView(mRootView, R.id.quote_price_day_month_label);
        mDayLabel = UI.findView(mRootView, R.id.quote_price_day_label);
        mNameLayout = UI.findView(mRootView, R.id.quote_price_day_name_layout);
        mNameLabel = UI.findView(mRootView, R.id.quote_price_day_name_label);
        mPriceEdit = UI.findView(mRootView, R.id.quote_price_day_edit);

        mActionLayout = UI.findView(mRootView, R.id.quote_price_action_layout);
        mClear = UI.findView(mRootView, R.id.quote_price_action_clear);
        mCopy = UI.findView(mRootView, R.id.quote_price_action_copy);

        // Starts hidden; INVISIBLE keeps its space, so showing it later does not shift the row.
        mActionLayout.setVisibility(View.INVISIBLE);

        initListener();
    }

    private void initListener() {
        mNameLayout.setOnClickListener(this);
        mClear.setOnClickListener(this);
        mCopy.setOnClickListener(this);
        // The first row never shows the action strip, so the guard in onClick always drops its
        // clear and copy taps.
        if (this.mPosition != 0) {
            mPriceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Checking visibility first stops a repeated focus event from replaying
                        // the animation.
                        if (mActionLayout.getVisibility() != View.VISIBLE) {
                            startActionAnim(true);
                        }
                    } else {
                        if (View.INVISIBLE != mActionLayout.getVisibility()) {
                            startActionAnim(false);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Clear and copy only count while the strip is VISIBLE; name taps pass through regardless.
        if ((v.getId() == R.id.quote_price_action_clear ||
                v.getId() == R.id.quote_price_action_copy) &&
                mActionLayout.getVisibility() != View.VISIBLE) {
            return;
        }

        // Without a listener, every tap is ignored.
        if (onActionlistener != null) {
            switch (v.getId()) {
                case R.id.quote_price_day_name_layout:
                    onActionlistener.onRequireActionClick(v, mPosition, ACTION_SHOW_DIALOG);
                    break;
                case R.id.quote_price_action_clear:
                    onActionlistener.onRequireActionClick(v, mPosition, ACTION_CLEAR);
                    break;
                case R.id.quote_price_action_copy:
                    onActionlistener.onRequireActionClick(v, mPosition, ACTION_COPY);
                    break;
            }
        }
    }

    private void startActionAnim(boolean visiable) {

        if (visiable) {
            // Both animations are built on first use and then reused. The show animation slides
            // the strip from one full width to the right back into place over 80 ms.
            if (mShowActionAnim == null) {
                mShowActionAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                mShowActionAnim.setInterpolator(new DecelerateInterpolator());
                mShowActionAnim.setDuration(80);
            }
            mActionLayout.startAnimation(mShowActionAnim);
            mActionLayout.setVisibility(View.VISIBLE);
        } else {
            if (mHideActionAnim == null) {
                mHideActionAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                mHideActionAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                mHideActionAnim.setDuration(80);
            }
            mActionLayout.startAnimation(mHideActionAnim);
            // Visibility changes right after the animation starts; the slide-out still plays
            // because a parent keeps drawing a child with a running animation.
            mActionLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * position echoes mPosition, and action is one of the ACTION_ constants.
     */
    public interface OnRequireActionClickListener {
        void onRequireActionClick(View view, int position, int action);
    }

    /**
     * No-op TextWatcher so callers override only the callbacks they need; nothing in this class
     * attaches it.
     */
    public static abstract class SimpleTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Replaces any earlier listener; passing null silences all three actions.
     */
    public void setOnRequireActionClickListener(OnRequireActionClickListener listener) {
        this.onActionlistener = listener;
    }
}
