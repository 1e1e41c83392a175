// Stands in for the GeTui push SDK. There is no push server: the client id is the one the system property
// getui.clientid names (none: the SDK never gets one), handed to the registered intent service on the main thread.
package com.igexin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushManager {
	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	public void registerPushIntentService(final Context context, final Class<? extends GTIntentService> serviceClass) {
		final String clientId = System.getProperty("getui.clientid");
		if (clientId == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					serviceClass.getDeclaredConstructor().newInstance().onReceiveClientId(context, clientId);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
