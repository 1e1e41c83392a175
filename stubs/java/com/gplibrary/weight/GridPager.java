// Stands in for the app's GridPager module: the adapter's items in pages of 3 x 3 grid cells; a horizontal fling turns
// the page; a tap tells the listener the item's position in the adapter.
package com.gplibrary.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ViewFlipper;

public class GridPager extends ViewFlipper {
	private static final int COLUMNS = 3, PAGE_SIZE = 9;
	private final GestureDetector detector;
	private OnItemListener itemListener;
	Runnable pageListener;

	public interface OnItemListener {
		void onItemClick(AdapterView<?> parent, View view, int i);
	}

	public GridPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) <= Math.abs(velocityY))
					return false;
				if (velocityX < 0 && getDisplayedChild() < getChildCount() - 1)
					showNext();
				else if (velocityX > 0 && getDisplayedChild() > 0)
					showPrevious();
				if (pageListener != null)
					pageListener.run();
				return true;
			}
		});
	}

	public void setmItemClickListener(OnItemListener listener) {
		itemListener = listener;
	}

	void setAdapter(final ListAdapter adapter) {
		removeAllViews();
		for (int start = 0; start < adapter.getCount(); start += PAGE_SIZE) {
			final int offset = start;
			GridView page = new GridView(getContext());
			page.setNumColumns(COLUMNS);
			page.setAdapter(new BaseAdapter() {
				@Override
				public int getCount() {
					return Math.min(PAGE_SIZE, adapter.getCount() - offset);
				}

				@Override
				public Object getItem(int position) {
					return adapter.getItem(offset + position);
				}

				@Override
				public long getItemId(int position) {
					return adapter.getItemId(offset + position);
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					return adapter.getView(offset + position, convertView, parent);
				}
			});
			page.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (itemListener != null)
						itemListener.onItemClick(parent, view, offset + position);
				}
			});
			addView(page);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}
}
