/*
 * Shows topic tags in a RecyclerView with at most one marked as checked, tracked by
 * mCheckedPosition. A full bind sets the name and the mark; a bind with a payload only hides the
 * mark, which is how onItemClick clears the old selection without rebinding that row. Each click
 * is reported to the optional OnItemClickListener.
 */
package org.x.topic.topiccard;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.x.mobile.R;
import org.x.model.TopicTagModel.ItemsBean;
import org.x.views.UI;

public class TopicCardTagAdapter extends RecyclerView.Adapter<TopicCardTagAdapter.ItemViewHolder> {
    private LayoutInflater mInflater;
    private List<ItemsBean> mDatas;
    private Activity mActivity;

    private OnItemClickListener mItemClickListener;
    /**
     * -1 means no tag is checked yet; any other value is the position whose mark is visible.
     */
    private int mCheckedPosition = -1;

    public TopicCardTagAdapter(Activity activity, List<ItemsBean> datas) {
        this.mActivity = activity;
        this.mDatas = datas;
        this.mInflater = LayoutInflater.from(activity);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(mInflater.inflate(R.layout.item_topic_card_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        ItemsBean item = mDatas.get(position);
        holder.mTitle.setText(item.getName());
        // INVISIBLE rather than GONE keeps the row's layout the same whether it is checked or not.
        holder.mChecked.setVisibility(position == mCheckedPosition ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(holder);
            }
        });
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list falls through to the two-argument onBindViewHolder for a full
        // bind; any payload, such as the bean passed by onItemClick, only clears the mark.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // 清除之前选中项的标记
            holder.mChecked.setVisibility(View.INVISIBLE);
        }
    }

    private void onItemClick(ItemViewHolder holder) {
        // Uses the position at click time, not the bound one. Example: with tag 2 checked, a tap
        // on tag 5 posts a payload change for 2, which hides its mark, then stores 5 and shows its
        // mark directly.
        if (mCheckedPosition != holder.getLayoutPosition()) {
            // The bounds check skips the initial -1 and any stored position no longer inside
            // mDatas.
            if (mCheckedPosition >= 0 && mCheckedPosition < mDatas.size()) {
                int preChekcPosition = mCheckedPosition;
                notifyItemChanged(preChekcPosition, mDatas.get(preChekcPosition));
            }
            mCheckedPosition = holder.getLayoutPosition();
            holder.mChecked.setVisibility(View.VISIBLE);
        }
        // The listener is called even when the tapped tag was already checked, so re-selecting it
        // is still reported.
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(mCheckedPosition, holder.itemView, mDatas.get(mCheckedPosition));
        }
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view, ItemsBean bean);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTitle;
        TextView mChecked;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) UI.findView(itemView, R.id.item_topic_card_tag_title);
            mChecked = (TextView) UI.findView(itemView, R.id.item_topic_card_tag_checked);
        }
    }
}
