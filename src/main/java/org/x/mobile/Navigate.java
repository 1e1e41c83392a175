package org.x.mobile;

import android.content.Context;
import android.content.Intent;

import com.mongodb.BasicDBObject;

import org.x.chat.ChatActivity;
import org.x.chat.MessageActivity;

public class Navigate {
	public static Navigate self;
	private Context context;

	public static void init(Context context) {
		self = new Navigate();
		self.context = context;
	}

	public void chat(String msgId) {
		show(new Intent(context, ChatActivity.class).putExtra("msgId", msgId));
	}

	public void chat(BasicDBObject jsParams) {
		show(new Intent(context, ChatActivity.class).putExtra("msgId", jsParams.getString("msgId"))
				.putExtra("topicId", jsParams.getString("topicId")).putExtra("id", jsParams.getString("id"))
				.putExtra("type", jsParams.getString("type")).putExtra("catalog", jsParams.getInt("catalog", -1))
				.putExtra("priceName", jsParams.getString("priceName")));
	}

	public void showChatList() {
		show(new Intent(context, MessageActivity.class));
	}

	private void show(Intent intent) {
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
