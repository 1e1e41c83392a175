/*
 * Hosts a WebBrowser page inside the base activity, passes login state to the page through cookies
 * and adds an options menu for refresh, share, favorite and, for customer-service users, link
 * copying. initView binds the views, builds the menu and adds a bottom margin when a navigation
 * bar is present. initData reads the title, url and enableLocal extras, sets cookies on the chosen
 * domain and on one fixed host, loads the URL and wraps the browser in a loading layout with
 * retry. A socket login reloads the page with fresh cookies if the page asked for login. Camera,
 * crop and selection results are saved or collected and then uploaded on a background thread by
 * WebPictureTask, using parameters left by the page's script.
 */
package org.x.mobile;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.CookieManager;
import android.widget.FrameLayout;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.yyydjk.library.DropDownMenu;
import com.zaaach.toprightmenu.MenuItem;

import ezy.ui.layout.LoadingLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.x.conf.Const;
import org.x.conf.HIFont;
import org.x.core.Context;
import org.x.core.HUD;
import org.x.event.SocketEvent;
import org.x.h5.WebBrowser;
import org.x.h5.WebPictureTask;
import org.x.util.KeyBoardListener;
import org.x.util.file.FileUtil;
import org.x.views.UI;

public class Html5Activity extends BaseActivity {
    private String TAG = getClass().getSimpleName();
    WebBrowser browser;
    DropDownMenu mSortMenu;
    private boolean mEnableLocal;

    protected String uri;

    /**
     * Maps an API name and its result object to a notice. buy shows the server's message,
     * pickToFavorite shows a fixed success notice, and any other name is ignored.
     */
    public void handleSuccess(String api, BasicDBObject oRet) {
        switch (api) {
            case "buy":
                HUD.showInfo(oRet.getString("message"));
                break;
            case "pickToFavorite":
                HUD.showInfo("添加收藏成功");
                break;
        }
    }

    /**
     * Only buy failures produce a notice, using the message from the result object.
     */
    public void handleError(String api, BasicDBObject oRet) {
        switch (api) {
            case "buy":
                HUD.showInfo(oRet.getString("message"));
                break;

        }
    }

    @Override
    protected boolean handleSocketEvent(SocketEvent event) {
        // Returns false whenever the base class declines the event. Otherwise, only a login
        // carried in SocketData reloads the page, and only while the browser's actionIsLogin flag
        // is set.
        if (super.handleSocketEvent(event) == false) return false;
        switch (event.name) {
            case SocketData:
                if (event.isLoginAction()) {
                    if (browser != null && browser.actionIsLogin) {
                        reload();
                    }
                }
                break;
        }
        return true;
    }


    @Override
    protected int getContentView() {
        return R.layout.activity_html5;
    }

    @Override
    protected void initView() {
        new KeyBoardListener().init(this);
        browser = (WebBrowser) UI.findView(this, R.id.browser);
        mSortMenu = (DropDownMenu) UI.findView(this, R.id.browser_sort_menu);
        // handleOptionMenuClick selects the action by each entry's icon, not by its position in
        // the list.
        optionMenuItems.add(new MenuItem(HIFont.Icon.ic_phone, "联系客服加速"));
        optionMenuItems.add(new MenuItem(HIFont.Icon.ic_refresh, "刷新页面"));
        optionMenuItems.add(new MenuItem(HIFont.Icon.ic_share, "分享链接至"));
        optionMenuItems.add(new MenuItem(HIFont.Icon.ic_favorite, "收藏链接至"));
        // The copy-link entry exists only for a signed-in user, meaning userId above zero, who is
        // also customer service.
        if(ctx.userId > 0 && ctx.isCustomerService())
        {
            optionMenuItems.add(new MenuItem(HIFont.Icon.ic_info, "复制链接"));
        }
        if(isNavigationBarShow())
        {
            Resources resources = getResources();
            // Looks up the platform's navigation bar height by resource name; a result of 0 means
            // the resource was not found, and then no margin is set. Half the height becomes the
            // bottom margin, so a 96 px bar gives 48 px.
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if(resourceId>0)
            {
                int height = resources.getDimensionPixelSize(resourceId);
                int margin = height/2;
                setContentPadding(0,0,0,margin);
            }
        }else
        {
            setContentPadding(0,0,0,0);
        }
    }

    private void setContentPadding(int leftMargin,int topMargin,int rightMargin,int bottomMargin)
    {
        // Assumes the browser's parent lays it out with FrameLayout params; the margins are
        // written into that existing params object.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)browser.getLayoutParams();
        lp.setMargins(leftMargin,topMargin,rightMargin,bottomMargin);

    }

