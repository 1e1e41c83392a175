/*
 * Bitmap helpers: PNG encoding, a downscale-then-box-average blur, and a file decode that picks a
 * power-of-two sample size from the image bounds before decoding the pixels.
 */
package org.x.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapDecodeTool {

    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * 缩小 scale 倍, 每个像素取周围 radius 内的平均色
     */
    public static Bitmap scaleBlurBitmap(Bitmap source, int scale, int radius) {
        // Each side is divided by scale but kept at least 1. For example, 100x3 with scale 4 gives
        // 25x1.
        int w = Math.max(1, source.getWidth() / scale), h = Math.max(1, source.getHeight() / scale);
        int[] pixels = new int[w * h], blurred = new int[w * h];
        Bitmap.createScaledBitmap(source, w, h, true).getPixels(pixels, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int j = Math.max(0, y - radius); j <= Math.min(h - 1, y + radius); j++) {
                    // n counts only the pixels actually read, so edge pixels average over a
                    // clipped window instead of dividing by the full (2*radius+1)^2.
                    for (int i = Math.max(0, x - radius); i <= Math.min(w - 1, x + radius); i++, n++) {
                        int c = pixels[j * w + i];
                        a += c >>> 24;
                        r += c >> 16 & 0xFF;
                        g += c >> 8 & 0xFF;
                        b += c & 0xFF;
                    }
                }
                blurred[y * w + x] = a / n << 24 | r / n << 16 | g / n << 8 | b / n;
            }
        }
        return Bitmap.createBitmap(blurred, w, h, Bitmap.Config.ARGB_8888);
    }


    /**
     * 解码图片文件，取样倍数(不小于 minSampleSize)取到图片仍不小于 width x height 为止；exact 时再缩放到 width x height
     */
    public static Bitmap decodeBitmap(String path, int width, int height, int minSampleSize, Bitmap.Config config, boolean exact) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = Math.max(1, minSampleSize);
        // Doubles while the next halving still meets both targets. For a 4000x3000 image and a
        // 1000x700 target, starting from 1 it goes to 2, then 4 (1000x750); 8 would give 500x375.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = config;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A null decode is returned as is. exact rescales only a successful decode, and it ignores
        // the aspect ratio.
        return exact && bitmap != null ? Bitmap.createScaledBitmap(bitmap, width, height, true) : bitmap;
    }
}
