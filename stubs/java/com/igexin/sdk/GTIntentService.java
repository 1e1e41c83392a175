// Stands in for the GeTui push SDK's intent service: what the app's service hears from the push SDK.
package com.igexin.sdk;

import android.content.Context;

public abstract class GTIntentService {
	public abstract void onReceiveClientId(Context context, String clientId);
}
