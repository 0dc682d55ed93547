/*
 * Holds the single AdCoreServiceHandler that the host app sets, so other code can fetch it through
 * the shared instance. It is null until setAdServiceHandler is called.
 */
package com.tencent.adcore.service;

import com.tencent.adcore.view.AdCoreServiceHandler;

public class AppAdCoreConfig {
    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * creates exactly one instance without explicit locking.
     */
    private static class AppAdCoreConfigHolder {
        private static AppAdCoreConfig INSTANCE = new AppAdCoreConfig();
    }

    private AdCoreServiceHandler mAdCoreServiceHandler;

    private AppAdCoreConfig() {}

    public static AppAdCoreConfig getInstance() {
        return AppAdCoreConfigHolder.INSTANCE;
    }

    public AdCoreServiceHandler getAdServiceHandler() {
        return mAdCoreServiceHandler;
    }

    public void setAdServiceHandler(AdCoreServiceHandler mAdCoreServiceHandler) {
        this.mAdCoreServiceHandler = mAdCoreServiceHandler;
    }
}
