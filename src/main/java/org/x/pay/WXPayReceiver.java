/*
 * Each time a broadcast arrives, a WeChat API handle is created for the given context and the app
 * id from LoginActivity.wxappid is registered with it.
 */
package org.x.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.x.mobile.LoginActivity;

public class WXPayReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// 将该app注册到微信
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp(LoginActivity.wxappid);
	}
}
