// Stand-in for the Tencent ad SDK's ad load record (ad services are not rebuilt).
package com.tencent.ads.data;

import com.tencent.ads.view.AdRequest;

public class LoadAdItem {

    /** No ad is ever loaded, so no stored item is valid. */
    public boolean isValidAd(AdRequest request) {
        return false;
    }
}
