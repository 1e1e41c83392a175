/*
 * Builds a row of percentage tabs from a list of rates and tracks the chosen rate as a whole
 * number. The factory inflates the view and hooks tab selection. setValues then adds one tab per
 * value and selects the largest. Each later selection rounds the matching value into mSelectedRate
 * and notifies the optional listener.
 */
package org.x.user.bid.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.x.core.Util;
import org.x.mobile.R;
import org.x.user.bid.widget.copytab.RoundTabLayout;
import org.x.views.UI;

public class BidPriceCommissionLayout {

    public TextView mLabel;
    public RoundTabLayout mTabLayout;
    public View mRootView;

    private final int NORMAL_TEXT_COLOR = 0xffffffff;
    private final int FOCUS_TEXT_COLOR = 0;

    private Context mContext;
    /**
     * Rounded rate of the selected tab; it stays 0 until a tab is selected.
     */
    public long mSelectedRate = 0;

    private List<Double> mValues;
    private OnRateChangeListener listener;

    private BidPriceCommissionLayout(Context context) {
        this.mContext = context;
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.bid_price_commission_layout, null);
        mLabel = (TextView) UI.findView(mRootView, R.id.bid_price_commission_label);
        mTabLayout = (RoundTabLayout) UI.findView(mRootView, R.id.bid_price_commission_tab_layout);
        mTabLayout.addOnTabSelectedListener(new RoundTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(RoundTabLayout.Tab tab) {
                // Tab positions follow the order of mValues, so setValues must run before any tab
                // can be chosen. Math.round turns 2.5 into 3 and 2.4 into 2.
                mSelectedRate = Math.round(mValues.get(tab.getPosition()));
                if (listener != null) {
                    listener.onChange();
                }
            }

            @Override
            public void onTabUnselected(RoundTabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(RoundTabLayout.Tab tab) {
            }
        });
    }

    public void setValues(List<Double> values) {
        this.mValues = values;
        buildValueLayout();
    }

    public static BidPriceCommissionLayout create(Context context) {
        return new BidPriceCommissionLayout(context);
    }

    private void buildValueLayout() {
        if (mValues == null || mValues.size() <= 0) {
            return;
        }

        // Tracks the first index of the maximum while tabs are added in list order. For 1.5, 3.0,
        // 3.0, 2.0 it ends at 1, because the strict comparison keeps the earlier of two equal
        // values.
        int largeIndex = 0;
        for (int index = 0; index < mValues.size(); index++) {
            double curValue = mValues.get(index);
            if (index > 0) {
                double largeValue = mValues.get(largeIndex);
                if (curValue > largeValue) {
                    largeIndex = index;
                }
            }
            mTabLayout.addTab(mTabLayout.newTab().setText(Util.double2String(curValue) + "%"));
        }

        mTabLayout.getTabAt(largeIndex).select();
    }

    public void setSelectIndex(int index) {
        // Out-of-range indexes are ignored instead of failing.
        if (index >= 0 && index < mTabLayout.getTabCount()) {
            mTabLayout.getTabAt(index).select();
        }
    }

    public interface OnRateChangeListener{
        void onChange();
    }

    public void setOnRateChangeListener(OnRateChangeListener listener){
        this.listener = listener;
    }
}
