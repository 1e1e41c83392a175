// Stands in for the app's GridPager module: a GridPager with a row of dots under it marking the page shown.
package com.gplibrary.weight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class GridDotPager extends LinearLayout {
	public final GridPager mGridPager;
	private final LinearLayout dots;

	public GridDotPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mGridPager = new GridPager(context, null);
		addView(mGridPager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dots = new LinearLayout(context);
		dots.setGravity(Gravity.CENTER);
		addView(dots, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mGridPager.pageListener = new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < dots.getChildCount(); i++)
					dots.getChildAt(i).setAlpha(i == mGridPager.getDisplayedChild() ? 1f : 0.4f);
			}
		};
	}

	public void setAdapter(ListAdapter adapter) {
		mGridPager.setAdapter(adapter);
		dots.removeAllViews();
		int size = (int) (6 * getResources().getDisplayMetrics().density);
		for (int i = 0; mGridPager.getChildCount() > 1 && i < mGridPager.getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(Color.WHITE);
			View view = new View(getContext());
			view.setBackground(dot);
			LayoutParams params = new LayoutParams(size, size);
			params.setMargins(size / 2, size, size / 2, size);
			dots.addView(view, params);
		}
		mGridPager.pageListener.run();
	}
}
