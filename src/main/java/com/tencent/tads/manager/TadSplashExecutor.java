/*
 * Preloads splash ad material and sends the splash request. loadSplashFodders builds a worker
 * thread and passes 5000 to TadUtil.runOnUiThread, whose runnable starts it. The thread refreshes
 * the image, video and H5 caches. If the order list is not empty, it then loads resources for the
 * orders through the same three managers, in that order. requestSplashAd sends one request with a
 * fresh UUID.
 */
package com.tencent.tads.manager;

import com.tencent.adcore.utility.SLog;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.fodder.TadH5Manager;
import com.tencent.tads.fodder.TadImageManager;
import com.tencent.tads.fodder.TadVideoManager;
import com.tencent.tads.lview.SplashLview;
import com.tencent.tads.utility.TadUtil;

import java.util.ArrayList;

public class TadSplashExecutor {

    private static final String TAG = "TadSplashExecutor";

    public static final int REQ_AD_TYPE_SPLASH = 1;
    public static final int REQ_AD_TYPE_STREAM = 2;
    public static final int REQ_AD_TYPE_CHANNEL = 3;

    public static void loadSplashFodders(final ArrayList<TadOrder> orderList) {
        final Thread t = new Thread() {

            @Override
            public void run() {
                // The caches are refreshed even when orderList is null or empty; only the resource
                // loading depends on the list.
                TadImageManager.get().updateCache();
                TadVideoManager.get().updateCache();
                TadH5Manager.get().updateCache();
                if(!TadUtil.isEmpty(orderList)) {
                    SLog.d(TAG,"try to load:" + orderList);
                    TadImageManager.get().loadResource(orderList);
                    TadVideoManager.get().loadResource(orderList);
                    TadH5Manager.get().loadResource(orderList);
                }

            }
        };
        TadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                t.start();
            }
        }, 5000);
    }

    public static void requestSplashAd() {
        SLog.d(TAG, "requestSplashAd");
        new SplashLview(TadUtil.getUUID(), 2).sendRequest();
    }

}
