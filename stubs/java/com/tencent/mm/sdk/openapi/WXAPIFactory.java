// Stands in for the WeChat SDK. There is no WeChat app: a request is answered the way WeChat answers it, by starting
// the app's <package>.wxapi.WXPayEntryActivity (pay) or .wxapi.WXEntryActivity (others) when the app declares it.
// Pay answers "not paid" (user cancel) unless a test calls setPaid(true); sign-in hands back the code named by the
// system property wechat.auth.code (none: auth denied); share answers OK.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
	private static final String TYPE = "_wxapi_command_type", ERR_CODE = "_wxapi_baseresp_errcode", CODE = "_wxapi_sendauth_resp_token";
	private static boolean paid;

	public static void setPaid(boolean value) {
		paid = value;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public void registerApp(String appId) {
			}

			@Override
			public boolean sendReq(BaseReq req) {
				int type = req.getType();
				final Intent intent = new Intent().putExtra(TYPE, type).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
						.setClassName(context, context.getPackageName() + (type == 5 ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity"));
				int errCode = 0;
				if (type == 5 && !paid)
					errCode = -2;
				if (type == 1) {
					String code = System.getProperty("wechat.auth.code");
					if (code == null)
						errCode = -4;
					intent.putExtra(CODE, code);
				}
				intent.putExtra(ERR_CODE, errCode);
				if (intent.resolveActivity(context.getPackageManager()) != null)
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							context.startActivity(intent);
						}
					});
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				int type = intent.getIntExtra(TYPE, 0);
				if (type == 0)
					return false;
				BaseResp resp = type == 1 ? new SendAuth.Resp(intent.getStringExtra(CODE)) : new BaseResp(type);
				resp.errCode = intent.getIntExtra(ERR_CODE, 0);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
