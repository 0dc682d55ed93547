// Stand-in for the Tencent ad SDK's report event (ad services are not rebuilt).
package com.tencent.ads.service;

import java.util.Map;

public class ReportEvent {
    private Map<String, String> mData;
    private String mUrl;
    private boolean mNeedEncryptData;

    public void setData(Map<String, String> data) {
        mData = data;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setNeedEncryptData(boolean needEncryptData) {
        mNeedEncryptData = needEncryptData;
    }
}
