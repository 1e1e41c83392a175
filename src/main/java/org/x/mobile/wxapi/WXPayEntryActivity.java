/*
 * Relay for WeChat pay callbacks: the intent is parsed once in onCreate, the result is sent as a
 * Message to Payment.wxHandler, and the activity finishes without showing anything.
 */
package org.x.mobile.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.x.mobile.LoginActivity;
import org.x.pay.Payment;

/**
 * 微信支付的回调页: 支付结果交给发起支付的页面 (88 支付成功, 90 失败)
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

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
		// errCode 0 maps to what 88 and any other code to what 90; the error text is attached in
		// both cases.
		Message msg = Message.obtain(Payment.wxHandler, resp.errCode == 0 ? 88 : 90);
		msg.getData().putString("error", "支付失败");
		msg.sendToTarget();
	}
}
