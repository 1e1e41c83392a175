/*
 * Getui push hook: initGTPush registers this class with PushManager, and each client id it
 * receives is stored on Context.self before updatePushToken is called.
 */
package org.x.mobile;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;

import org.x.core.Context;

/**
 * 个推: 拿到的 clientId 就是登录后上报的推送 token
 */
public class YQHIntentService extends GTIntentService {

	public static void initGTPush(android.content.Context context) {
		PushManager.getInstance().registerPushIntentService(context.getApplicationContext(), YQHIntentService.class);
	}

	@Override
	public void onReceiveClientId(android.content.Context context, String clientId) {
		Context.self.mGTClientId = clientId;
		Context.self.updatePushToken();
	}
}
