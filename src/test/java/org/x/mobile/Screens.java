package org.x.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.x.TestEnv;
import org.x.socket.SocketClient;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The screens a test opens, as the app opens them; close() destroys them, closes the socket, stops the backend stand-in. */
public class Screens {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    public <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    public void newIntent(Activity activity, Intent intent) {
        for (ActivityController<?> controller : opened) if (controller.get() == activity) controller.newIntent(intent);
    }

    // the app from its launcher to the dashboard
    public DashboardActivity start() throws Exception {
        return open(DashboardActivity.class, TestEnv.startApp());
    }

    // "我的" on the dashboard checks the login first (App.checkLogin)
    public LoginActivity login() throws Exception {
        click(start().getWindow().getDecorView(), "我的");
        return open(LoginActivity.class, next());
    }

    public void close() throws Exception {
        for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).destroy();
        // the socket closed by the app first and the events posted so far delivered: EventBus waits for the main
        // looper to hand on an event posted from another thread, and would wait in vain in the later tests
        SocketClient.self.close();
        TestEnv.backend.stop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the next screen started, by the app or an activity
    public static Intent next() throws Exception {
        final Intent[] next = new Intent[1];
        TestEnv.until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    public static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    // clicks the text's nearest clickable view
    public static void click(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    // the texts shown
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append(" | ");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }
}
