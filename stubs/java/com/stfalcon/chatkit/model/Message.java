// Stand-in for the app's ChatKit variant's model Message: a chat message with the app's fields (its type, dialogue,
// voice duration, unread mark, and the card, info or setting form it carries) and an optional image.
package com.stfalcon.chatkit.model;

import com.mongodb.BasicDBObject;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.Date;

public class Message implements MessageContentType.Image, Cloneable {
	private String id, text, msgId;
	private Date createdAt;
	private User user;
	private Image image;
	private int msgType, duration, unread;
	private BasicDBObject card, req, line;

	public Message copy() {
		try {
			return (Message) clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	@Override
	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	@Override
	public String getImageUrl() {
		return image == null ? null : image.url;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public BasicDBObject getCard() {
		return card;
	}

	public void setCard(BasicDBObject card) {
		this.card = card;
	}

	public BasicDBObject getReq() {
		return req;
	}

	public void setReq(BasicDBObject req) {
		this.req = req;
	}

	public BasicDBObject getLine() {
		return line;
	}

	public void setLine(BasicDBObject line) {
		this.line = line;
	}

	public static class Image {
		private final String url;

		public Image(String url) {
			this.url = url;
		}
	}
}
