/*
 * Binds the flat country list built by CountryActivity to rows showing a section title, the
 * country name and its dialing code. Each row view stores its current position as a tag, and the
 * adapter itself is the click listener, so onClick reads the tag and forwards the position to
 * itemClickListener.
 */
package org.x.core;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mongodb.BasicDBObject;

import java.util.List;

import org.x.intf.OnItemClickListener;
import org.x.mobile.R;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> implements View.OnClickListener {
    public OnItemClickListener itemClickListener;

    /**
     * Keeps the caller's list reference, so later binds see changes the activity makes to it.
     */
    private List<BasicDBObject> mItems;
    private LayoutInflater      mInflater;
    private android.content.Context mContext;

    public CountryAdapter(android.content.Context pContext, List<BasicDBObject> pItems) {
        this.mContext = pContext;
        this.mInflater = LayoutInflater.from(pContext);
        this.mItems = pItems;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // The tag is the position set in onBindViewHolder, so it matches the row's current
            // data even after recycling.
            itemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.view_country, parent, false);
        // One listener, the adapter, serves all rows.
        v.setOnClickListener(this);
        return new CountryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CountryViewHolder holder, int position) {
        BasicDBObject oItem = mItems.get(position);
        boolean isFirst = oItem.getBoolean("isFirst", false);
        if (isFirst) {
            holder.tvTitle.setText(oItem.getString("py_index"));
        } else {
            // Rows are recycled, so the title is cleared explicitly; otherwise a reused row would
            // keep an earlier section's title.
            holder.tvTitle.setText("");
        }
        holder.itemView.setTag(position);
        holder.tvName.setText(oItem.getString("name"));
        // Prefixes the stored code with a plus, e.g. 86 shows as +86.
        holder.tvValue.setText("+" + oItem.getString("zone-phone"));
    }

    class CountryViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvName;
        TextView tvValue;
        public CountryViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.title_index);
            tvName = (TextView) itemView.findViewById(R.id.country_name);
            tvValue = (TextView) itemView.findViewById(R.id.country_value);
        }
    }
}
