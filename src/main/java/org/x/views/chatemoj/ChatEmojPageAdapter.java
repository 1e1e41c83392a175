/*
 * Pager adapter that splits the emoji list into pages of SIMPLE_PAGE_COUNT emojis. Each page is a
 * COLUMNS-wide GridView backed by a ChatEmojItemAdapter that starts at position *
 * SIMPLE_PAGE_COUNT. It is also the click listener for every grid. A tap becomes either an emoji
 * callback or a backspace callback on the OnEmojiconsListener.
 */
package org.x.views.chatemoj;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import io.github.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;

/**
 * 表情pager Adapter
 */

public class ChatEmojPageAdapter extends PagerAdapter implements AdapterView.OnItemClickListener {

	private int mMeasuredWidth;// 父容器的宽高

	private int mMeasuredHeight;

	public static final int ROWS = 4;// 行

	public static final int COLUMNS = 7;// 列

	/**
	 * 4 * 7 = 28 cells, with one kept for the delete button, leaves 27 emojis per page.
	 */
	public static final int SIMPLE_PAGE_COUNT = ROWS * COLUMNS - 1;// 一个页面减去删除按钮还显示的个数

	private ArrayList<Emojicon> mEmojicons;

	private int mPageCount;

	private OnEmojiconsListener mOnEmojiconsListener;

	public ChatEmojPageAdapter(int measuredWidth, int measuredHeight, ArrayList<Emojicon> emojicons) {
		this.mMeasuredHeight = measuredHeight;
		this.mMeasuredWidth = measuredWidth;

		this.mEmojicons = emojicons;

		// For example, 81 padded emojis divided by 27 gives 3 pages.
		this.mPageCount = (int) Math.ceil(this.mEmojicons.size() / (SIMPLE_PAGE_COUNT * 1.0f));
	}

	@Override
	public int getCount() {
		// At least one page is reported, so an empty list still shows a page holding only the
		// delete button.
		return mPageCount == 0 ? 1 : mPageCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Context context = container.getContext();
		RelativeLayout rl = new RelativeLayout(context);
		rl.setGravity(Gravity.CENTER);

		GridView gridView = new GridView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		gridView.setLayoutParams(params);
		gridView.setGravity(Gravity.CENTER);
		// onItemClick reads the page index back from this tag to turn a cell position into a list
		// index.
		gridView.setTag(position);
		gridView.setOnItemClickListener(this);
		gridView.setAdapter(
				new ChatEmojItemAdapter(context, mMeasuredWidth, mMeasuredHeight, mEmojicons, position * SIMPLE_PAGE_COUNT));
		gridView.setNumColumns(COLUMNS);
		rl.addView(gridView);

		container.addView(rl);
		// The returned view is the key that isViewFromObject compares against.
		return rl;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//处理item点击事件
		int index = position + (Integer) parent.getTag() * SIMPLE_PAGE_COUNT;
		// The index is the cell position plus page * 27, so page 1 position 5 gives 32. Position
		// 27, or any index past the list end, counts as the delete cell.
		if (position != SIMPLE_PAGE_COUNT && index < mEmojicons.size()) {// 如果不是点击删除按钮，且没有越界，执行item点击事件
			if (mOnEmojiconsListener != null) {
				mOnEmojiconsListener.onEmojiconClickedListener(mEmojicons.get(index));
			}
		} else {
			if (mOnEmojiconsListener != null) {
				mOnEmojiconsListener.onEmojiconBackspaceListener(view);
			}
		}
	}

	public void setOnEmojiconsListener(OnEmojiconsListener onEmojiconsListener) {
		this.mOnEmojiconsListener = onEmojiconsListener;
	}
}
