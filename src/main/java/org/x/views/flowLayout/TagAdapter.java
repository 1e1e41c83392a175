/*
 * Holds the tag data for a TagFlowLayout and builds one view per item. A null list counts as
 * empty. notifyDataChanged makes the attached layout rebuild every tag.
 */
package org.x.views.flowLayout;

import android.view.View;

import java.util.List;

public abstract class TagAdapter<T> {

    private final List<T> mTagDatas;
    /**
     * Set by TagFlowLayout.setAdapter; until then notifyDataChanged does nothing.
     */
    TagFlowLayout mLayout;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    public int getCount() {
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    public void notifyDataChanged() {
        if (mLayout != null) mLayout.changeAdapter();
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
