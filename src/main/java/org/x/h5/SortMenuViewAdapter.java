/*
 * Lists the options of one sort menu, given as a map with name, selected and items, in a
 * RecyclerView and reports taps through an OnItemClickListener. The constructor also appends the
 * selected option's title to the caller's choiceItemHeaders list, or an empty string when there is
 * none, so each adapter adds exactly one header. Binding highlights the selected position and
 * hides rows whose item is null or has no title.
 */
package org.x.h5;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import java.util.ArrayList;

import org.x.mobile.R;
import org.x.views.UI;

public class SortMenuViewAdapter extends RecyclerView.Adapter<SortMenuViewAdapter.NameHolder> {

    private BasicDBList mItems;
    private Activity mActivity;
    private LayoutInflater mInflater;
    private OnItemClickListener mItemClickListenr;
    private int mSelectedNum;
    private String mKey;

    public SortMenuViewAdapter(Activity activity, BasicDBObject sortMenu, ArrayList<String> choiceItemHeaders) {
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);

        mKey = sortMenu.getString("name", "");
        mSelectedNum = sortMenu.getInt("selected", 0);
        mItems = (BasicDBList) sortMenu.get("items");
        // selected is an index into items: selected 2 with three items picks the third title,
        // while an index past the end yields an empty header.
        if(mItems != null && mItems.size() > 0 && mSelectedNum < mItems.size()) {
            BasicDBObject item = (BasicDBObject) mItems.get(mSelectedNum);
            if(item == null) {
                choiceItemHeaders.add("");
            }else {
                String label = item.getString("title", "");
                choiceItemHeaders.add(label);
            }
        }else {
            choiceItemHeaders.add("");
        }
    }

    @Override
    public NameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated without a parent.
        return new NameHolder(mInflater.inflate(R.layout.item_sort_menu, null));
    }

    @Override
    public void onBindViewHolder(final NameHolder holder, final int position) {
        // Positions outside items are left untouched.
        if(position >= 0 && position < mItems.size()) {
            BasicDBObject item = (BasicDBObject) mItems.get(position);
            if(item != null) {
                String label = item.getString("title", "");
                if(!TextUtils.isEmpty(label)) {
                    holder.name.setText(label);

                    // mSelectedNum is set only in the constructor, so the highlight stays on the
                    // initial choice for this adapter's lifetime.
                    if (position == mSelectedNum) {
                        holder.itemView.setBackgroundResource(R.color.DropDownMenuItemPress);
                        holder.name.setSelected(true);
                    } else {
                        holder.itemView.setBackgroundResource(R.drawable.item_sort_menu_bkg);
                        holder.name.setSelected(false);
                    }
                    holder.itemView.setVisibility(View.VISIBLE);
                    // The click handler is attached only to rows that are shown.
                    clickItem(holder, item);
                }else {
                    holder.itemView.setVisibility(View.GONE);
                }
            }else {
                holder.itemView.setVisibility(View.GONE);
            }
        }
    }

    interface OnItemClickListener {
        void onItemClick(int position, View view, BasicDBObject item, String key, String title);
    }

    private void clickItem(final NameHolder holder, final BasicDBObject item) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemClickListenr != null) {
                    // The position is read at tap time, and the title passed on is the label on
                    // screen.
                    mItemClickListenr.onItemClick(holder.getLayoutPosition(), holder.itemView, item, mKey, holder.name.getText().toString());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A missing or empty items list gives no rows.
        if(mItems != null && mItems.size() > 0) {
            return mItems.size();
        }
        return 0;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListenr = listener;
    }

    static class NameHolder extends RecyclerView.ViewHolder {

        TextView name;

        public NameHolder(View itemView) {
            super(itemView);
            name = (TextView) UI.findView(itemView, R.id.sort_menu_name_label);
        }
    }
}
