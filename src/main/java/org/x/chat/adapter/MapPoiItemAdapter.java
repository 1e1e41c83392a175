/*
 * Lists map address entries in a RecyclerView with one selectable row. Each row shows the entry's
 * title, its snippet for every row except the first, and a check mark on the row at
 * mSelectedIndex. Clicking another row moves the selection, rebinds all rows and reports the new
 * index to the registered listener.
 */
package org.x.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.x.chat.MapAddressEntry;
import org.x.mobile.R;
import org.x.views.UI;

public class MapPoiItemAdapter  extends RecyclerView.Adapter<MapPoiItemAdapter.ItemHolder> {

    private OnItemClickListener mOnItemClickListener;
    /**
     * Starts at 0, so the first row is selected until it is changed; setSelectedIndex turns
     * negative values into 0.
     */
    private int mSelectedIndex;
    private List<MapAddressEntry> mPoiItems;
    private Context mContext;
    private LayoutInflater mInflater;

    public MapPoiItemAdapter(Context context, List<MapAddressEntry> poiItems) {
        mContext = context;
        mPoiItems = poiItems;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(mInflater.inflate(R.layout.item_map_poi, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, final int position) {
        holder.title.setText(mPoiItems.get(position).getTitle());

        // Row 0 never shows a snippet. Other rows set it visible again because holders are
        // recycled, and one may have been hidden for row 0.
        if (position == 0) {
            holder.snippet.setVisibility(View.GONE);
        } else {
            holder.snippet.setText(mPoiItems.get(position).getSnippet());
            holder.snippet.setVisibility(View.VISIBLE);
        }

        holder.selected.setVisibility(mSelectedIndex == position ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the already selected row does nothing, so the listener fires only on a
                // change. notifyDataSetChanged is needed because the old selection's mark must be
                // hidden too.
                if (position != mSelectedIndex) {
                    mSelectedIndex = position;
                    notifyDataSetChanged();
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClicked(mSelectedIndex);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPoiItems.size();
    }

    public void setSelectedIndex(int index) {
        // Only stores the index, so callers must refresh the adapter themselves for the check mark
        // to move.
        mSelectedIndex = index < 0 ? 0 : index;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    static class ItemHolder extends RecyclerView.ViewHolder {

        TextView title, snippet;
        ImageView selected;

        public ItemHolder(View itemView) {
            super(itemView);
            title = (TextView) UI.findView(itemView, R.id.item_map_poi_title);
            snippet = (TextView) UI.findView(itemView, R.id.item_map_poi_snippet);
            selected = (ImageView) UI.findView(itemView, R.id.item_map_poi_selected);
        }
    }

    public interface OnItemClickListener {

        public void onItemClicked(int selectedIndex);
    }
}
