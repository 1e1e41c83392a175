/*
 * Turns each SearchRecord into a tag view for a FlowLayout, showing its title as grey text on a
 * rounded grey-outlined background. The padding sizes are converted from dp once in the
 * constructor and reused for every tag.
 */
package org.x.h5.search;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.x.db.SearchRecord;
import org.x.mobile.R;
import org.x.views.UI;
import org.x.views.flowLayout.FlowLayout;
import org.x.views.flowLayout.TagAdapter;

public class WebSearchHistoryAdapter extends TagAdapter<SearchRecord> {

    private LayoutInflater mInflater;
    private Activity mActivity;
    private int leftPadding;//左边padding
    private int topPadding;

    public WebSearchHistoryAdapter(Activity activity, List<SearchRecord> datas) {
        super(datas);
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        leftPadding = UI.dpToPx(activity, 8);//8dp
        topPadding = UI.dpToPx(activity, 5);//5dp

    }

    @Override
    public View getView(FlowLayout parent, int position, SearchRecord record) {
        // Inflating with a null parent drops the layout_ attributes of the item layout's root.
        View rootView = mInflater.inflate(R.layout.search_history_item, null);
        TextView textView = (TextView) rootView.findViewById(R.id.search_history_item_label);
        textView.setText(record.getTitle());
        textView.setTextColor(0xff828282);
        //用4个边的padding来达到文字居中
        textView.setPadding(leftPadding, topPadding, leftPadding, topPadding);
        // The pixel unit matches getDimensionPixelSize, so the dimension is not scaled a second
        // time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimensionPixelSize(R.dimen.web_search_small_text_size));
        textView.setBackgroundResource(R.drawable.round_rect_line_grey);
        return rootView;
    }


}
