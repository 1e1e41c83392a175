/*
 * Shows a bottom popup around a NumberPickerView that displays a list of strings by index. Callers
 * set the list with setDisplayValues, can move to an entry with setSelectedValue, and register
 * listeners. Value changes go straight to the picker's listener. The sure button calls onSure and
 * then dismisses; cancel only dismisses.
 */
package org.x.user.bid.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.x.mobile.R;
import org.x.views.UI;
import org.x.views.widget.NumberPickerView;

public class StringPickerPopupWindow extends PopupWindow implements View.OnClickListener{

    private Activity mActivity;
    private View mRootView;

    private TextView mCancel;
    private TextView mSure;

    private NumberPickerView mNumberPicker;

    private String[] mDisplayValues;

    private OnActionClickListener mOnActionClickListener;

    /**
     * Full width, with height fitted to the picker layout. The init calls run after setContentView
     * because they use views from mRootView.
     */
    public StringPickerPopupWindow(Activity activity) {
        super();
        this.mActivity = activity;
        mRootView = View.inflate(activity, R.layout.pop_number_picker_view,null);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setTouchable(true);
        setFocusable(true);
        setAnimationStyle(R.style.pop_bottom_anim_style);
        setContentView(mRootView);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        mCancel = (TextView) UI.findView(mRootView, R.id.pop_number_picker_cancel);
        mSure = (TextView) UI.findView(mRootView, R.id.pop_number_picker_sure);
        mNumberPicker = (NumberPickerView) UI.findView(mRootView, R.id.pop_number_picker_view);
    }

    private void initListener() {
        mCancel.setOnClickListener(this);
        mSure.setOnClickListener(this);
    }

    private void initData() {

    }

    /**
     * A null array is ignored. Otherwise the index range becomes 0 to length - 1 and the picker
     * resets to 0; three values give 0 to 2.
     */
    public void setDisplayValues(String[] displayValues) {
        if (displayValues != null) {
            this.mDisplayValues = displayValues;
            mNumberPicker.setDisplayedValues(displayValues);
            mNumberPicker.setMinValue(0);
            mNumberPicker.setMaxValue(displayValues.length - 1);
            mNumberPicker.setValue(0);
        }
    }

    /**
     * A null or empty value moves the picker to index 0. A match moves it to that index, so "标准"
     * among the three room options gives 1. With no match, the picker stays where it was.
     */
    public void setSelectedValue(String selectedValue) {
        if (!TextUtils.isEmpty(selectedValue)) {
            for (int i = 0; i < mNumberPicker.getDisplayedValues().length; i++) {
                if (selectedValue.equals(mNumberPicker.getDisplayedValues()[i])) {
                    mNumberPicker.setValue(i);
                    return;
                }
            }
        } else {
            mNumberPicker.setValue(0);
            return;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_number_picker_cancel:
                dismiss();
                break;
            // onSure runs before dismiss, so the caller's state is updated before any dismiss
            // listener runs.
            case R.id.pop_number_picker_sure:
                if(mOnActionClickListener != null){
                    mOnActionClickListener.onSure();
                }
                dismiss();
                break;
        }
    }

    /**
     * A null listener is ignored, so this method cannot clear a listener set earlier.
     */
    public void setOnValueChangedListener(NumberPickerView.OnValueChangeListener listener) {
        if (listener != null) {
            mNumberPicker.setOnValueChangedListener(listener);
        }
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.mOnActionClickListener = listener;
    }

    /**
     * Only the sure action is reported; callers see a cancel only through a dismiss listener.
     */
    public interface OnActionClickListener{
        void onSure();
    }

}
