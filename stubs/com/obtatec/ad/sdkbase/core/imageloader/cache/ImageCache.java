// Stand-in for the ad SDK's image cache contract (ad services are not rebuilt).
package com.obtatec.ad.sdkbase.core.imageloader.cache;

public interface ImageCache {
    byte[] getCache(String key);

    void putCache(String key, byte[] value);

    void cleaer();
}
