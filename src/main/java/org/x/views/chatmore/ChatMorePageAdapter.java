/*
 * Splits the menu list into pages of 8 (4 columns by 2 rows). Each page is a centred GridView
 * inside a RelativeLayout, backed by a ChatMoreMenuAdapter that starts at the page's first index.
 * Grids are tagged with their page index, so a click's page-local position becomes an absolute
 * index before it goes to the listener.
 */
package org.x.views.chatmore;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.util.List;

public class ChatMorePageAdapter extends PagerAdapter implements AdapterView.OnItemClickListener {

    public static final int COLUMNS = 4;
    public static final int ROWS = 2;
    public static final int SIMPLE_PAGE_COUNT = COLUMNS * ROWS;

    private int mMeasuredWidth;
    private int mMeasuredHeight;
    private List<ChatMoreItemModel> mMenus;
    private int mPageCount;
    private OnChatMoreMenuListener mMenuClickedListener;

    public ChatMorePageAdapter(int w, int h, List<ChatMoreItemModel> menus) {
        mMeasuredHeight = h;
        mMeasuredWidth = w;
        mMenus = menus;

        // Example: 17 menus / 8 = 2.125, ceiling 3 pages; 0 menus gives 0.
        mPageCount = (int) Math.ceil(menus.size() / (float) SIMPLE_PAGE_COUNT);
    }

    @Override
    public int getCount() {
        // An empty list still yields one blank page.
        return mPageCount == 0 ? 1 : mPageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the RelativeLayout itself, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        RelativeLayout rl = new RelativeLayout(context);
        rl.setGravity(Gravity.CENTER);

        GridView gridView = new GridView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        gridView.setLayoutParams(params);
        gridView.setGravity(Gravity.CENTER);

        // Read back in onItemClick to turn the local position into a list index.
        gridView.setTag(position);
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(new ChatMoreMenuAdapter(context,
                mMeasuredWidth, mMeasuredHeight, mMenus, position * SIMPLE_PAGE_COUNT));
        gridView.setNumColumns(COLUMNS);
        rl.addView(gridView);
        container.addView(rl);
        return rl;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: page 1, position 3 becomes 1 * 8 + 3 = 11.
        position += (Integer) parent.getTag() * SIMPLE_PAGE_COUNT;
        // Out-of-range indices and a missing listener are ignored.
        if (position >= 0 && position < mMenus.size() && mMenuClickedListener != null) {
            mMenuClickedListener.onMenuClickedListener(mMenus.get(position));
        }
    }

    /**
     * Grids already built call back through this adapter, so they also see a listener set later.
     */
    public void setOnMenuClickedListener(OnChatMoreMenuListener listener) {
        mMenuClickedListener = listener;
    }
}
