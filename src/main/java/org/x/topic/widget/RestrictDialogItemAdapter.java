/*
 * Shows a list of strings as TextView rows built in code, each optionally prefixed with its
 * 1-based number. setData replaces the list and the numbering mode together and refreshes every
 * row, and the one-argument form turns numbering on.
 */
package org.x.topic.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.x.views.UI;

/**
 * 发帖限制提示框中的条目，可带序号
 */
public class RestrictDialogItemAdapter extends RecyclerView.Adapter<RestrictDialogItemAdapter.ItemHolder> {

    private Context mContext;
    private List<String> mItems = new ArrayList<>();
    private boolean mShowNumber;

    public RestrictDialogItemAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<String> items) {
        setData(items, true);
    }

    public void setData(List<String> items, boolean showNumber) {
        // Null becomes an empty list, so getItemCount never sees null; a non-null list is kept by
        // reference, not copied.
        mItems = items != null ? items : new ArrayList<String>();
        mShowNumber = showNumber;
        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(mContext);
        int padding = UI.dip2px(mContext, 4);
        textView.setPadding(0, padding, 0, padding);
        textView.setTextColor(0xFF333333);
        return new ItemHolder(textView);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // Example: position 0 holding "text" shows "1. text" when numbered and "text" otherwise.
        holder.text.setText(mShowNumber ? (position + 1) + ". " + mItems.get(position) : mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        TextView text;

        ItemHolder(TextView itemView) {
            super(itemView);
            text = itemView;
        }
    }
}
