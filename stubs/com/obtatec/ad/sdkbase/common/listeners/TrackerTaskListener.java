// Stand-in for the ad SDK's tracker report callback (ad services are not rebuilt).
package com.obtatec.ad.sdkbase.common.listeners;

import com.obtatec.ad.sdkbase.common.AbsAd;

public interface TrackerTaskListener {
    void onTrackersRetrun(AbsAd.Ad ad, int trackerType, String result);
}
