/*
 * Boots shared services when the process starts and, once initEnviroment is called, sets up
 * EventBus, storage, the image picker, icon fonts, activity tracking and the socket client. It
 * keeps a list of live activities and the resumed one. Socket events arrive on the main thread and
 * drive HUD messages, auto-login, reconnect attempts and dialogs shown over the current activity.
 * Data replies are routed by action through handleSuccess to chat, favorites, notify dialogs or
 * error display. Lifecycle callbacks close the socket when a non-startup activity stops in the
 * background, and reconnect it on resume after a disconnect.
 */
package org.x.mobile;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.imnjh.imagepicker.PickerConfig;
import com.imnjh.imagepicker.SImagePicker;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mikepenz.iconics.Iconics;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.x.chat.ChatActivity;
import org.x.conf.Const;
import org.x.conf.HIFont;
import org.x.core.Context;
import org.x.core.GlideImageLoader;
import org.x.core.HUD;
import org.x.db.RealmDB;
import org.x.event.BusEvent;
import org.x.event.SocketEvent;
import org.x.rpc.ServiceFactory;
import org.x.socket.SocketClient;
import org.x.user.UserListActivity;
import org.x.util.file.FileUtil;
import org.x.views.UI;


/**
 * The application acts as its own lifecycle listener. Tracking starts only after initEnviroment
 * registers it, so activities created earlier are missing from the list.
 */
public class App extends Application implements Application.ActivityLifecycleCallbacks {
	/**
	 * Matches the system connectivity-change broadcast. registerReceiver uses it as the filter for
	 * ConnectivityChangeReceiver.
	 */
	public static final IntentFilter FILTER = new IntentFilter(
			"android.net.conn.CONNECTIVITY_CHANGE");
	/**
	 * Set in onCreate. checkLogin uses it to start LoginActivity from outside any activity.
	 */
	public static App self = null;
	public int resumed = 0;
	protected SoundPool endMp3;
	protected int endMp3Id;
	protected NotificationManager notificationManager;
	protected int notifyCount = 0;
	protected ConnectivityChangeReceiver receiver;
	public Context ctx = null;	
	/**
	 * Added to in onActivityCreated and removed from in onActivityDestroyed. The Connect branch
	 * scans it for StartupActivity, and onTerminate finishes each entry.
	 */
	protected List<Activity> activities = new ArrayList<Activity>();
	public boolean inited = false;	
	/**
	 * Set on every resume and cleared only when that same activity is destroyed. Both dialogs and
	 * changeDialogAttr need it to be non-null.
	 */
	private Activity mCurrActivity;		
	/**
	 * A single dialog instance is reused. A new one replaces it in showLinkDisconnectDialog, and a
	 * successful connect cancels it.
	 */
	private AlertDialog mLinkDisconnentDialog = null;

