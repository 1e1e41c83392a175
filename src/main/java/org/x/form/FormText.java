/*
 * Builds a single-line form text field from the form_text layout and exposes setters that style
 * the input, its hint, its alignment and the root background. A length limit set through setMaxEms
 * caps input with a length filter and turns on a typed/limit counter, which the text watcher keeps
 * current as the user types, but only while the stored limit is positive. Each setter checks its
 * views or arguments first and otherwise does nothing.
 */
package org.x.form;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.x.mobile.R;
import org.x.model.form.FormEnum;
import org.x.views.UI;

/**
 * 单行文本
 */
public class FormText {

    public View mRootView;
    public EditText mTextInput;
    public TextView mMaxEmsHint;

    private Context mContext;
    /**
     * -1 means no limit: the watcher and setMaxEms act only on values above zero, so the counter
     * stays hidden until a positive limit is set.
     */
    private int mMaxEms = -1;

    public FormText(Context context) {
        mContext = context;
        init();
    }

    private void init() {
        // Inflated without a parent, so the caller must add mRootView to its own container.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.form_text, null);
        mTextInput = (EditText) mRootView.findViewById(R.id.form_text_input);
        mMaxEmsHint = (TextView) mRootView.findViewById(R.id.form_text_maxems);
        mMaxEmsHint.setVisibility(View.GONE);

        mTextInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(mMaxEms > 0) {
                    // Counts characters: three typed under a limit of 20 shows 3/20.
                    mMaxEmsHint.setText(s.length() + "/" + mMaxEms);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * 设置最大字符长度
     */
    public void setMaxEms(int maxEms) {
        this.mMaxEms = maxEms;
        // A zero or negative limit is stored but leaves any earlier filter and counter as they
        // were; typing then stops refreshing the counter.
        if (mMaxEms > 0 && mMaxEmsHint != null && mTextInput != null) {
            mTextInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxEms)});
            // Seeds the counter from text already present, since the watcher fires only on later
            // changes.
            mMaxEmsHint.setText(mTextInput.getText().length() + "/" + mMaxEms);
            mMaxEmsHint.setVisibility(View.VISIBLE);
        }
    }

    public void setEtTextSize(int textSize) {
        if(mTextInput != null && textSize > 0 && mContext != null) {
            // The size goes through UI.dip2px and the result is applied as raw pixels.
            mTextInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, UI.dip2px(mContext, textSize));
        }
    }

    public void setEtTextColor(String textColor) {
        if(mTextInput != null && !UI.checkStrIsEmpty(textColor)) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse; only
            // empty strings are screened here.
            mTextInput.setTextColor(Color.parseColor(textColor));
        }
    }

    public void setEtHintTextColor(String hintTextColor) {
        if(mTextInput != null && !UI.checkStrIsEmpty(hintTextColor)) {
            mTextInput.setHintTextColor(Color.parseColor(hintTextColor));
        }
    }


    public void setEtText(String text) {
        if(mTextInput != null) {
            mTextInput.setText(text);
        }
    }

    public void setEtHint(String hint) {
        if(mTextInput != null) {
            mTextInput.setHint(hint);
        }
    }

    public void seEtAlign(int align) {
        // An align value matching none of the three ordinals leaves gravity at 0, and that is
        // still applied.
        int gravity = 0;
        if(align == FormEnum.FieldInputAling.left.ordinal()) {
            gravity = Gravity.LEFT | Gravity.TOP;
        }else if(align == FormEnum.FieldInputAling.center.ordinal()) {
            gravity = Gravity.CENTER;
        }else if(align == FormEnum.FieldInputAling.right.ordinal()) {
            gravity = Gravity.RIGHT | Gravity.TOP;
        }

        if(mTextInput != null) {
            mTextInput.setGravity(gravity);
        }
    }

    public void setBkg(String bkgcolor, int radius) {
        if(!UI.checkStrIsEmpty(bkgcolor) && mRootView != null) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.parseColor(bkgcolor));

            if(radius > 0) {
                gradientDrawable.setCornerRadius(UI.dpToPx(mContext, radius));
            }
            mRootView.setBackground(gradientDrawable);
        }
    }

}
