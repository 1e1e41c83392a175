package org.x.mobile;

import android.content.Context;
import android.content.Intent;

import com.mongodb.BasicDBObject;

import org.x.user.UserListActivity;
import org.x.core.Util;

public class Navigate {
	public static Navigate self;
	private Context context;

	public static void init(Context context) {
		self = new Navigate();
		self.context = context;
	}

	public void showDashboard() {
		show(new Intent(context, DashboardActivity.class));
	}

	// 目的地搜索的结果页
	public void searchtrip(String category, String key, boolean enableLocal) {
		show(new Intent(context, Html5Activity.class).putExtra("url", Util.localWebUri("search/" + category + "/" + key)).putExtra("title", key).putExtra("enableLocal", enableLocal));
	}

	private void show(Intent intent) {
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public void h5(String uri) {
		h5(uri, "");
	}

	public void h5(String uri, String title) {
		h5(uri, title, true);
	}

	public void h5(String uri, String title, boolean enableLocal) {
		show(new Intent(context, Html5Activity.class).putExtra("url", uri).putExtra("title", title).putExtra("enableLocal", enableLocal));
	}

	public void showUserList(BasicDBObject item) {
		show(new Intent(context, UserListActivity.class).putExtra("param", item.toString()));
	}
}
