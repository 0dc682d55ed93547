// Stand-in for the ad SDK's activity status callback (ad services are not rebuilt).
package com.obtatec.ad.sdkbase.common.listeners;

public interface ActivityStatusListener {
    void onRestart();
}
