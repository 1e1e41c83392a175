package org.x.mobile;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.mongodb.BasicDBObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.x.Screens;
import org.x.TestEnv;
import org.x.chat.ChatActivity;
import org.x.conf.Const;
import org.x.core.Context;
import org.x.db.RealmDB;
import org.x.user.UserListActivity;

import java.nio.file.Files;
import java.nio.file.Paths;

import backend.Backend;
import backend.Session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() throws Exception {
        Screens.close();
    }

    // the start command: the launcher prepares the app, reads the server node and opens the dashboard with its portlets
    @Test
    public void startsIntoTheDashboard() throws Exception {
        DashboardActivity dashboard = Screens.start();
        String texts = Screens.texts(dashboard.getWindow().getDecorView());
        // The texts are printed so a failing run shows what the dashboard held.
        System.out.println(dashboard.getClass().getName() + ": " + texts);
        // The texts are joined with " | " in view order, so the portlets must appear in this
        // order.
        assertTrue(texts, texts.contains("日本 | 精选 | 樱花季 | 东京·京都七日游 | 行程 | 我的"));
        assertEquals(0, Context.self.userId);
    }

    // the server node names version 2.0 (the app is 1.0): the update dialog downloads it and hands it to the installer
    @Test
    public void downloadsAndInstallsTheUpdateTheServerNames() throws Exception {
        // Any distinct bytes will do; they are only compared with the installed file.
        byte[] apk = "tripapp 2.0".getBytes();
        StartupActivity startup = startNewer("2.0", apk);
        Intent install = Screens.next();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent points at the downloaded file, which must hold exactly the served
        // bytes.
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(install.getData().getPath())));
        assertTrue(startup.isFinishing());
    }

    // a failed download can be closed; an update not forced lets the app start
    @Test
    public void aFailedUpdateCanBeClosed() throws Exception {
        // With no apk stored, the download fails.
        startNewer("2.1", null);
        // The close button shows only once the download has failed.
        TestEnv.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.not_down).getVisibility() == View.VISIBLE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.not_down).performClick();
        assertFalse(dialog.isShowing());
        // The update is not forced, so closing the dialog lets the start go on to the dashboard.
        assertEquals(DashboardActivity.class.getName(), Screens.next().getComponent().getClassName());
    }

    // each test its own version: DownloadUtil keeps one download a version
    StartupActivity startNewer(String version, byte[] apk) throws Exception {
        // A new backend each time, so a changed upgrade version or stored apk does not leak into
        // other tests.
        TestEnv.backend = Backend.start();
        ((BasicDBObject) TestEnv.backend.node.get("upgrade")).append("version", version);
        // Stored under the location the update downloads from; without it the download fails.
        if (apk != null) TestEnv.backend.objects.put("dl.travelapp.example/tripapp.apk", apk);
        return Screens.open(StartupActivity.class, new Intent(RuntimeEnvironment.getApplication(), StartupActivity.class));
    }

    // started with the saved account: logged in; when the server drops the connection the app reconnects and logs in again
    @Test
    public void logsInAgainAfterAReconnect() throws Exception {
        startLoggedIn();
        // Closing the session from the server side drops the app's connection.
        Session first = TestEnv.backend.sessions.get(Context.self.cookieId);
        first.close();
        // A new session under the same cookie id shows the reconnect happened; user 1 on it shows
        // the login ran again without the user.
        TestEnv.until(() -> TestEnv.backend.sessions.get(Context.self.cookieId) != first);
        assertEquals(1, TestEnv.backend.sessions.get(Context.self.cookieId).userId());
    }

    // the server gone: after three failed reconnects the dialog; its retry connects and logs in again once the server is back
    @Test
    public void theConnectionLostDialogRetries() throws Exception {
        startLoggedIn();
        // Kept so the restarted backend listens where the app reconnects.
        int port = TestEnv.backend.socketPort;
        TestEnv.backend.stop();
        TestEnv.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(org.x.socket.SocketClient.self.isActive());

        // The server comes back only after the dialog is up, so the retry, not the automatic
        // reconnects, brings the session back.
        TestEnv.backend = Backend.start(port);
        dialog.findViewById(R.id.retry).performClick();
        TestEnv.until(() -> TestEnv.backend.sessions.get(Context.self.cookieId) != null);
        assertFalse(dialog.isShowing());
    }

    // socket notify: a dialog over the current screen; 查看 opens the screen its type names
    @Test
    public void theNotifyDialogOpensTheScreenOfItsType() throws Exception {
        startLoggedIn();
        Session session = TestEnv.backend.sessions.get(Context.self.cookieId);
        // The type goes as the enum ordinal, so reordering NotifyType changes which screen a
        // notify opens.
        session.push(Backend.ok("notify").append("type", Const.NotifyType.offlineMsg.ordinal()).append("msgId", "m-1")
                .append("title", "嗨导游").append("content", "您有一条新消息").append("fromUserId", 2));
        Intent chat = openNotified("您有一条新消息");
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("m-1", chat.getStringExtra("msgId"));

        session.push(Backend.ok("notify").append("type", Const.NotifyType.pay.ordinal()).append("url", "name=orders&status=paid")
                .append("title", "订单").append("content", "订单已支付"));
        Intent list = openNotified("订单已支付");
        assertEquals(UserListActivity.class.getName(), list.getComponent().getClassName());
        // The notify url reaches the list screen as the uri of a JSON param.
        assertEquals("name=orders&status=paid", ((BasicDBObject) com.mongodb.util.JSON.parse(list.getStringExtra("param"))).getString("uri"));
    }

    /**
     * Waits for a dialog with this content, since an earlier notify dialog may still be the latest
     * one.
     */
    Intent openNotified(String content) throws Exception {
        TestEnv.until(() -> ShadowDialog.getLatestDialog() != null && Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), content) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.notify_dialog_ok).performClick();
        return Screens.next();
    }

    /**
     * The saved account makes the start log in by itself; user 1 is the backend's guest.
     */
    void startLoggedIn() throws Exception {
        RealmDB.open(RuntimeEnvironment.getApplication());
        RealmDB.writeLoginAccount("guest@travelapp.example", "123456");
        Screens.start();
        TestEnv.until(() -> Context.self.userId == 1);
    }
}
