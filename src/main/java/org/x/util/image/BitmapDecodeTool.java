package org.x.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecodeTool {

    /**
     * 解码图片文件，取样倍数(不小于 minSampleSize)取到图片仍不小于 width x height 为止；exact 时再缩放到 width x height
     */
    public static Bitmap decodeBitmap(String path, int width, int height, int minSampleSize, Bitmap.Config config, boolean exact) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = Math.max(1, minSampleSize);
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = config;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return exact && bitmap != null ? Bitmap.createScaledBitmap(bitmap, width, height, true) : bitmap;
    }
}
