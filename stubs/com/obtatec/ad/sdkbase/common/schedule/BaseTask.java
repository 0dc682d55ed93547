// Stand-in for the ad SDK's scheduled task type (ad services are not rebuilt).
package com.obtatec.ad.sdkbase.common.schedule;

public interface BaseTask extends Runnable {
    enum LaunchMode {
        ADD_NEW, REPLACE_OLD
    }

    String getName();

    LaunchMode getLaunchMode();
}
