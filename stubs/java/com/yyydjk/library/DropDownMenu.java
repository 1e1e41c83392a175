// Stands in for dongjunkun DropDownMenu: a row of tabs over a content view; a tab opens its drop-down view over the
// dimmed content, a second tap on it or a tap on the dimmed part closes it.
package com.yyydjk.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class DropDownMenu extends LinearLayout {
	private final LinearLayout tabs;
	private final FrameLayout container;
	private final View mask;
	private final FrameLayout popups;
	private int current = -1;

	public DropDownMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		tabs = new LinearLayout(context);
		tabs.setBackgroundColor(Color.WHITE);
		addView(tabs, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		container = new FrameLayout(context);
		addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mask = new View(context);
		mask.setBackgroundColor(0x88888888);
		mask.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMenu();
			}
		});
		popups = new FrameLayout(context);
	}

	/**
	 * No size check on tabTexts against popupViews, where the library throws
	 * IllegalArgumentException; a shorter popupViews fails on get, and extra popup views are
	 * ignored.
	 */
	public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
		tabs.removeAllViews();
		popups.removeAllViews();
		container.removeAllViews();
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < tabTexts.size(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(tabTexts.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, padding, 0, padding);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					select(current == index ? -1 : index);
				}
			});
			tabs.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			popups.addView(popupViews.get(i), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		container.addView(contentView);
		container.addView(mask, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		container.addView(popups, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		select(-1);
	}

	private void select(int index) {
		current = index;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			((TextView) tabs.getChildAt(i)).setTextColor(i == index ? 0xFF00AF60 : Color.DKGRAY);
			popups.getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
		}
		mask.setVisibility(index == -1 ? GONE : VISIBLE);
	}

	public void closeMenu() {
		select(-1);
	}

	public boolean isShowing() {
		return current != -1;
	}

	public void setTabText(String text) {
		if (current != -1)
			((TextView) tabs.getChildAt(current)).setText(text);
	}
}
