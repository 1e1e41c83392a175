// Stand-in for ChatKit's MessagesListAdapter, with the app's MessagesList argument: the messages, newest first (at
// the list's bottom), each bound through the holder MessageHolders picks for it; outgoing when its user is the
// sender. Showing the oldest message asks the OnLoadMoreListener for older ones (once until the list grows). A long
// tap starts selecting (taps then toggle) when a SelectionListener is set; otherwise a tap reports the message.
package com.stfalcon.chatkit.messages;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MessageHolders.BaseMessageViewHolder> {
	private final List<MESSAGE> items = new ArrayList<>();
	private final List<MESSAGE> selected = new ArrayList<>();
	private final String senderId;
	private final MessageHolders holders;
	private final ImageLoader imageLoader;
	private final MessagesList list;
	private SelectionListener selectionListener;
	private OnLoadMoreListener loadMoreListener;
	private OnMessageClickListener onMessageClickListener;
	private int page, askedAt;

	public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader, final MessagesList list) {
		this.senderId = senderId;
		this.holders = holders;
		this.imageLoader = imageLoader;
		this.list = list;
		list.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Asks only once the oldest message itself is visible; ChatKit's adapter asks
				// while a few rows still remain below the last visible one.
				if (loadMoreListener != null && items.size() > askedAt
						&& ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition() == items.size() - 1) {
					askedAt = items.size();
					loadMoreListener.onLoadMore(++page, items.size());
				}
			}
		});
	}

	/**
	 * No date header is inserted when the day changes, unlike ChatKit's adapter, so every position
	 * here is a message and matches the items list.
	 */
	public void addToStart(MESSAGE message, boolean scroll) {
		items.add(0, message);
		notifyItemInserted(0);
		if (scroll) list.scrollToPosition(0);
	}

	public void addToEnd(List<MESSAGE> messages, boolean reverse) {
		if (reverse) Collections.reverse(messages);
		items.addAll(messages);
		notifyItemRangeInserted(items.size() - messages.size(), messages.size());
	}

	public void clear() {
		items.clear();
		selected.clear();
		page = askedAt = 0;
		notifyDataSetChanged();
	}

	public void enableSelectionMode(SelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	public void setOnMessageClickListener(OnMessageClickListener onMessageClickListener) {
		this.onMessageClickListener = onMessageClickListener;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		MESSAGE message = items.get(position);
		return holders.getViewType(message, message.getUser() != null && senderId.equals(message.getUser().getId()));
	}

	@Override
	public MessageHolders.BaseMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		MessageHolders.BaseMessageViewHolder holder = holders.create(parent, viewType);
		holder.imageLoader = imageLoader;
		holder.applyStyle(list.style);
		return holder;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onBindViewHolder(MessageHolders.BaseMessageViewHolder holder, int position) {
		final MESSAGE message = items.get(position);
		holder.itemView.setSelected(selected.contains(message));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!selected.isEmpty()) toggleSelection(message, v);
				else if (onMessageClickListener != null) onMessageClickListener.onMessageClick(message);
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (selectionListener == null) return false;
				toggleSelection(message, v);
				return true;
			}
		});
		holder.onBind(message);
	}

	private void toggleSelection(MESSAGE message, View view) {
		if (!selected.remove(message)) selected.add(message);
		view.setSelected(selected.contains(message));
		selectionListener.onSelectionChanged(selected.size());
	}

	public interface SelectionListener {
		void onSelectionChanged(int count);
	}

	public interface OnLoadMoreListener {
		void onLoadMore(int page, int totalItemsCount);
	}

	public interface OnMessageClickListener {
		void onMessageClick(IMessage message);
	}
}
