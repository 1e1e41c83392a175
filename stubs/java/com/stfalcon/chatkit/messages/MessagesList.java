// Stand-in for ChatKit's MessagesList: a RecyclerView laid out from the bottom up (the newest message, at position 0,
// at the bottom) whose style dresses the holders of its MessagesListAdapter.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class MessagesList extends RecyclerView {
	final MessagesListStyle style;

	public MessagesList(Context context, AttributeSet attrs) {
		super(context, attrs);
		style = new MessagesListStyle(context);
		setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true));
	}
}
