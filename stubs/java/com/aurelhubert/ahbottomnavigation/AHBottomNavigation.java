// Stand-in for the app's variant of AHBottomNavigation (aurelhubert; the app adds refreshItem, which no served
// version has): a row of equal tabs, icon over title, the current one in the accent colour. Tapping a tab, or
// setCurrentItem, asks the OnTabSelectedListener first; the tab becomes current only if it agrees.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AHBottomNavigation extends LinearLayout {
	private static final int ACCENT = 0xFFFF4081, INACTIVE = 0xFF747474;
	private final List<AHBottomNavigationItem> items = new ArrayList<>();
	private OnTabSelectedListener listener;
	private boolean forceTint;
	private int current;

	public AHBottomNavigation(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFFFFFFF);
	}

	public void setDefaultBackgroundColor(int color) {
		setBackgroundColor(color);
	}

	// Coloured mode paints the bar in the current item's colour; the app's items have none and it keeps it off.
	public void setColored(boolean colored) {
	}

	public void setForceTint(boolean forceTint) {
		this.forceTint = forceTint;
		render();
	}

	// Titles are always shown, the one state the app asks for.
	public void setTitleState(TitleState titleState) {
	}

	public void setOnTabSelectedListener(OnTabSelectedListener listener) {
		this.listener = listener;
	}

	public void addItem(AHBottomNavigationItem item) {
		items.add(item);
		render();
	}

	public void removeAllItems() {
		items.clear();
		render();
	}

	public AHBottomNavigationItem getItem(int position) {
		return items.get(position);
	}

	public int getItemsCount() {
		return items.size();
	}

	public void refreshItem(int position, AHBottomNavigationItem item) {
		items.set(position, item);
		render();
	}

	public void setCurrentItem(int position) {
		if (listener != null && !listener.onTabSelected(position, position == current)) return;
		current = position;
		render();
	}

	private void render() {
		removeAllViews();
		float dp = getResources().getDisplayMetrics().density;
		for (int i = 0; i < items.size(); i++) {
			int color = i == current ? ACCENT : INACTIVE;
			LinearLayout tab = new LinearLayout(getContext());
			tab.setOrientation(VERTICAL);
			tab.setGravity(Gravity.CENTER);
			ImageView icon = new ImageView(getContext());
			icon.setImageDrawable(items.get(i).getDrawable(getContext()));
			if (forceTint) icon.setColorFilter(color);
			tab.addView(icon, new LayoutParams((int) (24 * dp), (int) (24 * dp)));
			TextView title = new TextView(getContext());
			title.setText(items.get(i).title);
			title.setTextColor(color);
			title.setTextSize(12);
			tab.addView(title);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(position);
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}

	public enum TitleState {
		ALWAYS_SHOW
	}

	public interface OnTabSelectedListener {
		boolean onTabSelected(int position, boolean wasSelected);
	}
}
