/*
 * Supplies tag views for a FlowLayout from a list of SearchRecord entries, one tag per record
 * showing its title. The list goes to the TagAdapter superclass, which hands each record back to
 * getView along with its position.
 */
package org.x.search;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.x.db.SearchRecord;
import org.x.mobile.R;
import org.x.views.flowLayout.FlowLayout;
import org.x.views.flowLayout.TagAdapter;

/**
 * 搜索历史适配器
 */

public class HistorySearchAdapter extends TagAdapter<SearchRecord> {

    private Activity mActivity;
    private LayoutInflater mInflater;

    public HistorySearchAdapter(Activity activity, List<SearchRecord> datas) {
        super(datas);
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public View getView(FlowLayout parent, int position, SearchRecord searchRecord) {
        // Each call inflates a new view, so no earlier tag view is reused.
        View view = mInflater.inflate(R.layout.search_history_item, null);
        TextView textView = (TextView) view.findViewById(R.id.search_history_item_label);
        textView.setText(searchRecord.getTitle());
        return view;
    }
}
