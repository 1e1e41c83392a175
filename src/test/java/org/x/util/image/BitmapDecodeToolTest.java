/*
 * Checks two image helpers under Robolectric on plain bitmaps: shrinking with blur, including a
 * round trip of the result through bytes, and decoding a file at a reduced size.
 */
package org.x.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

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


    // the search screen's background: the dashboard picture made smaller, an edge between black and white smoothed out
    @Test
    public void scaleBlurShrinksAndSmooths() {
        Bitmap source = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLACK);
        // The left half (x 0 to 39) stays black and the right half (x 40 to 79) turns white, so
        // the only edge is at x 40.
        for (int x = 40; x < 80; x++) for (int y = 0; y < 40; y++) source.setPixel(x, y, Color.WHITE);

        Bitmap blurred = BitmapDecodeTool.scaleBlurBitmap(source, 4, 2);
        // Both sides shrink by the factor 4: 80 / 4 gives 20 and 40 / 4 gives 10; scaled column 10
        // maps to source column 40, the first white one, so the blur makes it gray while columns 0
        // and 19 keep their pure colors.
        assertEquals(20, blurred.getWidth());
        assertEquals(10, blurred.getHeight());
        assertEquals(0xFF000000, blurred.getPixel(0, 5));
        assertEquals(0xFF999999, blurred.getPixel(10, 5));
        assertEquals(0xFFFFFFFF, blurred.getPixel(19, 5));

        byte[] bytes = BitmapDecodeTool.bitmap2Bytes(blurred);
        // Decoding the bytes gives the same gray at that pixel, so the encoding keeps it exact.
        assertEquals(0xFF999999, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getPixel(10, 5));
    }

    @Test
    public void halvesThePictureWhileItStaysAtLeastTheAskedSize() throws Exception {
        File file = folder.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Bitmap bitmap = BitmapDecodeTool.decodeBitmap(file.getPath(), 300, 200, 1, Bitmap.Config.RGB_565, false);
        // Halving 800 × 600 once gives 400 × 300, still at least 300 × 200; halving again would
        // give 200 × 150, below both, so decoding stops at half size.
        assertEquals(400, bitmap.getWidth());
        assertEquals(300, bitmap.getHeight());
    }
}