    public boolean isNavigationBarShow() {
        // From API 17 on, a bar is inferred when the real display height differs from the usable
        // height, for example 1920 real against 1794 usable. Older versions assume a bar only when
        // the device has neither a permanent menu key nor a back key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
            return realSize.y != size.y;
        } else {
            boolean menu = ViewConfiguration.get(this).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            if (menu || back) {
                return false;
            } else {
                return true;
            }
        }
    }


    @Override
    protected void initData() {
        // The launching intent must carry extras, because getExtras() is dereferenced directly. A
        // missing title or url falls back to an empty string, and enableLocal defaults to true.
        String title = getIntent().getExtras().getString("title", "");
        uri = getIntent().getExtras().getString("url", "");

        mEnableLocal = getIntent().getExtras().getBoolean("enableLocal", true);
        // With enableLocal the local web domain is used, or the debug web server in debug mode;
        // otherwise the regular web domain is used. The address always starts with http.
        String domain = "http://" + (mEnableLocal ? (Const.DebugMode ? Const.DebugWebServer : Context.self.localWebDomain) : Context.self.webDomain);
        String[] hosts = new String[]{domain, "http://www.tripapp.example"
        };

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Every host gets the same four cookies, so the page can read the device type, cookie id,
        // encoded user and debug server setting before loading.
        for (int i = 0; i < hosts.length; i++) {
            cookieManager.setCookie(hosts[i], "device=android");
            cookieManager.setCookie(hosts[i], "cookieId=" + Context.self.cookieId);
            cookieManager.setCookie(hosts[i], "user=" + Context.self.base64User());
            cookieManager.setCookie(hosts[i], "debugAppServer=" + Const.DebugAppServer);
        }

        // initWith must run before jsIntf.oScript is read; that object becomes javaScriptParams,
        // which onActivityResult reads later.
        browser.initWith(this, header, mSortMenu, false, mEnableLocal);
        javaScriptParams = browser.jsIntf.oScript;
        browser.loadUrl(uri);

        header.setTitle(title);

		header.iconPlus.setVisibility(View.VISIBLE);


        // The retry action shows the spinner again and reloads the uri from the intent.
        loadingView = LoadingLayout.wrap(browser);
        loadingView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.showLoading();
                browser.loadUrl(uri);
            }
        });
        loadingView.setErrorImage(R.drawable.error);
        loadingView.showLoading();
    }

    private void reload() {
        // Rewrites the same cookies as initData so the page sees the new login, then reloads the
        // page currently shown rather than the intent's uri.
        String domain = "http://" + (mEnableLocal ? (Const.DebugMode ? Const.DebugWebServer : Context.self.localWebDomain) : Context.self.webDomain);
        String[] hosts = new String[]{domain, "http://www.tripapp.example"
        };

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (int i = 0; i < hosts.length; i++) {
            cookieManager.setCookie(hosts[i], "device=android");
            cookieManager.setCookie(hosts[i], "cookieId=" + Context.self.cookieId);
            cookieManager.setCookie(hosts[i], "user=" + Context.self.base64User());
            cookieManager.setCookie(hosts[i], "debugAppServer=" + Const.DebugAppServer);
        }

        browser.reload();
    }

    public void refresh() {
        // Unlike reload, this goes back to the intent's uri and leaves the cookies as they are.
        browser.loadUrl(uri);
    }

    /**
     * Fixed path for the camera picture. Request 116 crops this file, and request 107 writes the
     * cropped bitmap back to the same path.
     */
    protected String fileCamera = FileUtil.getUserPhoto() + "App-face.jpg";
    protected BasicDBObject javaScriptParams = new BasicDBObject();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HUD.initHUD(this);
        // Only successful results are handled here, and request code 20112 is skipped.
        if (resultCode == RESULT_OK && requestCode != 20112) {

            // domId, width and height come from the object the page's script filled. width and
            // height default to 300 and set the crop output size.
            String domId = javaScriptParams.getString("domId");
            boolean upload = javaScriptParams.getBoolean("upload", false);
            int width = javaScriptParams.getInt("width", 300);
            int height = javaScriptParams.getInt("height", 300);

            ArrayList<String> files = null;
            Bitmap photo;
            FileOutputStream fout;

            switch (requestCode) {
                case 107: {
                    // The bitmap arrives in the data extra; any exception while saving it, or
                    // missing extras, ends handling without an upload.
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        try {
                            photo = extras.getParcelable("data");
                            fout = new FileOutputStream(fileCamera);
                            photo.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                            fout.close();

                        } catch (Exception ex) {
                            return;
                        }
                        files = new ArrayList<>();
                        files.add(fileCamera);
                    } else {
                        return;
                    }
                }
                break;
                case 116: {
                    // 拍照后先裁剪，裁剪结果以 107 返回
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    // Crops fileCamera to a square of the page's width by height and asks for the
                    // bitmap back inline. The return after this skips the upload until that result
                    // comes back.
                    intent.setDataAndType(Uri.fromFile(new File(fileCamera)), "image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", width);
                    intent.putExtra("outputY", height);
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, 107);
                }
                return;
                case 110:
                    files = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
                    break;
                case 111: {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // Unlike 107, each result gets its own file named by the current time in
                        // milliseconds, so earlier pictures are not overwritten.
                        String cameraResult = FileUtil.getUserPhoto() + System.currentTimeMillis() + ".jpg";
                        try {
                            photo = extras.getParcelable("data");
                            fout = new FileOutputStream(cameraResult);
                            photo.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                            fout.close();

                        } catch (Exception ex) {
                            return;
                        }
                        files = new ArrayList<>();
                        files.add(cameraResult);
                    } else {
                        return;
                    }
                }

                break;
                case 108:
                case 109:
                    files = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
                    // An empty selection ends handling before the general check below.
                    if (files.size() == 0) {
                        return;
                    }
                    break;
            }

            // Any path that leaves files null or empty stops here, including request codes the
            // switch does not list.
            if (files == null || files.size() < 1) return;

            HUD.loading("正在上传…");
            // The upload runs on its own thread rather than the UI thread. WebPictureTask gets the
            // browser, the request code, the target element id and the file paths.
            WebPictureTask task = new WebPictureTask(browser, requestCode, domId, true, files);
            new Thread(task).start();
        }
    }

    @Override
    public void handleClick(View v) {

    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The home button first steps back through the page history and closes the activity only
        // when there is no earlier page.
        if (item.getItemId() == android.R.id.home) {
            if (browser.canGoBack()) {
                browser.goBack();
            } else {
                finish();
            }
            return true;
        } else {
            // The group id indexes Const.MenuGroup, and for the option group the item id indexes
            // HIFont.Icon. The plus icon opens the popup menu anchored on the view with that id.
            Const.MenuGroup group = Const.MenuGroup.values()[item.getGroupId()];
            switch (group) {
                case option:
                    switch (HIFont.Icon.values()[item.getItemId()]) {
                        case ic_plus:
                            showPopmenu(findViewById(item.getItemId()));
                            break;
                        default:
                            break;
                    }
                    return super.onOptionsItemSelected(item);
            }
        }
        return false;
    }

    @Override
    protected boolean handleOptionMenuClick(int position) {
        // The base class gets the first chance at the click; only items it does not handle reach
        // this switch.
        if (super.handleOptionMenuClick(position)) return true;
        MenuItem item = optionMenuItems.get(position);
        switch (item.getIcon()) {
            case ic_refresh:
                refresh();
                return true;
            case ic_share: {
                // Share data carries the page's URI, title and content, plus the first carousel
                // picture or an empty string.
                BasicDBObject oData = new BasicDBObject();
                oData.append("pageUri", browser.pageUri);
                oData.append("pageTitle", browser.pageTitle);
                oData.append("pageContent", browser.pageContent);
                oData.append("pageImageUrl", getCarouselImg());

                UI.showShareDialog(this, oData, this);
            }
            return true;
            case ic_favorite: {
                BasicDBObject oData = new BasicDBObject();
                oData.append("pageUri", browser.pageUri);
                oData.append("pageTitle", browser.pageTitle);
                oData.append("pageContent", browser.pageContent);

                UI.showFavoriteDialog(this, oData, this);
            }
            return true;
            case ic_info://ic_info	复制链接
                if(null != browser)
                {
                    // Copies the browser's current URL to the clipboard as plain text under the
                    // label ic_info.
                    ClipboardManager cm = (ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    cm.setPrimaryClip(ClipData.newPlainText("ic_info", browser.getUrl()));
                    HUD.showInfo("链接已复制");
                }

            default:
                break;
        }
        return false;
    }



    /**
     * Reads pageReady.carousel.pictures[0].picture, and a missing level at any point yields an
     * empty string instead of null.
     */
    private String getCarouselImg() {
        String imgUrl = "";
        if (browser.pageReady != null) {
            BasicDBObject oCarousel = (BasicDBObject) browser.pageReady.get("carousel");
            if (oCarousel != null) {
                BasicDBList items = (BasicDBList) oCarousel.get("pictures");
                if (items != null && items.size() > 0) {
                    BasicDBObject item = (BasicDBObject) items.get(0);
                    imgUrl = item.getString("picture");
                }
            }
        }
        return imgUrl;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebSearch(BasicDBObject obj) {
        header.edtSearch.setText(obj.getString("keyword", ""));
        String action = obj.getString("action", "");
        if ("webSearch".equals(action)) {
            browser.runPageCallback("search", obj.getString("param"));
        }
    }

    @Override
    public void onBackPressed() {
        // An open sort menu takes the back press and closes; only when it is closed does normal
        // back handling run.
        if (mSortMenu.isShowing()) {
            mSortMenu.closeMenu();
        } else {
            super.onBackPressed();
        }
    }
}
