/*
 * Decodes an image file at reduced size, then scales it to fit a target box with its aspect ratio
 * kept. decodeScaled reads the image bounds first, gets a power-of-two sample size from
 * calculateSampleSize, and passes the sampled bitmap to scaleBitmap.
 */
package com.mileno.B2BLib.ebook0027.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapScaler {

    public static Bitmap decodeScaled(String path, int targetWidth, int targetHeight) {
        // A target side of zero or less skips all sampling and scaling and returns the full-size
        // decode.
        if (targetWidth <= 0 || targetHeight <= 0)
            return BitmapFactory.decodeFile(path);

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;

        // Get source image size
        BitmapFactory.decodeFile(path, decodeOptions);

        // Only the width sets the sampling: an outWidth of 1000 and a targetWidth of 300 give 3,
        // which calculateSampleSize turns into 2.
        int sampleSize = (int) (decodeOptions.outWidth / (float) targetWidth);

        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = calculateSampleSize(sampleSize);
        Bitmap sampled = BitmapFactory.decodeFile(path, decodeOptions);

        return scaleBitmap(sampled, targetWidth, targetHeight);
    }

    private static Bitmap scaleBitmap(Bitmap source, int width, int height) {
        if (source == null)
            return null;

        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();

        // The box fits the image: an 800x600 source in a 400x400 box has ratio 1.33 ≥ 1.0, so
        // height becomes 300 and the result is 400x300.
        if ((srcWidth / (float) srcHeight) >= (width / (float) height)) {
            height = (int) (srcHeight * (width / (float) srcWidth));
        } else {
            width = (int) (srcWidth * (height / (float) srcHeight));
        }

        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        // The source is recycled only when a new bitmap was returned, so callers must not use it
        // afterwards.
        if (scaled != source)
            source.recycle();

        return scaled;
    }

    // Largest power of two not greater than inSample, at least 1
    private static int calculateSampleSize(int inSample) {
        int outSample = 1;
        while (outSample <= inSample) {
            outSample *= 2;
        }

        return Math.max(outSample / 2, 1);
    }
}
