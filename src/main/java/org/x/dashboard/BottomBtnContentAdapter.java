/*
 * Feeds a grid with the items of one bottom-button folder, inflating the given layout for each
 * cell and filling in its image and label.
 */
package org.x.dashboard;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.x.mobile.R;
import org.x.model.ProtletModel.PortletsBean.ButtonsBean.FoldersBean.ItemsBean;
import org.x.views.UI;

/**
 * 底部按钮文件夹里的宫格: 图标和名称
 */
public class BottomBtnContentAdapter extends BaseAdapter {
    private final Activity mActivity;
    private final List<ItemsBean> mItems;
    private final int mLayoutId;

    public BottomBtnContentAdapter(Activity activity, List<ItemsBean> items, int layoutId) {
        mActivity = activity;
        mItems = items;
        mLayoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid asks for no positions and getItem and getView
        // are never reached with it.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        // A recycled cell is reused as it is, but the image and label are set again on every call,
        // so no old content is left behind.
        if (view == null) {
            view = LayoutInflater.from(mActivity).inflate(mLayoutId, parent, false);
        }
        ItemsBean item = mItems.get(i);
        UI.loadImageFitCenter(mActivity, UI.localAppIcon(item.getIcon()), (ImageView) UI.findView(view, R.id.dash_grid_item_img));
        ((TextView) UI.findView(view, R.id.dash_grid_item_label)).setText(item.getName());
        return view;
    }
}
