// Stand-in for the Tencent ad SDK's rich media view factory (ad services are not rebuilt).
package com.tencent.ads.plugin;

import android.content.Context;
import android.view.View;

import com.tencent.ads.mraid.MraidAdView;
import com.tencent.ads.view.AdServiceHandlerAdapter;

public class MraidAdViewFactory {

    public static View createMraidAdView(Context context, Object adView, Object params,
            AdServiceHandlerAdapter handler, boolean useSafeInterface, boolean isSplash) {
        return new MraidAdView(context);
    }
}
