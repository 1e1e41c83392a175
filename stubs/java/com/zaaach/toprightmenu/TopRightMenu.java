// Stands in for TopRightMenu: a drop-down list of items (icon, text) under an anchor view, optionally dimming the
// screen behind it; a tap on an item closes the menu and tells the listener the item's position.
package com.zaaach.toprightmenu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;

import java.util.List;

public class TopRightMenu {
	private final Activity activity;
	private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
	private boolean showIcon = true;
	private boolean dimBackground;
	private boolean needAnimationStyle;
	private int animationStyle;
	private List<MenuItem> items;
	private OnMenuItemClickListener listener;

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position);
	}

	public TopRightMenu(Activity activity) {
		this.activity = activity;
	}

	public TopRightMenu setHeight(int height) {
		this.height = height;
		return this;
	}

	public TopRightMenu showIcon(boolean showIcon) {
		this.showIcon = showIcon;
		return this;
	}

	public TopRightMenu dimBackground(boolean dimBackground) {
		this.dimBackground = dimBackground;
		return this;
	}

	public TopRightMenu needAnimationStyle(boolean needAnimationStyle) {
		this.needAnimationStyle = needAnimationStyle;
		return this;
	}

	public TopRightMenu setAnimationStyle(int animationStyle) {
		this.animationStyle = animationStyle;
		return this;
	}

	public TopRightMenu setMenuList(List<MenuItem> items) {
		this.items = items;
		return this;
	}

	public TopRightMenu setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.listener = listener;
		return this;
	}

	public void showAsDropDown(View anchor, int xoff, int yoff) {
		LinearLayout list = new LinearLayout(activity);
		list.setOrientation(LinearLayout.VERTICAL);
		final PopupWindow popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, height, true);
		int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
		for (int i = 0; i < items.size(); i++) {
			final int position = i;
			TextView row = new TextView(activity);
			row.setText(items.get(i).text);
			row.setTextColor(Color.WHITE);
			row.setTextSize(15);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(padding, 0, padding * 2, 0);
			row.setCompoundDrawablePadding(padding);
			if (showIcon)
				row.setCompoundDrawablesWithIntrinsicBounds(new IconicsDrawable(activity, items.get(i).getIcon()).sizeDp(18).color(Color.WHITE), null, null, null);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
					if (listener != null)
						listener.onMenuItemClick(position);
				}
			});
			list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		}
		popup.setBackgroundDrawable(new ColorDrawable(0xEE333333));
		popup.setOutsideTouchable(true);
		if (needAnimationStyle)
			popup.setAnimationStyle(animationStyle);
		if (dimBackground) {
			// The screen dims to 0.7 alpha and returns to 1 at once here; TopRightMenu fades the
			// background with an animation.
			setScreenAlpha(0.7f);
			popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					setScreenAlpha(1f);
				}
			});
		}
		popup.showAsDropDown(anchor, xoff, yoff);
	}

	private void setScreenAlpha(float alpha) {
		WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
		attributes.alpha = alpha;
		activity.getWindow().setAttributes(attributes);
	}
}
