/*
 * Hosts app web pages in a WebView and bridges them to native screens in both directions. Pages
 * send commands by raising a JavaScript alert whose text is a prefix, a colon and a JSON object.
 * The chrome client accepts these only from app hosts, and handleAlert dispatches on the object's
 * "action" field to navigation, header, clipboard, picture picking, payment and layout work. A
 * "ready" command goes to renderPageReady, which stores the page description, caches it by uri and
 * builds the toolbar, carousel or sort menu. Native code calls back into the page by evaluating
 * window.page.* scripts. initWith must run before any command that touches activity, header or the
 * sort menu, because those fields start null.
 */
package org.x.h5;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ToxicBakery.viewpager.transforms.AccordionTransformer;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.imnjh.imagepicker.SImagePicker;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.util.JSON;
import com.yyydjk.library.DropDownMenu;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.x.conf.Const;
import org.x.core.HUD;
import org.x.core.Header;
import org.x.core.Util;
import org.x.db.RealmDB;
import org.x.db.SearchRecord;
import org.x.h5.search.WebSearchActivity;
import org.x.intf.CallbackIntf;
import org.x.mobile.App;
import org.x.mobile.BaseActivity;
import org.x.mobile.Navigate;
import org.x.mobile.R;
import org.x.pay.Payment;
import org.x.rpc.ServiceFactory;
import org.x.socket.SocketUtil;
import org.x.views.UI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static org.x.core.Context.self;

public class WebBrowser extends WebView {

    protected static String TAG = "WebBrowser";

    public BaseActivity activity;
    protected Header header;
    protected DropDownMenu mSortMenu;
    public Payment payment;
    public WebHandler handler;
    public WebJavascript jsIntf;
    /**
     * Page descriptions keyed by uri, filled by renderPageReady for every page not marked
     * IsInjected and replayed by the "navigateDone" command.
     */
    public HashMap<String, BasicDBObject> pages = new HashMap<>();
    public String pageUri, pageTitle, pageContent;
    public BasicDBObject pageSearch, pageReady, pageDetail;
    public ConvenientBanner carouselView;
    public List<String> pictures;
    /**
     * Carousel height in pixels, converted from dp in renderPageReady; it is the divisor for the
     * header fade in the "scroll" command and is zero until a ready command sets it.
     */
    protected int carouselHeight;
    public Const.PageHeadMode pageHeadMode;
    public Const.PageInjectMode pageInjectMode;
    public boolean enableEmbed, enableLocal;
    public BasicDBList searchHots;
    public List<SearchRecord> searchHistories;
    /**
     * Error descriptions for the current load; onPageStarted replaces it, and any text left in it
     * makes hideLoading show the error view instead of the content.
     */
    public StringBuilder errorBuf = new StringBuilder();
    /**
     * Toolbar height, 60dp converted to pixels in init, added by renderToolbarView when the
     * toolbar is opaque.
     */
    public int barHeight;
    public boolean isHeaderAlpha = false;
    public ArrayList<View> mSortMenuViews = new ArrayList<>();
    public ArrayList<String> mSortMenuHeaders = new ArrayList<>();
    /**
     * Menu entries taken from the "sortmenu" field of a ready description; showSortMenu builds one
     * drop-down tab per entry.
     */
    public BasicDBList sortMenuList;
    /**
     * Value sent with the latest selectPicture, selectPictures or cropFace command; in this class
     * it is only written.
     */
    public String mPictureValue = "";

    /**
     * Set to true when a "checkLogin" command finds the user logged out; when logged in the page
     * is reloaded instead.
     */
    public boolean actionIsLogin = false;

    /**
     * Only this constructor calls init; the other two delegate here, so every instance is
     * configured the same way.
     */
    public WebBrowser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public WebBrowser(Context context) {
        this(context, null);
    }

    public WebBrowser(Context context, AttributeSet attrs) {
        // Passes the platform's default WebView style attribute, as the framework does when
        // inflating a WebView.
        this(context, attrs, android.R.attr.webViewStyle);
    }

