// Stand-in for the ad SDK's draw callback of an ad view (ad services are not rebuilt).
package com.obtatec.ad.sdkbase.common.listeners;

import android.graphics.Canvas;

public interface AdInnerViewOnDrawListener {
    void onAdDraw(Canvas canvas);
}
