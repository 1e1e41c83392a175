/*
 * Feeds a RecyclerView with a ranked hot-search list followed by a single trailing row that shows
 * search history as tags in a flow layout. Positions map straight onto mDatas, and the position
 * after the last entry is always the history row, so the count is the data size plus one. Taps on
 * a hot entry, a history tag or the clear button are forwarded to one OnActionClickListener set
 * from outside. The tags come from one lazily built WebSearchHistoryAdapter that every bound
 * history row shares.
 */
package org.x.h5.search;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.x.db.SearchRecord;
import org.x.mobile.R;
import org.x.views.ImageUtil;
import org.x.views.UI;
import org.x.views.flowLayout.FlowLayout;
import org.x.views.flowLayout.TagFlowLayout;

/**
 * 热搜与搜索历史列表Adapter
 */
public class WebSearchHotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type for a ranked hot-search row, returned for every position inside mDatas.
     */
    private static final int TYPE_ITEM = 0;
    /**
     * View type for the trailing history row, returned for every position at or past the end of
     * mDatas.
     */
    private static final int TYPE_HISTORY = 1;
    private Activity mActivity;
    private LayoutInflater mInflater;
    private List<HashMap<String, Object>> mDatas;
    private List<SearchRecord> mSearchHistories;
    private OnActionClickListener mOnActionListener;
    /**
     * Built on the first history bind that finds records and reused afterwards, so every history
     * holder shows the same adapter.
     */
    private WebSearchHistoryAdapter mHistoryAdapter;

    /**
     * The lists are kept by reference; a null datas list still yields one row, the history row.
     */
    public WebSearchHotAdapter(Activity activity, List<HashMap<String, Object>> datas, ArrayList<SearchRecord> searchHistories) {
        this.mActivity = activity;
        this.mInflater = LayoutInflater.from(activity);
        this.mDatas = datas;
        this.mSearchHistories = searchHistories;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated without a parent, so layout params from the XML root are not resolved
        // against the RecyclerView.
        return viewType == TYPE_ITEM ? new ItemHolder(mInflater.inflate(R.layout.search_hot_item, null), mActivity) : new HistoryHolder(mInflater.inflate(R.layout.search_history_header, null), mActivity);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The size check means a bind at a position past mDatas leaves an item holder untouched
        // instead of indexing out of range.
        if (holder instanceof ItemHolder && position < mDatas.size()) {
            // The entry is captured for the click listener below. Ranks are one-based: position 0
            // shows 1 on the first highlight colour, and position 3 shows 4 in grey on light grey.
            final HashMap<String, Object> item = mDatas.get(position);
            ((ItemHolder) holder).line.setVisibility(View.VISIBLE);
            //第1名 （红色）
            //第2名 （橙色）
            //第3名 （黄色）
            if (position == 0) {
                ((ItemHolder) holder).number.setBackgroundColor(0xfff54136);
                ((ItemHolder) holder).number.setTextColor(Color.WHITE);
            } else if (position == 1) {
                ((ItemHolder) holder).number.setBackgroundColor(0xffff7d25);
                ((ItemHolder) holder).number.setTextColor(Color.WHITE);
            } else if (position == 2) {
                ((ItemHolder) holder).number.setBackgroundColor(0xffffc83a);
                ((ItemHolder) holder).number.setTextColor(Color.WHITE);
            } else {
                ((ItemHolder) holder).number.setTextColor(0xff717171);
                ((ItemHolder) holder).number.setBackgroundColor(0xffebebeb);
            }
            ((ItemHolder) holder).number.setText((position + 1) + "");
            ((ItemHolder) holder).label.setText(getItemTitle(item, "title"));
            holder.itemView.setTag(position);
            // Each bind replaces the listener, so a recycled holder never reports the entry it
            // showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnActionListener != null) {
                        mOnActionListener.onHotSearch(item);
                    }
                }
            });
        } else if (holder instanceof HistoryHolder) {
            // With no records the row is hidden with GONE rather than removed, so the item count
            // stays at data size plus one.
            if (mSearchHistories != null && mSearchHistories.size() >= 1) { //搜索历史
                // Only the first bind with records builds the adapter, from the history list held
                // at that moment.
                if (mHistoryAdapter == null) {
                    mHistoryAdapter = new WebSearchHistoryAdapter(mActivity, mSearchHistories);
                    ((HistoryHolder) holder).historyLayout.setAdapter(mHistoryAdapter);
                } else { //后建的 holder 也要挂上 adapter, setAdapter 同时刷新标签
                    ((HistoryHolder) holder).historyLayout.setAdapter(mHistoryAdapter);
                }
                holder.itemView.setVisibility(View.VISIBLE);
            } else {
                holder.itemView.setVisibility(View.GONE);
            }
            ((HistoryHolder) holder).clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnActionListener != null) {
                        mOnActionListener.onClearHistorys();
                    }
                }
            });
            ((HistoryHolder) holder).historyLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {

                    // Tag positions index mSearchHistories directly; the check skips a tag whose
                    // index is no longer in the list.
                    if (mSearchHistories != null && position < mSearchHistories.size()) {
                        if (mOnActionListener != null) {
                            mOnActionListener.onHistorySearch(mSearchHistories.get(position));
                        }
                    }
                    // Returns false on every path, including after the history search has been
                    // reported.
                    return false;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full bind, which the base class routes to the two-argument
        // overload above.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Partial updates act only on the last position, which is always the history row, so
            // the cast holds; payload binds for hot rows do nothing. Only the tag adapter and
            // visibility are refreshed here, not the listeners.
            if (position == getItemCount() - 1) {
                if (mSearchHistories != null && mSearchHistories.size() >= 1) { //搜索历史
                    if (mHistoryAdapter == null) {
                        mHistoryAdapter = new WebSearchHistoryAdapter(mActivity, mSearchHistories);
                        ((HistoryHolder) holder).historyLayout.setAdapter(mHistoryAdapter);
                    } else { //后建的 holder 也要挂上 adapter, setAdapter 同时刷新标签
                        ((HistoryHolder) holder).historyLayout.setAdapter(mHistoryAdapter);
                    }
                    holder.itemView.setVisibility(View.VISIBLE);
                } else {
                    holder.itemView.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Returns the value's toString for the key, or an empty string when the key is absent or maps
     * to null; a null map throws.
     */
    public String getItemTitle(HashMap<String, Object> item, String key) {
        Object value = item.get(key);
        return value == null ? "" : value.toString();
    }

    @Override
    public int getItemCount() {
        // Example: 10 hot entries give 11 rows, positions 0 to 9 ranked and position 10 for
        // history; null data gives 1 row.
        return (mDatas != null ? mDatas.size() : 0) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With null data every position is a history row.
        if (mDatas != null && position < mDatas.size()) {
            return TYPE_ITEM;
        }
        return TYPE_HISTORY;
    }

    /**
     * A null listener turns all three actions into no-ops.
     */
    public void setOnActionClickListener(OnActionClickListener listener) {
        mOnActionListener = listener;
    }

    /**
     * Hot entries are reported as their raw map, history taps as the stored SearchRecord, and
     * clearing carries no data.
     */
    interface OnActionClickListener {
        void onHotSearch(HashMap<String, Object> item);
        void onHistorySearch(SearchRecord item);
        void onClearHistorys();
    }

    /**
     * Finds and styles the history header views once at creation; the hot-list title in the same
     * layout is hidden.
     */
    static class HistoryHolder extends RecyclerView.ViewHolder {
        TextView titleLabel;
        TextView clear;
        TagFlowLayout historyLayout;

        public HistoryHolder(View itemView, Activity activity) {
            super(itemView);
            titleLabel = (TextView) UI.findView(itemView, R.id.search_history_title_label);
            clear = (TextView) UI.findView(itemView, R.id.search_history_clear);
            historyLayout = (TagFlowLayout) UI.findView(itemView, R.id.search_history_layout);
            UI.findView(itemView, R.id.search_hot_title).setVisibility(View.GONE);

            titleLabel.setTextColor(activity.getResources().getColor(R.color.web_search_normal_text_color));
            clear.setTextColor(activity.getResources().getColor(R.color.web_search_normal_text_color));
            titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.web_search_hint_text_size));
            clear.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.web_search_hint_text_size));
            //把垃圾桶图标改为提示文字颜色
            Bitmap bitmap = ImageUtil.toBitmap(activity.getDrawable(R.drawable.ic_trash_can));
            // The trash-can drawable is turned into a bitmap, recoloured to the hint colour and
            // set as the clear label's left drawable.
            bitmap = ImageUtil.changeColor(bitmap, activity.getResources().getColor(R.color.web_search_hint_text_color));
            clear.setCompoundDrawablesWithIntrinsicBounds(ImageUtil.toDrawable(activity, bitmap), null, null, null);
            // Both labels get 10dp top and 5dp bottom padding, plus 10dp at their outer edges.
            int dp10 = UI.dpToPx(activity, 10);
            int dp5 = UI.dpToPx(activity, 5);

            titleLabel.setPadding(dp10, dp10, 0, dp5);
            clear.setPadding(0, dp10, dp10, dp5);

        }
    }

    /**
     * Caches the rank badge, title, divider and label container of one hot row and sets their text
     * sizes, colour and padding.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        TextView number;
        TextView label;
        View line;
        LinearLayout mLabelParent;

        public ItemHolder(View itemView, Activity activity) {
            super(itemView);

            number = (TextView) itemView.findViewById(R.id.search_hot_item_num);
            label = (TextView) itemView.findViewById(R.id.search_hot_item_label);
            line = itemView.findViewById(R.id.search_hot_item_line);
            mLabelParent = (LinearLayout) itemView.findViewById(R.id.search_hot_item_label_parent);
            // The label container gets 15dp left padding and 10dp top and bottom, converted to
            // pixels with dip2px.
            mLabelParent.setPadding(UI.dip2px(activity, 15), UI.dip2px(activity, 10), 0, UI.dip2px(activity, 10));
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.web_search_noraml_text_size));
            number.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.web_search_small_text_size));
            label.setTextColor(activity.getResources().getColor(R.color.web_search_normal_text_color));
        }
    }

}
