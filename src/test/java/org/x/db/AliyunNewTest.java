/*
 * Exercises the cloud file helpers against the Backend that TestEnv starts, booting a fresh
 * context before each test and stopping it after. The first test encrypts a voice clip with a
 * stored access key, uploads it, and downloads it back through the same key name. The second
 * uploads a file and waits for its listener's final status. The third calls the older Aliyun
 * helper with one backend handler removed and then restored.
 */
package org.x.db;

import com.mongodb.BasicDBObject;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.x.TestEnv;
import org.x.conf.Const;
import org.x.core.Context;
import org.x.socket.SocketUtil;
import org.x.util.file.FileEntry;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AliyunNewTest {
    /**
     * Replaced by each setUp, so no test sees another test's context.
     */
    Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = TestEnv.boot();
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.stop();
    }

    @Test
    public void uploadsAnEncryptedVoiceAndDownloadsTheSameBytes() throws Exception {
        TestEnv.login("guest@travelapp.example", "123456");
        byte[] voice = "#!AMR voice".getBytes("UTF-8");
        // The same key name goes to encryptCloud on upload and to download, so the byte comparison
        // at the end shows that the download reversed the encryption.
        ctx.writeAccessKey("require-7", "a1b2c3");

        BasicDBObject oFile = ctx.aliyun().uploadEntry(Const.ContentType.privatevoice, "hello.amr",
                SocketUtil.encryptCloud(ctx.readAccessKey("require-7"), voice));
        // The stored object name must begin with the user folder 1/.
        assertTrue(oFile.getString("name").startsWith("1/"));

        // The callback may run on another thread, so its two values leave through this array. The
        // latch times out after 10 seconds, and the await then returns false, which fails the
        // test.
        final Object[] result = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        ctx.aliyun().download(Const.ContentType.privatevoice, "require-7", oFile, (ok, file) -> {
            result[0] = ok;
            result[1] = file;
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(true, result[0]);
        assertArrayEquals(voice, FileUtils.readFileToByteArray(new File((String) result[1])));
    }

    // a private voice file is put and recorded like any other, and its listener hears how it ended
    @Test
    public void uploadsAPrivateVoiceFileAndTellsItsListener() throws Exception {
        TestEnv.login("guest@travelapp.example", "123456");
        File voice = File.createTempFile("hello", ".amr");
        FileUtils.writeByteArrayToFile(voice, "#!AMR voice".getBytes("UTF-8"));
        final AliyunNew.UploadLoadStatus[] ended = new AliyunNew.UploadLoadStatus[1];
        ctx.aliyun().upload(ctx.userId, Const.ContentType.privatevoice, voice, (status, progress, data, path) -> {
            // UPLOADING progress calls are skipped, so ended holds only the status the upload
            // ended with; TestEnv.until polls until it is set.
            if (status != AliyunNew.UploadLoadStatus.UPLOADING) ended[0] = status;
        });
        TestEnv.until(() -> ended[0] != null);
        assertEquals(AliyunNew.UploadLoadStatus.UPLOADSUCC, ended[0]);
    }

    // the older helper puts the bytes it is given, under the user's folder, and says when the put fails
    @Test
    public void legacyUploadPutsTheGivenBytesAndReportsAFailedPut() throws Exception {
        Aliyun aliyun = new Aliyun(ctx);
        FileEntry entry = new FileEntry(Const.ContentType.picture, "trip.jpg");
        byte[] picture = "jpeg picture".getBytes("UTF-8");
        // With handler 370 taken out, the put fails and upload returns false. Putting the handler
        // back lets the identical call succeed.
        Backend.Handler token = TestEnv.backend.funcs.remove(370);
        assertFalse(aliyun.upload(1, entry, picture));
        TestEnv.backend.funcs.put(370, token);
        assertTrue(aliyun.upload(1, entry, picture));
        // The object key joins the bucket host, user id 1, and the entry's fileKey and fileExt
        // separated by a dot.
        assertArrayEquals(picture, TestEnv.backend.objects.get("oss.travelapp.example/1/" + entry.fileKey + "." + entry.fileExt));
    }
}
