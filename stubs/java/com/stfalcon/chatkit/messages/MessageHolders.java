// Stand-in for ChatKit's MessageHolders: which holder and layout show a message. A registered content type whose
// ContentChecker accepts the message comes first (in the order registered), then an image, then plain text; the
// holder class is built by reflection from its (View) constructor, incoming or outcoming by the sender.
// The holders bind what their layout holds of the ids bubble, messageText, image, messageTime, messageUserAvatar.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;
import com.stfalcon.chatkit.utils.DateFormatter;

import org.x.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class MessageHolders {
	private static final int TEXT = 0, IMAGE = 1;
	private final List<ContentType> types = new ArrayList<>();

	public MessageHolders registerContentType(byte type, Class<? extends BaseMessageViewHolder> incomingHolder, int incomingLayout,
			Class<? extends BaseMessageViewHolder> outcomingHolder, int outcomingLayout, ContentChecker checker) {
		types.add(new ContentType(type, incomingHolder, incomingLayout, outcomingHolder, outcomingLayout, checker));
		return this;
	}

	// 2 * kind + 1 when outgoing, the kinds being TEXT, IMAGE and then the registered types
	int getViewType(IMessage message, boolean outgoing) {
		int kind = message instanceof MessageContentType.Image && ((MessageContentType.Image) message).getImageUrl() != null ? IMAGE : TEXT;
		for (int i = 0; i < types.size(); i++) {
			if (types.get(i).checker.hasContentFor(message, types.get(i).type)) {
				kind = i + 2;
				break;
			}
		}
		return 2 * kind + (outgoing ? 1 : 0);
	}

	BaseMessageViewHolder create(ViewGroup parent, int viewType) {
		boolean outgoing = viewType % 2 == 1;
		int kind = viewType / 2;
		if (kind == TEXT || kind == IMAGE) {
			View view = defaultView(parent.getContext(), outgoing, kind == IMAGE);
			// Images get the text holder classes too, bound through the image view built into
			// their row; ChatKit has separate image holders with their own layouts.
			return outgoing ? new OutcomingTextMessageViewHolder<>(view) : new IncomingTextMessageViewHolder<>(view);
		}
		ContentType type = types.get(kind - 2);
		View view = LayoutInflater.from(parent.getContext()).inflate(outgoing ? type.outcomingLayout : type.incomingLayout, parent, false);
		try {
			return (outgoing ? type.outcomingHolder : type.incomingHolder).getConstructor(View.class).newInstance(view);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	// A row with the sender's face (incoming only) beside a bubble holding the text or the image over the time.
	private static View defaultView(Context context, boolean outgoing, boolean image) {
		float dp = context.getResources().getDisplayMetrics().density;
		LinearLayout row = new LinearLayout(context);
		row.setGravity(outgoing ? Gravity.END : Gravity.START);
		row.setPadding((int) (8 * dp), (int) (4 * dp), (int) (8 * dp), (int) (4 * dp));
		row.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		if (!outgoing) {
			ImageView avatar = new ImageView(context);
			avatar.setId(R.id.messageUserAvatar);
			row.addView(avatar, new LinearLayout.LayoutParams((int) (40 * dp), (int) (40 * dp)));
		}
		LinearLayout bubble = new LinearLayout(context);
		bubble.setId(R.id.bubble);
		bubble.setOrientation(LinearLayout.VERTICAL);
		bubble.setBackgroundColor(outgoing ? 0xFFC5E1A5 : 0xFFFFFFFF);
		View content = image ? new ImageView(context) : new TextView(context);
		content.setId(image ? R.id.image : R.id.messageText);
		bubble.addView(content, image ? new LinearLayout.LayoutParams((int) (160 * dp), (int) (120 * dp)) : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView time = new TextView(context);
		time.setId(R.id.messageTime);
		bubble.addView(time);
		row.addView(bubble);
		return row;
	}

	public interface ContentChecker {
		boolean hasContentFor(IMessage message, byte type);
	}

	private static class ContentType {
		final byte type;
		final Class<? extends BaseMessageViewHolder> incomingHolder, outcomingHolder;
		final int incomingLayout, outcomingLayout;
		final ContentChecker checker;

		ContentType(byte type, Class<? extends BaseMessageViewHolder> incomingHolder, int incomingLayout,
				Class<? extends BaseMessageViewHolder> outcomingHolder, int outcomingLayout, ContentChecker checker) {
			this.type = type;
			this.incomingHolder = incomingHolder;
			this.incomingLayout = incomingLayout;
			this.outcomingHolder = outcomingHolder;
			this.outcomingLayout = outcomingLayout;
			this.checker = checker;
		}
	}

	public abstract static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {
		protected ImageLoader imageLoader;
		protected View bubble;
		protected TextView time;
		private final TextView text;
		private final ImageView image, userAvatar;

		public BaseMessageViewHolder(View itemView) {
			super(itemView);
			bubble = itemView.findViewById(R.id.bubble);
			text = itemView.findViewById(R.id.messageText);
			image = itemView.findViewById(R.id.image);
			time = itemView.findViewById(R.id.messageTime);
			userAvatar = itemView.findViewById(R.id.messageUserAvatar);
		}

		public void onBind(MESSAGE message) {
			if (text != null) text.setText(message.getText());
			if (time != null) time.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));
			if (imageLoader == null) return;
			if (userAvatar != null && message.getUser() != null) imageLoader.loadImageSkipCache(userAvatar, message.getUser().getAvatar());
			if (image != null && message instanceof MessageContentType.Image) imageLoader.loadImage(image, ((MessageContentType.Image) message).getImageUrl());
		}

		/**
		 * Only the bubble padding is applied here; ChatKit's default holders also take the style's
		 * bubble backgrounds, text colours and text sizes.
		 */
		public void applyStyle(MessagesListStyle style) {
			if (bubble != null) bubble.setPadding(style.bubblePaddingHorizontal, style.bubblePaddingVertical, style.bubblePaddingHorizontal, style.bubblePaddingVertical);
		}
	}

	public static class IncomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
		public IncomingTextMessageViewHolder(View itemView) {
			super(itemView);
		}
	}

	public static class OutcomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
		public OutcomingTextMessageViewHolder(View itemView) {
			super(itemView);
		}
	}
}
