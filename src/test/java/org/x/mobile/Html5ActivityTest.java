/*
 * Exercises the web page screen through the browser's own clients. Pages are opened through
 * Navigate, and the page's calls to the app are fed in as prefixed JavaScript alerts. Page loads
 * and link taps go through the web view client, and answers to the page are read back as the last
 * evaluated script. The tests cover cookies and retry after a load error, the actions a page can
 * ask for, the login check and reload, payment failures, the header menu, sort menu and carousel,
 * and pictures picked, taken or cropped for upload. Each test starts the app first, then closes
 * every screen and stops the backend afterwards.
 */
package org.x.mobile;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.imnjh.imagepicker.activity.PhotoPickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.x.Screens;
import org.x.TestEnv;
import org.x.chat.ChatActivity;
import org.x.core.Context;
import org.x.core.HUD;
import org.x.core.Util;
import org.x.h5.PhotoPreviewActivity;
import org.x.h5.WebBrowser;
import org.x.h5.WebJavascript;
import org.x.mobile.wxapi.WXEntryActivity;
import org.x.mobile.wxapi.WXPayEntryActivity;
import org.x.user.bid.price.BidPriceActivity;

import backend.Backend;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Html5ActivityTest {
    /**
     * Set by open and used by every helper that reaches the page or its browser.
     */
    Html5Activity activity;
    WebBrowser browser;
    /**
     * Last started intent; kept as a field so the lambdas passed to TestEnv.until can assign it.
     */
    Intent next;

    @Before
    public void setUp() throws Exception {
        TestEnv.startApp();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("imagepicker.files");
        Screens.closeAll();
        TestEnv.backend.stop();
    }

    // opens a page the way the app does, through Navigate
    void open(String path) {
        // Goes through Navigate so the screen gets the intent the app builds, title 需求 included.
        Navigate.self.h5(Util.localWebUri(path), "需求");
        activity = Screens.open(Html5Activity.class, Screens.started());
        browser = (WebBrowser) activity.findViewById(R.id.browser);
    }

    // the page calls the app as it does in a browser: alert("yiqihi:{…}")
    void alert(String json) {
        // The JsResult given ignores its answer; idling the looper afterwards lets any work the
        // alert queued run before the test checks it.
        shadowOf(browser).getWebChromeClient().onJsAlert(browser, browser.getUrl(), "yiqihi:" + json, new JsResult(r -> { }));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the browser loads the page, failing with the error given
    void load(String error) {
        WebViewClient client = shadowOf(browser).getWebViewClient();
        // Reports start, an optional error, then finish, in the order a real load reports them.
        client.onPageStarted(browser, browser.getUrl(), null);
        if (error != null) client.onReceivedError(browser, -2, error, browser.getUrl());
        client.onPageFinished(browser, browser.getUrl());
        // One second of looper time lets views that change after the load, such as the retry view,
        // update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    boolean link(String url) {
        // True means the app handled the link itself and the browser does not load it.
        return shadowOf(browser).getWebViewClient().shouldOverrideUrlLoading(browser, url);
    }

    @Test
    public void opensThePageWithTheUsersCookiesAndRetriesAfterAnError() throws Exception {
        TestEnv.loginApp("guest@travelapp.example", "123456");
        open("demand/1");
        assertEquals("http://localhost:20136/#/demand/1", shadowOf(browser).getLastLoadedUrl());
        assertEquals("需求", ((TextView) activity.findViewById(R.id.headerTitle)).getText().toString());
        String cookies = CookieManager.getInstance().getCookie("http://localhost:20136");
        // Both the session cookie and the encoded user are set for the local site by the time the
        // page is open.
        assertTrue(cookies, cookies.contains("cookieId=" + Context.self.cookieId) && cookies.contains("user=" + Context.self.base64User()));

        load("net::ERR_NAME_NOT_RESOLVED");
        View retry = Screens.find(activity.getWindow().getDecorView(), "重试");
        assertTrue(retry.isShown());
        // An error hides the browser and shows a retry view.
        assertFalse(browser.isShown());

        retry.performClick();
        // A clean load after the retry shows the page again.
        load(null);
        assertTrue(browser.isShown());
        assertFalse(retry.isShown());
    }

    @Test
    public void thePageOpensScreensAndTheAppAnswersItsLinks() throws Exception {
        TestEnv.loginApp("guest@travelapp.example", "123456");
        open("order/o1");
        // Each action below starts a screen, and Screens.started returns its intent.
        alert("{action:'openUri', value:'http://localhost:20136/#/help', title:'帮助'}");
        next = Screens.started();
        assertEquals(Html5Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://localhost:20136/#/help", next.getStringExtra("url"));
        alert("{action:'chat', msgId:'m-o1', catalog:2}");
        next = Screens.started();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("m-o1", next.getStringExtra("msgId"));
        alert("{action:'bidPrice', requireId:'r9'}");
        next = Screens.started();
        assertEquals(BidPriceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("r9", next.getStringExtra("requireId"));

        alert("{action:'title', value:'订单详情'}");
        assertEquals("订单详情", ((TextView) activity.findViewById(R.id.headerTitle)).getText().toString());
        alert("{action:'setPasteBoard', value:'o1'}");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("o1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        alert("{action:'showMsg', value:'已保存'}");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        // Lets the shadow player accept any data source, so preparing the sound does not fail.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        alert("{action:'playSound', value:'notify'}");
        // The player is read from a private field of the app context to check which sound it was
        // given.
        MediaPlayer player = ReflectionHelpers.getField(Context.self, "mediaPlayer");
        // The sound is named by a raw resource id, turned into an android.resource uri for the
        // app's package.
        assertEquals(DataSource.toDataSource(activity, Uri.parse("android.resource://org.x.mobile/" + R.raw.notify)), shadowOf(player).getDataSource());

        alert("{action:'clickShotImage', current:'http://img.travelapp.example/b', pictures:[{picture:'http://img.travelapp.example/a'}, {picture:'http://img.travelapp.example/b'}]}");
        PhotoPreviewActivity preview = Screens.open(PhotoPreviewActivity.class, Screens.started());
        // The current picture is the second of two, so the counter reads 2/2.
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.photo_preview_page)).getText().toString());
        alert("{action:'clickShotImage', current:'http://img.travelapp.example/a', enableTitle:true, pictures:[{picture:'http://img.travelapp.example/a', title:'浅草寺'}, {picture:'http://img.travelapp.example/b', title:'晴空塔'}]}");
        preview = Screens.open(PhotoPreviewActivity.class, Screens.started());
        TextView caption = (TextView) preview.findViewById(R.id.photo_preview_desc);
        // With enableTitle set, the caption shows the title of the current picture.
        assertTrue(caption.isShown());
        assertEquals("浅草寺", caption.getText().toString());

        // A tel link is answered with a dial intent for the same number, not a call.
        assertTrue(link("tel:4008200000"));
        next = Screens.started();
        assertEquals(Intent.ACTION_DIAL, next.getAction());
        assertEquals("tel:4008200000", next.getDataString());
        assertTrue(link("chat:0"));
        // A chat link with id 0 is handled but starts nothing.
        assertNull(Screens.started());
        assertTrue(link("chat:m-o1"));
        assertEquals("m-o1", Screens.started().getStringExtra("msgId"));
        assertTrue(link("mailto:team@mail.example?subject=%E9%80%80%E6%AC%BE&body=o1"));
        next = Screens.started();
        assertEquals(Intent.ACTION_SENDTO, next.getAction());
        assertEquals("小游(1)-退款", next.getStringExtra(Intent.EXTRA_SUBJECT));
        // An ordinary web link is left for the browser to load.
        assertFalse(link("http://localhost:20136/#/help"));
    }

    @Test
    public void aPageThatNeedsALoginReloadsOnceTheUserHasLoggedIn() throws Exception {
        open("demand/new");
        alert("{action:'checkLogin'}");
        // Without a login, the page's check starts the login screen and does not reload yet.
        assertEquals(LoginActivity.class.getName(), Screens.started().getComponent().getClassName());
        assertEquals(0, shadowOf(browser).getReloadInvocations());

        TestEnv.loginApp("guest@travelapp.example", "123456");
        // Logging in later makes the page reload exactly once, with the user cookie now set.
        TestEnv.until(() -> shadowOf(browser).getReloadInvocations() == 1);
        assertTrue(CookieManager.getInstance().getCookie("http://localhost:20136").contains("user=" + Context.self.base64User()));
        alert("{action:'checkLogin'}");
        // Once logged in, the check reloads again, bringing the count to 2.
        assertEquals(2, shadowOf(browser).getReloadInvocations());
    }

    void menu(String item) {
        // The plus icon opens a popup menu; the item is clicked by its text and queued work is
        // then run.
        activity.findViewById(R.id.headerIconPlus).performClick();
        Screens.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anOrderPaidFromThePageIsNotPaidByEitherChannel() throws Exception {
        TestEnv.loginApp("guest@travelapp.example", "123456");
        open("order/o1");
        menu("联系客服加速");
        Screens.click(Screens.dialog(), "客服热线 400-820-0000");
        // The hotline entry dials its number.
        assertEquals("tel:4008200000", Screens.started().getDataString());

        // In the test data, paying o1 fails through either channel, while o3 is reported as
        // already paid.
        alert("{action:'pay', value:'o1'}");
        Screens.click(Screens.dialog(), "支付宝");
        TestEnv.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        // Cleared so the wait below cannot pass on the earlier failure toast.
        ShadowToast.reset();
        alert("{action:'pay', value:'o1'}");
        Screens.click(Screens.dialog(), "微信支付");
        TestEnv.until(() -> (next = Screens.started()) != null);
        assertEquals(WXPayEntryActivity.class.getName(), next.getComponent().getClassName());
        // The failure toast is awaited after opening the result screen the app started.
        Screens.open(WXPayEntryActivity.class, next);
        TestEnv.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        alert("{action:'pay', value:'o3'}");
        Screens.click(Screens.dialog(), "支付宝");
        TestEnv.until(() -> "订单已支付".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theMenuRefreshesCopiesSharesAndSavesThePageToAFolder() throws Exception {
        TestEnv.loginApp("service@travelapp.example", "123456");
        // Waits for the user's one existing folder, so creating a new one makes two.
        TestEnv.until(() -> Context.self.favorites.size() == 1);
        open("order/o1");
        // The ready call supplies the title and content that sharing uses later.
        alert("{action:'ready', uri:'order/o1', title:'东京五日游', content:'一起嗨', carouselHeight:0, headmode:0, injectMode:0}");
        // Loading a blank page first shows that the refresh loads the page's own URL again.
        browser.loadUrl("about:blank");
        menu("刷新页面");
        assertEquals("http://localhost:20136/#/order/o1", shadowOf(browser).getLastLoadedUrl());
        menu("复制链接");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("http://localhost:20136/#/order/o1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Registers an app entry that accepts plain-text shares, so it is offered in the share
        // dialog.
        Intent weibo = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.sina.weibo");
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.sina.weibo";
        app.activityInfo.name = "com.sina.weibo.ShareActivity";
        app.activityInfo.applicationInfo = new ApplicationInfo();
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(weibo, app);
        menu("分享链接至");
        Screens.click(Screens.dialog(), "新浪微博");
        next = Screens.started();
        assertEquals("东京五日游", next.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the page content followed by the page's public link.
        assertEquals("一起嗨 http://m.travelapp.example/order/o1", next.getStringExtra(Intent.EXTRA_TEXT));
        menu("分享链接至");
        Screens.click(Screens.dialog(), "QQ");
        // A share target with no app installed gives a toast instead.
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
        menu("分享链接至");
        Screens.click(Screens.dialog(), "朋友圈");
        TestEnv.until(() -> (next = Screens.started()) != null);
        // Another share target goes through an entry activity that the app starts.
        assertEquals(WXEntryActivity.class.getName(), next.getComponent().getClassName());

        menu("收藏链接至");
        Screens.click(Screens.dialog(), "新建锦囊");
        View create = Screens.dialog();
        ((EditText) create.findViewById(R.id.dialog_add_favorite_name)).setText("客服精选");
        create.findViewById(R.id.dialog_add_favorite_confirm).performClick();
        // Creating a folder is confirmed when the user's folder list grows to two.
        TestEnv.until(() -> Context.self.favorites.size() == 2);
        // Removing handler 307 makes saving into a folder fail; it is put back before the retry.
        Backend.Handler pick = TestEnv.backend.funcs.remove(307);
        menu("收藏链接至");
        Screens.click(Screens.dialog(), "客服精选");
        TestEnv.until(() -> "收藏失败".equals(ShadowToast.getTextOfLatestToast()));
        TestEnv.backend.funcs.put(307, pick);
        menu("收藏链接至");
        Screens.click(Screens.dialog(), "客服精选");
        TestEnv.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // Saving raises the folder's count locally and stores the page's path as an item in the
        // backend data.
        assertEquals(1, ((BasicDBObject) Context.self.favorites.get(1)).getInt("count"));
        BasicDBObject folder = (BasicDBObject) ((BasicDBList) TestEnv.backend.seed.get("favorites")).get(1);
        assertEquals("order/o1", ((BasicDBObject) ((BasicDBList) folder.get("items")).get(0)).getString("url"));
    }

    @Test
    public void aReadyPageGetsItsSortMenuOrCarousel() throws Exception {
        open("trips");
        alert("{action:'ready', uri:'trips', title:'行程', carouselHeight:200, headmode:2, injectMode:0, toolbar:{mode:1, transparent:false},"
                + " sortmenu:[{name:'sort', items:[{title:'默认', value:''}, {title:'价格', value:'price'}]}]}");
        // A ready call with a sortmenu shows the sort menu.
        View menu = activity.findViewById(R.id.browser_sort_menu);
        assertTrue(menu.isShown());
        Screens.click(menu, "默认");
        // Queued work runs between the clicks; the second click sends sortMenuClick with the menu
        // name, value and index 1.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.click(menu, "价格");
        assertEquals("window.page.appCallback('sortMenuClick','{\"name\": \"sort\", \"value\": \"price\", \"index\": 1}')",
                shadowOf(browser).getLastEvaluatedJavascript());

        alert("{action:'ready', uri:'trips/1', title:'东京', carouselHeight:200, headmode:1, injectMode:0, toolbar:{mode:1, transparent:true},"
                + " carousel:{pictures:[{picture:'http://img.travelapp.example/a'}, {picture:'http://img.travelapp.example/b'}]}}");
        // Both carousel pictures are kept on the browser and the carousel is shown.
        assertEquals(2, browser.pictures.size());
        assertTrue(browser.carouselView.isShown());
        alert("{action:'scroll', value:'carousel', offset:100}");
        // With carouselHeight 200, a scroll offset of 100 leaves the title at alpha 0.5.
        assertEquals(0.5f, activity.findViewById(R.id.headerTitle).getAlpha(), 0.01f);
    }

    // the screen the page started for a result answers as the device would
    void answer(Intent data) {
        // Takes the next request started for a result and answers it with RESULT_OK and the data
        // given.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, data);
    }

    // the picker stand-in picks the files the setting names
    void pick() {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is only created, not started; its result is read straight after creation.
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, asked.intent).create().get();
        shadowOf(activity).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    String lastScript() {
        // Null before any script has run, so callers check for that.
        return shadowOf(browser).getLastEvaluatedJavascript();
    }

    @Test
    public void picturesPickedOrTakenForAPageAreUploadedAndHandedToIt() throws Exception {
        TestEnv.loginApp("guest@travelapp.example", "123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "trip.jpg");
        // These three bytes are later expected back unchanged from the backend store.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // Names the file the picker returns.
        System.setProperty("imagepicker.files", photo.getPath());
        open("i/1");

        // an upload that fails ends the progress too
        Backend.Handler record = TestEnv.backend.funcs.remove(318);
        // With handler 318 removed the upload fails, and the wait checks that the progress HUD
        // still goes away.
        alert("{action:'selectPicture', value:'cover'}");
        pick();
        TestEnv.until(() -> !HUD.instance.isShowing());
        TestEnv.backend.funcs.put(318, record);

        alert("{action:'selectPicture', value:'cover'}");
        pick();
        TestEnv.until(() -> lastScript() != null && lastScript().contains("selectPicture"));
        // The picture comes back as a path under user id 1, with a word-character file name ending
        // in .jpg.
        assertTrue(lastScript(), lastScript().matches("window.page.appCallback\\('selectPicture','\\{\"name\": \"cover\", \"picture\": \"1/\\w+\\.jpg\"}'\\)"));
        assertFalse(HUD.instance.isShowing());

        alert("{action:'cropFace', value:'face'}");
        pick();
        TestEnv.until(() -> lastScript().contains("cropFace"));
        // Cropping the face returns its public URL with a version query, and the stored object
        // holds the picked bytes.
        assertTrue(lastScript(), lastScript().contains("http://face.travelapp.example/1.jpg?v="));
        assertTrue(Arrays.equals(new byte[]{1, 2, 3}, TestEnv.backend.objects.get("face.travelapp.example/1.jpg")));

        // The page's JavaScript bridge is reached directly, as registered under the name webView.
        WebJavascript webView = (WebJavascript) shadowOf(browser).getJavascriptInterface("webView");
        // Sets a 120 by 90 crop for the next picture taken; the crop request later carries outputY
        // 90.
        webView.cropPicture("avatar", 120, 90);
        webView.takePicture("avatar");
        ShadowActivity.IntentForResult camera = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Fills the file the camera was told to write, as the device camera would.
        Files.copy(photo.toPath(), new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath());
        // Answering the camera with no data leads the app to start the crop request.
        answer(null);
        Intent crop = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(90, crop.getIntExtra("outputY", 0));
        // The crop answers with a small bitmap in the data extra, and the page later gets a
        // takePicture callback.
        answer(new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        TestEnv.until(() -> lastScript().contains("takePicture"));
        assertFalse(HUD.instance.isShowing());

        // A zero delay stops the server at once; the wait below then checks that the progress HUD
        // still ends.
        ReflectionHelpers.<com.sun.net.httpserver.HttpServer>getField(TestEnv.backend, "http").stop(0); // the API unreachable
        alert("{action:'cropFace', value:'face'}");
        pick();
        TestEnv.until(() -> !HUD.instance.isShowing());
    }
}
