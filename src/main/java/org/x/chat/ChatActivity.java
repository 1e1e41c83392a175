/*
 * Hosts one chat conversation: a native chat fragment and, for topics of type "require", a bottom
 * tab bar whose other tabs load web pages into a WebView. The activity reads either a message id
 * or a set of topic extras from its intent, and calls enter once the socket is active. The
 * socket's "enter" event then fills in the topic, title and tabs. Web pages talk back through
 * alert messages with a "yiqihi:" prefix that carry JSON actions, and through tel:, chat: and
 * mailto: links. mMsgId, mTopicObj and mIsInit are shared by these paths, and mIsInit decides
 * whether an enter event builds the screen or only refreshes the chat list.
 */
package org.x.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.util.JSON;
import com.skyline.widget.dialog.ActionDialog;
import com.obratec.share.library.bean.ShareEntity;
import com.obratec.share.library.util.ShareUtil;
import com.zaaach.toprightmenu.MenuItem;
import com.zaaach.toprightmenu.TopRightMenu;

import ezy.ui.layout.LoadingLayout;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.x.conf.Const;
import org.x.conf.HIFont;
import org.x.core.Context;
import org.x.core.HUD;
import org.x.core.Util;
import org.x.event.Notification;
import org.x.event.SocketEvent;
import org.x.mobile.Navigate;
import org.x.mobile.R;
import org.x.rpc.ServiceFactory;
import org.x.socket.SocketClient;
import org.x.views.PickDialog;
import org.x.views.UI;

import retrofit2.Call;
import retrofit2.Response;