    /**
     * Configures settings, exposes jsIntf to page script and installs the chrome and view clients.
     * jsIntf and handler are created first because the JavaScript interface and later commands use
     * them. LOAD_NO_CACHE makes every load go to the network, and file access plus DOM storage are
     * enabled for the pages' scripts.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void init() {
        barHeight = UI.dpToPx(getContext(), 60.0F);
        jsIntf = new WebJavascript(this);
        handler = new WebHandler(this);
        pictures = new ArrayList<>();
        getSettings().setLoadWithOverviewMode(true);
        setScrollbarFadingEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        getSettings().setAllowFileAccess(true);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setBuiltInZoomControls(false);
        getSettings().setSupportZoom(false);
        getSettings().setDomStorageEnabled(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Page script reaches jsIntf as the global object window.webView.
        addJavascriptInterface(jsIntf, "webView");
        //Javascript捕捉方式一：chrome代理
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                boolean res;
                // A command is handled only when both the prefix and the host match; any other
                // alert gets the default dialog. result.confirm() lets the page's alert() call
                // return so its script keeps running.
                if (message.startsWith("yiqihi:") && isAppPage(url)) {
                    handleAlert(message);
                    result.confirm();
                    res = true;
                } else {
                    res = super.onJsAlert(view, url, message, result);
                }
                return res;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning true consumes every console message, so page logs are not written to
                // the system log.
                return true;
            }
        });
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A fresh buffer per load keeps errors from the previous page from marking this
                // one as failed.
                errorBuf = new StringBuilder();
            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onPageFinished(WebView view, String url) {
                // hideLoading is delayed 300 ms and posted on the view's own queue, so it runs on
                // the UI thread after the page has settled.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                }, 300);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                errorBuf.append(description);
            }

            //先过滤内部支持的链接
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both overloads go through localOverrideUrlLoading first; true means the app
                // handled the link and the WebView does not load it, otherwise the default
                // decision applies.
                boolean res = localOverrideUrlLoading(view,url);
                return res || super.shouldOverrideUrlLoading(view, url);
            }

            //Android 7.0+ 的回调，同样先过滤内部支持的链接
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Newer platform versions call this request-based overload, so it repeats the same
                // filtering on the request's URL string.
                String url  = request.getUrl().toString();
                boolean res = localOverrideUrlLoading(view,url);
                return res || super.shouldOverrideUrlLoading(view,request);
            }
        });
        if (Const.DebugMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setWebContentsDebuggingEnabled(true);
        }
        WebView.setWebContentsDebuggingEnabled(Const.DebugMode);
    }

    // 只有本应用的网页 (送去用户 cookie 的域名) 能调用 yiqihi: 接口
    private boolean isAppPage(String url) {
        String host = url == null ? null : Uri.parse(url).getAuthority();
        return host != null && (host.equals(self.localWebDomain) || host.equals(self.webDomain)
                || host.equals(Uri.parse(Util.localWebUri("")).getAuthority()) || host.equals("www.tripapp.example"));
    }

    /*
     * 项目内部能够处理到链接、拨打电话、聊天、邮件
     * */
    private boolean localOverrideUrlLoading(WebView view, String url){
        // A leading "unsafe:" is removed first, so "unsafe:tel:123" is dialed exactly like
        // "tel:123".
        String unsafe = "unsafe:";

        if(url.startsWith(unsafe)){
            url = url.substring(unsafe.length(),url.length());
        }
        //tel:number
        if(url.startsWith("tel:")){
            // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
            // to the user.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            view.getContext().startActivity(intent);
            return true;
        }
        //chat:234
        else if(url.startsWith("chat:")){
            // The part after the first colon is the user id, so "chat:234" opens a chat with
            // "234"; id "0" is swallowed without opening anything.
            String[] values = url.split("\\:");
            String uid = values[1];
            if (uid.equals("0")) return true;
            Navigate.self.chat(uid);
            return true;
        }
        //mailto:address?subject=subject&body=body
        else if(url.startsWith("mailto:")){
            try {
                // Decoding first lets parseMailto read plain text; if decoding throws, false hands
                // the link back to the WebView.
                url = URLDecoder.decode(url, "utf-8");
            }catch (Exception e){
                return false;
            }

            //format mailto item
            BasicDBObject oDict = UI.parseMailto(url);
            // A fixed team address is used when the link names none; the subject defaults to
            // empty.
            String address = oDict.getString("address", "team@mail.example");
            String subject = oDict.getString("subject", "");
            String body    = oDict.getString("body");

            //prefix subject with user name and id
            subject = String.format("%s(%d)-%s", self.userName,self.userId,subject);

            //new content
            String content = String.format("mailto:%s?subject=%s&body=%s", address, subject, body);
            // ACTION_SENDTO with mailto data limits the choice to mail apps; subject and body are
            // also passed as extras because some apps read only those. A failure to start an
            // activity is swallowed, and the method still returns true, so the WebView never loads
            // the mailto link itself.
            Intent intent=new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(content));
            try{
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, body);
                view.getContext().startActivity(intent);
            }catch (Exception e){
                //do nothing
            }
            return true;
        }

        // Any other scheme returns false and is loaded normally.
        return false;
    }

    /**
     * Must be called after construction and before the page sends commands; it supplies the
     * activity, header and sort menu the command handlers use, and builds Payment around this
     * view's handler.
     */
    public void initWith(BaseActivity activity, Header header, DropDownMenu sortMenu, boolean enableEmbed, boolean enableLocal) {
        this.activity   = activity;
        this.header     = header;
        this.mSortMenu  = sortMenu;
        this.enableEmbed = enableEmbed;
        this.enableLocal = enableLocal;
        this.payment     = new Payment(activity, handler);
    }

    /**
     * Reads the file at src as bytes via SocketUtil and uploads them through self.aliyun(),
     * returning that call's result object.
     */
    public BasicDBObject uploadPicture(String src) {
        byte[] data = SocketUtil.readBytes(src);
        return self.aliyun().uploadPicture(src, data);
    }

    /**
     * Everything after the first colon is parsed as JSON, so
     * "prefix:{"action":"title","value":"Home"}" sets the header title to "Home". The parsed value
     * must be an object, or the cast fails. Messages without "action" are ignored, and actions not
     * listed in the switch fall through without effect.
     */
    protected void handleAlert(String message) {
        BasicDBObject oJavascript = (BasicDBObject) JSON.parse(message.substring(message.indexOf(":") + 1));
        if (oJavascript.containsField("action")) {
            String action = oJavascript.getString("action");
            switch (action) {
                case "ready":
                    renderPageReady(oJavascript);
                    break;
                case "openUri":
                    String uri = oJavascript.getString("value");
                    String title = oJavascript.getString("title");
                    Navigate.self.h5(uri, title);
                    break;
                case "answer":
                    //do nothing
                    break;
                case "posttopic":
                    //do nothing
                    break;
                case "bidPrice":
                    String requireId = oJavascript.getString("requireId", "");
                    Navigate.self.showBidPrice(requireId);
                    break;
                case "share":
                    //do nothing
                    break;
                case "chat":
                    Navigate.self.chat(oJavascript);
                    break;
                case "pickup":
                    //do nothing
                    break;
                case "title":
                    String titleStr = oJavascript.getString("value", "");
                    if (titleStr != null && titleStr.length() > 0){
                        header.setTitle(titleStr);
                    }
                    break;
                case "change":
                    String changeName = oJavascript.getString("fieldName", "");
                    if (changeName != null && "userName".equals(changeName)) {
                        String changeUserName = oJavascript.getString("fieldValue", "");
                        if (changeUserName != null && changeUserName.length() > 0) {
                            self.userName = changeUserName;
                        }
                    }
                    break;
                // Looks up the cached description for the uri returned to and renders it again,
                // restoring that page's header and toolbar; an uncached uri is ignored.
                case "navigateDone":
                    String navigateDoneUri = oJavascript.getString("value");
                    if (navigateDoneUri != null && navigateDoneUri.length() > 0) {
                        oJavascript = pages.get(navigateDoneUri);
                        if (oJavascript != null) {
                            renderPageReady(oJavascript);
                        }
                    }
                    break;
                case "setPageBiz":
                    //do nothing
                    break;
                case "setPasteBoard":
                    // Copies "value" to the clipboard as plain text, with the action name used as
                    // the clip label.
                    ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(action,oJavascript.getString("value", ""));
                    cm.setPrimaryClip(clip);
                    break;
                case "showMsg":
                    HUD.showInfo(oJavascript.getString("value"));
                    break;
                case "popMsg":
                    HUD.showInfo(oJavascript.getString("value", ""));
                    break;
                case "showOk":
                    HUD.showSuccess(oJavascript.getString("value", ""));
                    break;
                case "playSound":
                    if (oJavascript != null) {
                        playSound(oJavascript.getString("value"));
                    }
                    break;
                case "pay":
                    // Payment is not started here; the order number is posted to handler in a
                    // message with what 87, so it is processed on the handler's thread after this
                    // alert returns.
                    Message msg = new Message();
                    msg.getData().putString("orderNo", oJavascript.getString("value", ""));
                    msg.what = 87;
                    handler.sendMessage(msg);
                    break;
                case "scroll":
                    // The page sends its scroll offset in dp; the carousel follows it and the
                    // header fades in. With carouselHeight 400px and offset 200px, alpha is
                    // 200/400*255 = 127 and the title alpha is 0.5; alpha is clamped at 255 once
                    // the offset passes the carousel height.
                    if (oJavascript.getString("value").equals("carousel") && carouselView != null) {
                        int offset = UI.dpToPx(activity, oJavascript.getInt("offset"));
                        carouselView.scrollTo(0, offset);
                        int alpha = (int) ((1.0f * offset / carouselHeight) * 255.0f);
                        if (alpha > 255) {
                            alpha = 255;
                        }
                        header.appbar.setBackgroundColor(Color.argb(alpha,33, 128, 82));
                        header.lblTitle.setAlpha(1.0f * offset / carouselHeight);
                    }
                    break;
                case "showLoading":
                    //do nothing
                    break;
                case "hideLoading":
                    hideLoading();
                    break;
                case "pickmap":
                    //do nothing
                    break;
                case "pageStatus":
                    // Only status 5 acts here: it shows the sort menu in the parent layout.
                    int status = oJavascript.getInt("status", 0);
                    switch (status) {
                        case 5:
                            showSortMenu((ViewGroup) getParent());
                            break;
                    }
                    break;
                case "showError":
                    String error = oJavascript.getString("value");
                    if (error != null && error.length() > 0) {
                        HUD.showInfo(error);
                    }
                    break;
                case "log":
                    Log.i(TAG,"handleAlert: " + oJavascript.getString("message", ""));
                    break;
                case "checkLogin":
                    if (!App.self.checkLogin()) {
                        actionIsLogin = true;
                    } else {
                        reload();
                    }
                    break;
                case "navigateClose":
                    //do nothing
                    break;
                case "selectPicture":
                    // Request codes 108, 109 and 110 separate the three picker flows in the
                    // activity's result; the picker opens only when Util.checkPermission invokes
                    // the callback.
                    final int SelectPictureId = 108;
                    mPictureValue = oJavascript.getString("value", "");
                    Util.checkPermission(activity, "相机和媒体库", new String[] {
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, new CallbackIntf() {
                        @Override
                        public void onCallback() {
                            // Single selection: one picture at most, three per row, camera
                            // offered.
                            SImagePicker.from(activity).maxCount(1).rowCount(3).pickMode(1)
                                    .showCamera(true).pickText(R.string.enter).forResult(SelectPictureId);
                        }
                    });
                    break;
                case "selectPictures":
                    final int SelectPicturesId = 109;
                    mPictureValue = oJavascript.getString("value", "");
                    Util.checkPermission(activity, "相机和媒体库", new String[] {
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, new CallbackIntf() {
                        @Override
                        public void onCallback() {
                            // Multiple selection: up to five pictures.
                            SImagePicker.from(activity).maxCount(5).rowCount(3).pickMode(1)
                                    .showCamera(true).pickText(R.string.enter).forResult(SelectPicturesId);
                        }
                    });
                    break;
                case "cropFace":
                    final int CropFaceId   = 110;
                    mPictureValue = oJavascript.getString("value", "");
                    Util.checkPermission(activity, "相机和媒体库", new String[] {
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, new CallbackIntf() {
                        @Override
                        public void onCallback() {
                            // Crop mode writes to a new file under Const.rootPath named with the
                            // current time in milliseconds, so repeated crops never reuse a path.
                            SImagePicker.from(activity).cropFilePath(Const.rootPath + "face_" + System.currentTimeMillis() + ".jpg")
                                    .pickMode(2).showCamera(true).forResult(CropFaceId);
                        }
                    });
                    break;
                case "clickShotImage":
                    String current = oJavascript.getString("current", "");
                    // The preview opens only when the command carries a "pictures" list; "current"
                    // and "enableTitle" go along as extras.
                    BasicDBList pictureObjs = (BasicDBList) oJavascript.get("pictures");
                    if (pictureObjs != null) {
                        Intent intent = new Intent(activity, PhotoPreviewActivity.class);
                        intent.putExtra("pcitureObjs", pictureObjs);
                        intent.putExtra("current", current);
                        intent.putExtra("enableTitle", oJavascript.getBoolean("enableTitle", false));
                        activity.startActivity(intent);
                    }
                    break;
            }
        }
    }

    /**
     * Maps a sound name to a raw resource; null or empty plays nothing, and any unknown name plays
     * the default message sound.
     */
    private void playSound(String value) {
        if (TextUtils.isEmpty(value)) return;
        if ("notify".equals(value)) {
            self.playSound(R.raw.notify);
        } else if ("msgpop".equals(value)) {
            self.playSound(R.raw.msg_pop);
        } else if ("msgfailed".equals(value)) {
            self.playSound(R.raw.msg_failed);
        } else if ("msgdelivered".equals(value)) {
            self.playSound(R.raw.msg_delivered);
        } else if ("msgsend".equals(value)) {
            self.playSound(R.raw.msg_send);
        } else if ("msgnew".equals(value)) {
            self.playSound(R.raw.msg_new);
        } else {
            self.playSound(R.raw.msg);
        }
    }

    /**
     * Needs header, so it is valid only after initWith.
     */
    protected boolean hasToolbar() {
        return header.toolbar != null;
    }

    /**
     * Bundles the order number with this view's Payment and asks the activity to show its pay
     * dialog.
     */
    public void pay(String orderNo) {
        BasicDBObject oPayInfo = new BasicDBObject();
        oPayInfo.append("orderNo", orderNo);
        oPayInfo.append("payment", payment);
        activity.showPayDialog(oPayInfo);
    }

    /**
     * Any error recorded since the load started switches the activity's loading view to its error
     * state instead of the content.
     */
    protected void hideLoading() {
        if (errorBuf.length() > 0) {
            activity.loadingView.showError();
            return;
        }
        activity.loadingView.showContent();
    }

    /**
     * Empty hook that renderPageReady calls before rebuilding the toolbar; subclasses override it
     * to clear their own page state.
     */
    protected void resetPage() {
    }

    @SuppressLint("NewApi")
    protected void runJavascript(String script) {
        evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }

    protected void css(String type, String cssName, String style) {
        // Arguments are placed inside single quotes, so css("class","hide","none") runs
        // window.page.css('class','hide','none').
        String script = String.format("window.page.css('%s','%s','%s')", type, cssName, style);
        runJavascript(script);
    }

    protected void refresh(String keyword) {
        String script = String.format("window.page.refresh('%s');", keyword);
        runJavascript(script);
    }

    protected void openUri(String uri) {
        String script = String.format("window.page.appCallback('openUri','%s')", uri);
        runJavascript(script);
    }

    protected void runPageCallback(String action, BasicDBObject args) {
        // The args object is sent as its JSON text inside single quotes, and null becomes "{}", so
        // action "sortMenuClick" with no args runs window.page.appCallback('sortMenuClick','{}').
        String script = String.format("window.page.appCallback('%s','%s')", action, args == null ? "{}" : args.toString());
        runJavascript(script);
    }

    public void runPageCallback(String action, String args) {
        // String form of the callback: a null or empty args string is sent as "{}".
        String script = String.format("window.page.appCallback('%s','%s')", action, TextUtils.isEmpty(args) ? "{}" : args);
        runJavascript(script);
    }

    protected void renderSearchBar(String placeHolder, boolean isFirstIn) {
        // Tapping the search field opens WebSearchActivity with the hot list and the page's search
        // category; searchHots may still be null if readHot has not answered yet.
        header.edtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, WebSearchActivity.class);
                intent.putExtra("searchHots", searchHots);
                intent.putExtra("searchHistoriesCategory",pageSearch.getString("category"));
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Returns the pixels the toolbar takes above the page: 0 for a null toolbar, NoneToolBar, or a
     * transparent or missing toolbar, and barHeight otherwise. "mode" is used as an enum ordinal,
     * so a value out of range throws. The filter icon is handled before the mode check, so it is
     * shown or hidden even when there is no toolbar.
     */
    protected int renderToolbarView(BasicDBObject oToolbar) {
        if (oToolbar == null) return 0;
        Const.ToolBarMode toolbarMode = Const.ToolBarMode.values()[oToolbar.getInt("mode")];
        boolean transparent          = oToolbar.getBoolean("transparent");
        BasicDBObject oFilter = (BasicDBObject) oToolbar.get("btnFilter");
        boolean enableFilter = false;
        if (oFilter != null) {
            enableFilter = oFilter.getBoolean("enable", false);
        }
        if (header.iconFilter != null) {
            header.iconFilter.setVisibility(enableFilter ? VISIBLE : GONE);
            if (enableFilter) {
                final String script = oFilter.getString("script");
                // The filter click closes the sort menu first so the page's filter script does not
                // run under an open drop-down.
                header.iconFilter.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hidSortMenu((ViewGroup) getParent());
                        runJavascript(script);
                    }
                });
            }
        }
        int titleHeight = 0;
        if (toolbarMode == Const.ToolBarMode.NoneToolBar) return titleHeight;
        if (header.toolbar != null && !transparent) titleHeight += barHeight;
        // Title and search field are both hidden, then the switch shows the one the mode needs.
        header.lblTitle.setVisibility(GONE);
        header.edtSearch.setVisibility(GONE);
        switch (toolbarMode) {
            case NormalToolBar:
                header.lblTitle.setVisibility(VISIBLE);
                header.setTitle(pageTitle);
                break;
            case SearchToolBar:
                header.edtSearch.setVisibility(VISIBLE);
                pageSearch = (BasicDBObject) oToolbar.get("search");
                String placeholder = pageSearch.getString("placeHolder");
                String category    = pageSearch.getString("category");

                // Hot searches load asynchronously; searchHots changes only when the response body
                // has "xeach" true, and a failure keeps the previous list.
                Call<BasicDBObject> call = ServiceFactory.readHot(category);
                call.enqueue(new Callback<BasicDBObject>() {
                    @Override
                    public void onResponse(Call<BasicDBObject> call, Response<BasicDBObject> response) {
                        BasicDBObject obj = response.body();
                        if (obj != null && obj.getBoolean("xeach")) {
                            searchHots = (BasicDBList) obj.get("items");
                        }
                    }

                    @Override
                    public void onFailure(Call<BasicDBObject> call, Throwable t) {
                        //no search
                    }
                });

                // Search history is read under WebSearchActivity's simple class name, so every
                // page shares one history.
                searchHistories = RealmDB.readSearchRecords(WebSearchActivity.class.getSimpleName());
                renderSearchBar(placeholder, false);
                break;
            case MenuToolBar:
                //here nothing to do
                break;
        }
        return titleHeight;
    }

    public void renderActionButton(BasicDBObject oActionButton) {
        //do nothing
    }

    /**
     * Makes the header fully transparent and sets isHeaderAlpha; the "scroll" command fades it
     * back in. The banner is created once, sized to carouselHeight and added as a child of this
     * WebView; later calls reuse it and scroll it back to the top. The picture list is rebuilt
     * from each entry's "picture" field, and a missing list leaves it empty.
     */
    public void renderCarousel(BasicDBObject oCarousel, ViewGroup layout) {
        layout.setPadding(0, 0, 0, 0);
        header.appbar.setBackgroundColor(Color.argb(0, 33, 128, 82));
        header.lblTitle.setAlpha(0.0f);
        isHeaderAlpha = true;

        if (carouselView == null) {
            carouselView = new ConvenientBanner(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, carouselHeight);
            params.setMargins(0, 0, 0, 0);
            carouselView.setLayoutParams(params);
            addView(carouselView);
        }
        carouselView.scrollTo(0, 0);
        BasicDBList dbPictures = (BasicDBList) oCarousel.get("pictures");
        pictures.clear();
        for (int i = 0; dbPictures != null && i < dbPictures.size(); i++) {
            BasicDBObject dbPicture = (BasicDBObject) dbPictures.get(i);
            pictures.add(dbPicture.getString("picture"));
        }

        carouselView.setPages(new CBViewHolderCreator<WebImageHolderView>() {
            @Override
            public WebImageHolderView createHolder() {
                return new WebImageHolderView();
            }
        }, pictures).setPageTransformer(new AccordionTransformer())
                .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
        modifyIndicatorLayout();
    }

    /**
     * Uses reflection on the banner's private field loPageTurningPoint to lift the page indicator
     * 20dp from the bottom; if the field cannot be found or read, the stack trace is printed and
     * the layout is left as it is.
     */
    private void modifyIndicatorLayout() {
            try {
                Field field = carouselView.getClass().getDeclaredField("loPageTurningPoint");
                field.setAccessible(true);
                ViewGroup vg = (ViewGroup) field.get(carouselView);
                vg.setPadding(0, 0, 0, UI.dip2px(getContext(), 20));
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
    }

    public void hidSortMenu(ViewGroup layout)  {
        mSortMenu.setVisibility(View.GONE);
    }

    /**
     * A null or empty menu list hides the drop-down. Otherwise the page is asked for a 38px
     * margin, and both view and header lists are cleared and rebuilt, one vertical RecyclerView
     * per entry, with mSortMenuHeaders handed to each adapter before both lists go to
     * setDropDownMenu.
     */
    public void showSortMenu(ViewGroup layout) {
        if (sortMenuList == null || sortMenuList.size() < 1) {
            mSortMenu.setVisibility(View.GONE);
            return;
        }

        //sortMenu页面间距处理
        pageMargin("38px");

        mSortMenuViews.clear();
        mSortMenuHeaders.clear();
        for (Object o : sortMenuList) {
            BasicDBObject dbObj = (BasicDBObject)o;
            RecyclerView recy = new RecyclerView(activity);
            LinearLayoutManager lm = new LinearLayoutManager(activity);
            lm.setOrientation(LinearLayoutManager.VERTICAL);
            recy.setLayoutManager(lm);
            SortMenuViewAdapter adapter = new SortMenuViewAdapter(activity, dbObj,mSortMenuHeaders);
            recy.setAdapter(adapter);
            adapter.setOnItemClickListener(new SortMenuViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View view, BasicDBObject obj,String name,String title) {
                    //设置被选择的标题
                    mSortMenu.setTabText(title);

                    //关闭界面
                    mSortMenu.closeMenu();

                    BasicDBObject args = new BasicDBObject();
                    args.append("name", name);
                    args.append("value", obj.getString("value", ""));
                    args.append("index", position);
                    runPageCallback("sortMenuClick", args);
                }
            });
            mSortMenuViews.add(recy);
        }
        // An empty full-size FrameLayout is the content view the drop-down menu is attached to.
        FrameLayout popupView = new FrameLayout(activity);
        popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mSortMenu.setDropDownMenu(mSortMenuHeaders, mSortMenuViews, popupView);
        mSortMenu.setVisibility(View.VISIBLE);
    }

    /**
     * "headmode" and "injectMode" are used as enum ordinals, so values out of range throw. When
     * the page is embedded or there is no toolbar, only the loading view is updated. Otherwise the
     * native chrome is rebuilt: toolbar, an opaque header and top padding equal to the appbar
     * height, then the head area and action button, then the loading view.
     */
    public void renderPageReady(BasicDBObject oResult) {
        this.pageUri            = oResult.getString("uri");
        this.pageTitle          = oResult.getString("title");
        this.pageContent        = oResult.getString("content");
        this.carouselHeight     = UI.dpToPx(activity, oResult.getInt("carouselHeight"));
        this.pageHeadMode       = Const.PageHeadMode.values()[oResult.getInt("headmode")];
        this.pageReady          = oResult;
        this.pageInjectMode     = Const.PageInjectMode.values()[oResult.getInt("injectMode")];
        // Caching by uri lets "navigateDone" restore this page later; a later ready command for
        // the same uri replaces the entry.
        if (pageInjectMode != Const.PageInjectMode.IsInjected) {
            //缓存未注入的页面
            pages.put(pageUri, oResult);
        }
        if (hasToolbar()) {
            header.setTitle(pageTitle);
        }
        if (enableEmbed || !hasToolbar()) {
            hideLoading();
        } else {
            this.resetPage();
            BasicDBObject oToolbar = (BasicDBObject) pageReady.get("toolbar");
            renderToolbarView(oToolbar);
            ViewGroup layout = (ViewGroup) getParent();
            // Top padding places the page below the appbar; renderCarousel sets it back to zero so
            // the carousel sits under the transparent header.
            layout.setPadding(0, header.appbar.getHeight(), 0, 0);
            header.appbar.setBackgroundColor(Const.DarkGreen);
            header.lblTitle.setAlpha(1.0f);
            isHeaderAlpha = false;

            //模块三：顶部区域
            switch (pageHeadMode) {
                case CarouselHead:
                    BasicDBObject oCarousel = (BasicDBObject) pageReady.get("carousel");
                    renderCarousel(oCarousel, layout);
                    break;
                case SortMenuHead:
                    sortMenuList = (BasicDBList) pageReady.get("sortmenu");
                    showSortMenu(layout);
                    break;
                default:
                    break;
            }

            //模块四：Action区域
            BasicDBObject oAction = (BasicDBObject) pageReady.get("actionbutton");
            renderActionButton(oAction);
            hideLoading();
        }
    }

    /**
     * A null margin does nothing; "38px" runs window.page.pageMargin('38px');.
     */
    public void pageMargin(String marginPx) {
        if (marginPx != null) {
            String value = String.format("window.page.pageMargin('%s');", marginPx);
            runJavascript(value);
        }
    }
}
