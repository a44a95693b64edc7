/*
 * Decodes an image file downsampled by a power of two so that its longer side ends up at most
 * MAX_SIZE pixels.
 */
package com.valnenix.wx_education.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

    private static final int MAX_SIZE = 800;

    /**
     * 按比例缩小读取图片，长边不超过800像素
     */
    public static Bitmap loadBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass reads only the image size, which the loop needs to pick the sample size.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // For a 3000x2000 image: 3000/1 and 3000/2 are over 800, 3000/4 = 750 is not, so
        // sampleSize is 4 and the result is about 750x500.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        // The second pass decodes the pixels at the chosen sample size.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
