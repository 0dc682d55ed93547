// Stand-in for the ad SDK's GIF decoding callback (ad services are not rebuilt).
package com.obtatec.ad.sdkbase.common.gifView;

public interface GifAction {
    void parseOk(boolean parseStatus, int frameIndex);

    void onOOM(byte[] gifData);
}
