/*
 * Shows tag names as rows, using the same layout as the editable tag adapter, and reports a tap on
 * any row to the registered listener with its position and item. Only the title view is looked up
 * and bound, so the row's clear icon is left as the layout defines it.
 */
package org.x.topic.topiclist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.x.mobile.R;
import org.x.model.TopicTagModel;
import org.x.views.UI;

public class DisableTagAdapter extends RecyclerView.Adapter<DisableTagAdapter.DisableTagHolder> {
	private LayoutInflater mInflater;
	private List<TopicTagModel.ItemsBean> mDatas;

	public DisableTagAdapter(Context context, List<TopicTagModel.ItemsBean> datas) {
		this.mDatas = datas;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public DisableTagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating with a null parent means the layout_ attributes on the row's root are not
		// applied.
		return new DisableTagHolder(mInflater.inflate(R.layout.item_topic_list_edit_tag, null));
	}

	@Override
	public void onBindViewHolder(final DisableTagHolder holder, int position) {
		holder.title.setText(mDatas.get(position).getName());
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// The position is taken when the row is tapped, so it matches the list even if
					// items shifted after binding.
					int index = holder.getLayoutPosition();
					mListener.onItemClick(index, holder.itemView, mDatas.get(index));
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null list is treated as empty rather than failing.
		return mDatas != null ? mDatas.size() : 0;
	}

	class DisableTagHolder extends RecyclerView.ViewHolder {
		TextView title;

		public DisableTagHolder(View itemView) {
			super(itemView);
			title = UI.findView(itemView, R.id.item_title);
		}
	}

	private OnItemClickListener mListener;

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mListener = listener;
	}

	public interface OnItemClickListener {
		/**
		 * Receives the tapped row's current position, its view and the tag item at that position.
		 */
		void onItemClick(int position, View view, TopicTagModel.ItemsBean itemData);
	}
}
