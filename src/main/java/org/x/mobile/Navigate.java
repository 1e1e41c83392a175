package org.x.mobile;

import android.content.Context;
import android.content.Intent;

public class Navigate {
	public static Navigate self;
	private Context context;

	public static void init(Context context) {
		self = new Navigate();
		self.context = context;
	}

	public void showBid() {
		show(new Intent(context, org.x.user.bid.BidActivity.class));
	}

	public void showBidPrice(String requireId) {
		show(new Intent(context, org.x.user.bid.price.BidPriceActivity.class).putExtra("requireId", requireId));
	}

	public void showCalendar() {
		show(new Intent(context, org.x.user.bid.CalendarActivity.class));
	}

	private void show(Intent intent) {
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
