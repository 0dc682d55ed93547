/*
 * Starts background predownloads of canvas pages for ad orders. A lazily created singleton
 * returned by get takes a list of orders and skips null orders and orders with no canvas URL. Each
 * remaining order goes to a cached thread pool as its own task. That task passes the horizontal
 * URL and then the vertical URL to a preload method found at runtime by reflection. Errors are
 * logged, not rethrown.
 */
package com.tencent.tads.manager;

import android.text.TextUtils;

import com.tencent.adcore.utility.SLog;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.utility.TadUtil;
import com.tencent.tads.utility.WorkThreadManager;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Canvas广告的管理器
 */
public class CanvasAdManager {

    private static final String TAG = "CanvasAdManager";

    /**
     * The holder class is initialized only on the first call to get, so the instance is created
     * lazily and only once, even across threads.
     */
    private static class CanvasAdManagerHolder {
        private static CanvasAdManager INSTANCE = new CanvasAdManager();
    }

    private CanvasAdManager() {
    }

    public static CanvasAdManager get() {
        return CanvasAdManagerHolder.INSTANCE;
    }

    public void loadResource(ArrayList<TadOrder> orderList) {
        if(!TadUtil.isEmpty(orderList)) {
            for(final TadOrder order : orderList) {
                if (order != null && (!TextUtils.isEmpty(order.canvasVerticalUrl) || !TextUtils.isEmpty(order.canvasHorizontalUrl))) {
                    WorkThreadManager.getInstance().getCachedThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(order.canvasHorizontalUrl)) {
                                SLog.d(TAG, "resource download, canvas, oid: " + order.oid + ", horizontal url download start.");
                                callCanvasPredownload(order.canvasHorizontalUrl);
                            }
                            if (!TextUtils.isEmpty(order.canvasVerticalUrl)) {
                                SLog.d(TAG, "resource download, canvas, oid: " + order.oid + ", vertical url download start.");
                                callCanvasPredownload(order.canvasVerticalUrl);
                            }
                        }
                    });
                }
            }
        }
    }

    private void callCanvasPredownload(String url) {
        // 通过反射调用上游的接口
        try {
            Class class1 = Class.forName("com.tencent.ads.legonative.LNManager");
            // invoke with a null receiver needs preload to be static, and true is boxed to Boolean
            // to match the signature. A missing class or method, or a failed call, ends in the
            // catch and is only logged.
            Method method = class1.getMethod("preload", String.class, Boolean.class);
            method.invoke(null, url, true);
        } catch (Exception e) {
            SLog.e(TAG, "call canvas predownload error.", e);
        }
    }
}
