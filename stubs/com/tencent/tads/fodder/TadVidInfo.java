// Stand-in for the Tencent ad SDK's video info (ad services are not rebuilt).
package com.tencent.tads.fodder;

import com.tencent.ads.view.AdRequest;

import java.util.ArrayList;

public class TadVidInfo {
    private final String mVids;

    public TadVidInfo(AdRequest request, String vids) {
        mVids = vids;
    }

    /** No video info server is reachable, so no videos are known. */
    public ArrayList<TadFodderItem> getVideos() {
        return new ArrayList<TadFodderItem>();
    }
}
