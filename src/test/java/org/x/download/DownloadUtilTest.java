/*
 * Runs the app's update dialog end to end against a Backend serving 50,000 random bytes as the
 * package. After showing the dialog, the test idles the main looper every 20 ms, up to 200 times,
 * until the listener reports the URL and file name. It then checks the saved file, the progress
 * text and that the dialog has closed. The backend is stopped in finally even when an assertion
 * fails.
 */
package org.x.download;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.x.mobile.DownLoadApkDialog;
import org.x.mobile.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import backend.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadUtilTest {

    // the update dialog downloads through DownloadUtil: the whole package, under the version's file name, progress to 100%
    @Test
    public void theUpdateDialogDownloadsThePackage() throws Exception {
        Backend backend = Backend.start();
        try {
            byte[] apk = new byte[50000];
            // Seed 1 makes the package bytes the same on every run.
            new Random(1).nextBytes(apk);
            backend.objects.put("dl.travelapp.example/tripapp.apk", apk);
            Activity activity = Robolectric.setupActivity(Activity.class);
            final String[] end = new String[2];
            DownLoadApkDialog dialog = new DownLoadApkDialog(activity, "http://dl.travelapp.example/tripapp.apk", "1.1", false)
                    .setDownLoadListener((url, apkFileName) -> {
                        end[0] = url;
                        end[1] = apkFileName;
                    });
            dialog.show();
            // Idling the main looper delivers the dialog's posted progress and completion
            // callbacks; end[1] being set ends the loop early.
            for (int i = 0; i < 200 && end[1] == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("http://dl.travelapp.example/tripapp.apk", end[0]);
            // The name joins the package name and version 1.1, and the file lands in the
            // activity's files directory.
            assertEquals("tripapp_V1.1.apk", end[1]);
            assertArrayEquals(apk, Files.readAllBytes(new File(activity.getFilesDir(), end[1]).toPath()));
            assertEquals("正在下载：100%", ((TextView) dialog.findViewById(R.id.download_info)).getText().toString());
            assertFalse(dialog.isShowing());
        } finally {
            backend.stop();
        }
    }
}
