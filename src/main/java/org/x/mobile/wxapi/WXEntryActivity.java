/*
 * Invisible relay for WeChat callbacks: onCreate hands its intent to a WeChat API built with
 * LoginActivity's app id, which calls onResp, and then the activity finishes at once.
 */
package org.x.mobile.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.x.mobile.LoginActivity;

/**
 * 微信的回调页: 授权结果转给登录页, 分享的结果无需处理
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, LoginActivity.wxappid).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) { }

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp) {
			// Copies the incoming intent so its WeChat extras reach LoginActivity, where
			// onNewIntent parses them again; CLEAR_TOP with SINGLE_TOP reuses an open login page
			// instead of stacking a new one.
			startActivity(new Intent(getIntent()).setClass(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		}
	}
}
