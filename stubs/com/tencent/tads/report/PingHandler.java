// Stand-in for the Tencent ad SDK's ping handler (ad services are not rebuilt): pings are dropped.
package com.tencent.tads.report;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class PingHandler extends Handler {
    private static PingHandler sInstance;

    private PingHandler(HandlerThread thread) {
        super(thread.getLooper());
    }

    public static synchronized PingHandler get() {
        if (sInstance == null) {
            HandlerThread thread = new HandlerThread("TadPing");
            thread.start();
            sInstance = new PingHandler(thread);
        }
        return sInstance;
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
