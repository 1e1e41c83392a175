/*
 * Adapts a list of tag items into rows that show each tag's name and a clear icon, with the icon
 * visible only in edit mode. openEdit and closeEdit flip the shared isEdit flag and rebind every
 * row. A clear tap and a drag reorder both report through the one listener set with
 * setOnItemClickListener. Drag moves are applied to the stored list reference, so the list given
 * to the constructor is reordered in place.
 */
package org.x.topic.topiclist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.ItemTouchHelperAdapter;

import java.util.List;

import org.x.mobile.R;
import org.x.model.TopicTagModel;
import org.x.views.UI;

public class AvailableTagAdapter extends RecyclerView.Adapter<AvailableTagAdapter.AvailableTagHolder> implements ItemTouchHelperAdapter {
	private LayoutInflater mInflater;
	private List<TopicTagModel.ItemsBean> mDatas;
	/**
	 * Starts false, so the clear icons stay hidden until openEdit is called.
	 */
	private boolean isEdit = false;

	public AvailableTagAdapter(Context context, List<TopicTagModel.ItemsBean> datas) {
		this.mDatas = datas;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public AvailableTagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new AvailableTagHolder(mInflater.inflate(R.layout.item_topic_list_edit_tag, null));
	}

	@Override
	public void onBindViewHolder(final AvailableTagHolder holder, int position) {
		holder.title.setText(mDatas.get(position).getName());
		holder.clear.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		holder.clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// The index is read at click time rather than captured at bind time, so it
					// stays correct after rows were moved without being rebound.
					int index = holder.getLayoutPosition();
					mListener.onClearClick(index, holder.itemView, mDatas.get(index));
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return mDatas != null ? mDatas.size() : 0;
	}

	public void openEdit() {
		if (!isEdit) {
			// Reached only while isEdit is false, so this always sets it to true, and
			// notifyDataSetChanged rebinds all rows to show the clear icon.
			isEdit = isEdit ? false : true;
			notifyDataSetChanged();
		}
	}

	public void closeEdit() {
		if (isEdit) {
			isEdit = isEdit ? false : true;
			notifyDataSetChanged();
		}
	}

	class AvailableTagHolder extends RecyclerView.ViewHolder {
		TextView title;
		ImageView clear;

		public AvailableTagHolder(View itemView) {
			super(itemView);
			title = UI.findView(itemView, R.id.item_title);
			clear = UI.findView(itemView, R.id.item_clear);
		}
	}

	private OnItemClickListener mListener;

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mListener = listener;
	}

	public interface OnItemClickListener {
		void onItemMove(List<TopicTagModel.ItemsBean> datas);
		void onClearClick(int position, View view, TopicTagModel.ItemsBean itemData);
	}

	@Override
	public void onItemMove(int fromPosition, int toPosition) {
		// Removing and then inserting shifts the items in between: moving 0 to 2 in [a,b,c,d]
		// gives [b,c,a,d], and the listener receives that reordered list.
		mDatas.add(toPosition, mDatas.remove(fromPosition));
		if (mListener != null) {
			mListener.onItemMove(mDatas);
		}
		notifyItemMoved(fromPosition, toPosition);
	}

	/**
	 * Swipe dismissal leaves the list unchanged.
	 */
	@Override
	public void onItemDismiss(int position) {

	}
}
