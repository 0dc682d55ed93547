// Stand-in for the ad SDK's GIF frame (ad services are not rebuilt).
package com.obtatec.ad.sdkbase.common.gifView;

import android.graphics.Bitmap;

public class GifFrame {
    public Bitmap mImage;
    public int mDelay;

    public GifFrame(Bitmap image, int delay) {
        mImage = image;
        mDelay = delay;
    }
}
