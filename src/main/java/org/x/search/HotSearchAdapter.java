/*
 * Feeds a RecyclerView with a ranked list of hot searches held as BasicDBObject entries in a
 * BasicDBList. onBindViewHolder fills a rank badge and the title, stores the row's position as its
 * tag, and sends row clicks to the listener registered through setOnItemClickListener. That
 * listener is read only when a click happens, so it can be set or replaced after rows are already
 * bound.
 */
package org.x.search;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import org.x.mobile.R;

/**
 * 热门搜索适配器
 */

public class HotSearchAdapter<T> extends RecyclerView.Adapter<HotSearchAdapter.ViewHolder> {

    private Activity mActivity;
    /**
     * Every element must be a BasicDBObject, because binding casts it without a check.
     */
    private BasicDBList mDatas;
    private LayoutInflater mInflater;
    // 事件监听器
    private OnItemClickListener mOnItemClickListener;

    public HotSearchAdapter(Activity activity, BasicDBList datas) {
        mActivity = activity;
        mDatas = datas;
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public HotSearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = mInflater.inflate(R.layout.search_hot_item, null);
        HotSearchAdapter.ViewHolder viewHolder = new HotSearchAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(HotSearchAdapter.ViewHolder holder, final int position) {
        // Positions past the end of the list are skipped, which leaves the row unbound instead of
        // throwing.
        if (holder != null && mDatas != null && position < mDatas.size()) {
            BasicDBObject item = (BasicDBObject) mDatas.get(position);
            // The first three ranks each get their own badge colour and every later rank shares
            // one colour, so position 4 shows a badge reading 5 in the shared colour.
            if (position == 0) {
                holder.num.setBackgroundColor(0xffeb1b34);
            } else if (position == 1) {
                holder.num.setBackgroundColor(0xfff5a623);
            } else if (position == 2) {
                holder.num.setBackgroundColor(0xffe1b45b);
            } else {
                holder.num.setBackgroundColor(0x33000000);
            }
            holder.num.setText((position+1)+"");
            // A missing title key shows as empty text.
            holder.label.setText(item.getString("title", ""));
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClickListener((Integer) v.getTag(), v);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Null and empty lists both give zero rows.
        return mDatas != null && mDatas.size() > 0 ? mDatas.size() : 0;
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
        TextView num;
        TextView label;
        public ViewHolder(View itemView) {
            super(itemView);
            num = (TextView) itemView.findViewById(R.id.search_hot_item_num);
            label = (TextView) itemView.findViewById(R.id.search_hot_item_label);
        }
    }
}
