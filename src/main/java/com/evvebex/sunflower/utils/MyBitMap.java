package com.evvebex.sunflower.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Bitmap scaling by an ImageView scale type.
 */
public class MyBitMap {

    /**
     * FIT_XY stretches src to exactly width x height. Any other type keeps the aspect ratio and
     * fits src inside width x height.
     */
    public static Bitmap createScaledBitmap(Bitmap src, int width, int height,
            ImageView.ScaleType scaleType) {
        if (scaleType == ImageView.ScaleType.FIT_XY) {
            return Bitmap.createScaledBitmap(src, width, height, true);
        }
        float scale = Math.min((float) width / src.getWidth(), (float) height / src.getHeight());
        int w = Math.max(1, Math.round(src.getWidth() * scale));
        int h = Math.max(1, Math.round(src.getHeight() * scale));
        return Bitmap.createScaledBitmap(src, w, h, true);
    }
}
