package org.x;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.x.conf.Const;
import org.x.core.Context;
import org.x.db.RealmDB;
import org.x.event.Notification;
import org.x.event.SocketEvent;
import org.x.mobile.StartupActivity;
import org.x.rpc.ServiceFactory;
import org.x.socket.SocketClient;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the core as App and the startup screen do, beside the backend stand-in, and collects the socket events. */
public class TestEnv {
    /**
     * Replaced by every boot and startApp, so it always refers to the current test's backend.
     */
    public static Backend backend;
    public static final BlockingQueue<SocketEvent> events = new LinkedBlockingQueue<>();

    @Subscribe
    public void onSocketEvent(SocketEvent e) {
        events.add(e);
    }

    /**
     * There is a single subscriber. Registering it twice on the same bus would throw, so stop must
     * unregister it before the next boot.
     */
    private static final TestEnv listener = new TestEnv();

    /**
     * Order matters: Const before Context, the database before initEnviroment, and the server node
     * before the socket. Events are cleared before registering, so only this run's events are
     * queued.
     */
    public static Context boot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        backend = Backend.start();
        Const.init(app);
        Context ctx = new Context(app);
        ServiceFactory.init();
        RealmDB.open(app);
        ctx.initEnviroment();
        // The request runs synchronously, so the server node is filled before SocketClient.init.
        ctx.fillServerNode(ServiceFactory.readServerNode(false).execute().body());
        SocketClient.init();
        events.clear();
        EventBus.getDefault().register(listener);
        return ctx;
    }

    public static void stop() throws Exception {
        EventBus.getDefault().unregister(listener);
        SocketClient.self.close();
        backend.stop();
    }

    // the next event of this action
    public static SocketEvent next(String action) throws InterruptedException {
        while (true) {
            // Waits up to 10 s for each event. Events of other actions are consumed and dropped
            // while waiting.
            SocketEvent e = events.poll(10, TimeUnit.SECONDS);
            assertNotNull("no " + action + " event", e);
            if (action.equals(e.action)) return e;
        }
    }

    // connects and logs in; App hands the reply to fillUser
    public static void login(String user, String password) throws InterruptedException {
        SocketClient.self.connect();
        SocketClient.self.login(user, password);
        SocketEvent e = next("login");
        assertEquals(Notification.Name.SocketData, e.name);
        // Hands the reply to fillUser directly, as App would.
        Context.self.fillUser(e.data);
    }

    // the backend stand-in, then the app as its launcher starts it; returns the screen the launcher opens
    public static Intent startApp() throws Exception {
        // a fresh bus: an event the last test left queued for the main thread would keep the old one from delivering
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        backend = Backend.start();
        ActivityController<StartupActivity> startup = Robolectric.buildActivity(StartupActivity.class).setup();
        final Intent[] next = new Intent[1];
        // Polls, because the startup screen may start the next screen only after posted work runs.
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Destroyed so it stays off the bus once its next screen is known.
        startup.destroy();
        return next[0];
    }

    // logs in over the socket; App fills the user from the reply
    public static void loginApp(String user, String password) throws Exception {
        SocketClient.self.login(user, password);
        // A userId of 0 means the reply has not yet been applied.
        until(() -> Context.self.userId != 0);
    }

    // runs the main looper until the condition holds, 10 s at most
    public static void until(Callable<Boolean> condition) throws Exception {
        // 200 rounds of 50 ms make the 10 s. Each round runs the main looper first, so work posted
        // from other threads gets delivered.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        // A final check, so a condition that became true during the last sleep still passes.
        assertTrue("timed out", condition.call());
    }
}
