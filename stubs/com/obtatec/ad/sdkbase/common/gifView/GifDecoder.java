// Stand-in for the ad SDK's GIF decoder (ad services are not rebuilt): shows the first frame as a still image.
package com.obtatec.ad.sdkbase.common.gifView;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class GifDecoder extends Thread {
    public int mWidth;
    public int mHeight;
    private byte[] mData;
    private InputStream mStream;
    private final GifAction mAction;
    private GifFrame mFrame;

    public GifDecoder(byte[] data, GifAction action) {
        mData = data;
        mAction = action;
    }

    public GifDecoder(InputStream is, GifAction action) {
        mStream = is;
        mAction = action;
    }

    @Override
    public void run() {
        Bitmap bitmap;
        try {
            bitmap = mData != null ? BitmapFactory.decodeByteArray(mData, 0, mData.length)
                    : BitmapFactory.decodeStream(mStream);
        } catch (OutOfMemoryError e) {
            mAction.onOOM(mData);
            return;
        }
        if (bitmap == null) {
            mAction.parseOk(false, -1);
            return;
        }
        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();
        mFrame = new GifFrame(bitmap, 100);
        mAction.parseOk(true, 1);
        mAction.parseOk(true, -1);
    }

    public Bitmap getImage() {
        return mFrame == null ? null : mFrame.mImage;
    }

    public int getFrameCount() {
        return mFrame == null ? 0 : 1;
    }

    public GifFrame next() {
        return mFrame;
    }

    public void free() {
        mData = null;
        mStream = null;
    }
}
