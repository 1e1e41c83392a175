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

	private void show(Intent intent) {
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
