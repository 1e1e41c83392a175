/*
 * Shows a list of strings in a RecyclerView, one row per string, with an optional check mark on
 * each row whose text equals a chosen string. onCreateViewHolder inflates a row and ItemHolder
 * looks up its views once. onBindViewHolder then sets the text, the separator lines and the mark
 * for a position, and wires click and long-click handlers. Both handlers report to the one
 * listener set by setOnItemActionListener and do nothing while none is set. The list passed to a
 * constructor is kept and read directly, not copied.
 */
package org.x.mobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.x.mobile.R;
import org.x.views.UI;

/**
 * 普通的字符串列表适配器
 */
public class StringAdapter extends RecyclerView.Adapter<StringAdapter.ItemHolder> {

    private ArrayList<String> mDatas;
    private Context mContext;
    private StringAdapter.OnItemActionListener mActionListener;
    /**
     * String that decides which rows show the check mark; null or empty marks no row, and if
     * several entries equal it, each of them is marked.
     */
    private String mCheckedStr = null;

    public StringAdapter(Context context, ArrayList<String> datas) {
        mContext = context;
        mDatas = datas;
    }

    public StringAdapter(Context context, ArrayList<String> datas, String checkedStr) {
        mContext = context;
        mDatas = datas;
        mCheckedStr = checkedStr;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(View.inflate(mContext, R.layout.item_string, null));
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, final int position) {

        // The first row gets the top and middle lines, the last row only the bottom line, and
        // every other row only the middle line; the first test wins, so a one-item list shows top
        // and middle lines and no bottom line.
        if (position == 0) {
            holder.bottomLine.setVisibility(View.GONE);
            holder.topLine.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.VISIBLE);
        } else if (position == mDatas.size() - 1) {
            holder.topLine.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.GONE);
        } else {
            holder.topLine.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.GONE);
            holder.line.setVisibility(View.VISIBLE);
        }

        holder.name.setText(mDatas.get(position));

        if (!TextUtils.isEmpty(mCheckedStr) && mCheckedStr.equals(mDatas.get(position))) {
            holder.checked.setVisibility(View.VISIBLE);
        } else {
            holder.checked.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionListener != null) {
                    // isChecked is read from the mark's current visibility, so it matches what
                    // onBindViewHolder last set for this row.
                    mActionListener.onItemClick(holder.itemView, mDatas.get(position), position, holder.checked.getVisibility() == View.VISIBLE);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mActionListener != null) {
                    mActionListener.onItemLongClick(holder.itemView, mDatas.get(position), position);
                }
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder, which calls mDatas.size(), only runs
        // when a list is present.
        return mDatas != null ? mDatas.size() : 0;
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView checked;
        View topLine;
        View bottomLine;
        View line;

        public ItemHolder(View itemView) {
            super(itemView);
            name = UI.findView(itemView, R.id.item_string_name);
            checked = UI.findView(itemView, R.id.item_string_checked);
            topLine = UI.findView(itemView, R.id.item_string_top_line);
            bottomLine = UI.findView(itemView, R.id.item_string_bottom_line);
            line = UI.findView(itemView, R.id.item_string_line);
        }
    }

    public void setOnItemActionListener(StringAdapter.OnItemActionListener actionListener) {
        mActionListener = actionListener;
    }

    public static abstract class SimpleOnItemActionListener implements StringAdapter.OnItemActionListener {
        public void onItemClick(View view, String s, int position, boolean isChecked) { }
        public void onItemLongClick(View view, String s, int position) { }
    }

    public interface OnItemActionListener {
        void onItemClick(View view, String s, int position, boolean isChecked);

        void onItemLongClick(View view, String s, int position);
    }
}
