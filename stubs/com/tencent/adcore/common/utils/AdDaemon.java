// Stand-in for the Tencent ad SDK's background looper (ad services are not rebuilt).
package com.tencent.adcore.common.utils;

import android.os.HandlerThread;
import android.os.Looper;

public class AdDaemon {
    private static HandlerThread sThread;

    public static synchronized Looper looper() {
        if (sThread == null) {
            sThread = new HandlerThread("AdDaemon");
            sThread.start();
        }
        return sThread.getLooper();
    }
}
