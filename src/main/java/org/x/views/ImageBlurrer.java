/*
 * Produces a dimmed, blurred copy of a bitmap: it downscales, runs two separable box-blur passes
 * over one pixel array, then draws a tint overlay at a fixed alpha.
 */
package org.x.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

public class ImageBlurrer {

    /**
     * 缩小 scale 倍后做半径 radius 的模糊, 再蒙上一层 colorRes 的颜色
     */
    public static Bitmap blurImage(Context context, Bitmap source, int scale, int radius, int colorRes) {
        int w = Math.max(1, source.getWidth() / scale), h = Math.max(1, source.getHeight() / scale);
        int[] pixels = new int[w * h];
        Bitmap.createScaledBitmap(source, w, h, true).getPixels(pixels, 0, w, 0, 0, w, h);
        // The first pass blurs rows (step 1, stride w) and the second blurs columns (step w,
        // stride 1), which gives a box blur in two linear passes.
        boxBlur(pixels, w, h, radius, 1, w);
        boxBlur(pixels, h, w, radius, w, 1);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        // The tint keeps the resource color's RGB but forces alpha to 0x66, so the blur shows
        // through.
        new Canvas(result).drawColor(context.getResources().getColor(colorRes) & 0x00FFFFFF | 0x66000000);
        return result;
    }

    // lines of length pixels: step between pixels of a line, stride between lines
    private static void boxBlur(int[] pixels, int length, int lines, int radius, int step, int stride) {
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            // The line is copied first so every average reads unblurred values rather than ones
            // this pass has already overwritten.
            for (int i = 0; i < length; i++) line[i] = pixels[l * stride + i * step];
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++, n++) {
                    a += line[k] >>> 24;
                    r += line[k] >> 16 & 0xFF;
                    g += line[k] >> 8 & 0xFF;
                    b += line[k] & 0xFF;
                }
                pixels[l * stride + i * step] = a / n << 24 | r / n << 16 | g / n << 8 | b / n;
            }
        }
    }
}
