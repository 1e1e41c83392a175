/*
 * Opens the feedback screen from the user portal and checks two paths. An empty text is refused
 * with a toast and no progress HUD. A filled one is stored by the backend with the text, the H5
 * version shown on screen and the user's id.
 */
package org.x.user;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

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
import org.x.core.HUD;
import org.x.mobile.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class UserFeedBackActivityTest {
    @After
    public void tearDown() throws Exception {
        // Every screen opened through Screens is closed before the backend stops, so none is left
        // running into the next test.
        Screens.closeAll();
        TestEnv.backend.stop();
    }

    @Test
    public void feedbackGoesWithTheVersionsAndAnEmptyTextIsRefused() throws Exception {
        TestEnv.startApp();
        TestEnv.loginApp("guest@travelapp.example", "123456");
        UserPortalActivity portal = Screens.open(UserPortalActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserPortalActivity.class));
        // The portal's entries come in asynchronously, so the test waits for the feedback entry
        // before clicking it.
        TestEnv.until(() -> Screens.find(portal.getWindow().getDecorView(), "投诉与反馈") != null);
        Screens.click(portal.getWindow().getDecorView(), "投诉与反馈");
        UserFeedBackActivity feedback = Screens.open(UserFeedBackActivity.class, Screens.started());
        assertEquals("1.0.0", ((TextView) feedback.findViewById(R.id.feedback_h5_version)).getText().toString());
        // The seed list is held by reference from before the submit. The later checks expect the
        // submit to have appended exactly one entry to this same object.
        BasicDBList sent = (BasicDBList) TestEnv.backend.seed.get("feedback");

        feedback.findViewById(R.id.feedback_submit).performClick();
        // An empty text is refused before any request: only the toast shows, and the HUD never
        // opens.
        assertEquals("请输入意见", ShadowToast.getTextOfLatestToast());
        assertFalse(HUD.instance.isShowing());

        ((EditText) feedback.findViewById(R.id.feedback_input)).setText("希望多些北海道的行程");
        feedback.findViewById(R.id.feedback_submit).performClick();
        TestEnv.until(() -> "感谢您的意见，我们会尽快处理！".equals(ShadowToast.getTextOfLatestToast()));
        // After the success toast the HUD must be closed again.
        assertFalse(HUD.instance.isShowing());
        assertEquals(1, sent.size());
        assertEquals("希望多些北海道的行程", ((BasicDBObject) sent.get(0)).getString("content"));
        assertEquals("1.0.0", ((BasicDBObject) sent.get(0)).getString("h5version"));
        // The id stored is 1, the id of the account that logged in at the start.
        assertEquals(1L, ((BasicDBObject) sent.get(0)).getLong("userId"));
    }
}
