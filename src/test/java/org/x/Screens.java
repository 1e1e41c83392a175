package org.x;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.x.mobile.DashboardActivity;
import org.x.mobile.LoginActivity;
import org.x.socket.SocketClient;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Drives screens as a user would: opens what the app started, finds and taps views by their text. */
public class Screens {
    /**
     * Kept in opening order so closeAll can destroy them newest first.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    // the next screen the app asked to start, if any
    public static Intent started() {
        // Each call takes the intent off the queue, so the next call returns a later one or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // the next screen started, waited for
    public static Intent next() throws Exception {
        final Intent[] next = new Intent[1];
        // An array, because the lambda cannot assign a local variable.
        TestEnv.until(() -> (next[0] = started()) != null);
        return next[0];
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    public static void newIntent(Activity activity, Intent intent) {
        // Only screens opened through open() can receive the intent.
        for (ActivityController<?> controller : opened) if (controller.get() == activity) controller.newIntent(intent);
    }

    // the app from its launcher to the dashboard
    public static DashboardActivity start() throws Exception {
        return open(DashboardActivity.class, TestEnv.startApp());
    }

    // "我的" on the dashboard checks the login first (App.checkLogin)
    public static LoginActivity login() throws Exception {
        click(start().getWindow().getDecorView(), "我的");
        // Opens the screen that tapping "我的" started; next() fails the test if nothing starts
        // within 10 s.
        return open(LoginActivity.class, next());
    }

    // destroys every screen opened, so none stays registered on the event bus
    public static void closeAll() {
        // Newest first, so a screen is destroyed before the one it was opened from.
        for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).destroy();
        opened.clear();
    }

    // the screens, the socket, then the backend stand-in; the events posted so far delivered: EventBus waits for the
    // main looper to hand on an event posted from another thread, and would wait in vain in the later tests
    public static void close() throws Exception {
        closeAll();
        SocketClient.self.close();
        TestEnv.backend.stop();
        // Runs what the closing steps posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    public static TextView find(View root, String text) {
        // Needs an exact match of the whole text. The search is depth-first and returns the first
        // match in child order.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    // taps the view showing the text, or the nearest of its parents that listens for taps
    public static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull("no " + text, view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    // the texts shown
    public static String texts(View view) {
        // Hidden and INVISIBLE subtrees add nothing. The output has " | " after each text: "A | B
        // | ".
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append(" | ");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }
}
