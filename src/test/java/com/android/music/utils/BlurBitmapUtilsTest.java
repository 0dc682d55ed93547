package com.android.music.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BlurBitmapUtilsTest {

    /** The blur spreads a lone bright pixel over its neighbours within the radius, and no further. */
    @Test
    public void spreadsAPixelWithinTheRadius() {
        int[] pixels = new int[9 * 9];
        java.util.Arrays.fill(pixels, 0xff000000);
        pixels[4 * 9 + 4] = 0xffffffff;
        Bitmap src = Bitmap.createBitmap(pixels, 9, 9, Bitmap.Config.ARGB_8888);
        BlurBitmapParam param = new BlurBitmapParam(1, 1, 1);
        param.setmBmpConfig(Bitmap.Config.ARGB_8888);
        Bitmap out = BlurBitmapUtils.getBlurBitmap(src, param);
        int center = out.getPixel(4, 4) & 0xff;
        int neighbour = out.getPixel(5, 5) & 0xff;
        assertTrue(center > 0 && center < 255);
        assertEquals(center, neighbour);
        assertEquals(0, out.getPixel(7, 4) & 0xff);
        assertEquals(0xff, out.getPixel(7, 4) >>> 24);
    }
}
