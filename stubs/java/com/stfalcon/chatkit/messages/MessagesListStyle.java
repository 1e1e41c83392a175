// Stand-in for ChatKit's MessagesListStyle: how a MessagesList dresses its message holders (here, the bubbles' padding).
package com.stfalcon.chatkit.messages;

import android.content.Context;

public class MessagesListStyle {
	final int bubblePaddingHorizontal, bubblePaddingVertical;

	MessagesListStyle(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		bubblePaddingHorizontal = (int) (16 * density);
		bubblePaddingVertical = (int) (8 * density);
	}
}