	public App(){
		super();
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		self = this;
		Const.init(this);
		this.ctx = new Context(getApplicationContext());
		//noinspection ResourceType
		this.ctx.setNewMsgSoundId(R.raw.msg);
		YQHIntentService.initGTPush(this);
		ServiceFactory.init();
		ZXingLibrary.initDisplayOpinion(this);
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onBusEvent(BusEvent e) {
		// A KeepSocketConnect tag of 0 sets the keep-connect flag and any other tag clears it.
		// onActivityResumed clears it again on every resume.
		switch (e.name) {
			case KeepSocketConnect:
				SocketClient.self.mAppPauseIsKeepConnect = (e.tag==0);
				break;
		}
	}

	/**
	 * The stored record nests the credentials under "account". With no stored record, or no nested
	 * account, nothing is sent. isThirdLogin picks login3 over login.
	 */
	void autoLogin() {		
		BasicDBObject oLoginAccount = RealmDB.readLoginAccount();
		BasicDBObject account = null == oLoginAccount ? null : (BasicDBObject) oLoginAccount.get("account");
		if (null != account) {
			// 第三方登录
			if (this.ctx.isThirdLogin) {				
				SocketClient.self.login3(account);
			} else{
				SocketClient.self.login(account);
			}			
		 }
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSocketEvent(SocketEvent e) {
		switch (e.name) {
			case SocketData:					
				// A login reply fills the user, refreshes the push token and requests favorites.
				// The readFavorites reply comes back later as SocketData and goes through
				// handleSuccess.
				if (e.isLoginAction()) {
					this.ctx.fillUser(e.data);
					this.ctx.updatePushToken();
					SocketClient.self.send(new BasicDBObject("action", "readFavorites"));
				} else {
					this.handleSuccess(e.action, e.data);					
				}
				break;
			case Error:				
				// An error toast appears only when four things hold: the action is not "caught",
				// data exists, xeach is not true and a message field is present.
				if (!"caught".equals(e.action)
						&& e.data != null
						&& !e.data.getBoolean("xeach", false)
						&& e.data.containsField("message")) {
					HUD.showError(e.data.getString("message"));
				}
				break;
			case Connect:
				// With no tracked activities, connection events are dropped.
				if(activities == null || activities.size() < 1)
					break;

				boolean hasStartup = false;
				for (Activity activity: activities){
					if (activity instanceof StartupActivity) {
						hasStartup = true;
						break;
					}
				}

				// While a StartupActivity is alive, connection events are left to it and ignored
				// here.
				if ( !hasStartup ){
					if (e.action.equalsIgnoreCase("connectFail"))	{
						// Once three or more reconnects have been tried, the app stops retrying
						// and asks the user. For example, a counter of 3 shows the dialog, which
						// also resets the counter to 0. The return exits the whole handler.
						if (SocketClient.self.mReConnectCounter >= 3) {
							HUD.hide();
							showLinkDisconnectDialog();
							return;
						}
						// 没有连上，就重新连接
						SocketClient.self.reconnect();
					}
					else if (e.action.equalsIgnoreCase("connecting")) {
						HUD.loading("正在连接服务器…");
					}
					else{
						HUD.hide();
						autoLogin();
						if ( mLinkDisconnentDialog != null )
							mLinkDisconnentDialog.cancel();
					}
				}
				break;
			case ChangePort:
				// The new port is saved as a string under "serverPort" before the client switches
				// to it.
				int port = e.data.getInt("socketPort");
				RealmDB.put("serverPort", String.valueOf(port));
				if (!SocketClient.self.changePort(port)) {
					//TODO 换端口不成功
				}
				break;
			case Reconnect:
				// This uses the same three-attempt limit as connectFail, so an explicit Reconnect
				// event also falls back to the dialog.
				if (SocketClient.self.mReConnectCounter >= 3) {
					HUD.hide();
					showLinkDisconnectDialog();
					return;
				}
				// 如果是断开连接
				SocketClient.self.reconnect();
				break;
		}
	}

	public void handleSuccess(String action, BasicDBObject o) {
		// Any reply without xeach true is treated as an error, whatever its action.
		if (!o.getBoolean("xeach", false)) {
			handleError(action, o);
		} else {
			switch (action) {
				case "connected":
					handleConnected(o);
					break;
				case "auth":
					forceLogin(o);
					break;
				case "enter":
					handleEnter(o);
					break;
				case "say":
				case "voice":
				case "picture":
				case "map":
					// Text, voice, picture and map messages share one chat path. The false and
					// null arguments are passed unchanged for every type.
					this.ctx.chat.handleMsg(false, o, null);
					break;
				case "notify":
					this.handleNotify(o);
					break;
				case "readFavorites":
					// The list is replaced, not merged: the server items come first, then one
					// trailing entry flagged add with count 0. For example, 4 items from the
					// server give 5 entries.
					BasicDBList items = (BasicDBList) o.get("items");
					ctx.favorites.clear();
					ctx.favorites.addAll(items);
					ctx.favorites.add(new BasicDBObject().append("add", true).append("title", "新建锦囊").append("count", 0));
					break;
			}
		}
	}

	/**
	 * EventBus throws if the same subscriber registers twice, so this is meant to run once per
	 * process.
	 */
	public void initEnviroment() {		
		HUD.init(this);
		Fabric.with(this, new Crashlytics(), new Answers());
		RealmDB.open(this);
		Navigate.init(this);
		EventBus.getDefault().register(this);
		
		// Creates the photo, voice, image and density folders if they are absent.
		FileUtil.isFolderExists(FileUtil.getUserPhoto());
		FileUtil.isFolderExists(FileUtil.getVoice());
		FileUtil.isFolderExists(FileUtil.getImage());
		FileUtil.isFolderExists(FileUtil.getDensity());		
		SImagePicker.init(new PickerConfig.Builder()
				.setAppContext(this)
				.setImageLoader(new GlideImageLoader())
				.setToolbaseColor(Const.DarkGreen)
				.build());

		Iconics.init(getApplicationContext());
		Iconics.registerFont(new HIFont());

		// From here on, every activity created, resumed, stopped or destroyed updates the tracking
		// fields.
		this.registerActivityLifecycleCallbacks(this);
		this.registerReceiver(this.getApplicationContext(), receiver);		
		notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		SocketClient.init();

		receiver = new ConnectivityChangeReceiver(this);
		// 启动本地服务
		LocalServer.startServer(this);
	}
	
	public void handleNotify(BasicDBObject oMsg){
		// The int field is an index into NotifyType's declaration order. A value outside that
		// range throws ArrayIndexOutOfBoundsException.
		Const.NotifyType type = Const.NotifyType.values()[oMsg.getInt("type")];
		int soundRawId = 0;
		showNotifyDailog(oMsg, type, soundRawId);
	}


	/**
	 * Does nothing when no activity is resumed, because the dialog needs an activity window.
	 */
	public void showNotifyDailog(final BasicDBObject oMsg, final Const.NotifyType type, int soundRawId) {
		if (null != mCurrActivity) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(mCurrActivity);
			final View notifyLayout = LayoutInflater.from(mCurrActivity).inflate(R.layout.layout_notify_dialog, null);
			RoundedImageView photo = (RoundedImageView)UI.findView(notifyLayout, R.id.notify_dialog_img);
			TextView tvTitle = (TextView)UI.findView(notifyLayout, R.id.notify_dialog_title);
			TextView tvDesc = (TextView)UI.findView(notifyLayout, R.id.notify_dialog_desc);
			Button okBtn = (Button)UI.findView(notifyLayout, R.id.notify_dialog_ok);
			Button cancelBtn = (Button)UI.findView(notifyLayout, R.id.notify_dialog_no);
			builder.setView(notifyLayout);

			final AlertDialog dialog = builder.create();
			// The empty ColorDrawable replaces the default dialog background, so only the inflated
			// layout shows.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
			long userId = oMsg.getLong("fromUserId", 0L);
			String title = oMsg.getString("title", "");
			String desc = oMsg.getString("content", "");
			// The avatar is loaded by sender id, with 0 when fromUserId is missing. A default
			// image is used as the placeholder.
			UI.loadImageSkipCache(mCurrActivity, this.ctx.faceUrl(userId), photo, R.drawable.register_avatar_default);
			tvTitle.setText(title);
			tvDesc.setText(desc);
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleNotifyDetail(type, oMsg);
					dialog.cancel();
				}
			});
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			dialog.show();
			// Attributes are applied after show(). On a 1080-pixel-wide display the dialog is 864
			// pixels wide and sits 324 pixels below the top.
			this.changeDialogAttr(dialog, (int)(UI.getDisplayWidth(mCurrActivity)*0.8f), (int)(UI.getDisplayWidth(mCurrActivity)*0.3f), 0, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			ctx.playSound(R.raw.notify);
		}
	}

	/**
	 * Maps the notice type to a target screen. If the needed msgId or url is empty, or the type
	 * has no case, no intent is built and nothing opens.
	 */
	private void handleNotifyDetail(Const.NotifyType type, BasicDBObject oMsg) {
		String url = "";
		String msgId = "";
		Intent intent = null;
		switch (type) {
			case offlineMsg:
				msgId = oMsg.getString("msgId", "");
				if (msgId != null && msgId.length() > 0) {
					intent = new Intent(this, ChatActivity.class);
					intent.putExtra("msgId", msgId);
				}
				break;
			case newRequire:
				msgId = oMsg.getString("msgId", "");
				if (msgId != null && msgId.length() > 0) {
					intent = new Intent(this, ChatActivity.class);
					intent.putExtra("msgId", msgId);
				}
				break;
			case price:
				// Price notices split by role: customers open the web page from url, providers
				// open the chat for msgId. The assignments inside the conditions keep the value
				// that was tested.
				if (this.ctx.isCustomer() && (url = oMsg.getString("url", "")) != null && url.length() > 0) {
					intent = new Intent(this, Html5Activity.class);
					url = UI.localWebUri(url);
					intent.putExtra("url", url);
				} else if (this.ctx.isProvider() && (msgId = oMsg.getString("msgId", "")) != null && msgId.length() > 0) {
					intent = new Intent(this, ChatActivity.class);
					intent.putExtra("msgId", msgId);
				}
				break;
			case offerPrice:
			case acceptPrice:
			case denyPrice:
				if ((url = oMsg.getString("url", "")) != null && url.length() > 0) {
					intent = new Intent(this, Html5Activity.class);
					url = UI.localWebUri(url);
					intent.putExtra("url", url);
				}
				break;
			case pay:
			case comment:
				if ((url = oMsg.getString("url", "")) != null && url.length() > 0) {
					intent = new Intent(this, UserListActivity.class);
					// The url is appended to oMsg itself as "uri", and the whole object is passed
					// as a string extra.
					intent.putExtra("param", oMsg.append("uri", url).toString());
				}
				break;
			case paid:
				url = oMsg.getString("url", "");
				if (url.length() > 0) {
					intent = new Intent(this, Html5Activity.class);
					url = UI.localWebUri(url);
					intent.putExtra("url", url);
				}
				break;
		}

		if(intent != null){
			// Starting an activity from the application context rather than an activity requires
			// FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
	
	public void showLinkDisconnectDialog() {
		// The counter is reset even when no dialog can be shown, so the next connect failures
		// again get three automatic retries.
		SocketClient.self.mReConnectCounter = 0;
        if ( mCurrActivity != null ) {
            // 中断
            if (mLinkDisconnentDialog != null) {
                mLinkDisconnentDialog.cancel();
            }
			final AlertDialog.Builder builder = new AlertDialog.Builder(mCurrActivity);
			final View v = LayoutInflater.from(mCurrActivity).inflate(R.layout.dialog_reconnect_socket, null);
			TextView tvReconnect = (TextView)UI.findView(v, R.id.retry);
			TextView tvCancel = (TextView)UI.findView(v, R.id.cancel);
			builder.setView(v);
			mLinkDisconnentDialog = builder.create();
			mLinkDisconnentDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
			mLinkDisconnentDialog.getWindow().setWindowAnimations(R.style.disconnect_socket_dialog_style);
			// Retry shows a connecting notice, reconnects and closes the dialog. The outcome comes
			// back later as a Connect event.
			tvReconnect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					HUD.showInfo("正在连接服务器…");
					SocketClient.self.reconnect();
					mLinkDisconnentDialog.cancel();
				}
			});
			tvCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mLinkDisconnentDialog.cancel();
				}
			});
			mLinkDisconnentDialog.cancel();
			this.mLinkDisconnentDialog.show();
			// Uses the full display width, anchored to the top centre with no offset.
			changeDialogAttr(mLinkDisconnentDialog, UI.getDisplayWidth(mCurrActivity), 0, 0, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }
	}

	/**
	 * Needs mCurrActivity to be set. The x and y values are offsets measured from the position the
	 * gravity gives.
	 */
	public void changeDialogAttr(AlertDialog dialog, int dialogWidth, int y, int x, int gravity) {
		WindowManager m = mCurrActivity.getWindowManager();
		Display d = m.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		d.getMetrics(outMetrics);
		// 设置位置
		dialog.getWindow().setGravity(gravity);

		// 获取窗口参数
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = dialogWidth;
		p.y = y;
		p.x = x;
		dialog.getWindow().setAttributes(p);


	}

	/**
	 * Parses versionName as a float. For example, "1.2" gives 1.2, while "1.2.3" or a missing name
	 * fails to parse and leaves the default 1.0.
	 */
	private float getVersionCode() {
		float version = 1f;
		try {
			PackageManager packageManager = this.getPackageManager();
			android.content.pm.PackageInfo packInfo = packageManager
					.getPackageInfo(this.getPackageName(), 0);
			String versionName = packInfo.versionName;
			version = Float.parseFloat(versionName);
		} catch (Exception e) {
		}
		return version;
	}

	@Override
	public void onTerminate() {		
		super.onTerminate();		
		// Finishes the tracked activities, closes the socket, stops event delivery and closes the
		// chat database. Then it ends the process.
		for (Activity activity : this.activities) {
			activity.finish();
		}
		SocketClient.self.close();
		EventBus.getDefault().unregister(this);
		if(ctx != null && ctx.chat != null && ctx.chat.db != null) {
			try {
				ctx.chat.db.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		System.exit(0);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
		this.activities.add(activity);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		this.activities.remove(activity);
		if (mCurrActivity == activity) mCurrActivity = null;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Coming back while disconnected re-enables reconnecting, which onActivityStopped turns
		// off, and starts a reconnect. StartupActivity is excluded because it handles its own
		// connection.
		if (this.ctx.connectStatus == Const.ConnectStatus.disconnect && !(activity instanceof StartupActivity )) {
			SocketClient.self.setAllowReconnect(true);
			SocketClient.self.reconnect();
		}
		mCurrActivity = activity;
		// Every resume clears the keep-connect request, so it lasts only until the next time an
		// activity comes to the foreground.
		SocketClient.self.mAppPauseIsKeepConnect = false;
	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	private boolean checkForeground() {
		return AndroidProcesses.isMyProcessInTheForeground();
	}

	/**
	 * The socket is closed only under three conditions: no keep-connect request, the process no
	 * longer in the foreground, and the stopped activity not StartupActivity. Reconnecting is
	 * disabled first and turned back on in onActivityResumed.
	 */
	@Override
	public void onActivityStopped(Activity activity) {
		if( !SocketClient.self.mAppPauseIsKeepConnect && !checkForeground() && !(activity instanceof StartupActivity)){
			SocketClient.self.setAllowReconnect(false);
			SocketClient.self.close();
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

	}

	public void onActivityStarted(Activity activity) {

	}

	/**
	 * A failed login or login3 marks the login status as failed. The message comes from "message",
	 * or from "tipInfo" when that is empty. In debug mode, a reply with neither shows "<action>
	 * fail.".
	 */
	public void handleError(String action, BasicDBObject o) {
    	if (action.equalsIgnoreCase("login") || action.equalsIgnoreCase("login3")) {
    		this.ctx.loginStatus = Const.LoginStatus.fail;
    	}
		BasicDBObject oError = new BasicDBObject().append("xeach", false).append("action", action);
		String message = o.getString("message");
		if (StringUtils.isEmpty(message)) {
			message = o.getString("tipInfo");
		}		
		oError.append("message", message);
		
		String errMsg = oError.getString("message");
		if(!TextUtils.isEmpty(errMsg))
			HUD.showError(oError.getString("message"));
		else if(Const.DebugMode) {
			HUD.showError(action + " fail.");
		}
	}

	public Intent registerReceiver(android.content.Context context, ConnectivityChangeReceiver receiver) {
		return context.registerReceiver(receiver, FILTER);
	}

	public void unregisterReceiver(android.content.Context context, ConnectivityChangeReceiver receiver) {
		context.unregisterReceiver(receiver);
	}

	/**
	 * The access key is stored under msgId only when the reply is for the logged-in user and xeach
	 * is true.
	 */
	private void handleEnter(BasicDBObject result) {
		if (result.getLong("userId") == this.ctx.userId && result.getBoolean("xeach", false)) {
			this.ctx.writeAccessKey(result.getString("msgId"), result.getString("accessKey"));
		}
	}

	/**
	 * In debug mode, a successful connect shows the server address and port.
	 */
	private void handleConnected(BasicDBObject result) {	
		if (!result.getBoolean("xeach", false)) {
			handleError("connect", result);
		}else if(Const.DebugMode){
			HUD.showInfo("连接" + this.ctx.serverIP + ":" + this.ctx.serverPort + "成功");
		}
		
	}
	
	/**
	 * A userId of 0 means no one is logged in. The login screen is opened as a new task and the
	 * method returns false.
	 */
	public boolean checkLogin() {
		boolean res = true;
		if (this.ctx.userId == 0L) {
			Intent intent = new Intent(self, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			self.startActivity(intent);
			res = false;
		}
		return res;
	}
	
	public void forceLogin(BasicDBObject o) {
		if (!o.getBoolean("xeach")) {
			new Handler() {
 
	            @Override
	            public void handleMessage(Message msg) {
	    		}
			}.sendEmptyMessage(0);
		}
	}

	/**
	 * MultiDex.install must run here, before onCreate, so classes in secondary dex files can load.
	 */
	@Override
	protected void attachBaseContext(android.content.Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	/**
	 * Reads the Wi-Fi and mobile network state on each connectivity broadcast. Either one being
	 * connected counts as online.
	 */
	public class ConnectivityChangeReceiver extends BroadcastReceiver {
		protected App app;

		public ConnectivityChangeReceiver(App app) {
			this.app = app;
		}

		@Override
		public final void onReceive(android.content.Context context, Intent intent) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiNet = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileNet = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			boolean isWifiConnect = false;
			boolean isGPRSConnect = false;

			if (wifiNet != null && wifiNet.isConnected()) {
				isWifiConnect = true;
			}


			if (mobileNet != null && mobileNet.isConnected()) {
				isGPRSConnect = true;
			}

			if (!isWifiConnect && !isGPRSConnect) {
				boolean isWifiDisConnect = false;
				boolean isGPRSDisConnect = false;

				// When neither network is connected, a missing NetworkInfo counts the same as a
				// DISCONNECTED state.
				if (wifiNet == null
						|| (wifiNet != null && wifiNet.getState() == NetworkInfo.State.DISCONNECTED)) {
					isWifiDisConnect = true;
				}


				if (mobileNet == null
						|| (mobileNet != null && mobileNet.getState() == NetworkInfo.State.DISCONNECTED)) {
					isGPRSDisConnect = true;
				}
			}
		}
	}
}
