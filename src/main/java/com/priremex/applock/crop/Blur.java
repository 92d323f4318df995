package com.priremex.applock.crop;

import android.content.Context;
import android.graphics.Bitmap;

public class Blur {

    /**
     * Returns a blurred copy of the bitmap (a box blur over each row, then each column); the
     * source is left unchanged.
     */
    public static Bitmap fastblur(Context context, Bitmap source, int radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        blurRows(pixels, temp, w, h, radius);
        blurRows(temp, pixels, h, w, radius);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Averages each pixel of every row of src (w x h) with its neighbours within radius, and
     * writes the result transposed into dst (h x w), so a second call blurs the columns.
     */
    private static void blurRows(int[] src, int[] dst, int w, int h, int radius) {
        int[] sum = new int[4];
        for (int y = 0; y < h; y++) {
            int row = y * w;
            sum[0] = sum[1] = sum[2] = sum[3] = 0;
            for (int i = 0; i <= radius && i < w; i++) {
                add(sum, src[row + i], 1);
            }
            for (int x = 0; x < w; x++) {
                int n = Math.min(x + radius, w - 1) - Math.max(x - radius, 0) + 1;
                dst[x * h + y] = (sum[0] / n) << 24 | (sum[1] / n) << 16 | (sum[2] / n) << 8 | (sum[3] / n);
                if (x - radius >= 0) {
                    add(sum, src[row + x - radius], -1);
                }
                if (x + radius + 1 < w) {
                    add(sum, src[row + x + radius + 1], 1);
                }
            }
        }
    }

    private static void add(int[] sum, int color, int sign) {
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * ((color >> 16) & 0xff);
        sum[2] += sign * ((color >> 8) & 0xff);
        sum[3] += sign * (color & 0xff);
    }
}
