package com.obtatec.infostreamsdk.netinterface;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Address and parameters of one request to the feed server. A GET carries the parameters in the
 * address; a POST sends them as its form body.
 */
public class RequestParams {
    private final String mUrl;
    private final boolean mInUrl;
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();

    public RequestParams(String url, boolean paramsInUrl) {
        mUrl = url;
        mInUrl = paramsInUrl;
    }

    public RequestParams put(String key, String value) {
        mParams.put(key, value == null ? "" : value);
        return this;
    }

    /** The address with each query value encoded. */
    public String getOSSafeUrl() {
        if (!mInUrl) {
            return mUrl;
        }
        Uri.Builder builder = Uri.parse(mUrl).buildUpon();
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    public Map<String, String> getPostParams() {
        return mParams;
    }
}
