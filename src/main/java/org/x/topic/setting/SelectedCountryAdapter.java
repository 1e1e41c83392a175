/*
 * Shows a list of strings in a RecyclerView, with one extra "add" row always placed after the last
 * string. Each string row offers a swipe-open button, a drag handle, a delete button and a
 * tappable content area. Deletes, appends and drag moves all change the list given to the
 * constructor in place, then notify the adapter so the view follows. Drag start and name edits are
 * passed to the listeners the host sets, and the host's drag helper calls onItemMove to reorder
 * the list.
 */
package org.x.topic.setting;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.ItemTouchHelperAdapter;

import java.util.ArrayList;

import org.x.mobile.R;
import org.x.views.UI;
import org.x.views.widget.RecySwipeItemLayout;

public class SelectedCountryAdapter extends RecyclerView.Adapter implements ItemTouchHelperAdapter {
    /**
     * Item rows use TYPE_ITEM; only the final position uses TYPE_ADD.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_ADD = 1;
    /**
     * The caller's list reference is kept, so every add, remove and move here is seen by whoever
     * holds the same list.
     */
    private ArrayList<String> mDatas;
    private LayoutInflater mInflater;
    private Activity mActivity;
    private OnItemClickListener mListener;
    private onItemDragListener mDragListener;

    public SelectedCountryAdapter(Activity context, ArrayList<String> datats) {
        mActivity = context;
        mInflater = LayoutInflater.from(mActivity);
        mDatas = datats;
    }

    /**
     * 创建ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_ITEM ? new ItemHolder(mInflater.inflate(R.layout.item_selected_country, parent, false)) : new AddHolder(mInflater.inflate(R.layout.item_selected_country_add, parent, false));
    }

    /**
     * 数据的绑定显示
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The add row sits at position mDatas.size(), so it fails the first test and falls to the
        // else branch.
        if (position < mDatas.size() && holder instanceof ItemHolder) {
            ((ItemHolder) holder).name.setText(mDatas.get(position));

            ((ItemHolder) holder).open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RecySwipeItemLayout) holder.itemView).open();
                }
            });
            ((ItemHolder) holder).drag.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //通知Activity执行拖拽
                    if (mDragListener != null) {
                        mDragListener.onDrag(holder);
                    }
                    // Returning false leaves the long click unconsumed after the drag listener has
                    // been told.
                    return false;
                }
            });
            ((ItemHolder) holder).del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not taken from the bind-time parameter,
                    // because earlier removals or moves shift rows without rebinding this holder;
                    // a row bound at 2 is at 1 after row 0 is deleted.
                    int position = holder.getAdapterPosition();
                    mDatas.remove(position);
                    notifyItemRemoved(position);
                    // Rows after the removed one are rebound; with 5 items, deleting index 2
                    // leaves 4, so indexes 2 and 3 (count 4 - 2 = 2) are refreshed, while deleting
                    // index 4 gives 4 == size and skips it.
                    if (position != mDatas.size()) {// 如果移除的是最后一个，忽略
                        notifyItemRangeChanged(position, mDatas.size() - position);
                    }
                }
            });
            ((ItemHolder) holder).content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onModifyName(holder.getAdapterPosition());
                    }
                }
            });
        } else {
            // The add row appends an empty string; it is inserted at the add row's old index, and
            // the add row moves down one.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDatas.add("");
                    notifyItemInserted(mDatas.size() - 1);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One more than the data size, for the trailing add row.
        return mDatas == null ? 1 : mDatas.size() + 1;
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        View content;
        private ImageView open;
        private ImageView drag;
        private TextView name;
        private Button del;

        public ItemHolder(View itemView) {
            super(itemView);
            content = UI.findView(itemView, R.id.item_selected_country_content);
            open = UI.findView(itemView, R.id.item_selected_country_del_open);
            drag = UI.findView(itemView, R.id.item_selected_country_drag);
            name = UI.findView(itemView, R.id.item_selected_country_name);
            del = UI.findView(itemView, R.id.item_selected_country_del);
        }
    }

    static class AddHolder extends RecyclerView.ViewHolder {

        public AddHolder(View itemView) {
            super(itemView);
        }
    }

    interface onItemDragListener {
        void onDrag(RecyclerView.ViewHolder holder);
    }


    interface OnItemClickListener {
        void onModifyName(int pos);
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 strings the count is 4, so position 3 becomes TYPE_ADD and positions 0 to 2 are
        // TYPE_ITEM.
        return position == getItemCount() - 1 ? TYPE_ADD : TYPE_ITEM;
    }

    public void setOnItemCLickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public void setOnDragListener(onItemDragListener listener) {
        this.mDragListener = listener;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // The item is taken out and then put back at the target index: moving 0 to 2 in [A, B, C]
        // gives [B, C] and then [B, C, A].
        mDatas.add(toPosition, mDatas.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {

    }
}
