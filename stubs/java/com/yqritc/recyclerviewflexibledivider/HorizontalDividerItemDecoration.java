// Stand-in for FlexibleDivider's HorizontalDividerItemDecoration (yqritc): a one-pixel grey line under each item
// but the last, inset by the Builder's left and right margins.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {
	private final Paint paint = new Paint();
	private final int left, right;

	private HorizontalDividerItemDecoration(Builder builder) {
		paint.setColor(0xFFDDDDDD);
		left = builder.left;
		right = builder.right;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(0, 0, 0, 1);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		// Counts attached children, not adapter items, so the bottom-most visible row draws no
		// line even when more items follow; FlexibleDivider decides by adapter position.
		for (int i = 0; i < parent.getChildCount() - 1; i++) {
			View child = parent.getChildAt(i);
			int bottom = child.getBottom() + ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).bottomMargin;
			c.drawRect(parent.getPaddingLeft() + left, bottom, parent.getWidth() - parent.getPaddingRight() - right, bottom + 1, paint);
		}
	}

	public static class Builder {
		private int left, right;

		public Builder(Context context) {
		}

		public Builder margin(int leftMargin, int rightMargin) {
			left = leftMargin;
			right = rightMargin;
			return this;
		}

		public HorizontalDividerItemDecoration build() {
			return new HorizontalDividerItemDecoration(this);
		}
	}
}
