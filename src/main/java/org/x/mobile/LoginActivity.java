/*
 * Login screen with two paths: account and password sent through SocketClient.login, or a WeChat
 * auth request whose code returns through onResp and goes to SocketClient.login3. Both paths set
 * flags on the shared ctx before sending. When the socket reply arrives, handleSocketEvent reads
 * ctx.isThirdLogin to choose what to save in RealmDB, then closes the page. The WeChat API object
 * is created in initData and reused by onNewIntent, so a result delivered to an open page goes to
 * the same instance.
 */
package org.x.mobile;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.mongodb.BasicDBObject;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.x.core.HUD;
import org.x.db.RealmDB;
import org.x.event.Notification;
import org.x.event.SocketEvent;
import org.x.login.ForgetPasswordActivity;
import org.x.login.RegisterMobileActivity;
import org.x.socket.SocketClient;
import org.x.views.UI;

/**
 * 登录: 账号密码 (socket login) 或微信授权 (socket login3); 成功后记下账号, 供重连时自动登录.
 * 微信授权的结果由 wxapi.WXEntryActivity 转回本页
 */
public class LoginActivity extends BaseActivity implements IWXAPIEventHandler {

	/**
	 * Public so WXEntryActivity and WXPayEntryActivity build their WeChat API with the same app
	 * id.
	 */
	public static String wxappid = "wx7d3a1f0c9e2b4a68";

	private EditText mAccount;
	private EditText mPassword;
	private IWXAPI api;
	/**
	 * Kept from onResp until handleSocketEvent, because the saved WeChat login record needs the
	 * code after the socket reply arrives.
	 */
	private String mWxCode;

	@Override
	protected int getContentView() {
		return R.layout.activity_login;
	}

	@Override
	protected void initView() {
		mAccount = UI.findView(this, R.id.login_account);
		mPassword = UI.findView(this, R.id.login_password);
		UI.findView(this, R.id.login_submit).setOnClickListener(this);
		UI.findView(this, R.id.login_weixin).setOnClickListener(this);
		UI.findView(this, R.id.login_register).setOnClickListener(v -> startActivity(new Intent(this, RegisterMobileActivity.class)));
		UI.findView(this, R.id.login_forget).setOnClickListener(v -> startActivity(new Intent(this, ForgetPasswordActivity.class)));
	}

	@Override
	protected void initData() {
		BasicDBObject oLoginAccount = RealmDB.readLoginAccount();
		if (oLoginAccount != null) {
			// Only the account is prefilled; the password field stays empty.
			mAccount.setText(oLoginAccount.getString("email"));
		}
		api = WXAPIFactory.createWXAPI(this, wxappid);
		api.registerApp(wxappid);
		// Also parses the launching intent, so a WeChat result that starts this page is handled.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() on the newest delivery, since WXEntryActivity reopens an
		// existing page with CLEAR_TOP and SINGLE_TOP and the result arrives here instead of in
		// onCreate.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void handleClick(View v) {
		switch (v.getId()) {
			case R.id.login_submit: {
				// The account is trimmed but the password is taken as typed, so surrounding spaces
				// count as part of it.
				String account = mAccount.getText().toString().trim();
				String password = mPassword.getText().toString();
				if (TextUtils.isEmpty(account)) {
					HUD.showInfo("请输入账号");
				} else if (TextUtils.isEmpty(password)) {
					HUD.showInfo("请输入密码");
				} else {
					UI.hideSoftKey(this);
					// Cleared before sending, so handleSocketEvent saves email and password rather
					// than a WeChat code.
					ctx.isThirdLogin = false;
					ctx.email = account;
					ctx.password = password;
					// Connects only when the socket is inactive, so an open connection is reused
					// for login.
					if (!SocketClient.self.isActive()) SocketClient.self.connect();
					SocketClient.self.login(account, password);
				}
				break;
			}
			case R.id.login_weixin: {
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				api.sendReq(req);
				break;
			}
			default: break;
		}
	}

	@Override
	public void onReq(BaseReq req) { }

	@Override
	public void onResp(BaseResp resp) {
		// Any nonzero errCode shows the failure and returns before ctx or mWxCode change.
		if (resp.errCode != 0) {
			HUD.showError("微信授权失败");
			return;
		}
		// WXEntryActivity forwards only SendAuth responses to this page, and the cast relies on
		// that.
		mWxCode = ((SendAuth.Resp) resp).code;
		ctx.isThirdLogin = true;
		ctx.login3Site = "weixin";
		if (!SocketClient.self.isActive()) SocketClient.self.connect();
		SocketClient.self.login3(ctx.login3Site, mWxCode);
	}

	@Override
	protected boolean handleSocketEvent(SocketEvent oData) {
		boolean isProcess = super.handleSocketEvent(oData);
		// Acts only on socket data for a login action; the base class result is returned unchanged
		// either way.
		if (oData.isLoginAction() && oData.name == Notification.Name.SocketData) {
			if (ctx.isThirdLogin) {
				// Saved as {account: {site, code}}; StartupActivity later treats a site field
				// inside account as a third-party login.
				BasicDBObject account = new BasicDBObject("site", ctx.login3Site).append("code", mWxCode);
				RealmDB.put("login", new BasicDBObject("account", account).toString());
			} else {
				RealmDB.writeLoginAccount(ctx.email, ctx.password);
			}
			HUD.showSuccess("登录成功");
			finish();
		}
		return isProcess;
	}
}