public class ChatActivity extends SwipeBackActivity implements
	View.OnClickListener,
	ActionDialog.OnEventListener {
	/**
	 * False until the first "enter" event for the current mMsgId has built the screen; onNewIntent
	 * resets it when the conversation changes.
	 */
	private boolean mIsInit = false;
	/**
	 * Set true only by buildBottomTab and read through bottomNavIsEnable.
	 */
	private boolean mBottomTabShow = false;
	private List<MenuItem> mOptionMenuItems;
	private TopRightMenu mOptionMenu;
	/**
	 * Created on first use in renderDialog and reused for every later dialog.
	 */
	protected PickDialog mPickDialog;

	private WebView mWeb;
	private FrameLayout mWebContent;
	private LoadingLayout mWebLoadingLayout;

	private IconicsImageView mBack;
	private IconicsImageView mPlus;
	private TextView mTitle;

	private AHBottomNavigation mBottomNav;
	private FrameLayout mContent;

	private View.OnKeyListener mOnKeyListener;

	/**
	 * Conversation id taken from the intent, then replaced by the msgId the server returns in the
	 * enter event.
	 */
	private String mMsgId;
	private String mTopicTitle;
	private String mInfoLabelText;
	private BasicDBObject mEnterObj;
	private BasicDBObject mTopicObj;
	/**
	 * Built only when the intent has no msgId but carries all five topic extras; passed whole to
	 * SocketClient.enter.
	 */
	private BasicDBObject mEnterParams;

	/**
	 * Whether tab 0 has already added the chat fragment; buildBottomTabItem resets it.
	 */
	boolean initFragment = false;
	/**
	 * -1 means no tab selected yet, so the first setCurrentItem(0) is not filtered out by the
	 * same-position check in the tab listener.
	 */
	int mCurrTabPosition = -1;
	private String mCurrUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		getSwipeBackLayout().setSwipeMode(SwipeBackLayout.EDGE_LEFT);
		getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

		// initView must run before initData, because initData wraps mWeb in the loading layout.
		// Registering with EventBus before initData lets the reply to an enter call made there
		// reach onSocketEvent.
		initView();
		EventBus.getDefault().register(this);
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so the HUD is bound to this activity and the
		// socket reconnects.
		HUD.init(this);
		SocketClient.self.connect();
	}

	@Override
	protected void onDestroy() {
		// Unregistering first stops socket events from reaching an activity that is being torn
		// down.
		EventBus.getDefault().unregister(this);
		Context.self.chat.currentMsgId = "xiaoming";
		super.onDestroy();
	}

	protected void initView() {
		mBack        = (IconicsImageView) UI.findView(this, R.id.chat_nav_back);
		mPlus        = (IconicsImageView) UI.findView(this, R.id.chat_nav_right_plus);
		mTitle       = (TextView)         UI.findView(this, R.id.chat_nav_title);
		mBottomNav   = (AHBottomNavigation)UI.findView(this, R.id.chat_bottom_tab);
		mWeb         = (WebView)          UI.findView(this, R.id.chat_web);
		mContent     = (FrameLayout)      UI.findView(this, R.id.chat_content);
		mWebContent  = (FrameLayout)      UI.findView(this, R.id.chat_web_content);
		mBack.setOnClickListener(this);
		mPlus.setOnClickListener(this);

		// Session cookies go to the debug web server in debug mode, otherwise to the local web
		// domain, so the loaded pages know the device, cookie id and user.
		String host = "http://" + (Const.DebugMode ? Const.DebugWebServer : Context.self.localWebDomain);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(host, "device=android");
		cookieManager.setCookie(host, "cookieId=" + Context.self.cookieId);
		cookieManager.setCookie(host, "user=" + Context.self.base64User());
		cookieManager.setCookie(host, "debugAppServer=" + Const.DebugAppServer);
		mWeb.getSettings().setLoadWithOverviewMode(true);
		mWeb.setScrollbarFadingEnabled(false);
		mWeb.getSettings().setAllowFileAccess(true);
		mWeb.getSettings().setJavaScriptEnabled(true);
		mWeb.getSettings().setBuiltInZoomControls(false);
		mWeb.getSettings().setSupportZoom(false);
		mWeb.getSettings().setDomStorageEnabled(true);
		mWeb.getSettings().setUseWideViewPort(true);
		mWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Remote inspection of the WebView is switched on only in debug mode.
		WebView.setWebContentsDebuggingEnabled(Const.DebugMode);

		mWeb.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				boolean handled = false;
				// Text after the first colon is parsed as JSON. For example,
				// alert("yiqihi:{\"action\":\"ready\"}") yields action "ready" and hides the
				// loading view.
				if (message.startsWith("yiqihi:")) {
					BasicDBObject oJavascript = (BasicDBObject) JSON.parse(message.substring(message.indexOf(":") + 1));
					if (oJavascript.containsField("action")) {
						String action = oJavascript.getString("action");
						if ("ready".equals(action)) {
							mWebLoadingLayout.showContent();
						}
						else if ("showError".equals(action)) {
							String error = oJavascript.getString("value");
							if (null != error && error.length() > 0) {
								HUD.showInfo(error);
							}
						}
						else if ("chat".equals(action)) {
							String msgId = oJavascript.getString("msgId", "");
							// A chat link to the conversation already on screen switches to tab 0
							// instead of opening a second chat screen.
							if (!TextUtils.isEmpty(msgId) && msgId.equals(mMsgId)) {
								mBottomNav.setCurrentItem(0);
							}else{
								Navigate.self.chat(oJavascript);
							}
						}
						else if ("openUri".equals(action)) {
							String uri = oJavascript.getString("value");
							String title = oJavascript.getString("title");
							Navigate.self.h5(uri, title);
						}
						else if ("bidPrice".equals(action)) {
							String requireId = oJavascript.getString("requireId", "");
							Navigate.self.showBidPrice(requireId);
						}
						else if ("popMsg".equals(action)) {
							HUD.showInfo(oJavascript.getString("value", ""));
						}
						else if ("setPasteBoard".equals(action)) {
							ClipboardManager cm = (ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
							cm.setPrimaryClip(ClipData.newPlainText(action, oJavascript.getString("value", "")));
						}
					}
					// Every prefixed alert is confirmed and consumed, even one without an action
					// or with an unknown action, so the page never shows it as a dialog.
					result.confirm();
					handled = true;
				}else{
					// Alerts without the prefix get the default WebView handling.
					handled = super.onJsAlert(view, url, message, result);
				}
				return handled;
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				// Returning true consumes every console message from the page.
				return true;
			}
		});

		mWeb.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Also clears the loading view when a page finishes, even if it never sends the
				// "ready" action.
				mWebLoadingLayout.showContent();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Both overloads, the String one and the WebResourceRequest one, route through
				// localOverrideUrlLoading and fall back to the default when it returns false.
				return localOverrideUrlLoading(view, url) ? true : super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				String uri = request.getUrl().toString();
				return localOverrideUrlLoading(view, uri) ? true : super.shouldOverrideUrlLoading(view, request);
			}
		});
	}

	private boolean localOverrideUrlLoading(WebView view, String uri){
		// A leading "unsafe:" is stripped before matching, so "unsafe:tel:123" is treated as
		// "tel:123".
		if (uri.startsWith("unsafe:")) {
			uri = uri.substring("unsafe:".length(), uri.length());
		}
		boolean handled = false;
		if (uri.startsWith("tel:")) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
			view.getContext().startActivity(intent);
			handled = true;
		}
		else if (uri.startsWith("chat:")) {
			// Splits on colons, so "chat:42" gives ["chat", "42"] and opens chat 42. "chat:0" is
			// consumed but opens nothing.
			String[] values = uri.split("\\:");
			if (!values[1].equals("0")) {
				Navigate.self.chat(values[1]);
			}
			handled = true;
		}
		else if (uri.startsWith("mailto:")) {
			String decoded;
			try{
				// If decoding fails, the method returns false and the WebView loads the link
				// itself.
				decoded = URLDecoder.decode(uri, "utf-8");
			}catch(Exception e){
				return false;
			}
			BasicDBObject oDict = UI.parseMailto(decoded);
			// The address falls back to a fixed default when the link has none.
			String address = oDict.getString("address", "team@support.example");
			String subject = oDict.getString("subject", "");
			String body = oDict.getString("body");
			// Prefixes the subject with the user's name and id. For example, user "Ann" with id 7
			// and subject "Hi" gives "Ann(7)-Hi".
			subject = String.format("%s(%d)-%s", Context.self.userName, Context.self.userId, subject);
			String email = String.format("mailto:%s?subject=%s&body=%s", address, subject, body);

			Intent data= new Intent(Intent.ACTION_SENDTO);
			data.setData(Uri.parse(email));

			// Subject and body are sent both in the mailto URI and as extras. Any exception from
			// startActivity is ignored, and the link still counts as handled.
			try{
				data.putExtra(Intent.EXTRA_SUBJECT, subject);
				data.putExtra(Intent.EXTRA_TEXT, body);
				view.getContext().startActivity(data);
			}catch(Exception ex){}

			handled = true;
		}
		// Any other scheme returns false so the WebView navigates normally.
		return handled;
	}

	protected void initData() {
		mWebLoadingLayout = LoadingLayout.wrap(mWeb);
		// Retry on the error view reselects the current tab.
		mWebLoadingLayout.setRetryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBottomNav.setCurrentItem(mCurrTabPosition);
			}
		});
		mWebLoadingLayout.setErrorImage(org.x.views.R.drawable.error);
		// An unusable intent closes the screen. If the socket is not active yet, enter is deferred
		// to the login event handled in onSocketEvent.
		if (getIntentData()) {
			if (SocketClient.self.isActive()) {
				enter();
			}
		}else{
			finish();
		}
	}

	public void enter(){
		// With a message id, the chat is marked read and entered with the latest chat time stored
		// locally. Without one, the topic parameters built from the intent are used.
		if (!TextUtils.isEmpty(mMsgId)) {
			SocketClient.self.iRead("chat", mMsgId);
			SocketClient.self.enter(mMsgId,true,true,Context.self.chat.maxChatTime(mMsgId));
		}else{
			SocketClient.self.enter(mEnterParams);
		}
	}

	private boolean getIntentData() {
		boolean result = true;
		if (getIntent() != null) {
			mMsgId = getIntent().getStringExtra("msgId");
			// When msgId is missing, the topic extras are tried instead. All five must be present,
			// and a catalog of -1 counts as missing.
			if (TextUtils.isEmpty(mMsgId)
					|| "".equals(mMsgId)
					|| mMsgId.length() <= 0) {
				String topicId= getIntent().getStringExtra("topicId");
				String id     = getIntent().getStringExtra("id");
				String type   = getIntent().getStringExtra("type");
				int catalog   = getIntent().getIntExtra(   "catalog", -1);
				String topicParam= getIntent().getStringExtra("priceName");
				if (topicId!= null&&id != null&&type != null&&catalog != -1&&topicParam != null) {
					mEnterParams = new BasicDBObject();
					mEnterParams.append("type", type);
					mEnterParams.append("catalog", catalog);
					mEnterParams.append("id", id);
					mEnterParams.append("topicId", topicId);
					mEnterParams.append("topicParam", topicParam);
					mEnterParams.append("readMessages", true);
					mEnterParams.append("readContact", true);
				}
			}
		}
		// Fails only when there is neither a message id nor a complete set of topic parameters.
		if (TextUtils.isEmpty(mMsgId)
				|| "".equals(mMsgId)
				|| mMsgId.length() <= 0) {
			if(mEnterParams == null){
				result = false;
			}
		}
		return result;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String msgId = intent.getStringExtra("msgId");
		if (TextUtils.isEmpty(msgId)
				|| "".equals(msgId)
				){
			// An intent without msgId shows "cannot enter this chat" and closes the screen.
			HUD.showInfo("无法进入该聊天");
			finish();
			return;
		}

		// For a different conversation, clears mIsInit and blanks the WebView so the next enter
		// event rebuilds the screen from scratch. For the same conversation, the current screen is
		// kept and only re-entered.
		if (TextUtils.isEmpty(mMsgId)
				|| "".equals(mMsgId)
				|| !msgId.equals(mMsgId)
				) {

			mMsgId = msgId;
			mIsInit = false;

			mWeb.setVisibility(View.GONE);
			mWeb.clearHistory();
			mWeb.loadUrl("about:blank");
			if (View.GONE != mWebContent.getVisibility())  mWebContent.setVisibility(View.GONE);
			if (mContent.getVisibility() != View.VISIBLE)  mContent.setVisibility(View.VISIBLE);

		}
		if (SocketClient.self.isActive()) enter();
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSocketEvent(SocketEvent event) {
		// Errors not flagged "xeach" are shown and stop handling. Error events flagged true fall
		// through to the checks below.
		if(event.name == Notification.Name.Error){
			if (!event.data.getBoolean("xeach", false)) {
				HUD.showError(event.data.getString("message"));
				return;
			}
		}
		// After a socket login, the activity re-enters by msgId, or else by re-reading the intent;
		// if neither works, it closes.
		if (event.isLoginAction()) {
			if(!TextUtils.isEmpty(mMsgId)
					&& !"".equals(mMsgId)
					)enter();
			else if(getIntentData())
				enter();
			else{
				finish();
			}
		}
		else if ("enter".equals(event.action)) {
			mEnterObj = event.data;
			// Enter events carrying a "from" field are ignored.
			if (null != mEnterObj.get("from")) {
				return;
			}
			if (!mIsInit) {
				mMsgId = mEnterObj.getString("msgId");
				Context.self.chat.clearDialogNew(mMsgId);
				mTopicObj = (BasicDBObject) mEnterObj.get("topic");
				// Without a topic, the method returns with mIsInit still false, so a later enter
				// event can retry setup.
				if (null == mTopicObj) {
					return;
				}
				mTopicTitle = mTopicObj.getString("title", "");
				// Refreshes the stored dialogue from the server only when a local dialogue exists
				// and its title matches the topic title.
				if (!TextUtils.isEmpty(mTopicTitle)) {
					BasicDBObject dialogue = Context.self.chat.db.qureyDialogue(String.valueOf(Context.self.userId), mMsgId);
					if (dialogue != null
							&& mTopicTitle.equals(dialogue.getString("title", ""))) {
						updateDialogue();
					}
				}
				mTitle.setText(mTopicTitle);

				// Stores the server's access key for this msgId, or an empty string if none is
				// sent.
				Context.self.writeAccessKey(mMsgId, mEnterObj.getString("accessKey", ""));

				String type = mTopicObj.getString("type", "");
				// "require" topics get the five-tab bar opened on the chat tab; other topics show
				// only the chat fragment.
				if ("require".equals(type)) {
					buildBottomTab();
					mBottomNav.setCurrentItem(0);
				}else{
					mBottomTabShow = false;
					initAddChat();
				}

				mInfoLabelText  = mEnterObj.getString("notice", "");
				mIsInit = true;
			}else{
				// Once set up, a repeated enter event only clears the new-message flag and
				// broadcasts ReReadChatList with the enter data.
				Context.self.chat.clearDialogNew(mMsgId);
				Notification.broadcast(Notification.Name.ReReadChatList, -1, mEnterObj);
			}
		}
	}

	private void updateDialogue() {
		// readDialogue returns its result directly, so it runs on a separate thread. A non-null
		// result is stored in the local database, and nothing on screen is updated afterwards.
		new Thread() {
			@Override
			public void run(){
				BasicDBObject oDialogue = ServiceFactory.readDialogue(mMsgId);
				if (null != oDialogue) {
					Context.self.chat.db.insertDialogue(oDialogue);
				}
			}
		}.start();
	}

	private void initAddChat() {
		Fragment fragment = new ChatFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("enterObj", mEnterObj);
		bundle.putString("msgId", mMsgId);
		fragment.setArguments(bundle);
		// Any existing fragment is removed synchronously before the new one is added, so
		// chat_content never holds two chat fragments. The state-loss variants allow these commits
		// after state has been saved.
		Fragment old = getSupportFragmentManager().findFragmentById(R.id.chat_content);
		if (old != null) getSupportFragmentManager().beginTransaction().remove(old).commitNowAllowingStateLoss();
		getSupportFragmentManager().beginTransaction().add(R.id.chat_content, fragment).commitAllowingStateLoss();
	}

	private void buildBottomTab() {
		mBottomTabShow = true;
		mBottomNav.setDefaultBackgroundColor(0xFFEBEBEB);
		mBottomNav.setVisibility(View.VISIBLE);
		mBottomNav.setColored(false);
		mBottomNav.setForceTint(true);
		mBottomNav.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
		buildBottomTabItem();
		// Reselecting the current tab does nothing; every selection is accepted by returning true.
		mBottomNav.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
			@Override
			public boolean onTabSelected(int position, boolean wasSelected) {
				if (mCurrTabPosition != position) {
					handleTabSelected(position);
				}
				return true;
			}
		});
	}

	private void buildBottomTabItem() {
		// Clears the items and tab state, so rebuilding after a conversation change does not
		// duplicate tabs or keep the old fragment flag. The tabs are chat, requirement, quote,
		// order and service, at positions 0 to 4.
		mBottomNav.removeAllItems();
		initFragment = false;
		mCurrTabPosition = -1;
		mBottomNav.addItem(new AHBottomNavigationItem("聊天", R.drawable.tab_chat_normal));
		mBottomNav.addItem(new AHBottomNavigationItem("需求", R.drawable.tab_list_normal));
		mBottomNav.addItem(new AHBottomNavigationItem("报价", R.drawable.tab_need_normal));
		mBottomNav.addItem(new AHBottomNavigationItem("订单", R.drawable.tab_order_normal));
		mBottomNav.addItem(new AHBottomNavigationItem("服务", R.drawable.tab_complain_normal));
	}

	private void handleTabSelected(int position) {
		mCurrTabPosition = position;
		UI.hideSoftKey(this);
		if (position == 0) {
			// The first visit adds the chat fragment. Later visits only swap container visibility,
			// so the fragment and its state are kept.
			if (!initFragment) {
				initFragment = true;
				initAddChat();
			}else{
				if (View.GONE != mWebContent.getVisibility())  mWebContent.setVisibility(View.GONE);
				if (mContent.getVisibility() != View.VISIBLE)  mContent.setVisibility(View.VISIBLE);
			}
		}else{
			// Tabs 1 to 4 are web pages keyed by the topic id.
			loadWeb(mTopicObj.getString("id", ""), position);
		}
	}

	private void loadWeb(final String topicId, int position) {
		if (position >= mBottomNav.getItemsCount()) {
			HUD.showInfo("数据错误");
		}else if(position == 2){
			// On the quote tab, the merchant and customer-service versions ask the server with
			// bidNow before choosing a page.
			if ("商家".equals(Context.self.versionName)
					|| "客服".equals(Context.self.versionName)
					) {
				Call<BasicDBObject> client = ServiceFactory.bidNow(Long.valueOf(topicId));
				client.enqueue(new retrofit2.Callback<BasicDBObject>() {
					@Override
					public void onResponse(Call<BasicDBObject> call, Response<BasicDBObject> response) {
						BasicDBObject object = response.body();
						// A null body is replaced by an object holding the HTTP status message, so
						// the check below shows that message.
						if (object == null) object = new BasicDBObject("message", response.message());
						if (object.getBoolean("xeach", false) == false) {
							HUD.showInfo(object.getString("message", ""));
							return;
						}
						// A merchant without a deal opens the bid-price screen. Customer service,
						// or any version once a deal exists, sees the bid-check page for the
						// returned id, which is 0 if absent.
						if (!object.getBoolean("deal", false)
								&& !"客服".equals(Context.self.versionName)
								){
							//报价
							Navigate.self.showBidPrice(topicId);
						}else{
							//已报价
							switch2Web();
							long requireId = object.getLong("id", 0);
							mCurrUrl = Util.localWebUri("/bidcheck/" + requireId);
							mWebLoadingLayout.showLoading();
							mWeb.loadUrl(mCurrUrl);
						}
					}
					@Override
					public void onFailure(Call<BasicDBObject> call, Throwable t) {
						HUD.showInfo(t.getMessage());
					}
				});
			}else{
				switch2Web();
				// Other app versions go straight to the bid-check route for the topic id.
				mCurrUrl = Util.localWebUri("#/bidcheck/" + topicId);
				mWebLoadingLayout.showLoading();
				mWeb.loadUrl(mCurrUrl);
			}
		}else{
			switch2Web();
			// For example, topic "55" at position 3 loads the route "#/order/55".
			if (position == 1) {           // 需求
				mCurrUrl = Util.localWebUri("#/demand/" + topicId);
			}
			else if (position == 3) {      // 订单
				mCurrUrl = Util.localWebUri("#/order/" + topicId);
			}
			else if (position == 4) {      // 投诉
				mCurrUrl = Util.localWebUri("#/help/demand/" + topicId);
			}
			mWebLoadingLayout.showLoading();
			mWeb.loadUrl(mCurrUrl);
		}
	}


	private void switch2Web() {
		if (View.GONE != mContent.getVisibility())
			mContent.setVisibility(View.GONE);
		if (mWebContent.getVisibility() != View.VISIBLE)
			mWebContent.setVisibility(View.VISIBLE);

		// Blanking to about:blank keeps the previous tab's page from showing while the new one
		// loads.
		mWeb.clearHistory();
		mWeb.loadUrl("about:blank");
	}

	public AHBottomNavigation getBottomNavigation() {
		return mBottomNav;
	}

	public boolean bottomNavIsEnable() {
		return mBottomTabShow;
	}

	/**
	 * If the listener returns true, onKeyDown returns false without calling super, so default key
	 * handling such as Back is skipped.
	 */
	public void setOnKeyListener(View.OnKeyListener listener) {
		mOnKeyListener = listener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mOnKeyListener != null
				&& mOnKeyListener.onKey(null, keyCode, event)) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.chat_nav_back:
				onBackPressed();
				break;
			case R.id.chat_nav_right_plus:
				showOptionMenu(v);
				break;
			default:
				break;
		}
	}

	private void showOptionMenu(View view) {
		// The menu is built once and reused, with a height of 150 per item.
		if (null == mOptionMenu) {
			if (null == mOptionMenuItems) {
				mOptionMenuItems = new ArrayList<>();
				mOptionMenuItems.add(new MenuItem(HIFont.Icon.ic_phone, "联系客服加速"));
				mOptionMenuItems.add(new MenuItem(HIFont.Icon.ic_chat,  "加QQ好友沟通"));
			}
			mOptionMenu = new TopRightMenu(this);
			mOptionMenu.setHeight(mOptionMenuItems.size() * 150)
					.showIcon(true)
					.dimBackground(true)
					.needAnimationStyle(true)
					.setAnimationStyle(R.style.TRM_ANIM_STYLE)
					.setMenuList(mOptionMenuItems)
					.setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
						@Override
						public void onMenuItemClick(int position) {
							// Items are dispatched by icon rather than position. The chat item
							// shares an invite link to this conversation, but only once a topic
							// has loaded.
							switch (mOptionMenuItems.get(position).getIcon()){
								case ic_phone:
									showPhoneDialog();
									break;
								case ic_chat:
									if (null != mTopicObj) {
										String title = mTopicObj.getString("title", "");
										ShareEntity entity = new ShareEntity("邀请您参加-" + title , "我在旅行平台(travel.example)定制这个行程，你看看怎么样？");
										entity.setUrl(Util.shareWebUri("/chat/" + mMsgId));
										ShareUtil.startShare(ChatActivity.this, 8, entity, 20112);
									}
									break;
							}
						}
					});
		}
		mOptionMenu.showAsDropDown(view, -350,0);
	}

	//电话
	public void showPhoneDialog() {
		renderDialog(Const.MenuGroup.phone,"联系客服加速","如已经分配专属客服，请直接致电",Context.self.phones,null);
	}

	protected void renderDialog(Const.MenuGroup buttonType, String title, String message, BasicDBList actions, BasicDBObject dataObject) {
		// The dialog is created once, with the first dataObject passed in. Later calls only
		// replace its title, message and actions.
		if (null == mPickDialog) {
			mPickDialog = new PickDialog(this, dataObject);
			mPickDialog.setEventListener(this);
		}
		mPickDialog.clearActions();
		mPickDialog.setTitle(title);
		mPickDialog.setMessage(message);
		for(int i=0;i<actions.size();i++){
			BasicDBObject action = (BasicDBObject)actions.get(i);
			// Each action's key is the menu group's ordinal, which onActionItemClick maps back to
			// the group.
			mPickDialog.addAction(action.getString("label"), buttonType.ordinal());
		}
		mPickDialog.show();
	}

	@Override
	public void onActionItemClick(ActionDialog dialog, ActionDialog.ActionItem item, int position) {
		// For the phone group, position indexes Context.self.phones, the same list showPhoneDialog
		// passed to renderDialog, so the row clicked matches the number dialled.
		Const.MenuGroup buttonType = Const.MenuGroup.values()[(int)item.key];
		switch(buttonType){
			case phone: {
				dialog.closeOptionsMenu();
				BasicDBObject oPhone = (BasicDBObject) Context.self.phones.get(position);
				Uri call = Uri.parse("tel:" + oPhone.getString("value"));
				Intent dial = new Intent(Intent.ACTION_DIAL, call);
				startActivity(dial);
			}
		}
	}

	@Override
	public void onCancelItemClick(ActionDialog dialog) {
		dialog.closeOptionsMenu();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true when the touch falls outside an EditText, or outside the chat_send button,
	 * using bounds from getLocationInWindow. Because the comparisons are strict, a touch exactly
	 * on an edge counts as outside. A null view or any other view returns false.
	 */
	private boolean isHideSoftKey(View v,MotionEvent event){
		boolean hide = false;
		if (v != null
				&& v instanceof EditText)
		{
			int[] location = { 0, 0 };
			v.getLocationInWindow(location);
			int left   = location[0];
			int top    = location[1];
			int bottom = top + v.getHeight();
			int right  = left + v.getWidth();
			// touch outside the view's bounds
			if (!(event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom)) {
				hide = true;
			}
		}else if (v != null
				&& v instanceof Button
				&& v.getId() == R.id.chat_send) {
			int[] location = { 0, 0 };
			v.getLocationInWindow(location);
			int left   = location[0];
			int top    = location[1];
			int bottom = top + v.getHeight();
			int right  = left + v.getWidth();
			if (!(event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom)) {
				hide = true;
			}
		}
		return hide;
	}
}
