/*
 * Startup flow split across threads. onCreate initializes the app once and starts run on a
 * background thread, which fetches the server node and compares the upgrade version with the
 * installed versionCode. A newer version opens DownLoadApkDialog on the UI thread, and its end and
 * cancel callbacks install the APK, finish, or fall back to enter. Otherwise run calls enter
 * directly, which connects the socket, auto-logs in, and then opens the dashboard on the UI
 * thread.
 */
package org.x.mobile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.mongodb.BasicDBObject;

import java.io.File;

import org.x.core.Context;
import org.x.core.HUD;
import org.x.db.RealmDB;
import org.x.rpc.ServiceFactory;
import org.x.socket.SocketClient;

/**
 * 启动页: 准备运行环境, 取服务器节点; 服务器给出新版本就下载安装 (下载失败时, 强制更新就退出, 否则照旧进入),
 * 否则连上服务器, 用存下的账号登录, 进首页
 */
public class StartupActivity extends Activity implements Runnable, DownLoadApkDialog.DownLoadListener, DownLoadApkDialog.DownLoadCancelListener {

	/**
	 * Set in run before the dialog is shown, and read in downLoadCancelListener to choose between
	 * quitting and entering.
	 */
	private boolean force;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 先于 super.onCreate, App 才把本页记进活动列表 (启动页在时 App 不自动登录, 不重连)
		if (!App.self.inited) {
			// The inited flag keeps this setup to one run per process, even when the page is
			// created again.
			App.self.initEnviroment();
			Context.self.initEnviroment();
			App.self.inited = true;
		}
		super.onCreate(savedInstanceState);
		HUD.initHUD(this);
		// The network and socket work in run and enter stays off the UI thread.
		new Thread(this).start();
	}

	@Override
	public void run() {
		Context ctx = Context.self;
		try {
			BasicDBObject node = ServiceFactory.readServerNode(false).execute().body();
			// The node is applied only when its xeach flag is true; a failed request is printed,
			// and run goes on with whatever upgrade ctx already holds.
			if (node != null && node.getBoolean("xeach", false)) {
				ctx.fillServerNode(node);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		final BasicDBObject upgrade = ctx.upgrade;
		// Versions compare as floats: for example, version "12" against versionCode 11 gives 12.0
		// > 11, so the dialog is shown.
		if (upgrade != null && Float.parseFloat(upgrade.getString("version")) > ctx.versionCode) {
			force = upgrade.getBoolean("force", false);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new DownLoadApkDialog(StartupActivity.this, upgrade.getString("url"), upgrade.getString("version"), force)
							.setDownLoadListener(StartupActivity.this).setCancelListener(StartupActivity.this).show();
				}
			});
			// Returning here skips enter; the dialog's callbacks decide what happens next.
			return;
		}
		enter();
	}

	private void enter() {
		Context ctx = Context.self;
		BasicDBObject oLoginAccount = RealmDB.readLoginAccount();
		if (SocketClient.self.connect() && oLoginAccount != null) {
			// A site field inside the saved account marks a WeChat login, matching the record
			// LoginActivity writes.
			ctx.isThirdLogin = ((BasicDBObject) oLoginAccount.get("account")).containsField("site");
			App.self.autoLogin();
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Navigate.self.showDashboard();
				finish();
			}
		});
	}

	@Override
	public void downLoadEndListener(String url, String apkFileName) {
		// The APK is read from the app's files directory under the name the dialog passes back,
		// and is handed to the package installer.
		startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(getFilesDir(), apkFileName)), "application/vnd.android.package-archive"));
		finish();
	}

	@Override
	public void downLoadCancelListener() {
		if (force) {
			finish();
		} else {
			// enter does socket work, so it runs on a new thread rather than on this UI callback.
			new Thread(this::enter).start();
		}
	}
}
