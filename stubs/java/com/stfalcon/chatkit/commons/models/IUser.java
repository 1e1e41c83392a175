// Stand-in for ChatKit's IUser: who sent a message.
package com.stfalcon.chatkit.commons.models;

public interface IUser {
	String getId();

	String getAvatar();
}
