// Stands in for kennyc BottomSheet, in the app's variant that carries a data object (Builder.setData, data()):
// a sheet at the bottom of the screen with a title and one row (icon, title) per visible item of the menu given.
package com.kennyc.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mongodb.BasicDBObject;

public class BottomSheet extends Dialog {
	private final BasicDBObject data;
	private int dismissEvent = BottomSheetListener.DISMISS_EVENT_MANUAL;

	private BottomSheet(Context context, String title, Menu menu, BasicDBObject data, final BottomSheetListener listener) {
		super(context);
		this.data = data;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
		LinearLayout rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		rows.setBackgroundColor(Color.WHITE);
		if (title != null)
			addRow(rows, title, padding).setTextColor(Color.GRAY);
		for (int i = 0; i < menu.size(); i++) {
			final MenuItem item = menu.getItem(i);
			if (!item.isVisible())
				continue;
			TextView row = addRow(rows, item.getTitle(), padding);
			row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissEvent = BottomSheetListener.DISMISS_EVENT_ITEM_SELECTED;
					if (listener != null)
						listener.onSheetItemSelected(BottomSheet.this, item);
					dismiss();
				}
			});
		}
		ScrollView scroll = new ScrollView(context);
		scroll.addView(rows);
		setContentView(scroll);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (listener != null) {
			setOnShowListener(new OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					listener.onSheetShown(BottomSheet.this);
				}
			});
			setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					listener.onSheetDismissed(BottomSheet.this, dismissEvent);
				}
			});
		}
	}

	private static TextView addRow(LinearLayout rows, CharSequence text, int padding) {
		TextView row = new TextView(rows.getContext());
		row.setText(text);
		row.setTextColor(Color.BLACK);
		row.setTextSize(16);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setCompoundDrawablePadding(padding);
		row.setPadding(padding, padding, padding, padding);
		rows.addView(row);
		return row;
	}

	public BasicDBObject data() {
		return data;
	}

	public static class Builder {
		private final Context context;
		private String title;
		private Menu menu;
		private BasicDBObject data;
		private BottomSheetListener listener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMenu(Menu menu) {
			this.menu = menu;
			return this;
		}

		public Builder setData(BasicDBObject data) {
			this.data = data;
			return this;
		}

		public Builder setListener(BottomSheetListener listener) {
			this.listener = listener;
			return this;
		}

		public BottomSheet show() {
			BottomSheet sheet = new BottomSheet(context, title, menu, data, listener);
			sheet.show();
			return sheet;
		}
	}
}
