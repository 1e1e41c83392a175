/*
 * Drives UserPortalActivity: where each entry leads, the retry state when loading fails, and how
 * the scan button handles each kind of code. setUp logs in and waits for 我的订单, so the portal's
 * data has loaded before any tap. tap() clicks a label and returns the intent it started. scan()
 * passes a code through CaptureActivity by way of the zxing.result property, and scanned() and
 * message() wait for the screen or the dialog text that the code led to. tearDown clears that
 * property, closes the screens and stops the backend.
 */
package org.x.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.x.Screens;
import org.x.TestEnv;
import org.x.chat.ChatActivity;
import org.x.chat.MessageActivity;
import org.x.core.Context;
import org.x.db.RealmDB;
import org.x.mobile.DashboardActivity;
import org.x.mobile.Html5Activity;
import org.x.mobile.R;
import org.x.user.bid.BidActivity;
import org.x.user.bid.CalendarActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserPortalActivityTest {
    UserPortalActivity portal;

    @Before
    public void setUp() throws Exception {
        TestEnv.startApp();
        TestEnv.loginApp("guest@travelapp.example", "123456");
        portal = Screens.open(UserPortalActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserPortalActivity.class));
        // The portal loads its items asynchronously; tapping before 我的订单 appears would find no
        // labels.
        TestEnv.until(() -> Screens.find(portal.getWindow().getDecorView(), "我的订单") != null);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("zxing.result");
        Screens.closeAll();
        TestEnv.backend.stop();
    }

    // taps an item, returns the screen it opened
    Intent tap(String label) {
        Screens.click(portal.getWindow().getDecorView(), label);
        // Null when the tap started nothing, in which case screen() would throw.
        return Screens.started();
    }

    static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void eachItemGoesWhereItsNameSays() throws Exception {
        assertEquals("小游", ((TextView) portal.findViewById(R.id.headerTitle)).getText().toString());
        // The header picture's URL is kept in RealmDB under userportal.
        assertEquals("http://img.travelapp.example/head/userportal.jpg", RealmDB.readHeadPicture("userportal"));
        // The header background turns into a GlideBitmapDrawable once the picture has loaded.
        TestEnv.until(() -> portal.findViewById(R.id.personal_header).getBackground() instanceof GlideBitmapDrawable);
        // 设置 is not among this account's items.
        assertNull(Screens.find(portal.getWindow().getDecorView(), "设置"));
        assertEquals(MessageActivity.class.getName(), screen(tap("消息")));
        assertEquals(CalendarActivity.class.getName(), screen(tap("档期")));
        assertEquals("http://localhost:20136/#/trips", tap("行程").getStringExtra("url"));
        assertEquals("consult-1-0-0-0", tap("客服").getStringExtra("msgId"));
        assertEquals(BidActivity.class.getName(), screen(tap("抢单")));
        assertEquals(UserFeedBackActivity.class.getName(), screen(tap("投诉与反馈")));
        assertEquals("http://localhost:20136/#/help/order", tap("售后").getStringExtra("url"));
        Intent list = tap("待支付(2)");
        assertEquals(UserListActivity.class.getName(), screen(list));
        // The list entry passes its item as a JSON param, and the uri inside it is the one
        // UserListActivity loads.
        assertEquals("name=orders&status=待支付", com.mongodb.BasicDBObject.parse(list.getStringExtra("param")).getString("uri"));
        assertEquals("name=orders", com.mongodb.BasicDBObject.parse(tap("全部订单").getStringExtra("param")).getString("uri"));
        // The item label carries its count, one comment waiting here.
        assertEquals("待评价(1)", ((TextView) Screens.find(portal.getWindow().getDecorView(), "待评价(1)")).getText().toString());

        assertEquals(DashboardActivity.class.getName(), screen(tap("退出登录")));
        // Logging out leads to DashboardActivity and sets the user id back to 0.
        assertEquals(0, Context.self.userId);
    }

    @Test
    public void aPortalThatFailsToLoadSaysSo() throws Exception {
        // Stopped before the portal opens, so its very first load fails.
        TestEnv.backend.stop();
        portal = Screens.open(UserPortalActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserPortalActivity.class));
        TestEnv.until(() -> Screens.texts(portal.getWindow().getDecorView()).contains("重试"));
    }

    // the scanner stand-in reads the code the setting names
    void scan(String code) throws Exception {
        System.setProperty("zxing.result", code);
        portal.findViewById(R.id.headerIconScan).performClick();
        // The scan button starts the scanner for a result.
        ShadowActivity.IntentForResult asked = shadowOf(portal).getNextStartedActivityForResult();
        // Clears the scanner's own start, so a later Screens.started() sees only what the scanned
        // code opened.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, asked.intent).create().get();
        // The scanner's result is fed back to the portal by hand, as a real result would arrive.
        shadowOf(portal).receiveResult(asked.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    Intent scanned(String code) throws Exception {
        scan(code);
        // An array, because the wait lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        TestEnv.until(() -> (next[0] = Screens.started()) != null);
        return next[0];
    }

    String message(String code) throws Exception {
        // Reset first, so an older dialog is not taken as this code's answer.
        ShadowAlertDialog.reset();
        scan(code);
        TestEnv.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void eachScannedCodeDoesWhatItsAnswerNames() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers a browser activity for the https link, so the view intent built from that code
        // resolves.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.android.browser";
        browser.activityInfo.name = "com.android.browser.BrowserActivity";
        browser.activityInfo.applicationInfo = new ApplicationInfo();
        shadowOf(portal.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.tripapp.example/app")), browser);

        assertEquals("m-o1", scanned("yiqihi:chat:m-o1").getStringExtra("msgId"));
        Intent page = scanned("yiqihi:page:trips");
        assertEquals(Html5Activity.class.getName(), screen(page));
        assertEquals("http://localhost:20136/#/trips", page.getStringExtra("url"));
        Intent chooser = scanned("https://www.tripapp.example/app");
        // A web link is opened through a chooser whose inner intent holds the scanned URL.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://www.tripapp.example/app", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        // The call code leads to a tel: intent for the service number.
        assertEquals("tel:4008200000", scanned("yiqihi:call:service").getDataString());
        assertEquals("欢迎来到一起嗨", message("yiqihi:hello"));
        // An unknown yiqihi code is answered with an apology dialog instead of a screen.
        assertEquals("抱歉，无法处理：请检查图片是不是二维码", message("yiqihi:unknown"));

        // A pay code opens the payment dialog; here 支付宝 ends in the 支付失败 toast.
        scan("yiqihi:pay:o2");
        TestEnv.until(() -> Screens.find(Screens.dialog(), "支付宝") != null);
        Screens.click(Screens.dialog(), "支付宝");
        TestEnv.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
