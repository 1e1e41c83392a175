/*
 * Builds an input row from an inflated layout holding an EditText and a right-side icon, with
 * setters to style it. Typing drives the icon: a text watcher shows it while the field has text
 * and icon use is enabled, and hides it otherwise. Tapping the icon clears the text by default,
 * or, after setIconDefaultAction(false), calls the registered IconClickListener instead. mRootView
 * is inflated without a parent, so it appears only once added to a layout.
 */
package org.x.form;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.mikepenz.iconics.view.IconicsImageView;

import org.x.mobile.R;
import org.x.model.form.FormEnum;
import org.x.views.UI;

public class FormEditText {
    private Context mContext;
    public View mRootView;
    public EditText mEditText;
    public IconicsImageView mRightIcon;
    /**
     * Read on each text change, so turning it off while the icon shows hides it only at the next
     * edit.
     */
    private boolean mIconEnable  = true;
    private boolean mIconActionIsDefault = true;
    private TextChangedListener mTextChangedListener;
    private IconClickListener mIconClickListener;


    public FormEditText(Context context) {
        this.mContext = context;
        init();
    }

    private void init() {
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.form_edittext, null);
        mEditText = (EditText) mRootView.findViewById(R.id.form_et_input);
        mRightIcon = (IconicsImageView) mRootView.findViewById(R.id.form_et_icon);
        // Stays hidden until a text change shows it.
        hideRightIcon();

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checked on every change, so clearing the text to length 0 hides the icon again.
                if(mIconEnable && s.length() > 0) {
                    showRightIcon();
                } else {
                    hideRightIcon();
                }

                // The outside listener runs after the icon update and receives the same arguments.
                if(mTextChangedListener != null) {
                    mTextChangedListener.onTextChanged(s,start,before,count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with length 0, which also hides the icon.
                if(mIconActionIsDefault) {
                    if(mEditText != null) {
                        mEditText.getText().clear();
                    }
                } else {
                    // With the default action off and no listener set, a tap does nothing.
                    if(mIconClickListener != null) {
                        mIconClickListener.onIconClick();
                    }
                }
            }
        });
    }

    public void setIconEnabel(boolean enable) {
        this.mIconEnable = enable;
    }
    public void setIconDefaultAction(boolean defaultAction) {
        this.mIconActionIsDefault = defaultAction;
    }

    /**
     * Values of 0 or less leave the size unchanged; otherwise the value goes through UI.dip2px and
     * the result is applied in pixel units.
     */
    public void setEtTextSize(int pix) {
        if(mEditText != null) {
            if(pix > 0 && mContext != null) {
                mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UI.dip2px(mContext, pix));
            }
        }
    }
    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as a
     * name it does not know or a hex value without a leading #.
     */
    public void setEtTextColor(String color) {
        if(mEditText != null && !UI.checkStrIsEmpty(color)) {
            mEditText.setTextColor(Color.parseColor(color));
        }
    }
    public void setEtHintTextColor(String color) {
        if(mEditText != null && !UI.checkStrIsEmpty(color)) {
            mEditText.setHintTextColor(Color.parseColor(color));
        }
    }
    public void setEtText(String text) {
        if(mEditText != null) {
            mEditText.setText(text);
        }
    }
    public void setEtHint(String hint) {
        if(mEditText != null) {
            mEditText.setHint(hint);
        }
    }
    /**
     * align is compared with FieldInputAling ordinals; any other value keeps plain BOTTOM gravity,
     * so the text stays at the bottom in every case.
     */
    public void seEtAlign(int align) {
        int gravity = Gravity.BOTTOM;
        if(align == FormEnum.FieldInputAling.left.ordinal()) {
            gravity = Gravity.BOTTOM | Gravity.LEFT;
        } else if(align == FormEnum.FieldInputAling.center.ordinal()) {
            gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else if(align == FormEnum.FieldInputAling.right.ordinal()) {
            gravity = Gravity.BOTTOM | Gravity.RIGHT;
        }
        mEditText.setGravity(gravity);
    }
    public void setIcon(@DrawableRes int res) {
        if(mRightIcon != null) {
            mRightIcon.setImageResource(res);
        }
    }
    public void setIconUrl(String url) {
        if(mContext != null && mRightIcon != null) {
            // Glide loads the image asynchronously, so it appears later and replaces any resource
            // set earlier with setIcon.
            Glide.with(mContext).load(url).into(mRightIcon);
        }
    }
    /**
     * Writes the visibility only when it differs, since this runs on every keystroke.
     */
    public void hideRightIcon() {
        if(mRightIcon != null && View.GONE != mRightIcon.getVisibility()) {
            mRightIcon.setVisibility(View.GONE);
        }
    }
    public void showRightIcon() {
        if(mRightIcon != null && View.VISIBLE != mRightIcon.getVisibility()) {
            mRightIcon.setVisibility(View.VISIBLE);
        }
    }
    public void setOnTextChangeListener(TextChangedListener listener) {
        this.mTextChangedListener = listener;
    }
    public void setOnIconClickListener(IconClickListener listener) {
        this.mIconClickListener = listener;
    }

    /**
     * Receives the same values as TextWatcher.onTextChanged: the start of the change, the length
     * replaced and the new length.
     */
    public interface TextChangedListener {
        void onTextChanged(CharSequence structCs,int start,int lengthBefore,int lengthAfter);
    }
    public interface IconClickListener {
        void onIconClick();
    }
}
