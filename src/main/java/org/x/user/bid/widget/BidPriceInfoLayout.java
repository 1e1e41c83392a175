/*
 * Inflates the bid price info view and exposes its expandable list for callers to fill and attach.
 */
package org.x.user.bid.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import org.x.mobile.R;
import org.x.views.UI;
import org.x.views.widget.NoScrollSwipeExpandableListView;

public class BidPriceInfoLayout {

    public View mRootView;
    public NoScrollSwipeExpandableListView mExpandableListView;

    private Context mContext;

    public static BidPriceInfoLayout create(Context context) {
        return new BidPriceInfoLayout(context);
    }

    private BidPriceInfoLayout(Context context) {
        this.mContext = context;
        // No parent is passed, so the view starts detached and its root layout params apply only
        // once a caller adds it to a container.
        this.mRootView = LayoutInflater.from(context).inflate(R.layout.bid_price_info_layout, null);
        mExpandableListView = UI.findView(mRootView, R.id.bid_price_info_expandable_view);
    }
}
