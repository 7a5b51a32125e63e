package com.zallevan.school;

import android.graphics.Bitmap;

/**
 * Fast blur of a (down-scaled) bitmap.
 */
public class FastBlur {

    /**
     * Blurs with the given radius in pixels: two box-blur rounds, which weigh neighbours like a
     * stack blur. Works in place when canReuseInBitmap (the bitmap must be mutable), else on a
     * copy; returns the blurred bitmap.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(sentBitmap.getConfig(), true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] turned = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int round = 0; round < 2; round++) {
            blurRows(pixels, turned, w, h, radius);
            blurRows(turned, pixels, h, w, radius);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Box-blurs each row of src (w by h) and writes the result transposed into dst (h by w), so
     * two calls blur both directions and restore the orientation.
     */
    private static void blurRows(int[] src, int[] dst, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, red = 0, g = 0, b = 0;
            // Edge pixels repeat beyond the border.
            for (int i = -r; i <= r; i++) {
                int p = src[row + Math.min(Math.max(i, 0), w - 1)];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                dst[x * h + y] = (a / div) << 24 | (red / div) << 16 | (g / div) << 8 | b / div;
                int in = src[row + Math.min(x + r + 1, w - 1)];
                int out = src[row + Math.max(x - r, 0)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }
}
