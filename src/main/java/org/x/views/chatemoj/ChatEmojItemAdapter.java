/*
 * Grid adapter for one emoji page. It shows the emojis starting at mStartIndex, at most
 * SIMPLE_PAGE_COUNT of them, followed by a delete button. Each cell's size comes from the parent's
 * measured width divided by COLUMNS and its height, less a page-number strip, divided by ROWS.
 * ChatEmojPageAdapter creates one of these for each page, with the offset page *
 * SIMPLE_PAGE_COUNT.
 */
package org.x.views.chatemoj;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import io.github.rockerhieu.emojicon.EmojiconTextView;
import io.github.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;

import org.x.views.R;
import org.x.views.UI;

/**
 * 表情item Adapter
 */

public class ChatEmojItemAdapter extends BaseAdapter {
    private Context mContext;

    private ArrayList<Emojicon> mEmojicons;
    private int mStartIndex;

    private int mMeasuredWidth;// 父容器的宽高
    private int mMeasuredHeight;

    private float mItemWidth;// 每子项的宽高
    private float mItemHeight;

    private float mIvSize;// icon的大小

    public ChatEmojItemAdapter(Context context, int measuredWidth, int measuredHeight, ArrayList<Emojicon> emojicons, int startIndex) {
        this.mContext = context;

        this.mMeasuredWidth = measuredWidth;
        this.mMeasuredHeight = measuredHeight;

        this.mItemWidth = mMeasuredWidth * 1.0f / ChatEmojPageAdapter.COLUMNS;
        // 30dp for the page-number strip is removed before the height is split among the ROWS
        // rows.
        this.mItemHeight = (mMeasuredHeight - UI.dip2px(context, 30)) * 1.0f / ChatEmojPageAdapter.ROWS;// 除掉pagenumber布局

        this.mEmojicons = emojicons;
        this.mStartIndex = startIndex;

        // The icon takes 60% of the smaller cell side; for example, a 100x80px cell gives 48px.
        float tempW = mItemWidth * 0.6f;
        float tempH = mItemHeight * 0.6f;
        this.mIvSize = Math.min(tempW, tempH);
    }

    @Override public int getCount() {
        // The count includes the delete slot. With 60 emojis and a start of 54, it is min(7, 28) =
        // 7, and the delete button lands at position 6.
        return Math.min(mEmojicons.size() - mStartIndex + 1, ChatEmojPageAdapter.SIMPLE_PAGE_COUNT + 1);// +1表示加上删除按钮占的位置
    }

    @Override public Object getItem(int position) {
        return mEmojicons.get(mStartIndex + position);
    }

    @Override public long getItemId(int position) {
        return mStartIndex + position;
    }

    /**
     * convertView is ignored, so a new cell is built on every call.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout rl = new RelativeLayout(mContext);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) mItemHeight);
        rl.setLayoutParams(params);
        View iv = null;
        int index = mStartIndex + position;
        // The delete button goes in the last grid cell, or directly after the final emoji when a
        // page is short.
        if (position == ChatEmojPageAdapter.SIMPLE_PAGE_COUNT || index == mEmojicons.size()) {// 判断删除按钮位置

            iv = new ImageView(mContext);
            ((ImageView) iv).setImageResource(R.drawable.delete);
        } else {
            if (index < mEmojicons.size()) {
                // 防止越界
                iv = new EmojiconTextView(mContext);
                ((EmojiconTextView) iv).setText(mEmojicons.get(index).getEmoji());
                ((EmojiconTextView) iv).setEmojiconSize((int) mIvSize);
                ((EmojiconTextView) iv).setGravity(Gravity.CENTER);
            }
        }
        RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ivParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Emoji text views fill the whole cell with centered text, while the delete image is a
        // square of mIvSize.
        ivParams.width = iv instanceof EmojiconTextView ? (int) mItemWidth : (int) mIvSize;
        ivParams.height = iv instanceof EmojiconTextView ? (int) mItemHeight : (int) mIvSize;
        iv.setLayoutParams(ivParams);
        rl.setGravity(Gravity.CENTER);
        rl.addView(iv);
        return rl;
    }
}
