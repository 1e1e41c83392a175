package org.x.mobile;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.x.TestEnv;
import org.x.core.HUD;
import org.x.db.RealmDB;
import org.x.mobile.wxapi.WXEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginActivityTest {
    ActivityController<LoginActivity> controller;
    LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        TestEnv.boot();
        HUD.init(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("wechat.auth.code");
        TestEnv.stop();
    }

    // the login reply reaches the activity on the main thread; HUD answers with a toast
    void awaitReply(String action) throws InterruptedException {
        TestEnv.next(action);
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void login(String account, String password) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.login_account)).setText(account);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_submit).performClick();
        awaitReply("login");
    }

    @Test
    public void logsInAndKeepsTheAccountForAutoLogin() throws Exception {
        login("guest@travelapp.example", "123456");
        assertTrue(activity.isFinishing());
        assertEquals("guest@travelapp.example", RealmDB.readLoginAccount().getString("email"));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        login("guest@travelapp.example", "654321");
        assertFalse(activity.isFinishing());
        assertNull(RealmDB.readLoginAccount());
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signsInWithWeChatThroughItsCallbackScreen() throws Exception {
        System.setProperty("wechat.auth.code", "code-1");
        activity.findViewById(R.id.login_weixin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent callback = shadowOf(activity).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), callback.getComponent().getClassName());

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, callback).create().get();
        assertTrue(entry.isFinishing());
        controller.newIntent(shadowOf(entry).getNextStartedActivity());
        awaitReply("login3");
        assertTrue(activity.isFinishing());
        assertEquals("weixin", ((com.mongodb.BasicDBObject) RealmDB.readLoginAccount().get("account")).getString("site"));
        assertTrue(activity.ctx.isThirdLogin);
    }
}
