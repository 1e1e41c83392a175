/*
 * Process-wide launcher: init stores a Context in the static self, and each public method builds
 * an Intent with its extras and passes it through show, which adds FLAG_ACTIVITY_NEW_TASK. init
 * must run before self is used, otherwise self is null.
 */
package org.x.mobile;

import android.content.Context;
import android.content.Intent;

import com.mongodb.BasicDBObject;

import org.x.chat.ChatActivity;
import org.x.chat.MessageActivity;
import org.x.core.Util;
import org.x.user.UserListActivity;
import org.x.user.bid.BidActivity;
import org.x.user.bid.CalendarActivity;
import org.x.user.bid.price.BidPriceActivity;

public class Navigate {
	public static Navigate self;
	private Context context;

	public static void init(Context context) {
		self = new Navigate();
		self.context = context;
	}

	public void showBid() {
		show(new Intent(context, BidActivity.class));
	}

	public void showBidPrice(String requireId) {
		show(new Intent(context, BidPriceActivity.class).putExtra("requireId", requireId));
	}

	public void showCalendar() {
		show(new Intent(context, CalendarActivity.class));
	}

	/**
	 * NEW_TASK is needed when the stored context is not an Activity, because Android requires that
	 * flag to start an activity from such a context.
	 */
	private void show(Intent intent) {
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public void showDashboard() {
		show(new Intent(context, DashboardActivity.class));
	}

	// 目的地搜索的结果页
	public void searchtrip(String category, String key, boolean enableLocal) {
		// For example, category "city" and key "Paris" give localWebUri("search/city/Paris"), and
		// "Paris" is also the page title; the key is put into the path without encoding.
		h5(Util.localWebUri("search/" + category + "/" + key), key, enableLocal);
	}

	public void chat(String msgId) {
		show(new Intent(context, ChatActivity.class).putExtra("msgId", msgId));
	}

	public void chat(BasicDBObject jsParams) {
		// catalog falls back to -1 when the params lack it; the other extras are read as strings
		// and may be null.
		show(new Intent(context, ChatActivity.class).putExtra("msgId", jsParams.getString("msgId"))
				.putExtra("topicId", jsParams.getString("topicId")).putExtra("id", jsParams.getString("id"))
				.putExtra("type", jsParams.getString("type")).putExtra("catalog", jsParams.getInt("catalog", -1))
				.putExtra("priceName", jsParams.getString("priceName")));
	}

	public void showChatList() {
		show(new Intent(context, MessageActivity.class));
	}

	public void h5(String uri) {
		// The overloads chain down to the three-argument form, with an empty title and local
		// loading enabled.
		h5(uri, "");
	}

	public void h5(String uri, String title) {
		h5(uri, title, true);
	}

	public void h5(String uri, String title, boolean enableLocal) {
		show(new Intent(context, Html5Activity.class).putExtra("url", uri).putExtra("title", title).putExtra("enableLocal", enableLocal));
	}

	public void showUserList(BasicDBObject item) {
		// The item is passed as its JSON string, because an Intent extra cannot hold a
		// BasicDBObject directly.
		show(new Intent(context, UserListActivity.class).putExtra("param", item.toString()));
	}
}
