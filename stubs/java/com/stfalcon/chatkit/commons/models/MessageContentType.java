// Stand-in for ChatKit's MessageContentType: the kinds of content a message may carry beside its text.
package com.stfalcon.chatkit.commons.models;

public interface MessageContentType extends IMessage {
	interface Image extends IMessage {
		String getImageUrl();
	}
}
