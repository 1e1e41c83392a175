/*
 * Lists matching search suggestions in a RecyclerView, one title per row. The data is held as
 * List<T>, but binding treats every element as SearchModel.ItemsBean, so callers must pass only
 * such items. A click on a row reads the position stored in its tag and passes it, with the row
 * view, to the listener set through setOnItemClickListener.
 */
package org.x.search;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.x.mobile.R;
import org.x.model.SearchModel;
import org.x.views.UI;

/**
 * 匹配的搜索适配器
 */

public class MatchSearchAdapter<T> extends RecyclerView.Adapter<MatchSearchAdapter.ViewHolder> {

    private Activity mActivity;
    private List<T> mDatas;
    private LayoutInflater mInflater;
    // 事件监听器
    private OnItemClickListener mOnItemClickListener;

    public MatchSearchAdapter(Activity activity, List<T> datas) {
        mActivity = activity;
        mDatas = datas;
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public MatchSearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Passing the parent with attachToRoot false gives the item layout params from the
        // RecyclerView and leaves attaching the view to the RecyclerView.
        View view = mInflater.inflate(R.layout.search_match_item, parent, false);
        MatchSearchAdapter.ViewHolder viewHolder = new MatchSearchAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MatchSearchAdapter.ViewHolder holder, final int position) {
        // Out-of-range positions are ignored rather than indexed, so a list that changes without a
        // notify does not cause an IndexOutOfBoundsException here.
        if (holder != null && mDatas != null && position < mDatas.size()) {
            SearchModel.ItemsBean item = (SearchModel.ItemsBean) mDatas.get(position);
            holder.mLabel.setText(item.getTitle());
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // The tag is read at click time, so the reported index comes from the
                        // latest bind of this recycled row.
                        mOnItemClickListener.onItemClickListener((Integer) v.getTag(), v);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    /**
     * 设置事件监听器
     *
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClickListener(int position, View view);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mLabel;

        public ViewHolder(View itemView) {
            super(itemView);
            mLabel = UI.findView(itemView, R.id.search_match_item_label);
        }
    }
}
