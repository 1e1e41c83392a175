/*
 * Inflates a pick-label layout without a parent and exposes its root view, label text and
 * right-hand icon as public fields. The caller fills in the text or icon and adds mRootView to its
 * own container.
 */
package org.x.form;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mikepenz.iconics.view.IconicsImageView;

import org.x.mobile.R;

public class FormPickLabel {
    public Context mContext;
    public IconicsImageView mRightIcon;
    public TextView mLabelText;

    public View mRootView;

    public FormPickLabel(Context context){
        this.mContext = context;
        init();
    }

    private void init() {
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.form_pick_label,null);
        mLabelText = (TextView) mRootView.findViewById(R.id.form_pick_label_text);
        mRightIcon = (IconicsImageView) mRootView.findViewById(R.id.form_pick_label_icon);
    }
}
