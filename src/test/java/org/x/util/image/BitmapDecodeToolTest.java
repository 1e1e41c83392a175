package org.x.util.image;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BitmapDecodeToolTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void halvesThePictureWhileItStaysAtLeastTheAskedSize() throws Exception {
        File file = folder.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Bitmap bitmap = BitmapDecodeTool.decodeBitmap(file.getPath(), 300, 200, 1, Bitmap.Config.RGB_565, false);
        assertEquals(400, bitmap.getWidth());
        assertEquals(300, bitmap.getHeight());
    }
}
