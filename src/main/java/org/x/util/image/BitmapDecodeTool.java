package org.x.util.image;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapDecodeTool {

    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * 缩小 scale 倍, 每个像素取周围 radius 内的平均色
     */
    public static Bitmap scaleBlurBitmap(Bitmap source, int scale, int radius) {
        int w = Math.max(1, source.getWidth() / scale), h = Math.max(1, source.getHeight() / scale);
        int[] pixels = new int[w * h], blurred = new int[w * h];
        Bitmap.createScaledBitmap(source, w, h, true).getPixels(pixels, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int j = Math.max(0, y - radius); j <= Math.min(h - 1, y + radius); j++) {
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
}
