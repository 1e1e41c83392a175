/*
 * Drives the login screen under Robolectric against TestEnv's backend. It covers account and
 * password login, WeChat sign-in through its callback screen, and logout from the user portal. The
 * login helper fills both fields, clicks submit and waits for the toast that ends the attempt.
 * Tests pass data in through system properties and shared singletons such as Context.self and
 * RealmDB, so tearDown resets them.
 */
package org.x.mobile;

import android.widget.EditText;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.x.Screens;
import org.x.TestEnv;
import org.x.core.Context;
import org.x.db.RealmDB;
import org.x.mobile.wxapi.WXEntryActivity;
import org.x.user.UserPortalActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @After
    public void tearDown() throws Exception {
        // System properties are JVM-wide. The WeChat code and push client id set by one test would
        // otherwise reach the next.
        System.clearProperty("wechat.auth.code");
        System.clearProperty("getui.clientid");
        Screens.close();
    }

    static void login(LoginActivity activity, String account, String password) throws Exception {
        ((EditText) activity.findViewById(R.id.login_account)).setText(account);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        // Without the reset, the second call in a test would stop waiting at once on the first
        // attempt's toast, for example "账号或密码错误", before its own reply arrived.
        ShadowToast.reset();
        activity.findViewById(R.id.login_submit).performClick();
        TestEnv.until(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    // a wrong password shows the server's message; the right one fills the user, keeps the account, sends the push token
    @Test
    public void logsInWithAccountAndPassword() throws Exception {
        System.setProperty("getui.clientid", "getui-1");
        LoginActivity activity = Screens.login();
        // A wrong password keeps the screen open and saves no account. readLoginAccount returns
        // null afterwards.
        login(activity, "guest@travelapp.example", "654321");
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(RealmDB.readLoginAccount());

        login(activity, "guest@travelapp.example", "123456");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The guest account is user 1 in the backend, the same id SocketClientTest sees after its
        // login.
        assertEquals(1, Context.self.userId);
        assertEquals("guest@travelapp.example", RealmDB.readLoginAccount().getString("email"));
        // The push client id is sent after login without blocking, so the test polls the backend's
        // user record rather than asserting at once.
        TestEnv.until(() -> "getui-1".equals(TestEnv.backend.user("guest@travelapp.example").getString("getui")));
    }

    @Test
    public void signsInWithWeChatThroughItsCallbackScreen() throws Exception {
        System.setProperty("wechat.auth.code", "code-1");
        LoginActivity activity = Screens.login();
        activity.findViewById(R.id.login_weixin).performClick();
        // The WeChat button starts an intent that is opened as WXEntryActivity, which finishes
        // immediately. The intent it starts is then delivered back to the login screen as a new
        // intent.
        WXEntryActivity entry = Screens.open(WXEntryActivity.class, Screens.next());
        assertTrue(entry.isFinishing());
        Screens.newIntent(activity, Screens.next());
        TestEnv.until(activity::isFinishing);
        assertEquals("微信用户", Context.self.userName);
        assertTrue(Context.self.isThirdLogin);
        // A WeChat login saves the account as a nested "account" object whose "site" is "weixin".
        assertEquals("weixin", ((BasicDBObject) RealmDB.readLoginAccount().get("account")).getString("site"));
    }

    // "退出登录" in my portal: the user and the saved account gone, back to the dashboard
    @Test
    public void logsOutFromThePortal() throws Exception {
        RealmDB.open(RuntimeEnvironment.getApplication());
        // A saved account makes Screens.start log in by itself, which the wait below checks.
        RealmDB.writeLoginAccount("guest@travelapp.example", "123456");
        DashboardActivity dashboard = Screens.start();
        TestEnv.until(() -> Context.self.userId == 1);
        BasicDBList items = new BasicDBList();
        items.add(new BasicDBObject("name", "logout").append("label", "退出登录").append("action", "go").append("uri", "name=logout"));
        BasicDBList views = new BasicDBList();
        views.add(new BasicDBObject("mode", "vert").append("items", items));
        // Stubs backend function 313 with a portal made of one vertical view holding only the
        // logout item. It takes the user name from the session.
        TestEnv.backend.funcs.put(313, (session, req) -> new BasicDBObject("userName", session.user.getString("name")).append("views", views));

        Screens.click(dashboard.getWindow().getDecorView(), "我的");
        UserPortalActivity portal = Screens.open(UserPortalActivity.class, Screens.next());
        TestEnv.until(() -> Screens.find(portal.getWindow().getDecorView(), "退出登录") != null);
        Screens.click(portal.getWindow().getDecorView(), "退出登录");
        // Logout clears the user id and the saved account, closes the socket client and starts the
        // dashboard.
        assertEquals(DashboardActivity.class.getName(), Screens.next().getComponent().getClassName());
        assertEquals(0, Context.self.userId);
        assertNull(RealmDB.readLoginAccount());
        assertFalse(org.x.socket.SocketClient.self.isActive());
    }
}
