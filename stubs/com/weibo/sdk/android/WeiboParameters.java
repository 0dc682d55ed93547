// Stand-in for the Sina Weibo SDK's WeiboParameters (no Weibo app or Weibo server is reached from this app).
package com.weibo.sdk.android;

import java.util.LinkedHashMap;

public class WeiboParameters {
    private final LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();

    public void add(String key, String value) {
        mParams.put(key, value);
    }
}
