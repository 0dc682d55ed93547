// Billing stand-in for the game service platform's UnifiedPaymentPlatform: every payment answers unpaid.
package com.obtatec.gsp.unified;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.obtatec.gsp.GnEType;
import com.obtatec.gsp.common.GnCommonConfig;
import com.obtatec.gsp.unified.listener.UnifiedPayCallback;

public class UnifiedPaymentPlatform {
    private static final UnifiedPaymentPlatform sInstance = new UnifiedPaymentPlatform();

    public static UnifiedPaymentPlatform getInstance(Context context) {
        return sInstance;
    }

    public void init(Context context, GnEType type, String appKey) {
        GnCommonConfig.sGnEType = type;
        GnCommonConfig.sAppId = appKey;
    }

    /** No payment can be made here: every order stays unpaid. */
    public void pay(Activity activity, Bundle order, UnifiedPayCallback callback) {
        callback.onError(new Exception("unpaid"));
    }
}
