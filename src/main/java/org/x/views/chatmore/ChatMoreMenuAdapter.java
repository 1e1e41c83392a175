/*
 * Supplies one page of a grid: a window of at most SIMPLE_PAGE_COUNT items from the shared menu
 * list, starting at startIndex. Cell size comes from the page size, the width split by COLUMNS and
 * the height less 30dp split by ROWS. Cells are recycled, and a holder stored in the view tag
 * keeps the image and title lookups.
 */
package org.x.views.chatmore;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import org.x.views.R;
import org.x.views.UI;

public class ChatMoreMenuAdapter extends BaseAdapter {

    private Context mContext;

    private List<ChatMoreItemModel> mMenus;

    private int mMeasuredWidth;

    private int mMeasuredHeight;

    private float mMenuWidth;

    private float mMenuHeight;

    private int mStartIndex;

    static class MenuHolder {
        View itemView;
        ImageView img;
        TextView text;
    }

    public ChatMoreMenuAdapter(Context context, int w, int h, List<ChatMoreItemModel> menus, int startIndex) {
        mContext = context;

        mMeasuredWidth = w;
        mMeasuredHeight = h;

        // Example: w 1080 gives 270px per cell; h 600 at density 3 (30dp = 90px) gives (600 - 90)
        // / 2 = 255px.
        mMenuWidth = w * 1f / ChatMorePageAdapter.COLUMNS;
        mMenuHeight = (h  - UI.dip2px(context, 30)) * 1f / ChatMorePageAdapter.ROWS;

        mMenus = menus;
        mStartIndex = startIndex;
    }

    @Override
    public int getCount() {
        // Example: 10 menus, startIndex 8 gives 2 items; startIndex 0 gives 8. An empty list on
        // page 0 gives 0.
        return Math.min(mMenus.size() - mStartIndex, ChatMorePageAdapter.SIMPLE_PAGE_COUNT);
    }

    @Override
    public Object getItem(int position) {
        return mMenus.get(mStartIndex + position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the absolute index in the full list, not the position on the page.
        return mStartIndex + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuHolder holder;
        // Only new cells get the fixed size, with the float sizes cut to int; recycled cells
        // already carry it.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_caht_more_menu, parent, false);
            holder = new MenuHolder();
            holder.itemView = convertView;
            ViewGroup.LayoutParams lp = convertView.getLayoutParams();
            lp.width = (int) mMenuWidth;
            lp.height = (int) mMenuHeight;
            convertView.setLayoutParams(lp);
            holder.img = (ImageView) convertView.findViewById(R.id.menu_img);
            holder.text = (TextView) convertView.findViewById(R.id.menu_title);
            convertView.setTag(holder);
        } else {
            holder = (MenuHolder) convertView.getTag();
        }
        int index = mStartIndex + position;
        // Guards against a position past the end of the list, so the cell is left as it is.
        if (index < mMenus.size()) {
            ChatMoreItemModel model = mMenus.get(index);
            // With an empty or null URL the local resource is shown; otherwise Glide loads the URL
            // center-cropped with no animation.
            if (TextUtils.isEmpty(model.getImgUrl())) {
                holder.img.setImageResource(model.getImgRes());
            } else {
                Glide.with(mContext).load(model.getImgUrl()).dontAnimate().centerCrop().into(holder.img);
            }
            holder.text.setText(model.getName());
        }
        return convertView;
    }
}
