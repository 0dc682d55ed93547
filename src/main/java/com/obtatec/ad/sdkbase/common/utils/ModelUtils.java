/*
 * Copies an ad into a Source with the fixed gn_ad marker, Config.sAppId, the download URL, and
 * tracker groups 1, 2 and 3 as Arrays.toString text, such as "[u1, u2]" for a two-element group.
 */
package com.obtatec.ad.sdkbase.common.utils;

import com.obtatec.ad.sdkbase.common.AbsAd;
import com.obtatec.ad.sdkbase.common.Config;
import com.obtatec.ad.sdkbase.core.gamehallcustomized.Source;

import java.util.Arrays;

public final class ModelUtils {
    private ModelUtils() {
    }

    private static final String GN_AD = "gn_ad";

    public static Source getSourceStr(AbsAd.Ad ad) {
        Source source = new Source();
        source.setGnAd(GN_AD);
        source.setAppid(Config.sAppId);
        source.setDownloadUrl(ad.mDownloadUrl);
        source.setClickTracker(Arrays.toString(ad.mTrackerGroup.get(1)));
        source.setStartloadedTracker(Arrays.toString(ad.mTrackerGroup.get(2)));
        source.setDownloadedTracker(Arrays.toString(ad.mTrackerGroup.get(3)));
        return source;
    }

}
