// Stand-in for the app's ChatKit variant's model User: a chat member by user id, with the address of its face.
package com.stfalcon.chatkit.model;

import com.stfalcon.chatkit.commons.models.IUser;

public class User implements IUser {
	private final String id, avatar;

	public User(long id, String name, String avatar) {
		this.id = String.valueOf(id);
		this.avatar = avatar;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getAvatar() {
		return avatar;
	}
}
