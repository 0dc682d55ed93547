// Stand-in for the Tencent ad SDK's splash order request (ad services are not rebuilt): no order is requested.
package com.tencent.tads.lview;

import com.tencent.tads.data.SplashAdLoader;

public class SplashLview {
    private final String mLoadId;
    private final int mType;
    private SplashAdLoader mLoader;

    public SplashLview(String loadId, int type) {
        mLoadId = loadId;
        mType = type;
    }

    public void setLoader(SplashAdLoader loader) {
        mLoader = loader;
    }

    /** No order server is reachable: nothing is requested, so the loader keeps no order. */
    public void sendRequest() {
    }
}
