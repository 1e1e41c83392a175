/*
 * Shows search matches in a RecyclerView, one row per list entry, each row a title label next to a
 * tinted icon. Binding reads each entry as a SearchModel.ItemsBean, and a tap reports the row's
 * bound position and view to one optional listener.
 */
package org.x.h5.search;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mikepenz.iconics.view.IconicsImageView;

import java.util.List;

import org.x.mobile.R;
import org.x.model.SearchModel;
import org.x.views.UI;

/**
 * 搜索匹配结果列表Adapter
 */
public class WebSearchMatchAdapter<T> extends RecyclerView.Adapter<WebSearchMatchAdapter.ViewHolder> {
    private Activity mActivity;
    private LayoutInflater mInflater;
    private List<T> mDatas;
    private OnItemClickListener mOnItemClickListener;

    public WebSearchMatchAdapter(Activity activity, List<T> datas) {
        this.mActivity = activity;
        this.mDatas = datas;
        this.mInflater = LayoutInflater.from(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching it, so the XML root's layout params are
        // resolved.
        return new ViewHolder(mInflater.inflate(R.layout.search_match_item, parent, false), mActivity);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null holder, null data or out-of-range position leaves the row as it was.
        if (holder != null && mDatas != null && position < mDatas.size()) {
            // Despite the type parameter, entries must be SearchModel.ItemsBean; any other type
            // fails here with ClassCastException.
            SearchModel.ItemsBean item = (SearchModel.ItemsBean) mDatas.get(position);
            holder.mLabel.setText(item.getTitle());
            // The tag stores the bound position, which the click handler reads back, so it
            // reflects the last bind rather than later moves.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClickListener((int) v.getTag(), v);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Null data gives an empty list.
        return mDatas != null ? mDatas.size() : 0;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClickListener(int position, View v);
    }

    /**
     * Styles the label and shows the icon in the hint colour once per holder.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mLabel;
        IconicsImageView icon;

        public ViewHolder(View itemView, Activity activity) {
            super(itemView);
            mLabel = UI.findView(itemView, R.id.search_match_item_label);
            icon = (IconicsImageView) UI.findView(itemView, R.id.search_match_item_label_icon);
            mLabel.setTextColor(activity.getResources().getColor(R.color.web_search_normal_text_color));
            mLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.web_search_noraml_text_size));
            icon.setColor(activity.getResources().getColor(R.color.web_search_hint_text_color));
            icon.setVisibility(View.VISIBLE);
        }
    }

}
