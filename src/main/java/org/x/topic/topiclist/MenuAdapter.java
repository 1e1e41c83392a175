/*
 * Binds menu models into rows that pair an icon-font drawable with a title, and forwards row taps
 * to the one registered listener. Each model's icon name is resolved against the HIFont.Icon enum
 * at bind time and drawn with a fixed size and colour. The backing list is held by reference, so
 * changes made to it elsewhere appear after a notify call.
 */
package org.x.topic.topiclist;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.x.conf.HIFont;
import org.x.mobile.R;
import org.x.topic.model.TopicListMenuModel;
import org.x.views.UI;

/**
 * @description: 菜单列表
 */

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuHolder> {
	private LayoutInflater mInflater;
	private List<TopicListMenuModel> mDatas;
	private Activity mActivity;

	public MenuAdapter(Activity activity, List<TopicListMenuModel> datas) {
		this.mActivity = activity;
		this.mDatas = datas;
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MenuHolder(mInflater.inflate(R.layout.item_topic_list_menu, null));
	}

	@Override
	public void onBindViewHolder(final MenuHolder holder, final int position) {
		// The model's icon name must exactly match a HIFont.Icon constant. Enum valueOf throws
		// IllegalArgumentException for an unknown name and NullPointerException for null. The icon
		// is drawn at size 20 in the opaque colour 0xFF333333.
		Drawable menuIcon = UI.fontIcon(mActivity, HIFont.Icon.valueOf(mDatas.get(position).getIcFont()), 20, 0xFF333333);
		holder.icon.setImageDrawable(menuIcon);
		holder.title.setText(mDatas.get(position).getTitle());
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					// The reported index comes from getLayoutPosition at click time, while the
					// item is read with the position captured when the row was bound.
					mItemClickListener.onItemClick(holder.getLayoutPosition(), holder.itemView, mDatas.get(position));
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null list yields zero rows.
		return mDatas != null ? mDatas.size() : 0;
	}

	class MenuHolder extends RecyclerView.ViewHolder {
		ImageView icon;
		TextView title;

		public MenuHolder(View itemView) {
			super(itemView);
			icon = UI.findView(itemView, R.id.menu_item_icon);
			title = UI.findView(itemView, R.id.menu_item_title);
		}
	}

	private OnItemClickListener mItemClickListener;
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mItemClickListener = listener;
	}

	public interface OnItemClickListener {
		/**
		 * Called with the row's layout position, the row view and the menu model bound to it.
		 */
		void onItemClick(int position, View view, TopicListMenuModel menu);
	}
}
