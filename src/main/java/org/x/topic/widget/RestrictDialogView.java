/*
 * Builds a view holding a title, a vertical list of text items and a single acknowledge button,
 * for the caller to place in a dialog through getRootView. Setters return the same instance so
 * calls can be chained after create.
 */
package org.x.topic.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.x.mobile.R;

public class RestrictDialogView {

    private RecyclerView mRecy;

    private RestrictDialogItemAdapter mAdapter;
    private View mRootView;
    private TextView mKnowBtn;
    private TextView mTitleView;

    public static RestrictDialogView create(Context context) {
        return new RestrictDialogView(context);
    }

    /**
     * Inflates with no parent, so layout attributes on the layout's root are not applied until the
     * caller attaches the view somewhere.
     */
    private RestrictDialogView(Context context) {
        mRootView = LayoutInflater.from(context).inflate(R.layout.topic_post_restrict_dialog, null);

        mTitleView = (TextView) mRootView.findViewById(R.id.topic_post_restrict_dialog_title);
        mKnowBtn = (TextView) mRootView.findViewById(R.id.topic_post_restrict_dialog_know);
        mRecy = (RecyclerView) mRootView.findViewById(R.id.topic_post_restrict_dialog_recy);

        LinearLayoutManager lm = new LinearLayoutManager(context);
        mRecy.setLayoutManager(lm);

        initAdapter(context);
    }

    private void initAdapter(Context context) {
        mAdapter = new RestrictDialogItemAdapter(context);
        mRecy.setAdapter(mAdapter);
    }

    public RestrictDialogView setTitle(String title) {
        mTitleView.setText(title);
        return this;
    }

    public RestrictDialogView setKnowButton(String text, View.OnClickListener listener) {
        mKnowBtn.setText(text);
        mKnowBtn.setOnClickListener(listener);
        return this;
    }

    /**
     * Changes only the click handler and keeps the button text from the layout.
     */
    public RestrictDialogView setKnowButtonListener(View.OnClickListener listener) {
        mKnowBtn.setOnClickListener(listener);
        return this;
    }

    public RestrictDialogView setItems(List<String> items) {
        mAdapter.setData(items);
        return this;
    }

    /**
     * showNumber is passed on to the adapter together with the items.
     */
    public RestrictDialogView setItems(List<String> items, boolean showNumber) {
        mAdapter.setData(items, showNumber);
        return this;
    }

    public View getRootView() {
        return mRootView;
    }


}
