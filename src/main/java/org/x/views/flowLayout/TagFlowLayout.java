/*
 * Builds one child per adapter item, each with a click listener that first updates selection
 * through select and then reports the click. Selection lives only in each child's selected state,
 * so every rebuild through changeAdapter clears it.
 */
package org.x.views.flowLayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import org.x.views.R;
import org.x.views.UI;

/**
 * 标签流: 标签来自 TagAdapter, 点击切换选中 (最多 max_select 个, -1 不限; 只能选一个时, 点别的标签即改选它)
 */
public class TagFlowLayout extends FlowLayout {

    private TagAdapter mTagAdapter;
    private final int mSelectedMax;
    private OnTagClickListener mOnTagClickListener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout);
        // The default of -1 means no limit.
        mSelectedMax = ta.getInt(R.styleable.TagFlowLayout_max_select, -1);
        ta.recycle();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        // This back-link lets the adapter's notifyDataChanged call changeAdapter.
        adapter.mLayout = this;
        changeAdapter();
    }

    @SuppressWarnings("unchecked")
    void changeAdapter() {
        removeAllViews();
        int margin = UI.dip2px(getContext(), 5);
        for (int i = 0; i < mTagAdapter.getCount(); i++) {
            final int position = i;
            final View tag = mTagAdapter.getView(this, i, mTagAdapter.getItem(i));
            MarginLayoutParams lp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, margin, margin, margin);
            // Layout params already set on the adapter's view win. Otherwise the tag wraps its
            // content with the same margin on all four sides.
            addView(tag, tag.getLayoutParams() != null ? tag.getLayoutParams() : lp);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(tag);
                    if (mOnTagClickListener != null) mOnTagClickListener.onTagClick(tag, position, TagFlowLayout.this);
                }
            });
        }
    }

    /**
     * Clicking a selected tag always deselects it. Otherwise, with a limit of 1 and one tag
     * already selected, the selection moves to the clicked tag; with any other limit the tag is
     * selected only while under it. With max 2 and two selected, a click changes nothing, but the
     * listener is still called. With max 0 nothing can be selected.
     */
    private void select(View tag) {
        if (tag.isSelected()) {
            tag.setSelected(false);
            return;
        }
        int count = 0;
        View selected = null;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).isSelected()) {
                count++;
                selected = getChildAt(i);
            }
        }
        if (mSelectedMax == 1 && count == 1) {
            selected.setSelected(false);
            tag.setSelected(true);
        } else if (mSelectedMax < 0 || count < mSelectedMax) {
            tag.setSelected(true);
        }
    }

    public interface OnTagClickListener {
        /**
         * The returned boolean is not used by this layout.
         */
        boolean onTagClick(View view, int position, FlowLayout parent);
    }
}
