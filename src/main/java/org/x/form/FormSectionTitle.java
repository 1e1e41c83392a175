/*
 * Wraps an inflated section-title layout: a label with an optional left icon, exposed as public
 * fields so callers can add mRootView to their own container. Setters ignore empty input and
 * reveal the part they fill, and the icon starts hidden. showIcon and hideIcon move the label's
 * left margin along with the icon, so the label sits a small gap after a shown icon and flush left
 * otherwise.
 */
package org.x.form;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mikepenz.iconics.view.IconicsImageView;

import org.x.mobile.R;
import org.x.views.UI;

public class FormSectionTitle {
    public View mRootView;
    public TextView mTextLabel;
    public IconicsImageView mLeftIcon;

    private Context mContext;

    public FormSectionTitle(Context context) {
        mContext = context;
        init();
    }

    private void init() {
        // No parent is passed, so layout parameters on the XML root are dropped and the view takes
        // whatever its container gives it.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.form_section_title, null);
        mLeftIcon = (IconicsImageView) mRootView.findViewById(R.id.form_section_title_icon);
        mTextLabel = (TextView) mRootView.findViewById(R.id.form_section_title_label);
        hideIcon();
    }

    public void setText(String text) {
        if (!UI.checkStrIsEmpty(text)) {
            if (mTextLabel != null) {
                mTextLabel.setText(text);
                showLabel();
            }
        }
    }

    public void setTextColor(String color) {
        if (mTextLabel != null && !UI.checkStrIsEmpty(color)) {
            // Surrounding spaces are trimmed before parsing, and Color.parseColor throws on a
            // string it cannot read.
            mTextLabel.setTextColor(Color.parseColor(color.trim()));
        }
    }

    public void setTextSize(int size) {
        // Sizes are given in dp and converted to pixels. Zero, negatives and exactly 14 leave the
        // layout's size untouched, while 16 becomes dip2px(16) pixels.
        if (mTextLabel != null && size > 0 && size != 14 && mContext != null) {
            mTextLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, UI.dip2px(mContext, size));
        }
    }

    public void setIcon(@DrawableRes int res) {
        if (mLeftIcon != null) {
            mLeftIcon.setImageResource(res);
            showIcon();
        }
    }

    public void setIconUrl(String url) {
        if (mContext != null && mLeftIcon != null) {
            // Glide loads the image asynchronously, while the icon is made visible at once, before
            // the image arrives.
            Glide.with(mContext).load(url).into(mLeftIcon);
            showIcon();
        }
    }

    public void setBkgColor(String color) {
        if (mRootView != null && !UI.checkStrIsEmpty(color)) {
            mRootView.setBackgroundColor(Color.parseColor(color.trim()));
        }
    }

    public void setBkgColor(int color) {
        if (mRootView != null) {
            mRootView.setBackgroundColor(color);
        }
    }

    // 显示左边小图标
    public void showIcon() {
        // Acts only when visibility actually changes. The cast requires the label's parent in the
        // layout to be a RelativeLayout.
        if (mLeftIcon != null && mLeftIcon.getVisibility() != View.VISIBLE) {
            mLeftIcon.setVisibility(View.VISIBLE);
            if (mTextLabel != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTextLabel.getLayoutParams();
                lp.leftMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.size_5);
                mTextLabel.setLayoutParams(lp);
            }
        }
    }

    // 隐藏左边小图标
    public void hideIcon() {
        // Resets the label's left margin to 0 so it sits flush where the icon was.
        if (mLeftIcon != null && View.GONE != mLeftIcon.getVisibility()) {
            mLeftIcon.setVisibility(View.GONE);
            if (mTextLabel != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTextLabel.getLayoutParams();
                lp.leftMargin = 0;
                mTextLabel.setLayoutParams(lp);
            }
        }
    }

    public void showLabel() {
        if (mTextLabel != null && mTextLabel.getVisibility() != View.VISIBLE) {
            mTextLabel.setVisibility(View.VISIBLE);
        }
    }

    public void hideLabel() {
        if (mTextLabel != null && View.GONE != mTextLabel.getVisibility()) {
            mTextLabel.setVisibility(View.GONE);
        }
    }
}
