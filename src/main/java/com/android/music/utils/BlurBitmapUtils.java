package com.android.music.utils;

import android.graphics.Bitmap;

/**
 * A box blur: each pass averages every pixel with its neighbours within the horizontal radius, then
 * within the vertical radius; passes repeat for the iteration number.
 */
public class BlurBitmapUtils {

    public static Bitmap getBlurBitmap(Bitmap src, BlurBitmapParam param) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] in = new int[width * height];
        int[] out = new int[width * height];
        src.getPixels(in, 0, width, 0, 0, width, height);
        int hr = (int) param.getHorizontalBlurRadius();
        int vr = (int) param.getVerticalBlurRadius();
        for (int i = 0; i < Math.max(1, param.getBlurIterationNumber()); i++) {
            blur(in, out, width, height, hr);
            blur(out, in, height, width, vr);
        }
        return Bitmap.createBitmap(in, width, height, param.getmBmpConfig());
    }

    /** Blurs each row of in by radius and writes it transposed (as a column) to out. */
    static void blur(int[] in, int[] out, int width, int height, int radius) {
        int window = radius * 2 + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            long a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[row + clamp(i, width)];
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int x = 0; x < width; x++) {
                out[x * height + y] = (int) (a / window) << 24 | (int) (r / window) << 16
                        | (int) (g / window) << 8 | (int) (b / window);
                int add = in[row + clamp(x + radius + 1, width)];
                int sub = in[row + clamp(x - radius, width)];
                a += (add >>> 24) - (sub >>> 24);
                r += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
                b += (add & 0xff) - (sub & 0xff);
            }
        }
    }

    private static int clamp(int i, int size) {
        return i < 0 ? 0 : (i >= size ? size - 1 : i);
    }
}
