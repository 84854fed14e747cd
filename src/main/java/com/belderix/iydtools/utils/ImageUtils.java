package com.belderix.iydtools.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

    /** Decodes a file at the largest power-of-two reduction that still covers width x height. */
    public static Bitmap decodeSampledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // An unreadable file leaves outWidth at -1, so the loop doesn't run and the final decode
        // returns null.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles while the halved size still covers the target. For example, 4000x3000 with a
        // 1000x700 target gives 4, decoding to 1000x750.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
