// Stands in for skyline's ActionDialog: an action sheet at the bottom of the screen with an optional title and message,
// one button per action (destructive ones in red) and a cancel button; a tap tells the listener and closes the sheet.
package com.skyline.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionDialog extends Dialog {
	private final TextView titleView;
	private final TextView messageView;
	private final LinearLayout actionsView;
	private OnEventListener listener;

	public static class ActionItem {
		public String title;
		public boolean destructive;
		public Object key;
	}

	public interface OnEventListener {
		void onActionItemClick(ActionDialog dialog, ActionItem item, int which);

		void onCancelItemClick(ActionDialog dialog);
	}

	public ActionDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		titleView = addText(root, null, Color.DKGRAY, 15);
		messageView = addText(root, null, Color.GRAY, 13);
		titleView.setVisibility(View.GONE);
		messageView.setVisibility(View.GONE);
		actionsView = new LinearLayout(context);
		actionsView.setOrientation(LinearLayout.VERTICAL);
		root.addView(actionsView);
		addText(root, "取消", Color.BLACK, 18).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onCancelItemClick(ActionDialog.this);
				dismiss();
			}
		});
		setContentView(root);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private static TextView addText(LinearLayout parent, String text, int color, int sizeSp) {
		TextView view = new TextView(parent.getContext());
		view.setText(text);
		view.setTextColor(color);
		view.setTextSize(sizeSp);
		view.setGravity(Gravity.CENTER);
		int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		parent.addView(view);
		return view;
	}

	public void setEventListener(OnEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
	}

	public void setMessage(CharSequence message) {
		messageView.setText(message);
		messageView.setVisibility(View.VISIBLE);
	}

	public void addAction(String title, Object key) {
		ActionItem item = new ActionItem();
		item.title = title;
		item.key = key;
		addAction(item);
	}

	public void addAction(final ActionItem item) {
		final int which = actionsView.getChildCount();
		addText(actionsView, item.title, item.destructive ? Color.RED : 0xFF007AFF, 18).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onActionItemClick(ActionDialog.this, item, which);
				dismiss();
			}
		});
	}

	public void clearActions() {
		actionsView.removeAllViews();
	}
}
